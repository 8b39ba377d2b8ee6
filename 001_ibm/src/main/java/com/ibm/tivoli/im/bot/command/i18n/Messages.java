package com.ibm.tivoli.im.bot.command.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Texts of the bot's commands, from the messages bundle beside this class in the server's base
 * language (for example "EN").
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.tivoli.im.bot.command.i18n.messages";

	private Messages() {
	}

	public static String getString(String key, String languageCode) {
		return ResourceBundle.getBundle(BUNDLE_NAME, new Locale(languageCode.toLowerCase())).getString(key);
	}
}
