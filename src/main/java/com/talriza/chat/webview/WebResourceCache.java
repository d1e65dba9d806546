/*
 * Serves WebView resource requests from local files, so repeat loads skip the network.
 * shouldInterceptRequest tries a 50-entry in-memory map from URL key to file, then downloadToFile.
 * That method checks the DiskLruCache and otherwise fetches the URL and writes the body into a new
 * cache entry. Keys are the SHA-256 hex of the URL, except that hash-route HTML URLs map to a
 * remembered index page. The single instance comes from getInstance; the disk cache opens lazily
 * from the first WebView's context, and clear closes it and drops the instance.
 */
package com.talriza.chat.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.utils.AppPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;
import java.util.Queue;

import com.bumptech.glide.disklrucache.DiskLruCache;

import app.util2.FileUtils2;

/**
 * Web资源缓存
 * 内存缓存使用   LruCache<String,File>
 * 磁盘缓存下载的资源文件，缓存键为 URL 的 SHA-256
 */
public class WebResourceCache {

    /**
     * 磁盘缓存
     */
    private DiskLruCache diskCache;

    /**
     * 资源缓存路径
     */
    private String cacheDirPath;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private WebResourceCache() {

    }


    // 内存缓存
    private LruCache<String, File> memoryCache = null;

    private Queue<String> pendingKeys = null;

    private List<String> knownKeys = null;

    private Queue<String> evictKeys = null;

    // diskCache 限制大小
    private static final long DEFAULT_DIR_CACHE_SIZE = 20 * 1024 * 1024;

    // memoryCache 限制个数
    private final static int DEFAULT_MEM_CACHE_COUNT = 50;

    // Stream 缓冲区大小
    private final static int BUF_SIZE = 8 * 1024;

    /**
     * instanceLock guards creation of the singleton; cacheLock guards writes to memoryCache.
     */
    private static final Object instanceLock = new Object();
    private static final Object cacheLock = new Object();

    private int requestCount = 0;


    /**
     * Creates the cache on first use; LruCache counts entries here, so it keeps the 50 most
     * recently used files. The key goes through toCacheKey, so a later lookup by the same URL
     * finds it.
     */
    private void putMemoryCache(File file, String url) {
        if (memoryCache == null) {
            memoryCache = new LruCache<>(DEFAULT_MEM_CACHE_COUNT);
        }
        synchronized (cacheLock) {
            memoryCache.put(toCacheKey(url), file);
        }
    }


    /**
     * Holds 8192 / 128 = 64 chars, two hex digits for each of the 32 bytes of a SHA-256 digest;
     * every call shares it, so toHexString locks it.
     */
    private static final char[] hexBuffer = new char[BUF_SIZE / 128];

    /**
     * Writes the high nibble then the low one, so byte 0x3f becomes 3f; the result is the whole
     * buffer, so only a 32-byte input fills it exactly.
     */
    private String bytesToHex(byte[] bytes, char[] hexBuffer) {
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexBuffer[j * 2] = HEX_DIGITS[v >>> 4];
            hexBuffer[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexBuffer);
    }

