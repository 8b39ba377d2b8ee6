package com.ibm.tivoli.im.bot.command.impl;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.command.AbstractCommand;
import com.ibm.tivoli.im.bot.command.i18n.Messages;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;

/**
 * Shows the tickets with a given ID, but only those reported by the sender.
 */
public class QueryCommand extends AbstractCommand {

	@Override
	public String process(String message, String person) {
		String ticketid = null;
		
		// Get the person ID of the messaging person
		person = getPersonID(person);
		if (person == null) {
			return Messages.getString("Command.NoPersonFound", AbstractIMBotDriver.languageCode);
		}
		
		// Delegate to "help" if asked
		if (message.contains("help")) {
			return help();
		}

		String resultMessage = null;

		// Extract a ticket ID from the request string.
		String[] arr = message.split(" ");
		// Only tokens of 1 to 6 digits count; with several, the last wins, e.g. "query 12 345"
		// looks up 345.
		for (String n : arr) {
			
			// The last numeric token of up to 6 digits wins
			if (n.matches("\\d{1,6}")) ticketid = n;
		}
		
		if (ticketid != null) {
			MboSetRemote set = null;
			try {
				MXServer mxServer = MXServer.getMXServer();
				set = mxServer.getMboSet("TICKET", getUserInfo());
				
				// Query the tickets with the ticket id..
				set.setWhere("TICKETID='" + ticketid + "'");
				
				int mboSize = set.count();
				if( mboSize > 0 ) {
					StringBuilder result = new StringBuilder();
					for (int i=0; i<mboSize; i++) {
						MboRemote mbo = set.getMbo(i);
						
						// Did this person report this TT? Then build the string for output..
						if (person.toUpperCase().equals(mbo.getString("REPORTEDBY"))) {
							String type = mbo.getString("CLASS");
							String ticketId = mbo.getString("TICKETID");
							String desc = mbo.getString("DESCRIPTION");
							
							String status = mbo.getString("STATUS");
							
							result.append(ticketId + " " + type + ": " + desc + ": " + status +"\n");
						}
						
					}
					
					resultMessage = (result.length() > 0) ? result.toString() : Messages.getString("ListCommand.NoResults", AbstractIMBotDriver.languageCode);
				} else {
					// No tickets
					resultMessage = Messages.getString("ListCommand.NoResults", AbstractIMBotDriver.languageCode);
				}
				
			} catch (Exception e) {
				logger.warn(e.getMessage());
				resultMessage = Messages.getString("Command.Error", AbstractIMBotDriver.languageCode);
			} finally {
				close(set);
			}
		} else {
			resultMessage = Messages.getString("QueryCommand.NoTicketId", AbstractIMBotDriver.languageCode);
		}
		
		return resultMessage;
	}

	@Override
	public String help() {
		return Messages.getString("QueryCommand.Help", AbstractIMBotDriver.languageCode);
	}

}
