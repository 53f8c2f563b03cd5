// Stand-in for the customer-service chat server (no real server is available here).
// HTTP front on the JDK's com.sun.net.httpserver; state and logic live in ChatState.
// Routes and the client class each one serves:
//   POST /init/getInfo                 LIVManager.connect (LIVConnectRequest)
//   GET  /operator/getMsg              LIVManager.triedRequest (checkChaterFlag=1), LIVReceiverService (poll)
//   POST /operator/sendMsg?token=      LIVSender.sendMessage / sendMediaMessage (LIVChat*Request)
//   POST /sendMsgToRobot?token=        LIVSender (LIVRobot*Request); RobotBegin/RobotTextMessageHandler read it
//   POST /fs/media/upload              LIVHttpDeal.uploadFile (multipart, part "file")
//   GET  /fs/media/get                 LIVHttpDeal.downFile via LIVMediaUtil (needs Content-Length)
//   GET  /staticmap                    LocOption.getUri (location snapshot, LIVChatActivity)
//   GET  /survey[?..&value=V]          EvaluateWebActivity (content.url page; a link records the evaluation)
//   POST /operator-side/send           the operator (no client class): runs and tests
//   GET  /operator-side/messages       what was sent, for runs and tests
// Usage: java stubs.server.ChatServer PORT [CONFIG_DIR]; in tests: new ChatServer(0, dir).start().
package stubs.server;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

public final class ChatServer {
    private final int wantedPort;
    private final ChatState state;
    private HttpServer http;
    private ExecutorService pool;

    /** Reads CONFIG_DIR/config.properties and CONFIG_DIR/robot-qa.properties (missing files: defaults). */
    public ChatServer(int port, Path configDir) throws IOException {
        this(port, load(configDir.resolve("config.properties")), load(configDir.resolve("robot-qa.properties")));
    }

    public ChatServer(int port, Properties config, Properties robotQa) {
        wantedPort = port;
        state = new ChatState(config, robotQa);
    }

