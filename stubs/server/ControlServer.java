// Stand-in for the control server the app's remote link (remote.XMPPConnection) talks to: JDK sockets,
// one JSON object per line each way (snake_case keys, enums by name, as remote.PacketParserUtils writes).
// It answers heart beats, records mining timing (timingStart -> timing_start_status), relays remote-control
// sessions between two users (apply -> invite, accept, control, close, cancel) and global messages (msg),
// and tells the older link of a token "auth" when the same token logs in again.
// Start: mvn -q compile exec:java -Dexec.mainClass=server.ControlServer [-Dexec.args="PORT"]
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class ControlServer {
    public static final int ERR_TOKEN = 4017;
    public static final int ERR_NO_DEVICE = 5001;
    public static final int ERR_NO_PEER = 5002;
    public static final int ERR_NO_SESSION = 5003;

    /** One finished or running mining period. */
    public static class Timing {
        public final String token, deviceId, address;
        public final int mode;
        public final long start;
        public volatile long end;

        Timing(String token, String deviceId, String address, int mode, long start) {
            this.token = token;
            this.deviceId = deviceId;
            this.address = address;
            this.mode = mode;
            this.start = start;
        }
    }

    private final ServerSocket socket;
    private final Predicate<String> tokenValid;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** session id -> the two users' links: [0] asked, [1] was invited */
    private final Map<String, Client[]> sessions = new ConcurrentHashMap<>();
    private final List<Timing> timings = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** tokenValid decides which access tokens may use the link (e.g. the backend replacement's live tokens). */
    public ControlServer(int port, Predicate<String> tokenValid) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.tokenValid = tokenValid;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9527;
        ControlServer server = new ControlServer(port, t -> t != null && !t.isEmpty());
        server.start();
        System.out.println("control server on 127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(this::acceptLoop, "control-accept");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        socket.close();
        for (Client c : clients) {
            c.close();
        }
    }

    /** Every line received, in order (heart beats included). */
    public List<String> getReceived() {
        return new ArrayList<>(received);
    }

    public List<Timing> getTimings() {
        return new ArrayList<>(timings);
    }

    /** Sends a line to every link of the token; false when it has none. */
    public boolean sendTo(String token, JsonObject packet) {
        boolean sent = false;
        for (Client c : clients) {
            if (token.equals(c.token)) {
                c.send(packet);
                sent = true;
            }
        }
        return sent;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Client c = new Client(socket.accept());
                clients.add(c);
                Thread t = new Thread(c::readLoop, "control-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject reply(JsonObject request, String action, boolean ok, int errorCode) {
        JsonObject r = new JsonObject();
        r.addProperty("action", action);
        r.addProperty("status", ok ? "ok" : "error");
        r.addProperty("protocol_version", "2");
        r.addProperty("ticket", String.valueOf(System.currentTimeMillis()));
        for (String key : new String[]{"session_id", "mode", "device_id", "sequence"}) {
            if (request.has(key)) {
                r.add(key, request.get(key));
            }
        }
        if (!ok) {
            r.addProperty("error_code", errorCode);
        }
        return r;
    }

    void handle(Client from, JsonObject p) {
        String action = str(p, "action");
        String token = str(p, "access_token");
        if (action == null) {
            return;
        }
        if (token != null && !token.equals(from.token)) {
            if (!tokenValid.test(token)) {
                from.send(reply(p, "auth", false, ERR_TOKEN));
                return;
            }
            for (Client c : clients) {
                if (c != from && token.equals(c.token)) {
                    c.send(reply(p, "auth", false, ERR_TOKEN)); // the account logged in elsewhere
                }
            }
            from.token = token;
            from.userId = str(p, "user_id") != null ? str(p, "user_id") : str(p, "from");
        }
        switch (action) {
            case "alive":
                from.send(reply(p, "alive", true, 0));
                break;
            case "timingStart": {
                String device = str(p, "device_id");
                boolean ok = from.token != null && device != null && !device.isEmpty();
                if (ok) {
                    endTiming(from.token);
                    int mode = p.has("mode") ? p.get("mode").getAsInt() : 0;
                    timings.add(new Timing(from.token, device, str(p, "payload"), mode, System.currentTimeMillis()));
                }
                from.send(reply(p, "timing_start_status", ok, from.token == null ? ERR_TOKEN : ERR_NO_DEVICE));
                break;
            }
            case "timingEnd":
                if (from.token != null) {
                    endTiming(from.token);
                }
                break;
            case "apply": {
                Client peer = findUser(str(p, "to"));
                if (peer == null) {
                    from.send(reply(p, "apply_status", false, ERR_NO_PEER));
                    break;
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, new Client[]{from, peer});
                p.addProperty("session_id", session);
                JsonObject invite = p.deepCopy();
                invite.addProperty("action", "invite");
                invite.addProperty("status", "ok");
                invite.addProperty("from", from.userId);
                invite.remove("access_token");
                peer.send(invite);
                from.send(reply(p, "apply_status", true, 0));
                break;
            }
            case "accept":
            case "refuse":
            case "close":
            case "cancel":
            case "control": {
                String session = str(p, "session_id");
                Client[] pair = session == null ? null : sessions.get(session);
                if (pair == null || (pair[0] != from && pair[1] != from)) {
                    from.send(reply(p, action + "_status", false, ERR_NO_SESSION));
                    break;
                }
                Client peer = pair[0] == from ? pair[1] : pair[0];
                JsonObject relayed = p.deepCopy();
                relayed.remove("access_token");
                peer.send(relayed);
                from.send(reply(p, action + "_status", true, 0));
                if (!action.equals("accept") && !action.equals("control")) {
                    sessions.remove(session);
                }
                break;
            }
            case "msg":
                for (Client c : clients) {
                    if (c != from) {
                        JsonObject m = p.deepCopy();
                        m.remove("access_token");
                        c.send(m);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void endTiming(String token) {
        for (Timing t : timings) {
            if (t.token.equals(token) && t.end == 0) {
                t.end = System.currentTimeMillis();
            }
        }
    }

    private Client findUser(String userId) {
        if (userId == null) {
            return null;
        }
        for (Client c : clients) {
            if (userId.equals(c.userId)) {
                return c;
            }
        }
        return null;
    }

    private void dropped(Client c) {
        clients.remove(c);
        sessions.values().removeIf(pair -> pair[0] == c || pair[1] == c);
        if (c.token != null) {
            endTiming(c.token);
        }
    }

    class Client {
        final Socket link;
        volatile String token, userId;

        Client(Socket link) {
            this.link = link;
        }

        void readLoop() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    received.add(line);
                    JsonObject packet;
                    try {
                        packet = JsonParser.parseString(line).getAsJsonObject();
                    } catch (RuntimeException e) {
                        continue; // not a packet
                    }
                    handle(this, packet);
                }
            } catch (IOException ignored) {
                // link closed
            } finally {
                dropped(this);
                close();
            }
        }

        synchronized void send(JsonObject packet) {
            try {
                OutputStream out = link.getOutputStream();
                out.write((packet.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                link.close();
            } catch (IOException ignored) {
            }
        }
    }
}
