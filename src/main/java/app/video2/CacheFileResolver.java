/*
 * Maps a URL to its cache file by joining the directory with the name that the name generator
 * produces; the touch listener is only stored here.
 */
package app.video2;

import com.snail.sdk.exo.videocache.file.FileNameGenerator;
import com.snail.sdk.exo.videocache.file.FileTouchListener;

import java.io.File;

public class CacheFileResolver {
    public final File directory;
    public final FileNameGenerator nameGenerator;
    public final FileTouchListener cache;

    public CacheFileResolver(File directory, FileNameGenerator nameGenerator, FileTouchListener cache) {
        this.directory = directory;
        this.nameGenerator = nameGenerator;
        this.cache = cache;
    }

    public File getFile(String url) {
        String fileName = this.nameGenerator.generate(url);
        return new File(this.directory, fileName);
    }
}
