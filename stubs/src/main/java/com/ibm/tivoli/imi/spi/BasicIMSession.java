/*
 * Stand-in for the host's IM integration layer: a session that keeps its imi.* settings and
 * whether it is open; the network's driver adds the connection.
 */
package com.ibm.tivoli.imi.spi;

import java.util.Properties;

public class BasicIMSession implements IMSession {

	protected Properties properties = new Properties();

	private volatile boolean opened;

	public void configure(Properties properties) {
		this.properties = properties;
	}

	public void open() throws IMException {
		opened = true;
	}

	public boolean isOpened() {
		return opened;
	}

	public void registerIMSingleListener(IMSingleListener listener) throws IMException {
	}

	public void removeIMSingleListener(IMSingleListener listener) throws IMException {
	}

	public void close() throws IMException {
		opened = false;
	}

}
