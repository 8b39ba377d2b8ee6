/*
 * Stand-in for an OAuth 1.0a library: a request could not be signed.
 */
package oauth.util;

@SuppressWarnings("serial")
public class EncryptionException extends Exception {

	public EncryptionException(Throwable cause) {
		super(cause);
	}

}
