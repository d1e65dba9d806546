package app.util2;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Checks on a local media path: valid = names an existing readable file; usable = valid and not empty.
 */
public final class PathValidator {

    private PathValidator() {
    }

    public static boolean isPathValid(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    public static boolean isPathUsable(Context context, String path) {
        return isPathValid(context, path) && new File(path).length() > 0;
    }
}
