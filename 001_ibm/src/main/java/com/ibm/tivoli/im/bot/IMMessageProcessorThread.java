/*
 * Handles one received message on a pool thread: it finds a matching command, runs it for the
 * sender and sends the resulting text back to the conversation the identifier names.
 */
package com.ibm.tivoli.im.bot;

import com.ibm.tivoli.im.bot.command.AbstractCommand;
import com.ibm.tivoli.im.bot.command.CommandFactory;
import com.ibm.tivoli.im.bot.impl.twitter.TwitterIMBotDriver;

class IMMessageProcessorThread implements Runnable {
	private String resultMessage;
	private final AbstractIMBotDriver bot;
	private final String message;
	private final String person;
	private final Object identifier;
	
	public IMMessageProcessorThread(AbstractIMBotDriver chatBot,String message, String person, Object identifier) {
			this.bot = chatBot;
			this.message=message;
			this.person=person;
			this.identifier=identifier;
	}
	
	public void run() {
		// A null result means no registered pattern matched; the reply is then a fixed English
		// text rather than a localized one.
		AbstractCommand c = CommandFactory.commandFor(message);
		if (c != null) {
			System.out.println("Command is : " + c.getClass().getName());

			resultMessage = c.process(message,person);
		} else {
			resultMessage = "Unrecognized request.";

		}

		try { 
			// do not answer if Twitter is used in conjunction.
		  if(c ==null && bot instanceof TwitterIMBotDriver)
	      {
	       System.out.println("Discarding unrecognized command");
	       return;
	       }
			
			// A reply that cannot be delivered is logged.
			bot.sendMessage(identifier, resultMessage);
		} catch (Exception e) {
			bot.log(e, 1);
		}
	}
}
