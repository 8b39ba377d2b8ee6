package com.ibm.tivoli.im.bot.impl.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.IMBotMain;
import com.ibm.tivoli.im.bot.TestHost;
import com.ibm.twitter.api.messages.DirectMessage;
import com.ibm.twitter.api.messages.Status;
import com.ibm.twitter.api.methods.AbstractMethod;
import com.ibm.twitter.api.methods.Direct_Message_Send;
import com.ibm.twitter.api.methods.Direct_Messages;
import com.ibm.twitter.api.methods.MethodExecutionException;
import com.ibm.twitter.api.methods.Status_Destroy;
import com.ibm.twitter.api.methods.Status_Show;
import com.ibm.twitter.api.methods.Status_Update;
import com.ibm.twitter.api.methods.Statuses_Friends;
import com.ibm.twitter.api.methods.Statuses_Mentions;
import com.ibm.twitter.api.methods.Statuses_Public;
import com.ibm.twitter.api.methods.Statuses_User;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import oauth.common.Consumer;
import oauth.common.OAuth;
import oauth.common.OAuthToken;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.server.MXServer;
import stubs.twitter.TwitterServer;

/**
 * The DM bot and the REST client against the Twitter API stand-in, which allows each user 30
 * requests in 3 seconds. The bot polls every second.
 */
public class TwitterTest {

	/**
	 * alice's list: 30 lines, over ten 140-character parts.
	 */
	private static final StringBuilder LIST = new StringBuilder();

	/**
	 * Started once in start() and shared by every test.
	 */
	private static MXServer server;

	@BeforeClass
	public static void start() throws Exception {
		Map<String, String> users = new LinkedHashMap<String, String>();
		for (String name : new String[] { "helpbot", "alice", "carol", "dave" }) {
			users.put(name + "token", name);
		}
		TwitterServer twitter = new TwitterServer(0, users, 30, 3);
		System.setProperty("twitter.api.url", "http://127.0.0.1:" + twitter.getPort());
		// lastid 0 makes the bot read alice's messages from the start; clientname names the
		// OAUTHCLIENT row inserted below.
		server = TestHost.start("mxe.imi.driver=twitter", "mxe.imi.bot.twitter.rate=1", "mxe.imi.bot.twitter.lastid=0",
				"mxe.imi.bot.twitter.oauth.clientname=helpbot");
		StringBuilder rows = new StringBuilder();
		// Each line, for example "1001 SR: The projector in meeting room 1001 shows only a blue
		// screen: NEW\n", is 74 characters, 2220 for all 30, so ten 140-character parts cover the
		// first 1400.
		for (int id = 1001; id <= 1030; id++) {
			String description = "The projector in meeting room " + id + " shows only a blue screen";
			LIST.append(id + " SR: " + description + ": NEW\n");
			// Every row but the first is preceded by a comma.
			rows.append(id == 1001 ? "" : ", ").append("(" + id + ", '" + id + "', 'SR', 'NEW', '" + description + "', 'ALICE')");
		}
		TestHost.sql("INSERT INTO OAUTHCLIENT VALUES ('helpbot', 'key', 'secret', 'helpbottoken', 'botsecret')",
				"INSERT INTO PERSON (PERSONID) VALUES ('ALICE')",
				"INSERT INTO TICKET (TICKETUID, TICKETID, CLASS, STATUS, DESCRIPTION, REPORTEDBY) VALUES " + rows);
	}

	/**
	 * Signs the method's HTTP verb and URL as the given user and runs it; the same method object
	 * is returned so its result can be read.
	 */
	private static <M extends AbstractMethod> M call(M method, String user) throws Exception {
		OAuth oauth = new OAuth(new Consumer("key", "secret"));
		oauth.setAccessToken(new OAuthToken(user + "token", "secret"));
		method.execute(oauth.sign(method.method, new URL(method.surl)));
		return method;
	}

	@SuppressWarnings("unchecked")
	private static List<Long> ids(AbstractMethod timeline) {
		List<Long> ids = new ArrayList<Long>();
		for (Status status : (List<Status>) timeline.getResult()) {
			ids.add(status.id);
		}
		return ids;
	}

	/**
	 * Checks up to 100 times, 200 ms apart, and returns the first non-null value.
	 */
	private static <T> T await(Supplier<T> check) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			T got = check.get();
			if (got != null) {
				return got;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("not seen in 20 seconds");
	}

