/*
 * Connects the bot to Twitter direct messages. Replies go out as signed direct-message calls, and
 * incoming messages arrive through a TwitterPoll thread that createSession starts. The
 * Maximo-backed constructor reads the poll rate and the last message id from system properties and
 * opens the MAXPROPVALUE row that persistLastID rewrites, which keeps the id the poll sends on
 * each request. OAuth credentials are read lazily from an OAUTHCLIENT record. A session must be
 * ended with endSession before createSession can run again.
 */
package com.ibm.tivoli.im.bot.impl.twitter;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.exception.IMBotException;
import com.ibm.twitter.api.messages.DirectMessage;
import com.ibm.twitter.api.methods.AbstractMethod;
import com.ibm.twitter.api.methods.Direct_Message_Send;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oauth.common.Consumer;
import oauth.common.OAuth;
import oauth.common.OAuthToken;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.server.MXServer;

public class TwitterIMBotDriver extends AbstractIMBotDriver {
	private TwitterPoll poll; // polls Twitter for messages
	private MXServer mxServer;
	private UserInfo mxUserInfo;
	private MboSetRemote msr;
	private OAuth oauth;
	private Consumer consumer;
	private OAuthToken accessToken;
	/**
	 * Seconds between polls; TwitterPoll multiplies it by 1000.
	 */
	int interval = 60;
	/**
	 * Package-private so TwitterPoll can read it when building each request; persistLastID updates
	 * it.
	 */
	long last_dm_id;

	public TwitterIMBotDriver(MXServer mxServer) {
		super(mxServer);
		// Throws NumberFormatException if the rate or lastid property is missing or not numeric,
		// so construction fails.
		interval = Integer.parseInt(mxServer
				.getProperty("mxe.imi.bot.twitter.rate"));
		last_dm_id = Long.parseLong(mxServer
				.getProperty("mxe.imi.bot.twitter.lastid"));
		this.mxServer = mxServer;
		try {
			// Filters the set to the single lastid property row, which persistLastID later reads
			// as row 0.
			msr = mxServer.getMboSet("MAXPROPVALUE", getUserInfo());
			msr.resetQbe();
			msr.setWhere("propname = 'mxe.imi.bot.twitter.lastid'");
			msr.reset();
		} catch (Exception e) {
			log(e, 1);
		}

	}

	/**
	 * With this constructor mxServer stays null, so persistLastID only updates the field and
	 * interval stays 60.
	 */
	public TwitterIMBotDriver() {

	}

	protected void persistLastID(long id) {
		this.last_dm_id = id;
		if (mxServer != null) {
			try {
				// Stores the id as a decimal string, then reloads the property cache so later
				// property reads see the new value.
				msr.getMbo(0).setValue("propvalue", "" + last_dm_id, 2L);
				msr.save();
				mxServer.reloadMaximoCache("MAXPROP",
						"mxe.imi.bot.twitter.lastid", true);
			} catch (Exception e) {
				log(e, 1);
			}
		}
	}

