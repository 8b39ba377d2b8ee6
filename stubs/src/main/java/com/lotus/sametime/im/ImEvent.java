/*
 * Stand-in for the Sametime toolkit, which can't be had: an Im and, for a text, the text.
 */
package com.lotus.sametime.im;

public class ImEvent {

	private final Im im;

	private final String text;

	public ImEvent(Im im, String text) {
		this.im = im;
		this.text = text;
	}

	public Im getIm() {
		return im;
	}

	public String getText() {
		return text;
	}

}
