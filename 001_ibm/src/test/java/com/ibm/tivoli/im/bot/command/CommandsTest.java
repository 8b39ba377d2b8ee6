/*
 * Calls each command's process(text, sender) directly against fixed host rows and compares the
 * answer with text taken from the message bundle. startHost sets the static languageCode that both
 * the commands and text() read, so it must run before any command. Before each test, rows()
 * empties TICKET, PERSON, EMAIL and CLASSSTRUCTURE and refills them, so ticket ids and counts do
 * not carry over from one test to the next. The last two tests call AbstractCommand's lookup
 * helpers through a ListCommand.
 */
package com.ibm.tivoli.im.bot.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.TestHost;
import com.ibm.tivoli.im.bot.command.i18n.Messages;
import com.ibm.tivoli.im.bot.command.impl.CreateSRCommand;
import com.ibm.tivoli.im.bot.command.impl.HelpCommand;
import com.ibm.tivoli.im.bot.command.impl.ListCommand;
import com.ibm.tivoli.im.bot.command.impl.QueryCommand;
import com.ibm.tivoli.im.bot.command.impl.RequestChatCommand;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommandsTest {

	/**
	 * No person row has this IM id or email; it resolves to ALICE by the name before the @, as
	 * sendersAreFoundByImIdEmailOrName shows.
	 */
	private static final String ALICE = "alice@example.com";

	@BeforeClass
	public static void startHost() throws Exception {
		AbstractIMBotDriver.languageCode = TestHost.start("mxe.imi.driver=jabber").getBaseLang();
	}

	@Before
	public void rows() throws Exception {
		// ALICE and CAROL have no IM id, CAROL is found by email, and O'NEIL (quote doubled in
		// SQL) checks quoting; 1002 is ALICE's closed incident and 1003 belongs to BOB.
		TestHost.sql("DELETE FROM TICKET", "DELETE FROM PERSON", "DELETE FROM EMAIL", "DELETE FROM CLASSSTRUCTURE",
				"INSERT INTO PERSON (PERSONID, IM_ID) VALUES ('ALICE', NULL), ('BOB', 'bob@im'), ('CAROL', NULL), ('O''NEIL', 'oneil@im')",
				"INSERT INTO EMAIL VALUES ('CAROL', 'carol.smith@example.com')",
				"INSERT INTO TICKET (TICKETUID, TICKETID, CLASS, STATUS, DESCRIPTION, REPORTEDBY) VALUES "
						+ "(1001, '1001', 'SR', 'NEW', 'Printer on floor 3 is broken', 'ALICE'), "
						+ "(1002, '1002', 'INCIDENT', 'CLOSED', 'Old mail problem', 'ALICE'), "
						+ "(1003, '1003', 'SR', 'QUEUED', 'Bob needs a phone', 'BOB'), "
						+ "(1004, '1004', 'SR', 'NEW', 'Desk lamp', 'O''NEIL')");
	}

	private static String text(String key) {
		return Messages.getString(key, AbstractIMBotDriver.languageCode);
	}

	@Test
	public void createMakesOneOpenServiceRequestForTheSender() throws Exception {
		// The query then requires exactly the fields create sets: class SR, status NEW, reporter
		// ALICE and external system INSTANTMESSAGING.
		String answer = new CreateSRCommand().process("create \"Monitor flickers\"", ALICE);
		String id = TestHost.query("SELECT TICKETID FROM TICKET WHERE DESCRIPTION = 'Monitor flickers' AND CLASS = 'SR' "
				+ "AND STATUS = 'NEW' AND REPORTEDBY = 'ALICE' AND EXTERNALSYSTEM = 'INSTANTMESSAGING'");
		assertEquals(text("CreateSRCommand.TicketCreated") + id, answer);
		// ALICE's first create succeeded even with 1001 already open, but a second create from her
		// is refused.
		assertEquals(text("CreateSRCommand.TicketExists"), new CreateSRCommand().process("create \"Again\"", ALICE));
		// O'NEIL is found by IM id, and the quote in his person id must not break the create.
		assertTrue(new CreateSRCommand().process("create \"Keyboard\"", "oneil@im").startsWith(text("CreateSRCommand.TicketCreated")));
		assertEquals(text("CreateSRCommand.TicketExists"), new CreateSRCommand().process("create \"Again\"", "oneil@im"));
	}

	@Test
	public void createRefusesWhatItCannotUse() {
		// Text without a quoted description gets NoMatch; a sender matching no person gets
		// NoPersonFound before anything is created.
		assertEquals(text("CreateSRCommand.NoMatch"), new CreateSRCommand().process("create no quotes", ALICE));
		assertEquals(text("Command.NoPersonFound"), new CreateSRCommand().process("create \"x\"", "nobody@example.com"));
	}

	@Test
	public void createCutsALongDescriptionAndKeepsTheWholeText() throws Exception {
		// The text is 70 characters, 72 with its quotes.
		String whole = "\"" + "The projector in meeting room 12 shows only a blue screen since Monday" + "\"";
		new CreateSRCommand().process("create " + whole, ALICE);
		// The short description is the first 58 characters after the opening quote, "The projector
		// ... blue screen ", followed by "[...]"; the long description keeps the whole quoted
		// string.
		assertEquals(whole.substring(1, 59) + "[...]",
				TestHost.query("SELECT DESCRIPTION FROM TICKET WHERE DESCRIPTION_LONGDESCRIPTION = '" + whole + "'"));
	}

	@Test
	public void listShowsTheSendersTicketsThatAreNotClosed() {
		// Each ticket is one line, "id class: description: status" ending in a newline; the closed
		// 1002 is left out.
		assertEquals("1001 SR: Printer on floor 3 is broken: NEW\n", new ListCommand().process("list", ALICE));
		// carol has no tickets, so the answer is NoResults.
		assertEquals(text("ListCommand.NoResults"), new ListCommand().process("list", "carol@example.com"));
		assertEquals("1004 SR: Desk lamp: NEW\n", new ListCommand().process("list", "oneil@im"));
	}

	@Test
	public void queryShowsATicketOnlyToItsReporter() {
		// With two numbers in the request, the answer is about 1001, the last one.
		assertEquals("1001 SR: Printer on floor 3 is broken: NEW\n", new QueryCommand().process("query 7 1001", ALICE));
		// 1003 was reported by BOB, so ALICE gets the same NoResults text as an empty list.
		assertEquals(text("ListCommand.NoResults"), new QueryCommand().process("query 1003", ALICE));
		assertEquals(text("QueryCommand.NoTicketId"), new QueryCommand().process("query printer", ALICE));
	}

	@Test
	public void helpNamesTheCommandAsked() {
		assertEquals(text("ListCommand.Help"), new HelpCommand().process("help list", ALICE));
		assertEquals(text("QueryCommand.Help"), new HelpCommand().process("help query", ALICE));
		// Bare help starts with a literal English heading rather than bundle text.
		assertTrue(new HelpCommand().process("help", ALICE).startsWith("Available commands"));
	}

	@Test
	public void requestChatMakesOneChatRequest() throws Exception {
		// The chat request is a ticket created by ALICE whose description is the bundle's
		// RequestChatCommand.TicketDescription.
		String answer = new RequestChatCommand().process("chat", ALICE);
		String id = TestHost.query("SELECT TICKETID FROM TICKET WHERE CREATEDBY = 'ALICE' AND DESCRIPTION = '"
				+ text("RequestChatCommand.TicketDescription") + "'");
		assertEquals(text("RequestChatCommand.TicketCreated") + id, answer);
		assertEquals(text("RequestChatCommand.TicketExists"), new RequestChatCommand().process("chat", ALICE));
	}

	@Test
	public void sendersAreFoundByImIdEmailOrName() {
		AbstractCommand command = new ListCommand();
		// Senders are matched by IM id, by email ignoring case, and by the name before the @
		// ignoring domain and resource; no match gives null.
		assertEquals("BOB", command.getPersonID("bob@im"));
		assertEquals("CAROL", command.getPersonID("Carol.Smith@example.com"));
		assertEquals("ALICE", command.getPersonID("alice@xmpp.example.com/desk"));
		assertNull(command.getPersonID("nobody@example.com"));
	}

	@Test
	public void customCommandHelpersLookUpTheHost() throws Exception {
		// CLASSSTRUCTURE rows are (id, classification), so PRINTER looks up to "1234"; a name with
		// a quote simply finds nothing.
		TestHost.sql("INSERT INTO CLASSSTRUCTURE VALUES ('1234', 'PRINTER')");
		AbstractCommand command = new ListCommand();
		assertEquals("1234", command.getClassStructure("PRINTER"));
		assertNull(command.getClassStructure("O'BRIEN"));
		assertEquals("1001", command.getTicketUIDFromID("1001"));
		// 1002, ALICE's closed incident, gives null even though the row exists.
		assertNull(command.getTicketUIDFromID("1002"));
	}
}
