/*
 * Stand-in for the project's message server (WebSocket on port 9011, path
 * /Handler1.ashx?user=<code>): on loopback, it sends each connecting user the messages that
 * stubs/data/messages.json holds for that user code, one {"type","message"} text frame each.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.channels.Selector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MsgServer extends WebSocketServer {

    private static final String PATH = "/Handler1.ashx?user=";

    private final File dataFile;

    public MsgServer(int port, File dataFile) {
        super(new InetSocketAddress("127.0.0.1", port), DECODERS, null, ConcurrentHashMap.<WebSocket>newKeySet());
        this.dataFile = dataFile;
    }

    /**
     * Java-WebSocket 1.3.0's stop() closes the connections while it holds the set's lock, and a
     * connection closing at that moment holds its own lock while it waits for the set's: with a
     * concurrent set, removing takes no lock and the two cannot deadlock.
     */
    @Override
    protected boolean removeConnection(WebSocket ws) {
        return connections().remove(ws);
    }

    /** Starts the server and waits (up to about 3 s) until the port accepts connections. */
    public static MsgServer start(int port, File dataFile) {
        MsgServer s = new MsgServer(port, dataFile);
        s.start();
        for (int i = 0; i < 60; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        return s;
    }

    /**
     * Stops the server and frees its port. Java-WebSocket 1.3.0's stop() leaves its selector
     * open, which keeps the listening socket (and open connections) alive, so a new server could
     * not bind the same port; the selector and remaining connections are closed here.
     */
    @Override
    public void stop() {
        try {
            List<WebSocket> open = new ArrayList<>(connections());
            super.stop();
            for (WebSocket conn : open) {
                conn.closeConnection(1001, "server stopped");
            }
            Field f = WebSocketServer.class.getDeclaredField("selector");
            f.setAccessible(true);
            Selector selector = (Selector) f.get(this);
            if (selector != null) {
                selector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9011;
        start(port, new File(args[0]));
        System.out.println("MsgServer on ws://127.0.0.1:" + port + PATH + "<code>");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String res = handshake.getResourceDescriptor();
        if (res == null || !res.startsWith(PATH)) {
            return;
        }
        try {
            String user = URLDecoder.decode(res.substring(PATH.length()), "UTF-8");
            String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            JsonElement list = JsonParser.parseString(text).getAsJsonObject().get(user);
            if (list == null || !list.isJsonArray()) {
                return;
            }
            for (JsonElement msg : list.getAsJsonArray()) {
                conn.send(msg.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
