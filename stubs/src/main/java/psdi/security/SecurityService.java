/*
 * Stand-in for the host asset-management server's security service. Sign-in is not rebuilt: any
 * user name gives a UserInfo for that user.
 */
package psdi.security;

import java.rmi.RemoteException;

import psdi.util.MXException;

public class SecurityService {

	public UserInfo authenticateUser(String userName, boolean internal) throws MXException, RemoteException {
		return new UserInfo(userName);
	}

}
