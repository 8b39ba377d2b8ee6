/*
 * Stand-in for the host's IM integration layer: what a bot registers with a session. Each
 * network's session hands it on to the listener type of that network.
 */
package com.ibm.tivoli.imi.spi;

public interface IMSingleListener {

}
