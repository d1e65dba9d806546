package keepalive;

/**
 * The server's "keepAliveConfig": whether keep-alive is permitted, in which time window (epoch
 * milliseconds), and which pull-process plan the push process follows. DEFAULT stands in when the
 * server sends none.
 */
public class KeepAliveConfig {
    public static final KeepAliveConfig DEFAULT = new KeepAliveConfig();

    private boolean permitted;
    private long startTime;
    private long endTime;
    private int pullProcessPlan;

    public boolean isPermitted() {
        return permitted;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getPullProcessPlan() {
        return pullProcessPlan;
    }
}
