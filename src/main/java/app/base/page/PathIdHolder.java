/*
 * Path-id contract; createPathId returns a new random UUID string by default.
 */
package app.base.page;

import java.util.UUID;

public interface PathIdHolder {
    default String createPathId() {
        return UUID.randomUUID().toString();
    }

    String getPathID();

    boolean hadPathId();
}
