/*
 * Keeps a static map from compiled patterns to prototype commands and hands out a clone of the
 * first prototype whose pattern occurs anywhere in a message.
 */
package com.ibm.tivoli.im.bot.command;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class CommandFactory {

	private static Map<Pattern, AbstractCommand> commandMap = new HashMap<Pattern, AbstractCommand>();

	public static Map<Pattern, AbstractCommand> registerCommand(String regex, AbstractCommand command) {
		Pattern p = Pattern.compile(regex);
		commandMap.put(p, command);
		System.out.println("Registering Command: " + command.getClass().getName() + " for "
				+ regex);
		return commandMap;
	}
	
	public static AbstractCommand commandFor(String fullCommand) {
		
		// HashMap order is unspecified, so when several patterns match, which command runs is not
		// fixed.
		for (Pattern p : commandMap.keySet()) {
			if (p.matcher(fullCommand).find()) {
				return commandMap.get(p).clone();
			}
		}
		return null;
	}
}
