/*
 * Stand-in for an OAuth 1.0a library: sign gives the HMAC-SHA1 Authorization header for a
 * request, query parameters included; the signing is handed on to oauth-signpost.
 */
package oauth.common;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpRequest;
import oauth.util.EncryptionException;

public class OAuth {

	private final Consumer consumer;

	private OAuthToken accessToken;

	public OAuth(Consumer consumer) {
		this.consumer = consumer;
	}

	public void setAccessToken(OAuthToken accessToken) {
		this.accessToken = accessToken;
	}

	public String sign(final String method, final URL url) throws EncryptionException {
		DefaultOAuthConsumer signer = new DefaultOAuthConsumer(consumer.key, consumer.secret);
		if (accessToken != null) {
			signer.setTokenWithSecret(accessToken.token, accessToken.secret);
		}
		final Map<String, String> headers = new HashMap<String, String>();
		try {
			signer.sign(new HttpRequest() {
				public String getMethod() {
					return method;
				}

				public String getRequestUrl() {
					return url.toString();
				}

				public void setRequestUrl(String requestUrl) {
				}

				public void setHeader(String name, String value) {
					headers.put(name, value);
				}

				public String getHeader(String name) {
					return headers.get(name);
				}

				public Map<String, String> getAllHeaders() {
					return headers;
				}

				public InputStream getMessagePayload() {
					return null;
				}

				public String getContentType() {
					return null;
				}

				public Object unwrap() {
					return url;
				}
			});
		} catch (OAuthException | RuntimeException e) {
			throw new EncryptionException(e);
		}
		return headers.get("Authorization");
	}

}
