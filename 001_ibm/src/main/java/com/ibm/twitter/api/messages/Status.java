/*
 * A timeline post: the Message fields plus the author and the ids it replies to.
 */
package com.ibm.twitter.api.messages;

import com.ibm.twitter.api.user.User;

@SuppressWarnings("serial")
public final class Status extends Message {

	/**
	 * Kept as text because the parsing methods fill them through AbstractMethod.string, which
	 * accepts a number or a string and leaves a missing value null.
	 */
	public final String in_reply_to_status_id, in_reply_to_user_id;
	public final User user;

	public Status(long id, String in_reply_to_status_id, String in_reply_to_user_id, String text, String created_at,User user) {
		super(id, text, created_at);
		this.in_reply_to_status_id = in_reply_to_status_id;
		this.in_reply_to_user_id = in_reply_to_user_id;
		this.user = user;
	}


}
