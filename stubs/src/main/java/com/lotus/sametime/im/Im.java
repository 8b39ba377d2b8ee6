/*
 * Stand-in for the Sametime toolkit and server, which can't be had: one instant-message
 * conversation over a TCP connection. The first line is the partner's name, each later line a
 * text; sendText writes a line back; the end of the connection closes the Im.
 */
package com.lotus.sametime.im;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Im {

	private final Socket socket;

	private final List<ImListener> listeners = new CopyOnWriteArrayList<ImListener>();

	private String partner;

	public Im(Socket socket) {
		this.socket = socket;
	}

	public Principal getPartner() {
		return () -> partner;
	}

	public void addImListener(ImListener listener) {
		listeners.add(listener);
	}

	public void removeImListener(ImListener listener) {
		listeners.remove(listener);
	}

	public synchronized void sendText(boolean encrypted, String text) {
		try {
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(text + "\n");
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads the conversation until the connection ends, telling the services and then this Im's
	 * listeners.
	 */
	public void serve(List<ImServiceListener> services) {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			partner = in.readLine();
			if (partner == null) {
				return;
			}
			for (ImServiceListener service : services) {
				service.imReceived(new ImEvent(this, null));
			}
			String line;
			while ((line = in.readLine()) != null) {
				for (ImListener listener : listeners) {
					listener.textReceived(new ImEvent(this, line));
				}
			}
		} catch (IOException e) {
			// the partner went away
		}
		for (ImListener listener : listeners) {
			listener.imClosed(new ImEvent(this, null));
		}
	}

}
