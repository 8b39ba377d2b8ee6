package com.ibm.tivoli.im.bot.command.impl;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.command.AbstractCommand;
import com.ibm.tivoli.im.bot.command.i18n.Messages;

/**
 * This is a special command.
 * It resolves the help text of a named command by loading
 * the matching command class through reflection.
 */
public final class HelpCommand extends AbstractCommand {

	@Override
	public String help() {
		return Messages.getString("HelpCommand.Help", AbstractIMBotDriver.languageCode);
	}

	@Override
	public String process(String fullMessage, String fromPerson) {
		if (fullMessage != null) {
			// The command word is the second space-separated token; words of two characters or
			// fewer, or a missing word, give the general help.
			String[] arr = fullMessage.split(" ");
			
			if (arr.length > 1) {
				String c = arr[1].trim();
				
				if ((c != null) && (c.length() > 2)) {
					// build the command class name from the given command word
					return getCommandHelp("com.ibm.tivoli.im.bot.command.impl." 
							+ c.substring(0,1).toUpperCase() 
							+ c.substring(1,c.length()).toLowerCase() 
							+ "Command");
					
				}
				else {
					return help();
				}
				
			}
			else {
				return help();
			}
		}
		
		return null;
	}
	
	private String getCommandHelp(String className)
	{
		try {
			@SuppressWarnings("unchecked")
			Class<AbstractCommand> c = (Class<AbstractCommand>) Class.forName(className);
			return c.newInstance().help();
		} catch (Exception e) {
			logger.warn(e);
			return help();
		} 
	}
	
}
