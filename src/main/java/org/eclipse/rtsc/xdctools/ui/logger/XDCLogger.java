package org.eclipse.rtsc.xdctools.ui.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plug-in's logger, on java.util.logging under the plug-in's id.
 */
public class XDCLogger {

	private static final Logger LOGGER = Logger.getLogger("org.eclipse.rtsc.xdctools.ui"); //$NON-NLS-1$

	public static Logger getLogger() {
		return LOGGER;
	}

	/**
	 * Logs an exception as a warning, with its stack trace.
	 */
	public static void LogException(Throwable e) {
		LOGGER.log(Level.WARNING, String.valueOf(e.getMessage()), e);
	}

	public static void Entering(String className, String method) {
		LOGGER.entering(className, method);
	}

	public static void Exiting(String className, String method, Object result) {
		LOGGER.exiting(className, method, result);
	}

	/**
	 * Logs a message key with its value, for example "msg.info.XDC_EXECUTABLE_ROOT" and the root.
	 */
	public static void Trace(Level level, String messageKey, Object value) {
		LOGGER.log(level, messageKey + ": {0}", value); //$NON-NLS-1$
	}
}
