/*
 * Holds messages in a hash map keyed by integer, with each method synchronized on the instance;
 * adding under an existing key replaces the earlier message.
 */
package com.ibm.twitter.api.queue;

import com.ibm.twitter.api.messages.Message;

import java.util.HashMap;
import java.util.Map;

public class MessageQueue {

	private final Map<Integer, Message> messages;

	public MessageQueue() {
		this.messages = new HashMap<>();
	}

	public synchronized void addMessage(final int key, final Message message) {
		this.messages.put(key, message);
	}

	public synchronized Message getMessage(final int key) {
		return this.messages.get(key);
	}

	public synchronized Map<Integer, Message> getMessages() {
		// Returns the backing map itself, so later access through it does not take this object's
		// lock.
		return this.messages;
	}
}
