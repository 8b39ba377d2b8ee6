/*
 * Stand-in for the host's Sametime driver, over the Sametime stand-in's line protocol: open
 * listens on imi.server_hostname:imi.server_port, and each TCP connection is one Im, handed to
 * the registered ImServiceListeners.
 */
package com.ibm.tivoli.imi.drivers.sametime;

import com.ibm.tivoli.imi.spi.BasicIMSession;
import com.ibm.tivoli.imi.spi.IMDriverManager;
import com.ibm.tivoli.imi.spi.IMException;
import com.ibm.tivoli.imi.spi.IMSingleListener;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImServiceListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMDriverSTImpl extends BasicIMSession {

	static {
		IMDriverManager.registerDriver("ibm_sametime", IMDriverSTImpl::new);
	}

	private final List<ImServiceListener> listeners = new CopyOnWriteArrayList<ImServiceListener>();

	private ServerSocket serverSocket;

	public void open() throws IMException {
		try {
			serverSocket = new ServerSocket(Integer.parseInt(properties.getProperty("imi.server_port")), 50,
					InetAddress.getByName(properties.getProperty("imi.server_hostname")));
		} catch (IOException e) {
			throw new IMException(e);
		}
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> new Im(socket).serve(listeners)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		super.open();
	}

	public void registerIMSingleListener(IMSingleListener listener) {
		if (listener instanceof ImServiceListener) {
			listeners.add((ImServiceListener) listener);
		}
	}

	public void removeIMSingleListener(IMSingleListener listener) {
		listeners.remove(listener);
	}

	public void close() throws IMException {
		try {
			serverSocket.close();
		} catch (IOException e) {
			throw new IMException(e);
		}
		super.close();
	}

}
