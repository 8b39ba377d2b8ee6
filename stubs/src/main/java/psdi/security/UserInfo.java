/*
 * Stand-in for the host asset-management server's signed-in user.
 */
package psdi.security;

public class UserInfo {

	private final String userName;

	public UserInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

}
