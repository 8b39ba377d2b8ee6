/*
 * Stand-in for an OAuth 1.0a library: an access token and its secret.
 */
package oauth.common;

public class OAuthToken {

	final String token, secret;

	public OAuthToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

}
