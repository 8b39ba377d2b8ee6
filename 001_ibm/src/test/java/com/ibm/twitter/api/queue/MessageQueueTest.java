/*
 * MessageQueue holds one message per numeric key: adding under a key already held replaces the
 * earlier message, and a key never added gives null.
 */
package com.ibm.twitter.api.queue;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.twitter.api.messages.Status;

import org.junit.Test;

public class MessageQueueTest {

	@Test
	public void aSecondMessageUnderAKeyReplacesTheFirst() {
		MessageQueue queue = new MessageQueue();
		Status first = new Status(1, null, null, "first", "now", null);
		Status second = new Status(2, null, null, "second", "now", null);
		queue.addMessage(7, first);
		assertSame(first, queue.getMessage(7));
		queue.addMessage(7, second);
		assertSame(second, queue.getMessage(7));
		assertNull(queue.getMessage(8));
	}
}
