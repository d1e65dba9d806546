// Stand-in for AndroidVideoCache (com.danikula.videocache, not served): a small HTTP proxy on 127.0.0.1.
// getProxyUrl(url) points a player at the proxy (or at the cached file once complete). The proxy serves
// what is cached, fetches the rest from the origin (with injected headers) while appending it to the
// cache file, and turns "<name>.download" into the complete file when all bytes are in.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.DiskUsage;
import com.danikula.videocache.file.TotalSizeLruDiskUsage;
import com.danikula.videocache.headers.HeaderInjector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {
    private static final Pattern RANGE = Pattern.compile("(?:bytes=)?(\\d+)-");
    private final File cacheRoot;
    private final DiskUsage diskUsage;
    private final HeaderInjector headerInjector;
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final int port;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.diskUsage = builder.diskUsage;
        this.headerInjector = builder.headerInjector;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the video cache proxy", e);
        }
        port = serverSocket.getLocalPort();
        Thread accept = new Thread(this::acceptLoop, "video-cache-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    public String getProxyUrl(String url) {
        File complete = completeFile(url);
        if (complete.exists()) {
            touch(complete);
            return Uri.fromFile(complete).toString();
        }
        try {
            return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return completeFile(url).exists();
    }

    /** The cache file of url: the complete file once finished, else the partial one. */
    public File getCacheFile(String url) {
        File complete = completeFile(url);
        return complete.exists() ? complete : partialFile(url);
    }

    /** Whether fewer than size bytes of url are cached yet. */
    public boolean shouldPreload(String url, long size) {
        return !isCached(url) && partialFile(url).length() < size;
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    private File completeFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String ext = dot >= 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
        return new File(cacheRoot, md5(url) + ext);
    }

    private File partialFile(String url) {
        File complete = completeFile(url);
        return new File(complete.getParentFile(), complete.getName() + ".download");
    }

    private void touch(File file) {
        try {
            diskUsage.touch(file);
        } catch (IOException ignored) {
            // trimming is best effort
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.submit(() -> serve(socket));
            } catch (IOException e) {
                if (serverSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    Matcher m = RANGE.matcher(line.substring(colon + 1).trim());
                    if (m.find()) {
                        offset = Long.parseLong(m.group(1));
                    }
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            respond(url, offset, s.getOutputStream());
        } catch (IOException ignored) {
            // client went away
        }
    }

    private void respond(String url, long offset, OutputStream out) throws IOException {
        File complete = completeFile(url);
        if (complete.exists()) {
            long total = complete.length();
            writeHead(out, offset, total, URLConnection.guessContentTypeFromName(complete.getName()));
            copyFromFile(complete, offset, total, out);
            touch(complete);
            return;
        }
        File partial = partialFile(url);
        long cached = partial.length();
        // Each proxied request opens its own origin connection and appends to the partial file
        // itself, whereas AndroidVideoCache lets all requests for one url share a single download.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (headerInjector != null) {
            Map<String, String> extra = headerInjector.addHeaders(url);
            if (extra != null) {
                for (Map.Entry<String, String> e : extra.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
        }
        if (cached > 0) {
            conn.setRequestProperty("Range", "bytes=" + cached + "-");
        }
        int code = conn.getResponseCode();
        if (code >= 400) {
            out.write(("HTTP/1.1 " + code + " Error\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            conn.disconnect();
            return;
        }
        if (code != HttpURLConnection.HTTP_PARTIAL && cached > 0) {
            cached = 0;
            new FileOutputStream(partial).close();
        }
        long remaining = conn.getContentLengthLong();
        long total = remaining >= 0 ? cached + remaining : -1;
        writeHead(out, offset, total, conn.getContentType());
        if (offset < cached) {
            copyFromFile(partial, offset, cached, out);
        }
        long position = cached;
        try (InputStream in = conn.getInputStream(); FileOutputStream cache = new FileOutputStream(partial, true)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                cache.write(buf, 0, n);
                long end = position + n;
                if (end > offset) {
                    int skip = (int) Math.max(0, offset - position);
                    out.write(buf, skip, n - skip);
                }
                position = end;
            }
        } finally {
            conn.disconnect();
        }
        if (total < 0 || partial.length() >= total) {
            if (partial.renameTo(complete)) {
                touch(complete);
            }
        }
    }

    private static void writeHead(OutputStream out, long offset, long total, String type) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (total >= 0) {
            head.append("Content-Length: ").append(total - offset).append("\r\n");
            if (offset > 0) {
                head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/')
                        .append(total).append("\r\n");
            }
        }
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static void copyFromFile(File file, long from, long to, OutputStream out) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(from);
            byte[] buf = new byte[16 * 1024];
            long left = to - from;
            while (left > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private DiskUsage diskUsage = new TotalSizeLruDiskUsage(512L * 1024 * 1024);
        private HeaderInjector headerInjector;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.diskUsage = new TotalSizeLruDiskUsage(maxSize);
            return this;
        }

        /** Kept for the callers; the cache is bounded by total size. */
        public Builder maxCacheFilesCount(int count) {
            // The count argument is dropped here, so the size-based limit stays in force; in
            // AndroidVideoCache this call replaces the disk usage with a limit on the number of
            // cached files.
            return this;
        }

        public Builder diskUsage(DiskUsage usage) {
            this.diskUsage = usage;
            return this;
        }

        public Builder headerInjection(HeaderInjector injector) {
            this.headerInjector = injector;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
