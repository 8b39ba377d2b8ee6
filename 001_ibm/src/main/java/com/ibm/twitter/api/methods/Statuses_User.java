/*
 * Requests one user's timeline with a GET and maps the JSON array to a list of Status objects in
 * array order, each with its author.
 */
package com.ibm.twitter.api.methods;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.twitter.api.messages.Status;
import com.ibm.twitter.api.user.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the timeline of the given user.
 * 
 */
public class Statuses_User extends AbstractMethod {

	public Statuses_User(String userName) {
		// userName is inserted into the path as given, e.g. "abc" gives
		// /statuses/user_timeline/abc.json.
		super(BASE_URL + "/statuses/user_timeline/" + userName + ".json", "GET");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Status> getResult() {
		try {
			// Parses the body that execute stored, so call execute first.
			JSONArray ja = JSONArray.parse(this.result);
			List<Status> rl = new ArrayList<Status>(); 
			for (int i=0; i < ja.size(); i++) {
				JSONObject jo = (JSONObject) ja.get(i);
				JSONObject u = (JSONObject) jo.get("user");
				// The reply ids go through string() so numbers and strings both become text.
				rl.add(new Status((Long) jo.get("id"), string(jo.get("in_reply_to_status_id")), string(jo.get("in_reply_to_user_id")), (String) jo.get("text"), (String) jo.get("created_at"),
						new User((Long) u.get("id"), (String)u.get("name"), (String)u.get("screen_name"))
				));
			}
			// An empty array returns an empty list; an IOException from parsing sets resultError
			// and returns null.
			return rl;
		} catch (IOException ioe) {
			this.resultError = ioe.getMessage();
		}
		return null;
	}

}
