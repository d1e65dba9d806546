/*
 * Stand-in for the app's servers (API, config, log, upload, music and file hosts), which cannot be had: one local
 * server, started by the tests, that answers every host from one store seeded by stubs/server/seed.json.
 * The app reaches it through JVM settings only: https/http.proxyHost (clients that use the system proxy) and
 * socksProxyHost with surefire's -Djdk.net.hosts.file=stubs/server/hosts (clients that connect directly).
 * TLS ends here with a certificate for the app's hosts that the build makes (build/android.groovy, under target/standin),
 * trusted through javax.net.ssl.trustStore in surefire's argLine.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StandIn {

    /** The route groups: each part of the app adds one line here. */
    private static Routes[] routes() {
        return new Routes[] {
            new ConfigRoutes(),
            new VideoRoutes(),
            new InteractRoutes(),
            new PushRoutes(),
            new PublishRoutes(),
            new ChatRoutes(),
            new AccountRoutes(),
            new SettingsRoutes(),
            new DiscoverRoutes(),
            new CoinRoutes(),
            new CreateRoutes(),
            new MusicRoutes(),
            new MvRoutes(),
            new AdRoutes(),
            new StickerRoutes(),
            new EditorRoutes(),
        };
    }

    private static final String PASSWORD = "standin";
    private static StandIn running;

    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final Router router = new Router();
    private final Map<String, List<Call>> received = new ConcurrentHashMap<>();
    private volatile Store store;
    private final File dir;

    /** Starts the server once per class loader, points the JVM at it, and seeds the store afresh. */
    public static synchronized void start() {
        try {
            if (running == null) running = new StandIn();
            running.store = Store.seed(running.dir);
            running.received.clear();
            running.point();
        } catch (Exception e) {
            throw new IllegalStateException("standin: cannot start", e);
        }
    }

    public static Store store() {
        return running.store;
    }

    public static List<Call> received(String path) {
        List<Call> calls = running.received.get(Call.strip(path));
        synchronized (running.received) {
            return calls == null ? new ArrayList<>() : new ArrayList<>(calls);
        }
    }

    private StandIn() throws Exception {
        dir = new File(System.getProperty("user.dir"));
        // The key and certificate made by the build (build/android.groovy); surefire's argLine names the trust store.
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "target/standin/server.p12"))) {
            key.load(in, PASSWORD.toCharArray());
        }
        // TLS from the JVM's first provider (Robolectric puts Conscrypt there; the JDK's own TLS cannot run beside it)
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(key, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        tls = context.getSocketFactory();

        router.prefix("files/", call -> {
            File f = store().file(call.path().substring("files/".length()));
            return f == null ? Reply.status(404, "no such file") : Reply.file(f);
        });
        for (Routes r : routes()) r.register(router);

        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void point() {
        String port = String.valueOf(server.getLocalPort());
        for (String scheme : new String[] {"https", "http"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", port);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(120_000);
            open(s, s.getInputStream(), s.getOutputStream(), null);
        } catch (IOException ignored) {
            // the client closed or went idle
        } catch (RuntimeException | Error e) {
            System.err.println("standin: connection failed: " + e);
            e.printStackTrace();
        }
    }

    /** One connection: a SOCKS greeting, a CONNECT or plain HTTP; after SOCKS to port 443 or CONNECT, TLS. */
    private void open(Socket s, InputStream in, OutputStream out, String host) throws IOException {
        int first = in.read();
        if (first < 0) return;
        if (first == 5) {
            int methods = in.read();
            in.readNBytes(methods);
            out.write(new byte[] {5, 0});
            out.flush();
            byte[] head = in.readNBytes(4);
            int type = head[3];
            String target = null;
            if (type == 1) in.readNBytes(4);
            else if (type == 4) in.readNBytes(16);
            else target = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
            byte[] port = in.readNBytes(2);
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            if (((port[0] & 0xff) << 8 | (port[1] & 0xff)) == 443) secure(s, target);
            else exchange(null, new BufferedInputStream(in), out, target);
        } else {
            String line = readLine(new SequenceInputStream(new ByteArrayInputStream(new byte[] {(byte) first}), in));
            if (line.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) { /* headers of the CONNECT */ }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String target = line.split(" ")[1];
                secure(s, target.substring(0, target.lastIndexOf(':')));
            } else {
                exchange(line, new BufferedInputStream(in), out, host);
            }
        }
    }

    private void secure(Socket s, String host) throws IOException {
        SSLSocket ssl = (SSLSocket) tls.createSocket(s, host != null ? host : "localhost", s.getPort(), true);
        ssl.setUseClientMode(false);
        exchange(null, new BufferedInputStream(ssl.getInputStream()), ssl.getOutputStream(), host);
    }

    /** HTTP/1.1 requests on one connection, kept alive. */
    private void exchange(String first, InputStream in, OutputStream out, String host) throws IOException {
        while (true) {
            // A test of another sandbox has started its own stand-in since: a kept-alive connection here is closed,
            // so the client sends its request again to the one the JVM now points at.
            if (!String.valueOf(server.getLocalPort()).equals(System.getProperty("https.proxyPort"))) return;
            String line = first != null ? first : readLine(in);
            first = null;
            if (line == null || line.isEmpty()) return;
            String[] parts = line.split(" ");
            List<String[]> headers = new ArrayList<>();
            String h;
            while ((h = readLine(in)) != null && !h.isEmpty()) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.add(new String[] {h.substring(0, colon).trim(), h.substring(colon + 1).trim()});
            }
            String target = parts[1];
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                if (host == null) host = target.substring(target.indexOf("//") + 2, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            String hostHeader = Call.find(headers, "Host");
            String name = hostHeader != null ? hostHeader : host;
            if (name != null && name.contains(":")) name = name.substring(0, name.lastIndexOf(':'));
            if ("100-continue".equalsIgnoreCase(Call.find(headers, "Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            Call call = new Call(parts[0], name, target, headers, body, store);
            Reply reply;
            try {
                reply = router.dispatch(call);
            } catch (Exception e) {
                System.err.println("standin: " + call.method() + " " + call.path() + " failed: " + e);
                e.printStackTrace();
                reply = Reply.status(500, String.valueOf(e));
            }
            // A call counts as received once its route has run, so what it changed in the store is there when a test sees it.
            received.computeIfAbsent(call.path(), k -> new ArrayList<>());
            synchronized (received) {
                received.get(call.path()).add(call);
            }
            reply.write(call, out);
            out.flush();
            if ("close".equalsIgnoreCase(Call.find(headers, "Connection"))) return;
        }
    }

    private static byte[] readBody(InputStream in, List<String[]> headers) throws IOException {
        String length = Call.find(headers, "Content-Length");
        if (length != null) return in.readNBytes(Integer.parseInt(length));
        if (!"chunked".equalsIgnoreCase(Call.find(headers, "Transfer-Encoding"))) return new byte[0];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String size = readLine(in);
            int n = Integer.parseInt(size.split(";")[0].trim(), 16);
            if (n == 0) {
                while (!readLine(in).isEmpty()) { /* trailers */ }
                return body.toByteArray();
            }
            body.write(in.readNBytes(n));
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.UTF_8);
    }
}
