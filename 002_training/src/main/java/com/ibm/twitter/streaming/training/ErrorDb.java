package com.ibm.twitter.streaming.training;

import com.google.gson.annotations.SerializedName;

/**
 * Database document holding one error message, stored under the key "Error".
 */
public class ErrorDb {

	@SerializedName("Error")
	private String message;

	public ErrorDb(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
