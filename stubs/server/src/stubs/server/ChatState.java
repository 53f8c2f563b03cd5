// Stand-in for the customer-service chat server (no real server is available here).
// State and logic behind ChatServer's routes: getInfo (LIVManager.connect), getMsg (LIVManager
// check + LIVReceiverService poll), sendMsg (LIVSender, LIVChat*Request), robot (LIVSender,
// LIVRobot*Request; RobotBegin/RobotTextMessageHandler), upload/download (LIVHttpDeal, LIVMediaUtil),
// operatorSend/history (the operator side, for runs and tests). Synchronized; errors throw Fail.
package stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

final class ChatState {
    static final String BAD_APPKEY = "10001", BAD_TOKEN = "10002", BAD_REQUEST = "10003", NO_MEDIA = "10004",
            BAD_MSGID = "10005", BAD_UNIQUEKEY = "10006", NO_CHAT = "20036", CHAT_ENDED = "20043";

    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    static final class User {
        String account, token;
        Object info;
        Conv cur;
        final List<Conv> convs = new ArrayList<>();
        final List<Map<String, Object>> other = new ArrayList<>(); // status outside a chat, robot talk
    }

    static final class Conv {
        String msgId, operatorId, operatorName;
        boolean open = true;
        final List<Map<String, Object>> items = new ArrayList<>(); // poll queue, ascending msgTime
        final List<Map<String, Object>> log = new ArrayList<>();   // all sent, both sides
    }

    static final class Media { String id, name; byte[] data; }

    final Map<String, String> cfg = new HashMap<>();
    private final List<String[]> qa = new ArrayList<>(); // {id, question, answer}
    private final String noAnswer;
    private final Map<String, User> byAccount = new HashMap<>(), byToken = new HashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private final Map<String, User> robots = new HashMap<>();
    private long lastTime, convSeq = 100000, detailSeq;

    ChatState(Properties config, Properties robotQa) {
        String d = "appKey=demo-app-key|serviceStatus=2|chatEndSurvey=1|evaluateMode=1|surveyPath=/survey?x=1|"
                + "evaluateList=1:Very satisfied;2:Satisfied;3:Neutral;4:Dissatisfied;5:Very dissatisfied;6:Slow reply|"
                + "operatorId=op1|operatorName=Operator|mcode=|mapKey=";
        for (String kv : d.split("\\|")) cfg.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        if (config != null) for (String k : config.stringPropertyNames()) cfg.put(k, config.getProperty(k).trim());
        Properties q = robotQa == null ? new Properties() : robotQa;
        noAnswer = q.getProperty("noAnswer", "Sorry, I have no answer to that.");
        for (String k : q.stringPropertyNames())
            if (k.endsWith(".q")) {
                String id = k.substring(0, k.length() - 2);
                qa.add(new String[]{id, q.getProperty(k), q.getProperty(id + ".a", noAnswer)});
            }
    }

