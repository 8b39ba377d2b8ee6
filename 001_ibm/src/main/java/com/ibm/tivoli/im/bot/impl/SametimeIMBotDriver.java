package com.ibm.tivoli.im.bot.impl;

import com.ibm.tivoli.im.bot.AbstractIMBotDriver;
import com.ibm.tivoli.im.bot.exception.IMBotException;
import com.ibm.tivoli.imi.spi.IMSingleListener;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.ImServiceListener;

import java.io.IOException;

import psdi.server.MXServer;

public class SametimeIMBotDriver extends AbstractIMBotDriver implements
		IMSingleListener, ImServiceListener, ImListener {

	public SametimeIMBotDriver() {
		try {
			// Settings come from sametime.properties next to this class; a failed load is only
			// printed, so the driver continues with whatever properties it already holds.
			properties.load(SametimeIMBotDriver.class
					.getResourceAsStream("sametime.properties"));
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Creates an IM bot driver bound to the given MXServer.
	 * 
	 * @param mxServer
	 */
	public SametimeIMBotDriver(MXServer mxServer) {
		super(mxServer);
	}

	/**
	 * Implementation of the <code>sendMessage</code> method. <br>
	 * This method sends the specified <code>message</code> to the identifier
	 * specified by <code>identifier</code>. The identifier is a
	 * Sametime-specific object that identifies the recipient.
	 */
	@Override
	public void sendMessage(Object identifier, String message)
			throws IMBotException {

		((Im) identifier).sendText(true, message);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lotus.sametime.im.ImListener#textReceived(com.lotus.sametime.im.
	 * ImEvent)
	 */
	public void textReceived(final ImEvent event) {

		// The sender key is the partner name plus "@" and the configured server host, and the Im
		// is passed on as the reply target for sendMessage.
		messageReceived(event.getIm().getPartner().getName() + "@"
				+ properties.getProperty("imi.server_hostname"), event
				.getText(), event.getIm());
	}

	public void dataReceived(ImEvent event) {
	}

	public void imReceived(ImEvent event) {
		// Each incoming Im gets this driver as listener so its text reaches textReceived; imClosed
		// removes it again.
		event.getIm().addImListener(this);
	}

	public void imClosed(ImEvent event) {
		event.getIm().removeImListener(this);
	}

	public void imOpened(ImEvent event) {

	}

	public void openImFailed(ImEvent event) {

	}

}
