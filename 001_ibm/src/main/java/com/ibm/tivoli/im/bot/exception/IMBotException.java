/*
 * Checked exception the bot drivers throw from sending and session calls, optionally wrapping an
 * underlying cause.
 */
package com.ibm.tivoli.im.bot.exception;

public class IMBotException extends Exception {

	public IMBotException() {
		super();
	}

	public IMBotException(String message, Throwable cause) {
		super(message, cause);
	}

	public IMBotException(String message) {
		super(message);
	}

	public IMBotException(Throwable cause) {
		super(cause);
	}

}
