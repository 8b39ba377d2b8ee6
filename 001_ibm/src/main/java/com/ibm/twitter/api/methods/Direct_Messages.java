/*
 * Fetches direct messages, optionally only those newer than a given id, and maps each entry of the
 * JSON array to a DirectMessage with its sender and recipient.
 */
package com.ibm.twitter.api.methods;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.twitter.api.messages.DirectMessage;
import com.ibm.twitter.api.user.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Direct_Messages extends AbstractMethod {

	public Direct_Messages(long sinceID) {
		// since_id is added only for a positive id: 0 or -1 gives the plain URL, while 42 gives
		// /direct_messages.json?since_id=42.
		super(BASE_URL + "/direct_messages.json" + (sinceID>0? "?since_id=" + sinceID: ""), "GET");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DirectMessage> getResult() {
		try {
			// Parses the body that execute stored; an empty array yields an empty list, and an
			// IOException from parsing sets resultError and returns null.
			JSONArray ja = JSONArray.parse(this.result);
			List<DirectMessage> rl = new ArrayList<DirectMessage>(); 
			for (int i=0; i < ja.size(); i++) {
				JSONObject jo = (JSONObject) ja.get(i);
				JSONObject s = (JSONObject) jo.get("sender");
				JSONObject r = (JSONObject) jo.get("recipient");
				rl.add(new DirectMessage((Long) jo.get("id"), (String) jo.get("text"), (String) jo.get("created_at"),
					new User((Long) s.get("id"), (String)s.get("name"), (String)s.get("screen_name")),
					new User((Long) r.get("id"), (String)r.get("name"), (String)r.get("screen_name"))
				));
			}
			return rl;
		} catch (IOException ioe) {
			this.resultError = ioe.getMessage();
		}
		return null;
	}

}
