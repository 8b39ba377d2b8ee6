/*
 * Thrown by AbstractMethod.execute for any reply other than HTTP 200, carrying that status code.
 */
package com.ibm.twitter.api.methods;

@SuppressWarnings("serial")
public class MethodExecutionException extends Exception {

	public final int statusCode;
	
	public MethodExecutionException(String msg, int sc) {
		super(msg);
		this.statusCode = sc;
	}

	public MethodExecutionException(String msg, int sc, Throwable t) {
		super(msg, t);
		this.statusCode = sc;
	}

	@Override
	public String getMessage() {
		// Appends the code, so "Bad Response: {...}" with 404 reads "Bad Response: {...} 404".
		return super.getMessage() + " " + this.statusCode;
	}

}
