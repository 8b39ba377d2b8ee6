/*
 * Stand-in for the Sametime toolkit, which can't be had: told of the texts of one Im and of its
 * end.
 */
package com.lotus.sametime.im;

public interface ImListener {

	void textReceived(ImEvent event);

	void imClosed(ImEvent event);

}
