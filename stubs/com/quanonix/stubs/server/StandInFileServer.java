/*
 * Stand-in for the maker's update and config servers (the update check's version file and store
 * page, the APK, the app blacklist), which can't be reached here. Not part of the product: a plain
 * static HTTP file server bound to 127.0.0.1. A request path names a file under the folder it is
 * given (the query is ignored): 200 with the file's bytes, or 404. The app is pointed at it by the
 * system property datatransfer.server=http://127.0.0.1:<port> (see com.quanonix.adtres.ServerUrl).
 *   java -cp target/classes com.quanonix.stubs.server.StandInFileServer <folder> [port]
 */
package com.quanonix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInFileServer {

    /**
     * Serves folder on 127.0.0.1:port (0 picks a free port; getAddress().getPort() tells it).
     */
    public static HttpServer start(File folder, int port) throws IOException {
        final String root = folder.getCanonicalPath();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, root));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, String root) throws IOException {
        try {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInFileServer <folder> [port]");
            System.exit(2);
        }
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("serving " + args[0] + " on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
