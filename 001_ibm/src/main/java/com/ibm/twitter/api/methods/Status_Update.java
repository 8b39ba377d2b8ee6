/*
 * Posts a new status, optionally as a reply, and maps the returned JSON object to a Status with
 * its author.
 */
package com.ibm.twitter.api.methods;

import com.ibm.json.java.JSONObject;
import com.ibm.twitter.api.messages.Status;
import com.ibm.twitter.api.user.User;

import java.io.IOException;

public class Status_Update extends AbstractMethod {

	public Status_Update(String status, long in_reply_to_status_id) {
		// The status text is appended as given, and the reply id only when it is 0 or more: -1
		// adds nothing, while 17 adds &in_reply_to_status_id=17.
		super(BASE_URL + "/statuses/update.json?status=" + status +  
							(in_reply_to_status_id>-1?"&in_reply_to_status_id="+in_reply_to_status_id:""), 
				"POST");
	}
	
	@Override
	public Status getResult() {
		try {
			// Parses the body stored by execute; an IOException from parsing is put in resultError
			// and null is returned.
			JSONObject jo = (JSONObject) JSONObject.parse(this.result);
			JSONObject u = (JSONObject) jo.get("user");
			return new Status((Long) jo.get("id"), string(jo.get("in_reply_to_status_id")), string(jo.get("in_reply_to_user_id")), (String) jo.get("text"), (String) jo.get("created_at"),
					new User((Long) u.get("id"), (String)u.get("name"), (String)u.get("screen_name"))
			);
		} catch (IOException ioe) {
			this.resultError = ioe.getMessage();
		}
		return null;
	}

}
