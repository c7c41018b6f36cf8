package com.synezo.olympics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app reads from, which can't be reached here: www.nbcolympics.com,
 * web.stagram.com and market.android.com over http on port 80, and medals.example over https on
 * port 443 with a self-signed certificate. It serves the files under the copy of stubs/www that
 * the build makes (target/www), as www/&lt;host&gt;/&lt;path&gt;; a folder serves its index.html,
 * a file ending in .gz goes out with Content-Encoding: gzip, a missing file is a 404. The hosts
 * file and trust store in stubs/, given to the JVM by the build, point the names at it.
 */
public class StubServer implements HttpHandler {
    static final String PASSWORD = "changeit";

    private final File root;

    StubServer(File root) {
        this.root = root;
    }

    /**
     * The folder being served; a test may change what a host serves there.
     */
    public static File www() {
        return new File(System.getProperty("stubs.www", "target/www"));
    }

    /**
     * Starts both servers once per JVM. Each Robolectric sandbox loads this class anew, so the
     * guard is kept in the system properties.
     */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubs.started") != null) {
                return;
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", new StubServer(www()));
            http.start();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore", "stubs/keystore.p12"))) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", new StubServer(www()));
            https.start();
            System.setProperty("stubs.started", "true");
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        File file = new File(new File(root, host), exchange.getRequestURI().getPath());
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        if (name.endsWith(".gz")) {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            name = name.substring(0, name.length() - 3);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "text/plain");
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
