/*
 * Starts the host once with the IM connection settings and one person, ALICE, who reported the
 * open service request 1001, then starts the bot for each IM network through IMBotMain.start and
 * talks to it as a client would. Each test first writes mxe.imi.driver and mxe.imi.serverport into
 * MAXPROPVALUE through start(), so startHost must run before it; TestHost keeps the database URL
 * from that call. The XMPP test runs a local prosody server with two registered accounts and chats
 * with Smack as alice. The Sametime tests send a sender line and a request line over a plain
 * socket and read one reply line.
 */
package com.ibm.tivoli.im.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.im.bot.impl.SametimeIMBotDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.server.MXServer;

/**
 * The bot's start on each IM network, with the host holding a person and a ticket.
 */
public class BotStartTest {

	private static MXServer server;

	@BeforeClass
	public static void startHost() throws Exception {
		// The service name matches prosody's VirtualHost "localhost", and the bot's username and
		// password match the "bot botpw" account registered in the XMPP test.
		server = TestHost.start("mxe.imi.serverhostname=127.0.0.1", "mxe.imi.service=localhost",
				"mxe.imi.bot.username=bot", "mxe.imi.bot.password=botpw");
		// The replies the tests expect, the ticket line for "list" and "query 1001", come from
		// this one row.
		TestHost.sql("INSERT INTO PERSON (PERSONID) VALUES ('ALICE')",
				"INSERT INTO TICKET (TICKETUID, TICKETID, CLASS, STATUS, DESCRIPTION, REPORTEDBY) VALUES "
						+ "(1001, '1001', 'SR', 'NEW', 'Printer on floor 3 is broken', 'ALICE')");
	}

	/**
	 * The properties must be stored before IMBotMain.start runs, because it reads mxe.imi.driver
	 * from the server to pick the driver.
	 */
	private static AbstractIMBotDriver start(String driver, int port) throws Exception {
		TestHost.setProperty("mxe.imi.driver", driver);
		TestHost.setProperty("mxe.imi.serverport", String.valueOf(port));
		return IMBotMain.start(server);
	}

	@Test
	public void xmppChatLinesAreAnswered() throws Exception {
		File dir = Files.createTempDirectory("prosody").toFile();
		// The probe socket is closed before the port is returned, so prosody, or the Sametime
		// driver, can bind it.
		int port = TestHost.freePort();
		File config = new File(dir, "prosody.cfg.lua");
		Files.write(config.toPath(), ("run_as_root = true\npidfile = \"" + dir + "/prosody.pid\"\ndata_path = \"" + dir
				+ "\"\ninterfaces = { \"127.0.0.1\" }\nc2s_ports = { " + port + " }\nc2s_require_encryption = false\n"
				+ "allow_unencrypted_plain_auth = true\nauthentication = \"internal_hashed\"\n"
				+ "modules_enabled = { \"saslauth\" }\nmodules_disabled = { \"s2s\" }\nVirtualHost \"localhost\"\n")
				.getBytes(StandardCharsets.UTF_8));
		// Each entry is "user password"; the replace turns "bot botpw" into "bot localhost botpw",
		// which gives the command "prosodyctl --config FILE register bot localhost botpw".
		for (String user : new String[] { "bot botpw", "alice alicepw" }) {
			Process register = new ProcessBuilder(("prosodyctl --config " + config + " register " + user.replace(" ", " localhost "))
					.split(" ")).redirectErrorStream(true).start();
			// The output is read before waitFor so the child cannot stall on a full pipe; it then
			// serves as the failure message.
			String output = new String(register.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			register.waitFor();
			assertTrue(output, new File(dir, "localhost/accounts/" + user.split(" ")[0] + ".dat").isFile());
		}
		// -F keeps prosody in the foreground as this child process, so destroy() in the finally
		// block stops it.
		Process prosody = new ProcessBuilder("prosody", "-F", "--config", config.getPath()).inheritIO().start();
		try {
			waitForPort(port);
			// "jabber" matches neither twitter nor ibm_sametime, so IMBotMain.start falls to its
			// default branch and builds the XMPP driver.
			AbstractIMBotDriver bot = start("jabber", port);
			ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", port, "localhost");
			cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			List<String> got = new ArrayList<String>();
			// both lines reach the same chat; they go to the bot's connection, which may not have
			// told its presence yet
			XMPPConnection connection = new XMPPConnection(cc);
			connection.connect();
			connection.login("alice", "alicepw");
			BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
			// Only chat-type messages are queued, and each one contributes only its body.
			connection.addPacketListener(p -> replies.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
			for (String text : new String[] { "list", "good morning" }) {
				Message line = new Message("bot@localhost/Smack", Message.Type.chat);
				line.setBody(text);
				connection.sendPacket(line);
				// Each reply is awaited before the next line is sent, so the replies line up with
				// the requests in order; a 20-second timeout yields null, which fails the
				// assertEquals below.
				got.add(replies.poll(20, TimeUnit.SECONDS));
			}
			connection.disconnect();
			// "good morning" matches none of the registered command patterns, so it gets the
			// unrecognized reply, while "list" gets ALICE's one open ticket.
			assertEquals(Arrays.asList("1001 SR: Printer on floor 3 is broken: NEW\n", "Unrecognized request."), got);
			bot.endSession();
			assertFalse(bot.isConnected());
		} finally {
			prosody.destroy();
		}
	}

	@Test
	public void sametimeTextsAreAnsweredOnTheirConnection() throws Exception {
		int port = TestHost.freePort();
		AbstractIMBotDriver bot = start("ibm_sametime", port);
		// readLine drops the line break, so the ticket line shows here without the trailing
		// newline that the XMPP list reply keeps.
		assertEquals("1001 SR: Printer on floor 3 is broken: NEW", sametime(port, "query 1001"));
		bot.endSession();
	}

	@Test
	public void standaloneSametimeDriverTakesItsSettingsFromItsResource() throws Exception {
		// No server is passed in; the driver takes its settings from its own resource, and the
		// test reaches it on port 1533.
		AbstractIMBotDriver bot = new SametimeIMBotDriver();
		bot.createSession();
		try {
			assertEquals("Unrecognized request.", sametime(1533, "good morning"));
		} finally {
			// The session is ended even when the assertion fails.
			bot.endSession();
		}
	}

	/**
	 * Sends the sender's name, then the request, each as a line with auto-flush, and returns the
	 * first line that comes back.
	 */
	private static String sametime(int port, String line) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
			out.println("alice");
			out.println(line);
			// The timeout applies only to the read, so a driver that never answers makes readLine
			// throw after 20 seconds instead of hanging.
			socket.setSoTimeout(20000);
			return in.readLine();
		}
	}

	@Test
	public void msCommunicatorSessionOpensAndCloses() throws Exception {
		// Port 0 and no server: ms_communicator goes through the XMPP driver, and only the
		// connected state is checked.
		AbstractIMBotDriver bot = start("ms_communicator", 0);
		assertTrue(bot.isConnected());
		bot.endSession();
		assertFalse(bot.isConnected());
	}

	/**
	 * Tries up to 100 connects 100 ms apart, about 10 seconds, and returns quietly if none
	 * succeeds, leaving the later connect to fail.
	 */
	private static void waitForPort(int port) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}
}
