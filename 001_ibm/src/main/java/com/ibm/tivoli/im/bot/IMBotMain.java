package com.ibm.tivoli.im.bot;

import com.ibm.tivoli.im.bot.command.impl.CreateSRCommand;
import com.ibm.tivoli.im.bot.command.impl.HelpCommand;
import com.ibm.tivoli.im.bot.command.impl.ListCommand;
import com.ibm.tivoli.im.bot.command.impl.QueryCommand;
import com.ibm.tivoli.im.bot.command.impl.RequestChatCommand;
import com.ibm.tivoli.im.bot.exception.IMBotException;
import com.ibm.tivoli.im.bot.impl.SametimeIMBotDriver;
import com.ibm.tivoli.im.bot.impl.XMPPIMBotDriver;
import com.ibm.tivoli.im.bot.impl.twitter.TwitterIMBotDriver;

import psdi.server.MXServer;

/**
 * Starts the bot on the IM network that mxe.imi.driver names, and runs it until stopped.
 */
public class IMBotMain {

	/**
	 * Builds the driver for mxe.imi.driver, registers the commands and opens the session.
	 * ms_communicator sessions open through the XMPP bot driver, which answers nothing there.
	 */
	public static AbstractIMBotDriver start(MXServer mxServer) throws IMBotException {
		AbstractIMBotDriver bot;
		switch (AbstractIMBotDriver.IMVendor.valueOf(mxServer.getProperty("mxe.imi.driver"))) {
		case twitter:
			bot = new TwitterIMBotDriver(mxServer);
			break;
		case ibm_sametime:
			bot = new SametimeIMBotDriver(mxServer);
			break;
		default:
			bot = new XMPPIMBotDriver(mxServer);
		}
		bot.registerCommand("(?i)^create", new CreateSRCommand());
		bot.registerCommand("(?i)^list", new ListCommand());
		bot.registerCommand("(?i)^query", new QueryCommand());
		bot.registerCommand("(?i)^help", new HelpCommand());
		bot.registerCommand("(?i)^chat", new RequestChatCommand());
		bot.createSession();
		return bot;
	}

	public static void main(String[] args) throws Exception {
		final AbstractIMBotDriver bot = start(MXServer.getMXServer());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					bot.endSession();
				} catch (IMBotException e) {
					e.printStackTrace();
				}
			}
		});
		Thread.currentThread().join();
	}
}
