package app.video2;

import android.text.TextUtils;

import com.snail.sdk.exo.videocache.file.FileNameGenerator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cache file after the MD5 of its URL (32 lowercase hex digits), keeping the URL's
 * extension when it has a short one (at most 4 characters, before any query), so "a/b.mp4?x=1"
 * becomes "&lt;md5&gt;.mp4". The same URL always maps to the same name.
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String safe = url == null ? "" : url;
        String extension = extensionOf(safe);
        String name = md5(safe);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    private static String extensionOf(String url) {
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot == -1 || dot < slash || dot + 2 + MAX_EXTENSION_LENGTH <= path.length()) {
            return "";
        }
        return path.substring(dot + 1);
    }

    private static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
