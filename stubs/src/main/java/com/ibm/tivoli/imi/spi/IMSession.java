/*
 * Stand-in for the host's IM integration layer: one chat session on an IM network.
 */
package com.ibm.tivoli.imi.spi;

import java.util.Properties;

public interface IMSession {

	void configure(Properties properties);

	void open() throws IMException;

	boolean isOpened();

	void registerIMSingleListener(IMSingleListener listener) throws IMException;

	void removeIMSingleListener(IMSingleListener listener) throws IMException;

	void close() throws IMException;

}
