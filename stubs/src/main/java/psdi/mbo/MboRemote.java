/*
 * Stand-in for the host asset-management server's business object: one row of a table.
 */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

public interface MboRemote {

	String getString(String attributeName) throws MXException, RemoteException;

	void setValue(String attributeName, String value) throws MXException, RemoteException;

	void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException;

	long getUniqueIDValue() throws MXException, RemoteException;

}
