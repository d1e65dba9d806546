/*
 * Exposes the ObjectLogger singleton as one static Logger2 field.
 */
package app.logging;

public class LoggerHolder {
    public static Logger2 logger = ObjectLogger.getInstance();
}
