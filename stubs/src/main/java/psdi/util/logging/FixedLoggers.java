/*
 * Stand-in for the host asset-management server's fixed loggers.
 */
package psdi.util.logging;

public class FixedLoggers {

	public static final MXLogger MAXIMOLOGGER = new MXLogger("maximo");

}
