/*
 * Stand-in for the host's XMPP driver, handing on to Smack: open connects to
 * imi.server_hostname:imi.server_port with service imi.service_name and logs in as
 * imi.user_id/imi.user_password; a registered ChatManagerListener is given every chat.
 */
package com.ibm.tivoli.imi.drivers.xmpp;

import com.ibm.tivoli.imi.spi.BasicIMSession;
import com.ibm.tivoli.imi.spi.IMDriverManager;
import com.ibm.tivoli.imi.spi.IMException;
import com.ibm.tivoli.imi.spi.IMSingleListener;

import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class IMDriverXMPPImpl extends BasicIMSession {

	static {
		IMDriverManager.registerDriver("google_talk", IMDriverXMPPImpl::new);
		IMDriverManager.registerDriver("jabber", IMDriverXMPPImpl::new);
	}

	private XMPPConnection connection;

	public void open() throws IMException {
		ConnectionConfiguration config = new ConnectionConfiguration(properties.getProperty("imi.server_hostname"),
				Integer.parseInt(properties.getProperty("imi.server_port")), properties.getProperty("imi.service_name"));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(properties.getProperty("imi.user_id"), properties.getProperty("imi.user_password"));
		} catch (XMPPException e) {
			connection.disconnect();
			throw new IMException(e);
		}
		super.open();
	}

	public void registerIMSingleListener(IMSingleListener listener) {
		if (listener instanceof ChatManagerListener) {
			connection.getChatManager().addChatListener((ChatManagerListener) listener);
		}
	}

	public void removeIMSingleListener(IMSingleListener listener) {
		if (listener instanceof ChatManagerListener) {
			connection.getChatManager().removeChatListener((ChatManagerListener) listener);
		}
	}

	public void close() throws IMException {
		connection.disconnect();
		super.close();
	}

}
