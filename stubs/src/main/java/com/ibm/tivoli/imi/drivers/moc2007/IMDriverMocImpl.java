/*
 * Stand-in for the host's MS Communicator driver: a session that only opens and closes, since no
 * bot driver answers over that network.
 */
package com.ibm.tivoli.imi.drivers.moc2007;

import com.ibm.tivoli.imi.spi.BasicIMSession;
import com.ibm.tivoli.imi.spi.IMDriverManager;

public class IMDriverMocImpl extends BasicIMSession {

	static {
		IMDriverManager.registerDriver("ms_communicator", IMDriverMocImpl::new);
	}

}
