// Stand-in for the story server (Google Drive's download link), which is out of reach here:
// an HTTP server on 127.0.0.1 that answers GET /uc?export=download&id=ID with the file named
// ID in its folder, and 404 for an unknown id.
// Run: java stubs/storyserver/drive/StoryServer.java [port] [folder]
package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StoryServer {

    private final HttpServer server;
    private final Path folder;

    public StoryServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/uc", this::download);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to hand the app as -Dalearny.base_url. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void download(HttpExchange exchange) throws IOException {
        String id = queryParameter(exchange.getRequestURI().getRawQuery(), "id");
        Path file = id == null ? null : folder.resolve(id).normalize();
        boolean found = "GET".equals(exchange.getRequestMethod())
                && "download".equals(queryParameter(exchange.getRequestURI().getRawQuery(), "export"))
                && file != null && file.getParent().equals(folder) && Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes(StandardCharsets.UTF_8);
        // This stub labels every found file application/json whatever it holds, while Google Drive
        // sends the stored file's own content type.
        exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/storyserver/files");
        StoryServer storyServer = new StoryServer(port, folder);
        storyServer.start();
        System.out.println("Story server at " + storyServer.getBaseUrl() + " serving " + folder);
    }
}
