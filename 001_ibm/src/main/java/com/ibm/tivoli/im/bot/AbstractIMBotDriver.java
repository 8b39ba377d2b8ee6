/*
 * Connects a bot account to an instant-messaging service and turns each incoming message into a
 * task on a thread pool. Building a driver with an MXServer copies the connection settings into
 * properties. createSession then loads the vendor driver, opens the session and registers this
 * object as its listener, and endSession undoes both. Replies go out through the subclass's
 * sendMessage, while commands sit in a static registry shared by every driver.
 */
package com.ibm.tivoli.im.bot;

import com.ibm.tivoli.im.bot.command.AbstractCommand;
import com.ibm.tivoli.im.bot.command.CommandFactory;
import com.ibm.tivoli.im.bot.exception.IMBotException;
import com.ibm.tivoli.imi.drivers.moc2007.IMDriverMocImpl;
import com.ibm.tivoli.imi.drivers.sametime.IMDriverSTImpl;
import com.ibm.tivoli.imi.drivers.xmpp.IMDriverXMPPImpl;
import com.ibm.tivoli.imi.spi.IMDriverManager;
import com.ibm.tivoli.imi.spi.IMException;
import com.ibm.tivoli.imi.spi.IMSession;
import com.ibm.tivoli.imi.spi.IMSingleListener;

import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import psdi.server.MXServer;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;

public abstract class AbstractIMBotDriver implements IMSingleListener {
	
	protected Properties properties;

	protected IMSession session;

	protected static MXLogger logger;
	
	// thread pool for the message processors
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(100,
			Integer.MAX_VALUE, 500L, TimeUnit.MILLISECONDS,
			new ArrayBlockingQueue<Runnable>(1000, true));
	
	/**
	 * Shared by all drivers and commands for localized texts; the MXServer constructor replaces it
	 * with the server's base language, or with the JVM default if that constructor fails.
	 */
	public static String languageCode = Locale.getDefault().getLanguage();

	/**
	 * IM vendor enumeration
	 */
	public enum IMVendor {
		ibm_sametime, google_talk, jabber, ms_communicator, twitter;
	}

	public AbstractIMBotDriver() {
		properties = new Properties();
	}

	public AbstractIMBotDriver(MXServer mxServer) {
		try {
			// The logger is static, so building any driver this way sets it for all of them; with
			// only the no-argument constructor it stays null and log does nothing.
			logger = FixedLoggers.MAXIMOLOGGER;
			languageCode = mxServer.getBaseLang();

			// Properties rejects null values, so a setting missing on the server makes setProperty
			// throw, the catch skips every later key and only the language is reset.
			properties = new Properties();

			// fill up the properties with system properties from the
			// maximo.properties

			// UserId and Password
			properties.setProperty("imi.user_id", mxServer
					.getProperty("mxe.imi.bot.username"));

			properties.setProperty("imi.user_password", mxServer
					.getProperty("mxe.imi.bot.password"));

			// IM Driver used
			properties.setProperty("driver", mxServer
					.getProperty("mxe.imi.driver"));

			properties.setProperty("imi.server_hostname", mxServer
					.getProperty("mxe.imi.serverhostname"));

			properties.setProperty("imi.server_port", mxServer
					.getProperty("mxe.imi.serverport"));

			properties.setProperty("imi.service_name", mxServer
					.getProperty("mxe.imi.service"));
		} catch (Exception e) {
			languageCode = Locale.getDefault().getLanguage(); 
		}

	}

	public void createSession() throws IMBotException {
		try {
			// An unknown or missing driver name makes valueOf throw, which reaches the caller as
			// an IMBotException like every other failure here.
			IMVendor imVendor = IMVendor.valueOf(properties
					.getProperty("driver"));
			// Loading the driver class initializes it before the manager is asked for a session;
			// google_talk and jabber share the XMPP driver and twitter loads none.
			switch (imVendor) {
			case ibm_sametime:
				Class.forName(IMDriverSTImpl.class.getName());
				break;
			case google_talk:
				Class.forName(IMDriverXMPPImpl.class.getName());
				break;
			case jabber:
				Class.forName(IMDriverXMPPImpl.class.getName());
				break;
			case ms_communicator:
				Class.forName(IMDriverMocImpl.class.getName());
				break;
			case twitter:
				break;
			}

			session = IMDriverManager.createChatSession(imVendor.toString());

			session.configure(properties);
			session.open();

			if (session.isOpened()) {
				session.registerIMSingleListener(this);
			}

		} catch (Exception e) {
			throw new IMBotException(e);
		}
	}

	public void endSession() throws IMBotException {
		if ((session != null) && (session.isOpened())) {
			try {
				session.removeIMSingleListener(this);
				session.close();
			} catch (IMException e) {
				throw new IMBotException(e);
			}
		}
	}

	public abstract void sendMessage(Object identifier, String message)
			throws IMBotException;

	/**
	 * Returns at once, because parsing, command work and the reply run on a pool thread, so
	 * replies to quick successive messages can go out in any order.
	 */
	public final void messageReceived(String personID, String message, Object identifier) {
			executor.execute(new IMMessageProcessorThread(this, message, personID, identifier));
	}

	public final void registerCommand(String commandPattern, AbstractCommand command) {
		CommandFactory.registerCommand(commandPattern, command);
	}
	
	/**
	 * False before createSession has set the session.
	 */
	public boolean isConnected() {
		return session != null && session.isOpened();
	}
	
	public void log(Object obj, int logLevel) {
		if (logger != null) {
			// Cases fall through: level 1 reaches error, warn and debug, level 2 warn and debug,
			// level 3 only debug, and any other level none of them.
			switch (logLevel) {
			case 1:
				if (logger.isErrorEnabled()) {
					logger.error(obj);
				}

			case 2:
				if (logger.isWarnEnabled()) {
					logger.warn(obj);
				}

			case 3:
				if (logger.isDebugEnabled()) {
					logger.debug(obj);
				}

				break;

			}
			// INFO is always logged as well.
			if (logger.isInfoEnabled()) {
				logger.info(obj);
			}
		}
	}

}
