package com.ibm.twitter.api.methods;

import com.ibm.json.java.JSONObject;

import java.io.IOException;

public class Rate_Limit extends AbstractMethod {

	public Rate_Limit() {
		super("https://twitter.com/account/rate_limit_status.json", "GET");
	}

	/**
	 * 
	 * @return an array containing two Integers: remaining-hits and reset-time-in-seconds  
	 */
	@Override
	public Object[] getResult() {
		try {
			JSONObject jo = (JSONObject) JSONObject.parse(this.result);
			int remaining_hits = (Integer) jo.get("remaining_hits");
			int reset_time_in_seconds = (Integer) jo.get("reset_time_in_seconds");
			return new Object[] {remaining_hits, reset_time_in_seconds};
		} catch (IOException ioe) {
			this.resultError = ioe.getMessage();
		}
		return null;
	}

}
