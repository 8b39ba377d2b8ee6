/*
 * Sends a direct message with a POST that carries the user and text in the query string, then maps
 * the JSON reply to a DirectMessage with both users.
 */
package com.ibm.twitter.api.methods;

import com.ibm.json.java.JSONObject;
import com.ibm.twitter.api.messages.DirectMessage;
import com.ibm.twitter.api.user.User;

import java.io.IOException;

public class Direct_Message_Send extends AbstractMethod {

	public Direct_Message_Send(String user, String text) {
		// user and text are appended to the URL as given.
		super(BASE_URL + "/direct_messages/new.json?user=" + user + "&text=" + text, "POST");
	}
	
	@Override
	public DirectMessage getResult() {
		try {
			// Reads the body that execute stored, so getResult must run after execute; an
			// IOException from parsing is stored in resultError and null is returned.
			JSONObject jo = (JSONObject) JSONObject.parse(this.result);
			JSONObject u = (JSONObject) jo.get("sender");
			JSONObject r = (JSONObject) jo.get("recipient");
			return new DirectMessage((Long) jo.get("id"), (String) jo.get("text"), (String) jo.get("created_at"),
					new User((Long) u.get("id"), (String)u.get("name"), (String)u.get("screen_name")),
					new User((Long) r.get("id"), (String)r.get("name"), (String)r.get("screen_name"))
			);
		} catch (IOException ioe) {
			this.resultError = ioe.getMessage();
		}
		return null;
	}

}
