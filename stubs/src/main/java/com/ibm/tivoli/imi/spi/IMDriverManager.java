/*
 * Stand-in for the host's IM integration layer: the driver registry. A driver class registers
 * itself, under each vendor name it serves, when it is loaded.
 */
package com.ibm.tivoli.imi.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class IMDriverManager {

	private static final Map<String, Supplier<IMSession>> drivers = new ConcurrentHashMap<String, Supplier<IMSession>>();

	public static void registerDriver(String vendor, Supplier<IMSession> driver) {
		drivers.put(vendor, driver);
	}

	public static IMSession createChatSession(String vendor) throws IMException {
		Supplier<IMSession> driver = drivers.get(vendor);
		if (driver == null) {
			throw new IMException("No IM driver registered for " + vendor);
		}
		return driver.get();
	}

}
