/*
 * Stand-in for the host asset-management server's logger: writes levelled lines to stderr. The
 * level comes from the system property mxe.logging.level (ERROR, WARN, INFO or DEBUG; WARN when
 * unset).
 */
package psdi.util.logging;

public class MXLogger {

	private enum Level {
		ERROR, WARN, INFO, DEBUG
	}

	private final String name;

	private final Level level = Level.valueOf(System.getProperty("mxe.logging.level", "WARN"));

	public MXLogger(String name) {
		this.name = name;
	}

	private boolean isEnabled(Level wanted) {
		return level.compareTo(wanted) >= 0;
	}

	private void write(Level wanted, Object message) {
		if (isEnabled(wanted)) {
			System.err.println(wanted + " [" + name + "] " + message);
		}
	}

	public boolean isErrorEnabled() {
		return isEnabled(Level.ERROR);
	}

	public boolean isWarnEnabled() {
		return isEnabled(Level.WARN);
	}

	public boolean isInfoEnabled() {
		return isEnabled(Level.INFO);
	}

	public boolean isDebugEnabled() {
		return isEnabled(Level.DEBUG);
	}

	public void error(Object message) {
		write(Level.ERROR, message);
	}

	public void warn(Object message) {
		write(Level.WARN, message);
	}

	public void info(Object message) {
		write(Level.INFO, message);
	}

	public void debug(Object message) {
		write(Level.DEBUG, message);
	}

}