	/**
	 * Implementation of the <code>sendMessage</code> method. <br>
	 * This method sends the specified <code>message</code> to the identifier
	 * specified by <code>identifier</code>. The identifier is a Twitter-specific
	 * object that identifies the recipient.
	 */
	@Override
	public void sendMessage(Object identifier, String message)
			throws IMBotException {
		try {
			// Help listings are never sent over Twitter.
			if (message.startsWith("Available commands"))
				return;
			log("Message being sent: " + message, 3);
			DirectMessage dm = (DirectMessage) identifier;
			// Longer messages are cut into 140-character parts, sent in order; at most 10 parts
			// go out, and text past them is not sent. Example: 300 characters gives parts 0-139
			// and 140-279 plus a 20-character tail. Each part is percent-encoded on its own, so
			// no escape is split.
			if (message.length() > 140) {
				String truncatedMessage = message;
				List<Direct_Message_Send> messages = new ArrayList<Direct_Message_Send>();
				// Stops at 9 full parts so that, with the final part added below, no more than 10
				// are sent.
				while (truncatedMessage.length() > 140 && messages.size() < 9) {
					messages.add(new Direct_Message_Send(dm.sender.screen_name,
							AbstractMethod.percentEncode(truncatedMessage.substring(0, 140))));
					truncatedMessage = truncatedMessage.substring(140,
							truncatedMessage.length());
				}
				messages.add(
						new Direct_Message_Send(dm.sender.screen_name,
								AbstractMethod.percentEncode(truncatedMessage.substring(0,
										Math.min(140, truncatedMessage.length())))));
				// Parts are signed and sent one by one in list order; an exception on one part
				// skips the rest.
				for (Direct_Message_Send method : messages) {
					method.execute(getOAuth()
							.sign(method.method, new URL(method.surl))
							.toString());
				}
			} else {
				Direct_Message_Send method = new Direct_Message_Send(
						dm.sender.screen_name, AbstractMethod.percentEncode(message));
				method.execute(getOAuth()
						.sign(method.method, new URL(method.surl)).toString());
			}
		} catch (Exception e) {
			// Failures are only logged and never rethrown: "Whoops!" in the error text is reported
			// as a duplicate message, and any other error at level 1.
			if (e.toString().indexOf("Whoops!") != -1) {
				log("Twitter Bot::  Can't send duplicate message to Twitter.",
						2);
			} else {
				log(e, 1);
			}
		}
	}

	@Override
	public void createSession() throws IMBotException {
		// if a poll is running, then don't allow creation of additional
		// sessions
		if (poll != null)
			throw new IMBotException("Please end the current session first: "
					+ poll.toString());

		// The poll runs every mxe.imi.bot.twitter.rate seconds.
		poll = new TwitterPoll(this, interval);
		poll.start();
	}

	@Override
	public void endSession() throws IMBotException {
		// kill only clears the loop flag, so this waits until the thread finishes its current
		// sleep, up to one full interval.
		poll.kill();
		while (poll.isAlive())
			log("Waiting for poll to die...", 3);
		poll = null;
	}

	@Override
	public boolean isConnected() {
		// False when no session has been created or it has ended.
		return poll != null && poll.isAlive();
	}

	/**
	 * Authenticates the user named by mxe.int.dfltuser on the first call and reuses the result for
	 * every later lookup.
	 */
	private final UserInfo getUserInfo() throws Exception {
		if (mxUserInfo == null) {
			final SecurityService secServ = (SecurityService) MXServer
					.getMXServer().lookup("SECURITY");
			mxUserInfo = secServ.authenticateUser(MXServer.getMXServer()
					.getProperty("mxe.int.dfltuser",
							Locale.getDefault().getLanguage()), true);
		}
		return mxUserInfo;
	}

	public OAuth getOAuth() {
		// The lookup repeats on every call until an access token has been found.
		if (accessToken == null) {
			try {
				final MboSetRemote os = MXServer.getMXServer().getMboSet(
						"OAUTHCLIENT", getUserInfo());
				os.setWhere("NAME='"
						+ MXServer.getMXServer().getProperty("mxe.imi.bot.twitter.oauth.clientname") + "'");
				// Only the first record matching the configured client name is used.
				final MboRemote mo = (os.count() > 0) ? os.getMbo(0) : null;
				if (mo != null) {
					log("TwitterBot :: Looking up OAuth", 3);
					consumer = new Consumer(mo.getString("CONSUMERKEY"),
							mo.getString("CONSUMERSECRET"));
					// Without an access token no OAuth is built, and the poll skips its request.
					if (mo.getString("ACCESSTOKEN") != null) {
						accessToken = new OAuthToken(mo
								.getString("ACCESSTOKEN"), mo
								.getString("ACCESSTOKENSECRET"));
					}
				}
			} catch (Exception e) {
				log(e, 1);
			}
		}

		// A fresh OAuth is built on each call once both parts are known; otherwise the previous
		// value, initially null, is returned.
		if (consumer != null && accessToken != null) {
			oauth = new OAuth(consumer);
			oauth.setAccessToken(accessToken);
		}
		return oauth;
	}
}