	@Test
	public void directMessagesAreAnsweredInParts() throws Exception {
		// Both messages are sent before the bot starts, so its first poll finds them; message text
		// is passed URL-encoded.
		call(new Direct_Message_Send("helpbot", "list"), "alice");
		// The id of the newer message is what the bot should store as the last seen id.
		long newest = call(new Direct_Message_Send("helpbot", "good%20morning"), "alice").getResult().id;
		AbstractIMBotDriver bot = IMBotMain.start(server);
		await(() -> {
			try {
				// Direct_Messages(0) returns all of alice's received messages; null keeps await
				// polling, and the checked exception is wrapped because a Supplier cannot throw
				// it.
				return call(new Direct_Messages(0), "alice").getResult().size() >= 10 ? true : null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The last seen id is checked both in the server's properties and in the MAXPROPVALUE row.
		assertEquals(String.valueOf(newest), server.getProperty("mxe.imi.bot.twitter.lastid"));
		assertEquals(String.valueOf(newest), TestHost.query("SELECT PROPVALUE FROM MAXPROPVALUE WHERE PROPNAME = 'mxe.imi.bot.twitter.lastid'"));
		// One more poll period passes so that a late eleventh part or an answer to "good morning"
		// would already show up.
		Thread.sleep(1000);
		StringBuilder replies = new StringBuilder();
		// Messages come back newest first, so inserting each at the front rebuilds them oldest
		// first.
		for (DirectMessage reply : call(new Direct_Messages(0), "alice").getResult()) {
			replies.insert(0, reply.text);
		}
		assertEquals("ten parts in order, and no answer to the unknown line", LIST.substring(0, 1400), replies.toString());
		bot.endSession();
		assertFalse(bot.isConnected());
	}

	@Test
	public void restClientKeepsStatusesAndMessages() throws Exception {
		// -1 is passed for an update that answers no status; the text is URL-encoded, and 573
		// shows it decoded.
		Status posted = call(new Status_Update("Lunch%20with%20%40dave", -1), "carol").getResult();
		assertEquals("carol", posted.user.screen_name);
		Status reply = call(new Status_Update("Sure", posted.id), "dave").getResult();
		assertEquals(String.valueOf(posted.id), reply.in_reply_to_status_id);
		assertEquals("Lunch with @dave", call(new Status_Show(posted.id), "dave").getResult().text);
		// Timelines list ids newest first: the user timeline holds only carol's status, public and
		// friends timelines hold both, and dave's mentions hold the status that names @dave.
		assertEquals(Arrays.asList(posted.id), ids(call(new Statuses_User("carol"), "dave")));
		assertEquals(Arrays.asList(reply.id, posted.id), ids(call(new Statuses_Public(), "dave")));
		assertEquals(Arrays.asList(reply.id, posted.id), ids(call(new Statuses_Friends(), "carol")));
		assertEquals(Arrays.asList(posted.id), ids(call(new Statuses_Mentions(), "dave")));
		try {
			call(new Status_Destroy(posted.id), "dave");
			fail("dave destroyed carol's status");
		} catch (MethodExecutionException e) {
			assertEquals(403, e.statusCode);
		}
		assertEquals(posted.id, call(new Status_Destroy(posted.id), "carol").getResult().id);
		try {
			call(new Status_Show(posted.id), "dave");
			fail("the destroyed status is still shown");
		} catch (MethodExecutionException e) {
			assertEquals(404, e.statusCode);
		}

		DirectMessage sent = call(new Direct_Message_Send("dave", "hello"), "carol").getResult();
		assertEquals(Arrays.asList("carol", "dave"), Arrays.asList(sent.sender.screen_name, sent.recipient.screen_name));
		assertEquals(sent.id, call(new Direct_Messages(0), "dave").getResult().get(0).id);
		// With sent.id as the lower bound the list is empty, so the bound excludes that id itself.
		assertTrue(call(new Direct_Messages(sent.id), "dave").getResult().isEmpty());
	}

	@Test
	public void pollWaitsOutTheRateLimit() throws Exception {
		final String waiting = "Twitter Bot:: Rate Limit Exceeded. Sleeping for: ";
		final List<String> logged = Collections.synchronizedList(new ArrayList<String>());
		// Log lines are collected in a synchronized list because the poll thread writes them while
		// the test thread reads.
		TwitterIMBotDriver driver = new TwitterIMBotDriver(server) {
			public void log(Object obj, int logLevel) {
				logged.add(String.valueOf(obj));
			}
		};
		try {
			// 31 requests as helpbot exceed the 30 allowed, so the last one gets 400 and helpbot's
			// window is spent before the poll starts.
			for (int i = 0; i <= 30; i++) {
				call(new Statuses_Public(), "helpbot");
			}
			fail("no rate limit");
		} catch (MethodExecutionException e) {
			assertEquals(400, e.statusCode);
		}
		TwitterPoll poll = new TwitterPoll(driver, 1);
		poll.start();
		// A synchronizedList must be locked by hand while it is streamed.
		String line = await(() -> {
			synchronized (logged) {
				return logged.stream().filter(l -> l.startsWith(waiting)).findFirst().orElse(null);
			}
		});
		// The logged wait in milliseconds must be positive and no longer than the 3-second window.
		long millis = Long.parseLong(line.substring(waiting.length()));
		assertTrue(line, millis > 0 && millis <= 3000);
		// kill and then join, so the poll thread has ended before the next test.
		poll.kill();
		poll.join();
	}

	@Test
	public void pollWaitsAfterAFailure() throws Exception {
		final AtomicInteger polls = new AtomicInteger();
		TwitterIMBotDriver driver = new TwitterIMBotDriver(server) {
			// Each call counts as one poll.
			public OAuth getOAuth() {
				polls.incrementAndGet();
				// no consumer key: signing fails
				return new OAuth(new Consumer(null, null));
			}
		};
		TwitterPoll poll = new TwitterPoll(driver, 1);
		poll.start();
		Thread.sleep(1500);
		poll.kill();
		poll.join();
		// A poll that fails waits before trying again, so in 1.5 seconds at a one-second rate at
		// most two polls reach getOAuth.
		assertTrue(polls + " polls", polls.get() <= 2);
	}
}
