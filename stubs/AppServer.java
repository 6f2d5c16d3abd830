// Stand-in for the app's own server (reports.example / upload.example: report.php, log2.php, the
// menu and version files). Runs on loopback only. Every POST is stored as a file under
// <folder>/received/ (name: <path>-<n>.txt, body as received); every GET serves the file
// <folder>/<path> (404 when missing).
//
//   java stubs/AppServer.java [port] [folder]        (defaults: 8765, stubs/app-server-data)
//
// The app sends to it once the setting "server_base_url" (default shared preferences) holds
// "http://127.0.0.1:<port>" (see app.network.HttpClient).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {

    private final Path folder;
    private final AtomicInteger counter = new AtomicInteger();

    AppServer(Path folder) {
        this.folder = folder.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/app-server-data");
        Files.createDirectories(folder.resolve("received"));
        AppServer server = new AppServer(folder);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("AppServer listening on http://127.0.0.1:" + http.getAddress().getPort()
                + " folder " + server.folder);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try (InputStream in = exchange.getRequestBody()) {
            if ("POST".equals(method)) {
                byte[] body = in.readAllBytes();
                String name = path.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^_+", "");
                Path file = folder.resolve("received").resolve(name + "-" + counter.incrementAndGet() + ".txt");
                Files.write(file, body);
                System.out.println("POST " + path + " stored " + file.getFileName());
                send(exchange, 200, "OK".getBytes());
            } else if ("GET".equals(method)) {
                Path file = folder.resolve(path.substring(1)).normalize();
                if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                    System.out.println("GET " + path + " not found");
                    send(exchange, 404, new byte[0]);
                } else {
                    System.out.println("GET " + path);
                    send(exchange, 200, Files.readAllBytes(file));
                }
            } else {
                send(exchange, 405, new byte[0]);
            }
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
