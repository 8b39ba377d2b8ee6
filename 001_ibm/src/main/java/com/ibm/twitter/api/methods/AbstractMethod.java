package com.ibm.twitter.api.methods;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract implementation.
 * 
 * Does the actual HTTP stuff. Works on <code>HttpURLConnection.setRequestMethod()</code>
 * and <code>setRequestProperty()</code> to work.
 * 
 */
public abstract class AbstractMethod {

	/**
	 * Base of every method's URL: the system property twitter.api.url, by default https://twitter.com.
	 */
	public static final String BASE_URL = System.getProperty("twitter.api.url", "https://twitter.com");

	public final String method, surl;
	private Map<String, String> requestPropertyMap;
	
	protected int statusCode;
	protected String result;
	protected String resultError;


	public AbstractMethod(String url, String method) {
		super();
		this.surl = url;
		this.method = method;
		requestPropertyMap = new HashMap<String, String>();
	}

	public void setRequestProperty(String name, String value) {
		requestPropertyMap.put(name, value);
	}
	
	public abstract Object getResult();

	public String getResultError() {
		return resultError;
	}
	
	/**
	 * The actual HTTP/Web/Network whatever. Call me!
	 */
	public void execute(String oauth_string) 
		throws IOException, MethodExecutionException {
		URL url = new URL(surl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(this.method);
		connection.setRequestProperty("X-Twitter-Client", "IBM Twitter Toolkit");
		connection.setRequestProperty("X-Twitter-Client-Version", "1.0");
		connection.setRequestProperty("Authorization", oauth_string);
		for (String k : requestPropertyMap.keySet()) 
			connection.setRequestProperty(k, requestPropertyMap.get(k));
		connection.connect();
		
		this.statusCode = connection.getResponseCode();
		BufferedReader rd = new BufferedReader (statusCode==HttpURLConnection.HTTP_OK? 
					new InputStreamReader(connection.getInputStream()):
					new InputStreamReader(connection.getErrorStream() != null? connection.getErrorStream(): new ByteArrayInputStream(new byte[0])));
		
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = readLine(rd)) != null) 
			sb.append(line);
		rd.close();
			
		this.result = sb.toString();
		
		if (statusCode != HttpURLConnection.HTTP_OK)
			throw new MethodExecutionException("Bad Response: " + this.result ,this.statusCode );
	}
	
	/**
	 * Percent encoding as defined in Twitter docs and in RFC - UTF-8 and little treatment of space & tilde
	 */
	public static String percentEncode(String string) {
		try {
			return URLEncoder.encode(string, "UTF-8")
									.replace("+", "%20")
									.replace("*", "%2A")
									.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		
		return null;
		
	}
	
	/**
	 * A JSON value as text, whether it came as a string or a number; null stays null.
	 */
	protected static String string(Object value) {
		return value == null? null: value.toString();
	}
	
	/**
	 * Reads one line including its terminator; returns null at end of stream.
	 */
	public String readLine(BufferedReader br) throws IOException {
		int ch;
		StringBuilder result = null;
		boolean foundCr = false;
		while (true) {
			if ((ch = br.read()) < 0) {
				break;
			}
			if (result == null)
				result = new StringBuilder();
			if (ch == '\n') {
				if (foundCr) {
					foundCr = false;
					continue;
				}
				result.append((char) ch);
				break;
			} else {
				foundCr = false;
			}
			result.append((char) ch);
			if (ch == '\r') {
				foundCr = true;
				break;
			}
		}
		return result != null? result.toString(): null;
	}


}
