/*
 * Stand-in for the project's PMS server (ServiceWeb on port 9757): a small HTTP server on
 * loopback that serves the drawing list, measurement records, drawing files and help texts
 * held in stubs/data/pms (projects.json, records.json, drawings/, help.json).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class PmsServer {

    private static final String BASE = "/ServiceWeb/";

    private final HttpServer server;
    private final File dataDir;

    private PmsServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static PmsServer start(int port, File dataDir) {
        try {
            PmsServer s = new PmsServer(port, dataDir);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9757;
        start(port, new File(args[0]));
        System.out.println("PmsServer on http://127.0.0.1:" + port + BASE);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> p = params(ex);
            if (!path.startsWith(BASE)) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String rest = path.substring(BASE.length());
            JsonObject out = new JsonObject();
            if (rest.equals("project/qryDrawingFileAll")) {
                JsonElement list = readJson("projects.json").getAsJsonObject().get(String.valueOf(p.get("projectNumber")));
                out.addProperty("status", 0);
                out.add("list", list != null ? list : new JsonArray());
            } else if (rest.equals("scsl/qryScslData")) {
                String floorId = JsonParser.parseString(p.get("jsonstr")).getAsJsonObject().get("floorId").getAsString();
                JsonArray result = new JsonArray();
                for (JsonElement r : readJson("records.json").getAsJsonArray()) {
                    if (r.getAsJsonObject().get("floorId").getAsString().equals(floorId)) {
                        result.add(r);
                    }
                }
                out.add("result", result);
            } else if (rest.equals("help/qryHelp")) {
                JsonElement text = readJson("help.json").getAsJsonObject().get(String.valueOf(p.get("id")));
                out.addProperty("status", 0);
                out.addProperty("content", text != null ? text.getAsString() : "");
            } else {
                File f = new File(dataDir, rest);
                if (rest.contains("..") || !f.isFile()) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            send(ex, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private JsonElement readJson(String name) throws IOException {
        File f = new File(dataDir, name);
        String text = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "{}";
        return JsonParser.parseString(text);
    }

    /** Query string and form-encoded body, both UTF-8. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i);
            String v = i < 0 ? "" : part.substring(i + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
        ex.close();
    }
}