    private static String id() { return UUID.randomUUID().toString().replace("-", ""); }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.of("code", "0", "msg", "");
        m.putAll(Json.of(kv));
        return m;
    }

    private static String need(Map<String, Object> body, String key) {
        String v = Json.str(body, key);
        if (v.isEmpty()) throw new Fail(BAD_REQUEST, "missing " + key);
        return v;
    }

    private User user(String token, String account) {
        User u = token != null && !token.isEmpty() ? byToken.get(token) : account == null ? null : byAccount.get(account);
        if (u == null) throw new Fail(BAD_TOKEN, "bad token");
        return u;
    }

    private static Conv live(User u) {
        if (u.cur == null || !u.cur.open) throw new Fail(NO_CHAT, "no live conversation");
        return u.cur;
    }

    private static void log(List<Map<String, Object>> log, String from, Map<String, Object> body) {
        Map<String, Object> copy = new LinkedHashMap<>(body);
        copy.put("from", from);
        log.add(copy);
    }

    /** Queues a poll item with the next msgTime (ms epoch, strictly increasing server-wide). */
    private Map<String, Object> queue(Conv c, String from, Map<String, Object> item) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        item.put("msgTime", String.valueOf(lastTime));
        c.items.add(item);
        log(c.log, from, item);
        return item;
    }

    synchronized Map<String, Object> getInfo(Map<String, Object> body, String base) {
        if (!cfg.get("appKey").equals(Json.str(body, "serviceAccount"))) throw new Fail(BAD_APPKEY, "wrong app key");
        String account = need(body, "userAccount");
        User u = byAccount.get(account);
        if (u == null) {
            u = new User();
            u.account = account;
            u.token = id();
            byAccount.put(account, u);
            byToken.put(u.token, u);
        }
        u.info = body.get("info");
        List<Object> evaluateList = new ArrayList<>();
        for (String e : cfg.get("evaluateList").split(";")) {
            int c = e.indexOf(':');
            if (c > 0) evaluateList.add(Json.of("value", e.substring(0, c).trim(), "description", e.substring(c + 1).trim()));
        }
        String survey = (cfg.get("surveyPath").startsWith("/") ? "" : "/") + cfg.get("surveyPath");
        if (survey.indexOf('?') < 0) survey += "?x=1";
        return ok("chatEndSurvey", cfg.get("chatEndSurvey"), "content", Json.of(
                "serviceStatus", cfg.get("serviceStatus"), "token", u.token, "fileServerUrl", base + "/fs",
                "mcode", cfg.get("mcode"), "url", base + survey, "mapKey", cfg.get("mapKey"),
                "evaluateMode", cfg.get("evaluateMode"), "evaluateList", evaluateList));
    }

    /** check: live chat -> 0 with []; else 20036. poll: current chat's items after lastMsgTime;
     *  once an ended chat has nothing newer (its end item included) -> 20043. */
    synchronized Map<String, Object> getMsg(String token, String lastMsgTime, boolean check) {
        User u = user(token, null);
        if (check) {
            live(u);
            return ok("content", new ArrayList<>());
        }
        long last;
        try { last = Long.parseLong(String.valueOf(lastMsgTime).trim()); } catch (NumberFormatException e) { last = 0; }
        List<Object> out = new ArrayList<>();
        if (u.cur != null) for (Map<String, Object> it : u.cur.items)
            if (Long.parseLong((String) it.get("msgTime")) > last) out.add(it);
        if (out.isEmpty() && u.cur != null && !u.cur.open) throw new Fail(CHAT_ENDED, "conversation ended");
        return ok("content", out);
    }

    private Conv begin(User u, Map<String, Object> body) {
        if (u.cur != null) u.cur.open = false; // superseded without an end item
        Conv c = new Conv();
        c.msgId = String.valueOf(++convSeq);
        c.operatorId = cfg.get("operatorId");
        c.operatorName = cfg.get("operatorName");
        u.convs.add(c);
        u.cur = c;
        log(c.log, "user", body);
        queue(c, "server", Json.of("msgType", "event", "eventType", "begin"));
        queue(c, "server", Json.of("msgType", "event", "eventType", "chatting", "msgId", c.msgId,
                "operatorId", c.operatorId, "operatorName", c.operatorName));
        return c;
    }

    private Media media(String id) {
        Media m = id == null ? null : media.get(id);
        if (m == null) throw new Fail(NO_MEDIA, "unknown mediaId " + id);
        return m;
    }

    synchronized Map<String, Object> sendMsg(String token, Map<String, Object> body) {
        User u = user(token, null);
        String type = need(body, "msgType");
        if (type.equals("event")) {
            switch (need(body, "eventType")) {
                case "begin":
                    return ok("msgId", begin(u, body).msgId);
                case "end":
                    if (u.cur == null) throw new Fail(NO_CHAT, "no conversation");
                    if (!u.cur.open) return ok("msg", "already ended");
                    log(u.cur.log, "user", body);
                    u.cur.open = false;
                    queue(u.cur, "server", Json.of("msgType", "event", "eventType", "end"));
                    return ok();
                case "status":
                    log(u.cur != null && u.cur.open ? u.cur.log : u.other, "user", body);
                    return ok();
                case "evaluate":
                    String id = Json.str(body, "msgId");
                    for (Conv c : u.convs)
                        if (c.msgId.equals(id)) {
                            need(body, "value");
                            log(c.log, "user", body);
                            return ok();
                        }
                    throw new Fail(BAD_MSGID, id.isEmpty() ? "missing msgId" : "unknown msgId " + id);
                default:
                    throw new Fail(BAD_REQUEST, "unknown eventType");
            }
        }
        Conv c = live(u);
        switch (type) {
            case "text": if (!body.containsKey("content")) throw new Fail(BAD_REQUEST, "missing content"); break;
            case "image": case "voice": case "file": case "video":
                media(need(body, "mediaId"));
                if (!Json.str(body, "thumbMediaId").isEmpty()) media(Json.str(body, "thumbMediaId"));
                break;
            case "location": break;
            default: throw new Fail(BAD_REQUEST, "unknown msgType " + type);
        }
        log(c.log, "user", body);
        return ok();
    }

    synchronized Map<String, Object> robot(String token, Map<String, Object> body) {
        User u = user(token, null);
        String type = need(body, "msgType"), ev = Json.str(body, "eventType");
        if (type.equals("event") && ev.equals("begin")) {
            String key = id();
            robots.put(key, u);
            log(u.other, "user", body);
            return ok("uniquekey", key);
        }
        String key = Json.str(body, "uniquekey");
        if (robots.get(key) != u) throw new Fail(BAD_UNIQUEKEY, "bad uniquekey");
        log(u.other, "user", body);
        if (type.equals("text")) {
            String q = Json.str(body, "content");
            String[] hit = answer(q);
            Map<String, Object> res = Json.of("question", q, "id", hit == null ? "0" : hit[0],
                    "chatDetailId", String.valueOf(++detailSeq), "needEva", hit == null ? "0" : "1",
                    "msg", Json.of("type", "text", "text", Json.of("content", hit == null ? noAnswer : hit[2])));
            log(u.other, "robot", res);
            return ok("body", res);
        }
        if (!type.equals("event")) throw new Fail(BAD_REQUEST, "unknown msgType " + type);
        switch (ev) {
            case "end": robots.remove(key); return ok();
            case "switch": robots.remove(key); return ok("msgId", begin(u, body).msgId);
            case "evaluate":
                if (Json.obj(body, "evaluate") == null) throw new Fail(BAD_REQUEST, "missing evaluate");
                return ok();
            default: throw new Fail(BAD_REQUEST, "unknown eventType " + ev);
        }
    }

    private static String norm(String s) {
        return " " + s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim() + " ";
    }

    /** The table entry equal to the asked text (ignoring case/punctuation), else the one with the most
     *  words all found in it (whole words; non-ASCII words, e.g. Chinese, as substrings). */
    private String[] answer(String asked) {
        String a = norm(asked);
        String[] best = null;
        int most = 0;
        for (String[] e : qa) {
            String q = norm(e[1]);
            if (q.equals(a)) return e;
            String[] w = q.trim().split(" ");
            int n = 0;
            for (String x : w) if (!x.isEmpty() && (a.contains(" " + x + " ") || !x.matches("\\p{ASCII}+") && a.contains(x))) n++;
            if (n == w.length && n > most) { best = e; most = n; }
        }
        return best;
    }

    synchronized Media store(String name, byte[] data) {
        Media m = new Media();
        m.id = id().substring(0, 20);
        m.name = name == null ? "" : name;
        m.data = data;
        media.put(m.id, m);
        return m;
    }

    synchronized Map<String, Object> upload(String token, String fna, String filename, byte[] data) {
        user(token, null);
        if (data == null) throw new Fail(BAD_REQUEST, "no multipart part named file");
        return ok("mediaId", store(fna == null || fna.isEmpty() ? filename : fna, data).id);
    }

    synchronized Media download(String token, String mediaId) {
        user(token, null);
        return media(mediaId);
    }

    /** Web survey (EvaluateWebActivity): stores the evaluation in the conversation msgId. */
    synchronized boolean surveyEvaluate(String msgId, String value) {
        for (User u : byAccount.values())
            for (Conv c : u.convs)
                if (c.msgId.equals(msgId)) {
                    log(c.log, "user", Json.of("msgType", "event", "eventType", "evaluate", "msgId", msgId, "value", value, "via", "survey"));
                    return true;
                }
        return false;
    }

    /** Media from a file path (stored as a new upload) or an existing mediaId; null if neither is given. */
    private Media mediaFor(Map<String, Object> body, String pathKey, String idKey) {
        String path = Json.str(body, pathKey);
        if (path.isEmpty()) return Json.str(body, idKey).isEmpty() ? null : media(Json.str(body, idKey));
        try {
            return store(Path.of(path).getFileName().toString(), Files.readAllBytes(Path.of(path)));
        } catch (Exception e) {
            throw new Fail(NO_MEDIA, "cannot read " + path);
        }
    }

    synchronized Map<String, Object> operatorSend(String token, String account, Map<String, Object> body) {
        User u = user(token, account);
        String type = need(body, "type");
        Conv c = live(u);
        Map<String, Object> item;
        Media m = null;
        switch (type) {
            case "text": item = Json.of("msgType", "text", "content", need(body, "content"), "operatorId", c.operatorId); break;
            case "system": item = Json.of("msgType", "system", "content", need(body, "content")); break;
            case "image": case "voice": case "video": case "file":
                m = mediaFor(body, "path", "mediaId");
                if (m == null) throw new Fail(BAD_REQUEST, "mediaId or path required");
                item = Json.of("msgType", type, "mediaId", m.id);
                if (type.equals("image")) {
                    String w = Json.str(body, "width"), h = Json.str(body, "height");
                    try {
                        BufferedImage img = ImageIO.read(new ByteArrayInputStream(m.data));
                        if (img != null) { w = "" + img.getWidth(); h = "" + img.getHeight(); }
                    } catch (Exception ignored) { }
                    if (!w.matches("\\d+") || !h.matches("\\d+")) throw new Fail(BAD_REQUEST, "image size unknown: give width and height");
                    item.put("width", w);
                    item.put("height", h);
                } else if (type.equals("file")) {
                    String name = Json.str(body, "name");
                    item.put("name", !name.isEmpty() ? name : m.name.isEmpty() ? m.id : m.name);
                    item.put("fileSize", String.valueOf(m.data.length));
                } else {
                    Media t = type.equals("video") ? mediaFor(body, "thumbPath", "thumbMediaId") : null;
                    if (t != null) item.put("thumbMediaId", t.id);
                    item.put("duration", Json.str(body, "duration").isEmpty() ? "1" : Json.str(body, "duration"));
                }
                item.put("operatorId", c.operatorId);
                break;
            case "evaluate": item = Json.of("msgType", "event", "eventType", "evaluate", "msgId", c.msgId); break;
            case "operator": // transfer to another operator
                if (!Json.str(body, "operatorId").isEmpty()) c.operatorId = Json.str(body, "operatorId");
                if (!Json.str(body, "operatorName").isEmpty()) c.operatorName = Json.str(body, "operatorName");
                item = Json.of("msgType", "event", "eventType", "operator", "msgId", c.msgId,
                        "operatorId", c.operatorId, "operatorName", c.operatorName);
                break;
            case "end": c.open = false; item = Json.of("msgType", "event", "eventType", "end"); break;
            default: throw new Fail(BAD_REQUEST, "unknown type " + type);
        }
        queue(c, "operator", item);
        Map<String, Object> res = ok("msgId", c.msgId, "msgTime", item.get("msgTime"));
        if (m != null) res.put("mediaId", m.id);
        return res;
    }

    /** Everything a user and the operator sent, per conversation. */
    synchronized Map<String, Object> history(String token, String account) {
        User u = user(token, account);
        List<Object> convs = new ArrayList<>();
        for (Conv c : u.convs)
            convs.add(Json.of("msgId", c.msgId, "open", c.open, "operatorId", c.operatorId, "log", new ArrayList<>(c.log)));
        return ok("userAccount", u.account, "token", u.token, "info", u.info,
                "current", u.cur == null ? null : u.cur.msgId, "conversations", convs, "other", new ArrayList<>(u.other));
    }
}
