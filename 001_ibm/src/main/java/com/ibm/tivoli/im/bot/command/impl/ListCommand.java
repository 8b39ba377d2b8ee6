/*
 * Resolves the chat ID to a person, then lists that person's reported tickets that are not CLOSED,
 * one per line as ID, class, description and status.
 */
package com.ibm.tivoli.im.bot.command.impl;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.command.AbstractCommand;
import com.ibm.tivoli.im.bot.command.i18n.Messages;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

public class ListCommand extends AbstractCommand {
	
	public ListCommand() {
	}
		
	@Override
	public String help() {
		return Messages.getString("ListCommand.Help", AbstractIMBotDriver.languageCode);
	}

	
	@Override
	public String process(String message, String person) {
		
		// Get the person ID of the messaging person
		person = getPersonID(person);
		if (person == null) {
			return Messages.getString("Command.NoPersonFound", AbstractIMBotDriver.languageCode);
		}
		
		// Delegate to "help" if asked
		if (message.contains("help")) {
			// Any message containing help, even inside a longer word, gets the help text instead
			// of a listing.
			return help();
		}

		String resultMessage = null;
		MboSetRemote set = null;

		try {
			MXServer mxServer = MXServer.getMXServer();
			
			// Just query the TICKET object..
			set = mxServer.getMboSet("TICKET", getUserInfo());
			
			// Query tickets that have been reported by this person.
			set.setWhere("REPORTEDBY='" + escapeSql(person.toUpperCase()) + "'");
			
			// Counting first lets an empty result skip the loop; tickets that exist but are all
			// CLOSED leave the builder empty and give the same NoResults text.
			int mboSize = set.count();
			if( mboSize > 0 ) {
				// Non-Pagebreaking. We did not ask for more :-)
				StringBuilder result = new StringBuilder();
				for (int i=0; i<mboSize; i++) {
					MboRemote mbo = set.getMbo(i);
					
					String status = mbo.getString("STATUS");
					if (!"CLOSED".equals(status)) {
						String type = mbo.getString("CLASS");
						
						String ticketId = mbo.getString("TICKETID");
						String desc = mbo.getString("DESCRIPTION"); 
						// For example ticket 1001 of class SR with description Printer and status
						// NEW gives the line "1001 SR: Printer: NEW".
						result.append(ticketId + " " + type + ": " + desc + ": " + status +"\n");
					}
				}
				
				resultMessage = (result.length() > 0) ? result.toString() : Messages.getString("ListCommand.NoResults", AbstractIMBotDriver.languageCode);
			} else {
				// No open tickets.
				resultMessage = Messages.getString("ListCommand.NoResults", AbstractIMBotDriver.languageCode);
			}
		} catch (Exception e) {
			// Failures get the generic error text without being logged, and the set is closed
			// either way.
			resultMessage = Messages.getString("Command.Error", AbstractIMBotDriver.languageCode);
		} finally {
			close(set);
		}
		
		return (resultMessage == null || resultMessage == "") ? Messages.getString("ListCommand.NoResults", AbstractIMBotDriver.languageCode) : resultMessage;
	}


}
