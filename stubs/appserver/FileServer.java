/*
 * Stand-in for the app's file server (the host of AppConstants' JSON URLs), which cannot be
 * reached from these machines: a local HTTP server on 127.0.0.1 at a free port, serving the plain
 * files of stubs/appserver/files. "{{base}}" in a JSON file is replaced by the server's own
 * address, so the audio catalogue points at the audio files served here. No cache headers are
 * sent: Volley caches the answer, which the screens' offline fallbacks read.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teltaro.config.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileServer {
    private final HttpServer server;
    private final String base;

    private FileServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath().substring(1));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                if (file.getName().endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /**
     * Starts serving stubs/appserver/files and points AppConstants' URLs at it.
     */
    public static FileServer start() throws IOException {
        FileServer fileServer = new FileServer(new File("stubs/appserver/files"));
        AppConstants.quranJsonUrl = fileServer.base + "quran.json";
        AppConstants.helpArJsonUrl = fileServer.base + "help_ar.json";
        AppConstants.helpEnJsonUrl = fileServer.base + "help_en.json";
        AppConstants.infoJsonUrl = fileServer.base + "info.json";
        AppConstants.liveJsonUrl = fileServer.base + "live.json";
        return fileServer;
    }

    public String getBase() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }
}
