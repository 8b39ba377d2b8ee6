/*
 * A Message that also carries its sender and recipient users; the direct-message methods build it
 * from parsed JSON.
 */
package com.ibm.twitter.api.messages;

import com.ibm.twitter.api.user.User;

@SuppressWarnings("serial")
public class DirectMessage extends Message {

	
	public final User sender;
	public final User recipient;

	public DirectMessage(long id, String text, String created_at, User sender, User recipient) {
		super(id, text, created_at);
		this.sender = sender;
		this.recipient = recipient;
		
		// Makes isDM() report true.
		this.isDM = true;
	}

	

}
