/*
 * Stand-in for the host asset-management server's API (psdi.*), which can't be had here: see the
 * README. Thrown by the stand-in's remote calls.
 */
package psdi.util;

public class MXException extends Exception {

	public MXException(Throwable cause) {
		super(cause);
	}

}
