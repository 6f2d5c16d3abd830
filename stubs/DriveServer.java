// Stand-in for Google Drive (the REST API v3 that the app's backup and restore reach through the
// google-api-services-drive client). Runs on loopback only. It keeps the app-data files in a folder:
// <folder>/<id>.data holds a file's content and <folder>/<id>.meta its name and modification time.
// Calls it answers (the ones the app makes):
//   GET  /drive/v3/files[?q=name = 'x']          list the files (newest first)
//   GET  /drive/v3/files/<id>[?alt=media]        a file's metadata, or its content
//   POST /upload/drive/v3/files?uploadType=multipart          create a file (metadata + content)
//   PATCH (or POST with X-HTTP-Method-Override: PATCH) /upload/drive/v3/files/<id>?uploadType=multipart
//                                                update a file's content (and name)
//   DELETE /drive/v3/files/<id>                  remove a file
// Any request without an "Authorization: Bearer ..." header is answered 401, as Drive does.
//
//   java stubs/DriveServer.java [port] [folder]        (defaults: 8766, stubs/drive-data; port 0 = any free port)
//
// It prints "DriveServer listening on port <port>" once it accepts requests. The app sends to it once the
// setting "drive_root_url" (default shared preferences) holds "http://127.0.0.1:<port>/".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";

    private final Path folder;

    DriveServer(Path folder) {
        this.folder = folder.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/drive-data");
        Files.createDirectories(folder);
        DriveServer server = new DriveServer(folder);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("DriveServer listening on port " + http.getAddress().getPort());
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any header that begins with Bearer passes, whatever the token; Drive itself answers
            // 401 to a token it cannot verify.
            if (auth == null || !auth.startsWith("Bearer ")) {
                send(exchange, 401, error(401, "Login Required"));
                return;
            }
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            InputStream requestBody = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                requestBody = new GZIPInputStream(requestBody);
            }
            byte[] body = readAll(requestBody);

            if (path.equals(FILES) && method.equals("GET")) {
                send(exchange, 200, list(query.get("q")));
            } else if (path.startsWith(FILES + "/") && method.equals("GET")) {
                String id = path.substring(FILES.length() + 1);
                if (!exists(id)) {
                    send(exchange, 404, error(404, "File not found: " + id));
                } else if ("media".equals(query.get("alt"))) {
                    sendBytes(exchange, 200, "application/octet-stream", Files.readAllBytes(dataFile(id)));
                } else {
                    send(exchange, 200, metadataJson(id));
                }
            } else if (path.equals(UPLOAD) && method.equals("POST")) {
                // The uploadType parameter is never read, so the opening request of a resumable
                // upload is stored here as a file's content, whereas Drive answers it by opening
                // an upload session.
                String id = UUID.randomUUID().toString().replace("-", "");
                store(id, exchange.getRequestHeaders().getFirst("Content-Type"), body, null);
                send(exchange, 200, metadataJson(id));
            } else if (path.startsWith(UPLOAD + "/") && method.equals("PATCH")) {
                String id = path.substring(UPLOAD.length() + 1);
                if (!exists(id)) {
                    send(exchange, 404, error(404, "File not found: " + id));
                    return;
                }
                store(id, exchange.getRequestHeaders().getFirst("Content-Type"), body, readName(id));
                send(exchange, 200, metadataJson(id));
            } else if (path.startsWith(FILES + "/") && method.equals("DELETE")) {
                String id = path.substring(FILES.length() + 1);
                if (!exists(id)) {
                    send(exchange, 404, error(404, "File not found: " + id));
                    return;
                }
                Files.deleteIfExists(dataFile(id));
                Files.deleteIfExists(metaFile(id));
                sendBytes(exchange, 204, null, new byte[0]);
            } else {
                send(exchange, 404, error(404, "Not found: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    /** Files whose name equals the one in q ("name = 'x'"), or all files; newest first. */
    private String list(String q) throws IOException {
        String wantedName = null;
        if (q != null) {
            // Only the first name = 'x' term is applied. Other terms of q, such as a parents or
            // trashed condition, are ignored, as are pageSize and orderBy, whereas Drive applies
            // them all.
            Matcher m = Pattern.compile("name\\s*=\\s*'([^']*)'").matcher(q);
            if (m.find()) {
                wantedName = m.group(1);
            }
        }
        List<String[]> found = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String fileName = p.getFileName().toString();
                if (!fileName.endsWith(".meta")) {
                    continue;
                }
                String id = fileName.substring(0, fileName.length() - ".meta".length());
                String[] meta = readMeta(id);
                if (wantedName == null || wantedName.equals(meta[0])) {
                    found.add(new String[] {id, meta[1]});
                }
            }
        }
        found.sort((a, b) -> b[1].compareTo(a[1]));
        StringBuilder sb = new StringBuilder("{\"kind\":\"drive#fileList\",\"files\":[");
        for (int i = 0; i < found.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(metadataJson(found.get(i)[0]));
        }
        return sb.append("]}").toString();
    }

    /** Saves a multipart/related body (JSON metadata part, then the content part) or a plain media body. */
    private void store(String id, String contentType, byte[] body, String oldName) throws IOException {
        String name = oldName;
        byte[] content = body;
        if (contentType != null && contentType.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!m.find()) {
                throw new IllegalArgumentException("multipart body without boundary");
            }
            List<byte[]> parts = splitMultipart(body, m.group(1));
            if (parts.size() < 2) {
                throw new IllegalArgumentException("multipart body needs metadata and content");
            }
            String metadata = new String(parts.get(0), StandardCharsets.UTF_8);
            Matcher nameMatcher = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(metadata);
            if (nameMatcher.find()) {
                name = nameMatcher.group(1);
            }
            content = parts.get(1);
        }
        if (name == null) {
            name = "Untitled";
        }
        Files.write(dataFile(id), content);
        Files.write(metaFile(id), (name + "\n" + Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()).getBytes(StandardCharsets.UTF_8));
    }

    /** The bodies (after each part's headers) of the parts between the boundary lines. */
    private static List<byte[]> splitMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            byte[] part = Arrays.copyOfRange(body, partStart, next);
            int headersEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            int contentStart = headersEnd < 0 ? 0 : headersEnd + 4;
            int contentEnd = part.length;
            if (contentEnd >= 2 && part[contentEnd - 2] == '\r' && part[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            parts.add(Arrays.copyOfRange(part, contentStart, Math.max(contentStart, contentEnd)));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private String metadataJson(String id) throws IOException {
        String[] meta = readMeta(id);
        long size = Files.size(dataFile(id));
        // Every answer carries the same fields whatever a fields parameter asks for, and mimeType
        // is always application/octet-stream; Drive returns only the requested fields and keeps
        // the mimeType a file was given.
        return "{\"kind\":\"drive#file\",\"id\":\"" + id + "\",\"name\":\"" + meta[0]
                + "\",\"mimeType\":\"application/octet-stream\",\"parents\":[\"appDataFolder\"],\"size\":\"" + size
                + "\",\"modifiedTime\":\"" + meta[1] + "\"}";
    }

    private String[] readMeta(String id) throws IOException {
        String[] lines = new String(Files.readAllBytes(metaFile(id)), StandardCharsets.UTF_8).split("\n", 2);
        return new String[] {lines[0], lines.length > 1 ? lines[1].trim() : Instant.EPOCH.toString()};
    }

    private String readName(String id) throws IOException {
        return readMeta(id)[0];
    }

    private boolean exists(String id) {
        return id.matches("[A-Za-z0-9_-]+") && Files.exists(metaFile(id));
    }

    private Path dataFile(String id) {
        return folder.resolve(id + ".data");
    }

    private Path metaFile(String id) {
        return folder.resolve(id + ".meta");
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message.replace("\"", "'") + "\"}}";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        sendBytes(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
