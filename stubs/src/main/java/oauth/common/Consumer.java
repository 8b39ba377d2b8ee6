/*
 * Stand-in for an OAuth 1.0a library: the consumer key and secret.
 */
package oauth.common;

public class Consumer {

	final String key, secret;

	public Consumer(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}

}
