package com.ibm.tivoli.im.bot.impl;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.exception.IMBotException;

import java.io.IOException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import psdi.server.MXServer;

/**
 * Instant Messaging Bot Driver class for XMPP.
 * <p>
 * The default constructor loads its settings from the
 * <code>gtalk.properties</code> resource next to this class.
 * </p>
 */
public class XMPPIMBotDriver extends AbstractIMBotDriver implements
		ChatManagerListener, MessageListener {

	public XMPPIMBotDriver() {
		try {
			properties.load(XMPPIMBotDriver.class
					.getResourceAsStream("gtalk.properties"));
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Creates an IM bot driver bound to the given MXServer.
	 * 
	 * @param mxServer
	 */
	public XMPPIMBotDriver(MXServer mxServer) {
		super(mxServer);
	}

	/**
	 * Implementation of the <code>sendMessage</code> method. <br>
	 * This method sends the specified <code>message</code> to the identifier
	 * specified by <code>identifier</code>. The identifier is a XMPP-specific
	 * object that identifies the recipient.
	 */
	@Override
	public void sendMessage(Object identifier, String message)
			throws IMBotException {

		// Identifiers that are not a Chat are ignored without error.
		if (identifier instanceof Chat) {

			Chat chat = (Chat) identifier;

			try {
				chat.sendMessage(message);

			} catch (XMPPException e) {
				throw new IMBotException(e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jivesoftware.smack.ChatManagerListener#chatCreated(org.jivesoftware.smack.Chat,
	 *      boolean)
	 */
	public void chatCreated(Chat chat, boolean createdLocally) {

		// Every chat, local or remote, gets this listener, so each line in it is answered.
		chat.addMessageListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jivesoftware.smack.MessageListener#processMessage(org.jivesoftware.smack.Chat,
	 *      org.jivesoftware.smack.packet.Message)
	 */
	public void processMessage(final Chat chat, final Message message) {

		String person = message.getFrom();

		messageReceived(person, message.getBody(), chat);
	}

}
