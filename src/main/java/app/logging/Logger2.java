/*
 * Tag-based error, verbose and trace logging, with a switch that turns all output on or off.
 */
package app.logging;

public interface Logger2 {
    void error(String tag, String msg);

    void verbose(String tag, String msg);

    void trace(String tag, String msg);

    void error(String tag, String msg, Throwable throwable);

    void setEnabled(boolean enabled);
}
