/*
 * Stand-in for the host's IM integration layer: a session failure.
 */
package com.ibm.tivoli.imi.spi;

@SuppressWarnings("serial")
public class IMException extends Exception {

	public IMException(String message) {
		super(message);
	}

	public IMException(Throwable cause) {
		super(cause);
	}

}
