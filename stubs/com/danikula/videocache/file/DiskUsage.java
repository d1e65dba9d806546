// Stand-in for AndroidVideoCache (com.danikula.videocache, not served): called when a cache file was used, so the cache can trim itself.
package com.danikula.videocache.file;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {
    void touch(File file) throws IOException;
}
