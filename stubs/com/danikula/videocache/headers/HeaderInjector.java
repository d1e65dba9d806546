// Stand-in for AndroidVideoCache (com.danikula.videocache, not served): extra request headers for the origin server, per url.
package com.danikula.videocache.headers;

import java.util.Map;

public interface HeaderInjector {
    Map<String, String> addHeaders(String url);
}
