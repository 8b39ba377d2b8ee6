package com.ibm.tivoli.im.bot.impl.twitter;

import static org.junit.Assert.assertEquals;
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
 * requests in 3 seconds.
 */
public class TwitterTest {

	private static final String LINE1 = "1001 SR: The projector in meeting room 12 shows only a blue screen: NEW\n";

	private static final String LINE2 = "1002 SR: The coffee machine on the second floor leaks water again: NEW\n";

	private static MXServer server;

	@BeforeClass
	public static void start() throws Exception {
		Map<String, String> users = new LinkedHashMap<String, String>();
		for (String name : new String[] { "helpbot", "alice", "carol", "dave" }) {
			users.put(name + "token", name);
		}
		TwitterServer twitter = new TwitterServer(0, users, 30, 3);
		System.setProperty("twitter.api.url", "http://127.0.0.1:" + twitter.getPort());
		server = TestHost.start("mxe.imi.driver=twitter", "mxe.imi.bot.twitter.rate=30", "mxe.imi.bot.twitter.lastid=0",
				"mxe.imi.bot.twitter.oauth.clientname=helpbot");
		TestHost.sql("INSERT INTO OAUTHCLIENT VALUES ('helpbot', 'key', 'secret', 'helpbottoken', 'botsecret')",
				"INSERT INTO PERSON (PERSONID) VALUES ('ALICE')",
				"INSERT INTO TICKET (TICKETUID, TICKETID, CLASS, STATUS, DESCRIPTION, REPORTEDBY) VALUES "
						+ "(1001, '1001', 'SR', 'NEW', '" + LINE1.substring(9, LINE1.length() - 6) + "', 'ALICE'), "
						+ "(1002, '1002', 'SR', 'NEW', '" + LINE2.substring(9, LINE2.length() - 6) + "', 'ALICE')");
	}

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
		call(new Direct_Message_Send("helpbot", "list"), "alice");
		long newest = call(new Direct_Message_Send("helpbot", "good%20morning"), "alice").getResult().id;
		AbstractIMBotDriver bot = IMBotMain.start(server);
		List<DirectMessage> replies = await(() -> {
			try {
				List<DirectMessage> got = call(new Direct_Messages(0), "alice").getResult();
				return got.size() >= 2 ? got : null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(140, replies.get(0).text.length());
		assertEquals(LINE1 + LINE2, replies.get(0).text + replies.get(1).text);
		assertEquals(String.valueOf(newest), server.getProperty("mxe.imi.bot.twitter.lastid"));
		assertEquals(String.valueOf(newest), TestHost.query("SELECT PROPVALUE FROM MAXPROPVALUE WHERE PROPNAME = 'mxe.imi.bot.twitter.lastid'"));
		Thread.sleep(1000);
		assertEquals("the unknown line is not answered", 2, call(new Direct_Messages(0), "alice").getResult().size());
		bot.endSession();
	}

	@Test
	public void restClientKeepsStatusesAndMessages() throws Exception {
		Status posted = call(new Status_Update("Lunch%20with%20%40dave", -1), "carol").getResult();
		assertEquals("carol", posted.user.screen_name);
		Status reply = call(new Status_Update("Sure", (int) posted.id), "dave").getResult();
		assertEquals(String.valueOf(posted.id), reply.in_reply_to_status_id);
		assertEquals("Lunch with @dave", call(new Status_Show((int) posted.id), "dave").getResult().text);
		assertEquals(Arrays.asList(posted.id), ids(call(new Statuses_User("carol"), "dave")));
		assertEquals(Arrays.asList(reply.id, posted.id), ids(call(new Statuses_Public(), "dave")));
		assertEquals(Arrays.asList(reply.id, posted.id), ids(call(new Statuses_Friends(), "carol")));
		assertEquals(Arrays.asList(posted.id), ids(call(new Statuses_Mentions(), "dave")));
		try {
			call(new Status_Destroy((int) posted.id), "dave");
			fail("dave destroyed carol's status");
		} catch (MethodExecutionException e) {
			assertEquals(403, e.statusCode);
		}
		assertEquals(posted.id, call(new Status_Destroy((int) posted.id), "carol").getResult().id);
		try {
			call(new Status_Show((int) posted.id), "dave");
			fail("the destroyed status is still shown");
		} catch (MethodExecutionException e) {
			assertEquals(404, e.statusCode);
		}

		DirectMessage sent = call(new Direct_Message_Send("dave", "hello"), "carol").getResult();
		assertEquals(Arrays.asList("carol", "dave"), Arrays.asList(sent.sender.screen_name, sent.recipient.screen_name));
		assertEquals(sent.id, call(new Direct_Messages(0), "dave").getResult().get(0).id);
		assertTrue(call(new Direct_Messages(sent.id), "dave").getResult().isEmpty());
	}

	@Test
	public void pollWaitsOutTheRateLimit() throws Exception {
		final String waiting = "Twitter Bot:: Rate Limit Exceeded. Sleeping for: ";
		final List<String> logged = Collections.synchronizedList(new ArrayList<String>());
		TwitterIMBotDriver driver = new TwitterIMBotDriver(server) {
			public void log(Object obj, int logLevel) {
				logged.add(String.valueOf(obj));
			}
		};
		try {
			for (int i = 0; i <= 30; i++) {
				call(new Statuses_Public(), "helpbot");
			}
			fail("no rate limit");
		} catch (MethodExecutionException e) {
			assertEquals(400, e.statusCode);
		}
		TwitterPoll poll = new TwitterPoll(driver, 1);
		poll.start();
		String line = await(() -> {
			synchronized (logged) {
				return logged.stream().filter(l -> l.startsWith(waiting)).findFirst().orElse(null);
			}
		});
		long millis = Long.parseLong(line.substring(waiting.length()));
		assertTrue(line, millis > 0 && millis <= 3000);
		poll.kill();
		poll.join();
	}
}