    private static Properties load(Path p) throws IOException {
        Properties pr = new Properties();
        if (Files.isRegularFile(p)) try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) { pr.load(r); }
        return pr;
    }

    /** Changes a config.properties setting at run time (e.g. serviceStatus=1 for the robot path). */
    public void setSetting(String key, String value) {
        synchronized (state) { state.cfg.put(key, value); }
    }

    public synchronized ChatServer start() throws IOException {
        if (http != null) return this;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "chat-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    /** The bound port (the free one picked when constructed with 0); -1 when not started. */
    public synchronized int getPort() { return http == null ? -1 : http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: ChatServer PORT [CONFIG_DIR]"); System.exit(2); }
        Path dir = Path.of(args.length > 1 ? args[1] : Files.isDirectory(Path.of("stubs/server")) ? "stubs/server" : ".");
        ChatServer s = new ChatServer(Integer.parseInt(args[0]), dir).start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("chat stand-in server on " + s.getBaseUrl() + " (config " + dir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // ---- dispatch -----------------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        // Raw request target: a HOST ending in '/' gives "//init/getInfo", which URI.getPath misreads.
        String raw = ex.getRequestURI().toString(), path = raw.split("\\?", 2)[0].replaceAll("/+", "/");
        try {
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> q = query(raw.contains("?") ? raw.substring(raw.indexOf('?') + 1) : null);
            boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
            String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort(), t = q.get("token");
            switch (path) {
                case "/init/getInfo": json(ex, 200, state.getInfo(body(ex, post), base)); break;
                case "/operator/getMsg": json(ex, 200, state.getMsg(t, q.get("lastMsgTime"), "1".equals(q.get("checkChaterFlag")))); break;
                case "/operator/sendMsg": json(ex, 200, state.sendMsg(t, body(ex, post))); break;
                case "/sendMsgToRobot": json(ex, 200, state.robot(t, body(ex, post))); break;
                case "/fs/media/upload": upload(ex, q, post); break;
                case "/fs/media/get": send(ex, 200, "application/octet-stream", state.download(t, q.get("mediaId")).data); break;
                case "/staticmap": send(ex, 200, "image/png", staticMap(q)); break;
                case "/survey": survey(ex, q); break;
                case "/operator-side/send": json(ex, 200, state.operatorSend(t, q.get("userAccount"), body(ex, post))); break;
                case "/operator-side/messages": json(ex, 200, state.history(t, q.get("userAccount"))); break;
                default: json(ex, 404, Json.of("code", "404", "msg", "no route " + path));
            }
        } catch (ChatState.Fail f) {
            json(ex, path.endsWith("/media/get") ? 404 : 200, Json.of("code", f.code, "msg", f.getMessage()));
        } catch (RuntimeException | IOException e) {
            try { json(ex, 500, Json.of("code", "10000", "msg", String.valueOf(e))); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            try {
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                q.putIfAbsent(k, v);
            }
        }
        return q;
    }

    private static Map<String, Object> body(HttpExchange ex, boolean post) throws IOException {
        if (!post) throw new ChatState.Fail(ChatState.BAD_REQUEST, "POST expected");
        String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> m = Json.parseObject(s);
        if (m == null) throw new ChatState.Fail(ChatState.BAD_REQUEST, "body is not a JSON object");
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length); // fixed length, never chunked
        try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    private static void json(HttpExchange ex, int status, Object o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    // ---- multipart (LIVHttpDeal.uploadFile: one part, name="file") -----------------------------
    private void upload(HttpExchange ex, Map<String, String> q, boolean post) throws IOException {
        if (!post) throw new ChatState.Fail(ChatState.BAD_REQUEST, "POST expected");
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.toLowerCase().indexOf("boundary=");
        if (b < 0) throw new ChatState.Fail(ChatState.BAD_REQUEST, "multipart boundary missing");
        String delim = "\r\n--" + ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] all = ex.getRequestBody().readAllBytes();
        String s = "\r\n" + new String(all, StandardCharsets.ISO_8859_1), filename = ""; // 1 char per byte
        byte[] data = null;
        for (int at = s.indexOf(delim); at >= 0 && data == null && !s.startsWith("--", at + delim.length()); ) {
            int head = at + delim.length(), body = s.indexOf("\r\n\r\n", head), next = s.indexOf(delim, body + 4);
            if (body < 0 || next < 0) break;
            Matcher m = Pattern.compile("(?is)name=\"([^\"]*)\"(?:.*?filename=\"([^\"]*)\")?").matcher(s.substring(head, body));
            if (m.find() && m.group(1).equals("file")) {
                data = Arrays.copyOfRange(all, body + 2, next - 2); // s has 2 extra leading chars
                filename = m.group(2) == null ? "" : new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            at = next;
        }
        json(ex, 200, state.upload(q.get("token"), q.get("fna"), filename, data));
    }

    // ---- static map PNG (LocOption.getUri) -----------------------------------------------------
    private static byte[] staticMap(Map<String, String> q) throws IOException {
        int w, h;
        try {
            w = Integer.parseInt(q.getOrDefault("width", "256").trim());
            h = Integer.parseInt(q.getOrDefault("height", "256").trim());
        } catch (NumberFormatException e) {
            throw new ChatState.Fail(ChatState.BAD_REQUEST, "width and height must be integers");
        }
        if (w < 1 || h < 1 || w > 4096 || h > 4096) throw new ChatState.Fail(ChatState.BAD_REQUEST, "size out of range");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE6EDD8)); // plain "map" colour with a red marker at the centre
        g.fillRect(0, 0, w, h);
        int r = Math.max(3, Math.min(w, h) / 20);
        g.setColor(Color.WHITE);
        g.fillOval(w / 2 - r - 2, h / 2 - r - 2, 2 * r + 4, 2 * r + 4);
        g.setColor(new Color(0xD93025));
        g.fillOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- survey page (content.url; EvaluateWebActivity appends &imsgid=...); a link adds &value= --
    private void survey(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.getOrDefault("imsgid", "").replaceAll("[^\\w-]", ""), v = q.get("value"), list;
        StringBuilder b = new StringBuilder("<html><body>");
        if (v != null) {
            boolean ok = state.surveyEvaluate(id, v);
            b.append(ok ? "Thank you." : "Unknown conversation.").append("<script>try{Live800PageConnector.evaluateStatus(")
                    .append(ok ? "200,'ok'" : "400,'unknown conversation'").append(")}catch(e){}</script>");
        } else {
            synchronized (state) { list = state.cfg.get("evaluateList"); }
            b.append("How was our service?");
            for (String e : list.split(";"))
                if (e.indexOf(':') > 0) b.append("<p><a href='?imsgid=").append(id).append("&amp;value=")
                        .append(e.substring(0, e.indexOf(':')).trim().replaceAll("[^\\w-]", "")).append("'>")
                        .append(e.substring(e.indexOf(':') + 1).trim().replace("&", "&amp;").replace("<", "&lt;")).append("</a></p>");
        }
        send(ex, 200, "text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