    /**
     * getMimeType returns text/html for URLs with no known extension, so those URLs take this path
     * too. When B/index.html?v=2 loads, base B is remembered as pointing to it. A later B/#/chat
     * then keys to B/index.html?v=2 and reuses that cached page, or keys to B itself if no such
     * page was seen.
     */
    private String toCacheKey(String url) {
        String cacheKey = url;
        if (TextUtils.equals(getMimeType(url), "text/html")) {
            int splitIndex = url.indexOf("/#/");
            if (splitIndex >= 0) {
                String baseUrl = url.substring(0, splitIndex);
                cacheKey = AppPreferences.getInstance().getString(baseUrl, baseUrl);
            } else {
                splitIndex = url.indexOf("/index.html?");
                if (splitIndex >= 0) {
                    String baseUrl = url.substring(0, splitIndex);
                    AppPreferences.getInstance().putString(baseUrl, url);
                }
            }
        }
        // If hashing fails, the unhashed key is used as is.
        String hex = sha256Hex(cacheKey);
        if (!TextUtils.isEmpty(hex)) {
            cacheKey = hex;
        }
        return cacheKey;
    }

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Returns a readable cache file for the URL, or null. A disk hit skips the network; otherwise
     * the body is fetched with the given method and copied into a new entry.
     */
    private File downloadToFile(String sourceUrl, String method) {
        HttpURLConnection connection = null;
        URL url;
        BufferedInputStream in = null;
        DiskLruCache.Editor editor = null;
        File file = null;

        File result = getFromDiskCache(sourceUrl);
        if (isValidFile(result)) {
            return result;
        }

        try {
            url = new URL(sourceUrl);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setConnectTimeout(HttpTimeOutConfig.getInstance().getConnectTimeout());
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Charset", "UTF-8");
            int httpCode = connection.getResponseCode();
            connection.getResponseMessage();

            // Only 302 and 303 are followed, by recursing on the Location header, so the body is
            // cached under the target's key; any code outside 2xx gives null.
            if (httpCode == HttpURLConnection.HTTP_MOVED_TEMP || httpCode == HttpURLConnection.HTTP_SEE_OTHER) {
                //处理重定向逻辑
                String location = connection.getHeaderField("Location");
                file = downloadToFile(location, method);
                return file;
            } else if (httpCode >= HttpURLConnection.HTTP_OK && httpCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                in = new BufferedInputStream(connection.getInputStream(), BUF_SIZE);
            } else {
                return null;
            }

            boolean writeOk;
            File tmpFile = null;
            String fileName = toCacheKey(sourceUrl);

            // Without an open disk cache, the body goes straight to a file named by the key in the
            // cache directory, outside any size limit.
            if (diskCache == null) {
                tmpFile = new File(getCacheDirPath() + File.separator + fileName);
            } else {
                editor = diskCache.edit(fileName);
                tmpFile = editor.getFile(0);
            }

            writeOk = writeStream(tmpFile, in); // 文件写入

            // A failed copy gives null, and nothing is committed.
            if (!writeOk) {
                //未写入成功文件，清理临时文件
                tmpFile.deleteOnExit();
                result = null;
            } else {
                if (editor != null) {
                    editor.commit();
                }
                result = tmpFile;

                // Points the result at the path without .tmp, where the committed entry's file is
                // kept.
                if (tmpFile != null) {
                    String filePath = tmpFile.getAbsolutePath();
                    if (filePath.endsWith(".tmp")) {
                        filePath = filePath.substring(0, filePath.length() - 4);
                        result = new File(filePath);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result=null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Discards the entry if it was not committed, e.g. after a failed copy or an
            // exception; after a commit it does nothing.
            if (editor != null){
                editor.abortUnlessCommitted();
            }
            FileUtils2.closeQuietly(in);
        }
        return result;
    }

    /**
     * 内存读取缓存文件，不存在则返回Null
     */
    private File getFromMemoryCache(String url) {
        if (memoryCache != null) {
            return memoryCache.get(toCacheKey(url));
        }
        return null;
    }

    /**
     * 磁盘读取缓存文件，不存在则返回Null
     */
    private File getFromDiskCache(String url) {
        // The cache stores one value per entry, so index 0 is the file.
        if (diskCache != null) {
            try {
                DiskLruCache.Value entry = diskCache.get(toCacheKey(url));
                if (entry != null) {
                    return entry.getFile(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static volatile WebResourceCache instance;

    /**
     * Double-checked locking; the volatile field makes the second check see a fully built
     * instance.
     */
    public static WebResourceCache getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new WebResourceCache();
                }
            }
        }
        return instance;
    }

    /**
     * Maps the URL's extension through the platform table, e.g. page.css to text/css. js and json
     * get fallbacks only when the table has no entry, and anything else is text/html.
     */
    private String getMimeType(String url) {
        String type = "text/html";
        String suffix = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(suffix);
        if (!TextUtils.isEmpty(mimeType)) {
            type = mimeType;
        } else if (TextUtils.equals("js", suffix)) {
            type = "application/x-javascript";
        } else if (TextUtils.equals("json", suffix)) {
            type = "text/json";
        }
        return type;
    }

    /**
     * 初始化磁盘缓存
     *
     * @param context 用于获取缓存目录
     */
    private synchronized void initDiskCache(Context context) {
        if (diskCache == null && context != null) {
            cacheDirPath = context.getCacheDir().getAbsolutePath() + File.separator + "lannetroWeb";
            try {
                diskCache = DiskLruCache.open(new File(cacheDirPath), 1, 1, DEFAULT_DIR_CACHE_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Hashes the UTF-8 bytes; returns null when the digest is unavailable or the URL is null.
     */
    private String sha256Hex(String url) {
        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("SHA-256");
            instance.update(url.getBytes(Charset.forName("UTF-8")));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] digest = instance.digest();

        return toHexString(digest);
    }

    private String toHexString(byte[] bytes) {
        synchronized (hexBuffer) {
            return bytesToHex(bytes, hexBuffer);
        }
    }

    /**
     * Drops in-memory state, closes the disk cache and drops the singleton. Files already on disk
     * stay and are found again once initDiskCache reopens the directory.
     */
    public void clear() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        memoryCache = null;

        if (pendingKeys != null) {
            pendingKeys.clear();
        }
        pendingKeys = null;

        if (knownKeys != null) {
            knownKeys.clear();
        }
        knownKeys = null;

        if (evictKeys != null) {
            evictKeys.clear();
        }
        evictKeys = null;
        synchronized (this) {
            if (diskCache != null) {
                try {
                    diskCache.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                diskCache = null;
            }
        }
        instance = null;
    }


    /**
     * Returns null, letting the WebView load the URL itself, when the URL is empty or no valid
     * file can be got. A memory hit whose file can no longer be opened falls through to a
     * download. Responses always claim UTF-8, whatever the file holds.
     */
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url, String method) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        initDiskCache(webView.getContext());
        String mimeType = getMimeType(url);
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        File file = getFromMemoryCache(url);
        if (isValidFile(file)) {
            try {
                return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        file = downloadToFile(url, method);
        if (isValidFile(file)) {
            // 存入内存缓存
            putMemoryCache(file, url);
            try {
                return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 将源写入目标文件
     *
     * @param destFile 写入文件
     * @param input    读取流
     * @return 是否写入成功
     */
    public boolean writeStream(File destFile, BufferedInputStream input) {
        OutputStream output = null;
        boolean result = false;
        try {
            output = new BufferedOutputStream(new FileOutputStream(destFile, false), BUF_SIZE);

            byte[] buf = new byte[BUF_SIZE]; // 8K
            int len = 0;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            output.flush();
            result = true;
        } catch (FileNotFoundException e) {
            Log.w("SkyDevWebCache", "Failed to find file to write to disk cache", e);
        } catch (InterruptedIOException e) {
            Log.w("SkyDevWebCache", "InterruptedIOException", e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(output);
        }

        return result;
    }


    /**
     * 文件是否有效
     *
     * @param file
     * @return true: 文件存在 ，可读，文件大小不为0
     * false: 文件不存在 ，不可读，文件大小为0
     */
    private boolean isValidFile(File file) {
        // A zero-length file counts as missing, so an empty body is never served or kept in
        // memory.
        return file != null && file.exists() && file.canRead() && file.length() > 0;
    }

    private String getCacheDirPath() {
        return cacheDirPath;
    }

}
