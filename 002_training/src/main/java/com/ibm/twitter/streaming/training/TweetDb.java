/*
 * Wraps one tweet text, which Gson writes under the JSON key Tweet when CloudantManager.saveTweet
 * stores it; the no-argument constructor starts from an empty string rather than null.
 */
package com.ibm.twitter.streaming.training;

import com.google.gson.annotations.SerializedName;

public class TweetDb {

	@SerializedName("Tweet") 
	private String tweet;

	public String getMessage() {
		return tweet;
	}

	public void setMessage(String message) {
		this.tweet = message;
	}

	public TweetDb() {
		tweet = "";
	}

	public TweetDb(String tweet) {
		this.tweet = tweet;
	}

	@Override
	public String toString() {
		return ("{ tweet: " + this.tweet + " }");
	}	

}
