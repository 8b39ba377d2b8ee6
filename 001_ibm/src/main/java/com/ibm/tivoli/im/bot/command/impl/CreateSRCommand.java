/*
 * Opens a service request for the sender's resolved person ID, taking the text between the first
 * pair of double quotes as the description. The request is refused when the person already has an
 * open instant-messaging ticket. Otherwise phone and e-mail details are copied from the person's
 * records and the new ticket number is returned.
 */
package com.ibm.tivoli.im.bot.command.impl;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.command.AbstractCommand;
import com.ibm.tivoli.im.bot.command.i18n.Messages;

import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

public class CreateSRCommand extends AbstractCommand {

	public CreateSRCommand() {
	}

	public String process(String fullMessage, String person) {

		// Get the person ID of the messaging person
		person = getPersonID(person);
		if (person == null) {
			return Messages.getString("Command.NoPersonFound", AbstractIMBotDriver.languageCode);
		}

		// ... and create the SR, overloading the user info if possible

		String resultMessage = null;

		// Look for a quoted text string
		Pattern p = Pattern.compile("\"[^\"\r\n]*\"");
		String description = new String();
		String overflow = new String();
		Matcher matcher = p.matcher(fullMessage);
		// Without a quoted span no ticket is written and the NoMatch text is returned.
		if (matcher.find()) {
			description = fullMessage.substring(matcher.start(), matcher.end());

			// The span still includes both quotes, so 64 counts them; e.g. a 70-character span
			// becomes its first 59 characters, opening quote included, plus [...], 64 in all, and
			// the full span goes to the long description.
			if (description.length() > 64) {
				overflow = description;
				description = overflow.substring(0, 59) + "[...]";
			}

			MboSetRemote mboSet = null;
			try {
				person = person.toUpperCase(); // just to make sure. Maximo
				// settings might be different
				// (overproofing).

				MXServer mxServer = MXServer.getMXServer();
				// ticketExists narrows this same set with its own where clause and counts it
				// before add puts the new record into it.
				mboSet = mxServer.getMboSet("SR", getUserInfo());
				
				// Check for presence of open ticket of the same person..
				if (!ticketExists(mboSet, person)) {
					MboRemote mbo = mboSet.add();
					mbo.setValue("REPORTEDBY", person);
					mbo.setValue("AFFECTEDPERSON", person);
					// Only the short description has its quotes removed; the long description
					// keeps them.
					mbo.setValue("DESCRIPTION", description.replaceAll("\"", ""));
					if (overflow.length() > 0) {
						mbo.setValue("DESCRIPTION_LONGDESCRIPTION", overflow);
					}
					mbo.setValue("EXTERNALSYSTEM", "INSTANTMESSAGING");
					// Must be in ALL CAPS - we only allow Person IDs without whitespaces
					mbo.setValue("CREATEDBY", person);
					// Each lookup runs its own query, and a failure in one setValue skips the
					// remaining contact fields while the ticket is still saved.
					try {
						mbo.setValue("AFFECTEDPHONE", getPhoneById(person));
						mbo.setValue("REPORTEDPHONE", getPhoneById(person));
						mbo.setValue("AFFECTEDEMAIL", getMailById(person));
						mbo.setValue("REPORTEDEMAIL", getMailById(person));
					} catch (Exception e) {
						logger.warn(e);
						// And we don't care if it fails.
					}

					mboSet.setWhere("TICKETUID = '" + mbo.getUniqueIDValue() + "'");
					mboSet.save();

					resultMessage = Messages.getString("CreateSRCommand.TicketCreated",
							AbstractIMBotDriver.languageCode)
							+ mbo.getString("TICKETID");

				} else {
					 resultMessage = Messages.getString("CreateSRCommand.TicketExists", AbstractIMBotDriver.languageCode);
				}

			} catch (MXException e) {
				logger.warn(e.getMessage());
				resultMessage = Messages.getString("Command.Error", AbstractIMBotDriver.languageCode);
			} catch (RemoteException e) {
				logger.warn(e.getMessage());
				resultMessage = Messages.getString("Command.Error", AbstractIMBotDriver.languageCode);
			} finally {
				close(mboSet);
			}
			return resultMessage;
		} else {
			return Messages.getString("CreateSRCommand.NoMatch", AbstractIMBotDriver.languageCode);
		}
	}

	private boolean ticketExists(MboSetRemote mboSet, String person) throws MXException, RemoteException {
		mboSet.setWhere("CREATEDBY='" + escapeSql(person) + "'");
		
		int mboSize = mboSet.count();
		for (int i=0; i<mboSize; i++) {
			MboRemote mbo = mboSet.getMbo(i);
			// A ticket blocks a new one only if it came from instant messaging, is not CLOSED and
			// does not carry the chat-request description, so pending chat tickets do not count.
			if (!Messages.getString("RequestChatCommand.TicketDescription", AbstractIMBotDriver.languageCode).equals(mbo.getString("DESCRIPTION"))
					&& "INSTANTMESSAGING".equals(mbo.getString("EXTERNALSYSTEM"))
					&& !"CLOSED".equals(mbo.getString("STATUS"))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String help() {
		return Messages.getString("CreateSRCommand.Help", AbstractIMBotDriver.languageCode);
	}

}
