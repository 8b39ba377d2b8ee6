package com.ibm.twitter.api.messages;

@SuppressWarnings("serial")
public abstract class Message {

	public final long id;
	public final String text;
	public final String created_at;
	
	protected boolean isDM = false;
	
	public Message(long id, String text, String created_at) {
		this.id = id;
		this.text = text;
		this.created_at = created_at;
	}

	/**
	 * @return true if this <code>Message</code> is actually a <code>DirectMessage</code>
	 */
	public boolean isDM() {
		return isDM;
	}
	
}
