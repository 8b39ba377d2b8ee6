/*
 * Stand-in for the Sametime toolkit, which can't be had: told of each new Im.
 */
package com.lotus.sametime.im;

public interface ImServiceListener {

	void imReceived(ImEvent event);

}
