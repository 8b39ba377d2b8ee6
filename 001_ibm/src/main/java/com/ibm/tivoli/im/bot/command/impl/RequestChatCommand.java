package com.ibm.tivoli.im.bot.command.impl;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.command.AbstractCommand;
import com.ibm.tivoli.im.bot.command.i18n.Messages;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * <p>
 * This class creates a new Maximo ticket on behalf of a user who requests a
 * chat over instant messaging.
 * </p>
 * <p>
 * This class is a demonstration of how the IBM IM Bot can interact with Maximo
 * through custom business logic.
 * </p>
 * 
 */
public class RequestChatCommand extends AbstractCommand {

	static final Object lock = new Object();

	@Override
	public String process(String fullMessage, String person) {

		// The raw IM name is mapped to a person ID first; when no mapping exists the user gets the
		// "no person found" text and no ticket is created.
		person = getPersonID(person);

		if (person == null)
			return Messages.getString("Command.NoPersonFound",
					AbstractIMBotDriver.languageCode);

		String resultMessage = null;
		MboSetRemote mboSet = null;

		try {

			// Upper-cased so the CREATEDBY lookup and the values written to the new ticket use the
			// same form of the ID.
			person = person.toUpperCase();

			MXServer mxServer = MXServer.getMXServer();

			mboSet = mxServer.getMboSet("SR", getUserInfo());

			/*
			 * Check to see if the ticket already exists before creating.
			 */
			if (!ticketExists(mboSet, person)) {

				MboRemote mbo = mboSet.add();

				mbo.setValue("CREATEDBY", person);
				mbo.setValue("REPORTEDBY", person);
				mbo.setValue("AFFECTEDPERSON", person);
				mbo.setValue("DESCRIPTION", Messages.getString(
						"RequestChatCommand.TicketDescription",
						AbstractIMBotDriver.languageCode));
				mbo.setValue("EXTERNALSYSTEM", "INSTANTMESSAGING");

				try {

					// Failures in this block are swallowed, so a ticket is still saved without
					// phone or email.
					mbo.setValue("AFFECTEDPHONE", getPhoneById(person));
					mbo.setValue("REPORTEDPHONE", getPhoneById(person));
					mbo.setValue("AFFECTEDEMAIL", getMailById(person));
					mbo.setValue("REPORTEDEMAIL", getMailById(person));

				} catch (Exception e) {
					// contact details are optional
				}

				/*
				 * Restrict the set to the new ticket before saving.
				 */
				mboSet.setWhere("TICKETUID = '" + mbo.getUniqueIDValue() + "'");

				// setWhere runs before save so the set is limited to the new ticket's TICKETUID
				// when it is saved.
				mboSet.save();

				// TICKETID is read after the save and appended to the localized text.
				resultMessage = Messages.getString(
						"RequestChatCommand.TicketCreated",
						AbstractIMBotDriver.languageCode)
						+ mbo.getString("TICKETID");

			} else {

				resultMessage = Messages.getString(
						"RequestChatCommand.TicketExists",
						AbstractIMBotDriver.languageCode);

			}

		}

		catch (MXException e) {
			logger.warn(e.getMessage());
			resultMessage = Messages.getString("Command.Error",
					AbstractIMBotDriver.languageCode);

		} catch (RemoteException e) {
			logger.warn(e.getMessage());
			resultMessage = Messages.getString("Command.Error",
					AbstractIMBotDriver.languageCode);
		} finally {
			close(mboSet);
		}

		return resultMessage;
	}

	/**
	 * Check to see existence of an open ticket that was created by the user and
	 * was raised from an instant messaging chat request.
	 * 
	 * @param mboSet
	 * @param person
	 * @return boolean
	 * @throws RemoteException
	 * @throws MXException
	 */
	private boolean ticketExists(MboSetRemote mboSet, String person)
			throws MXException, RemoteException {

		// Quotes in the ID are doubled so a name like O'NEIL stays one SQL literal.
		mboSet.setWhere("CREATEDBY='" + escapeSql(person) + "'");

		int mboSize = mboSet.count();

		// A ticket matches only when all three hold: the localized description, the
		// INSTANTMESSAGING marker and a status other than CLOSED. Changing the language code
		// changes the description compared here.
		for (int i = 0; i < mboSize; i++) {
			MboRemote mbo = mboSet.getMbo(i);
			if ((Messages.getString("RequestChatCommand.TicketDescription",
					AbstractIMBotDriver.languageCode).equals(mbo
					.getString("DESCRIPTION"))
					&& "INSTANTMESSAGING".equals(mbo.getString("EXTERNALSYSTEM")) && (!"CLOSED"
					.equals(mbo.getString("STATUS")))))
				return true;
		}

		return false;
	}

	/**
	 * Implementation of the <code>help</code> method. <br>
	 * This method returns the help text for this command.
	 */
	@Override
	public String help() {

		return Messages.getString("RequestChatCommand.Help",
				AbstractIMBotDriver.languageCode);
	}

}
