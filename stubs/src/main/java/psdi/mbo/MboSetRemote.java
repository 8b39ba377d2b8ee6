/*
 * Stand-in for the host asset-management server's business object set: a table queried with a
 * where clause.
 */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MboSetRemote {

	void setWhere(String where) throws MXException, RemoteException;

	void reset() throws MXException, RemoteException;

	void resetQbe() throws MXException, RemoteException;

	int count() throws MXException, RemoteException;

	MboRemote getMbo(int index) throws MXException, RemoteException;

	MboRemote add() throws MXException, RemoteException;

	void save() throws MXException, RemoteException;

	void close() throws MXException, RemoteException;

}
