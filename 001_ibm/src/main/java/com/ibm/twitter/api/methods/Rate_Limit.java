/*
 * Reads the account's rate-limit status and returns the remaining call count and the reset time as
 * a two-element array.
 */
package com.ibm.twitter.api.methods;

import com.ibm.json.java.JSONObject;

import java.io.IOException;

public class Rate_Limit extends AbstractMethod {

	public Rate_Limit() {
		super(BASE_URL + "/account/rate_limit_status.json", "GET");
	}

	/**
	 * 
	 * @return an array containing two Longs: remaining-hits and reset-time-in-seconds  
	 */
	@Override
	public Object[] getResult() {
		try {
			JSONObject jo = (JSONObject) JSONObject.parse(this.result);
			// Both values are read as JSON integers, unboxed to long and boxed again as Long in
			// the array.
			long remaining_hits = (Long) jo.get("remaining_hits");
			long reset_time_in_seconds = (Long) jo.get("reset_time_in_seconds");
			// Order is fixed: index 0 is remaining_hits, index 1 is reset_time_in_seconds.
			return new Object[] {remaining_hits, reset_time_in_seconds};
		} catch (IOException ioe) {
			this.resultError = ioe.getMessage();
		}
		return null;
	}

}
