// Stand-in for the app's server, which can't be had here: keeps what it is sent in memory
// and answers the app's calls from it. Its app check always refuses.
//
// Run: java stubs/server/AppServer.java [adminNickname] [port]   (defaults: admin, 8950)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    static final String REFUSAL = "이 앱의 사용 허가를 확인할 수 없어 앱을 종료합니다.";
    static final String[][] NOTI_TYPES = {
        {"1", "1", "공지사항", "앱의 공지 알림"},
        {"2", "2", "이벤트", "이벤트 알림"},
        {"3", "4", "쇼핑", "상품 알림"}};

    record Message(int seq, int type, String title, String content, String link, String image,
                   String sent, Map<String, String> reads) {}

    static class Chat {
        int seq; String from, to, text, sent, read = "";
    }

    static String admin, base;
    static final Map<String, String> tokens = new HashMap<>(), nicks = new HashMap<>(), pics = new HashMap<>();
    static final Map<String, Integer> notiSums = new HashMap<>();
    static final List<Message> messages = new ArrayList<>();
    static final List<Chat> chats = new ArrayList<>();
    static final List<Map<String, String>> goods = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static int profileCount;

    public static void main(String[] args) throws IOException {
        admin = args.length > 0 ? args[0] : "admin";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8950;
        base = "http://127.0.0.1:" + port;
        files.put("splash.png", png(360, 640, Color.BLUE));
        files.put("banner.png", png(640, 160, Color.ORANGE));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AppServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("AppServer on " + base + " (admin nickname \"" + admin + "\")");
    }

    static byte[] png(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP plumbing ----

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (path.startsWith("files/")) {
                out = files.get(path.substring(6));
                if (out != null) type = "image/png";
                else { status = 404; out = json(obj("result", "N")).getBytes(StandardCharsets.UTF_8); }
            } else {
                Object answer = route(path, params(ex));
                if (answer == null) { status = 404; answer = obj("result", "N"); }
                out = json(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = json(obj("result", "N", "message", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        System.out.println(now() + " " + ex.getRequestMethod() + " /" + path + " -> " + status);
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        if (ct.toLowerCase().startsWith("multipart/")) {
            int b = ct.indexOf("boundary=");
            if (b < 0) return p;
            String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
            String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
            int pos = s.indexOf(delim);
            while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
                int start = pos + delim.length(), next = s.indexOf("\r\n" + delim, start);
                if (next < 0) break;
                String part = s.substring(start, next);
                int h = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (m.find()) {
                    byte[] raw = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
                    p.put(m.group(1), new String(raw, StandardCharsets.UTF_8));
                }
                pos = next + 2;
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                      kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    // ---- endpoints ----

    static Object route(String path, Map<String, String> p) {
        String device = p.getOrDefault("device_id", ""), now = now();
        int app = intOr(p.get("app_number"), 0);
        switch (path) {
            case "api/saveToken": {
                String token = p.getOrDefault("token", "");
                if (!token.isEmpty()) tokens.put(device, token);
                return data("saveToken", token.isEmpty() ? "N" : "Y");
            }
            case "api/receivePushMessage": {
                int seq = intOr(p.get("seq_no"), -1);
                for (Message m : messages)
                    if (m.seq == seq) { m.reads.putIfAbsent(device, now); return data("receivePushMessage", "Y"); }
                return data("receivePushMessage", "N");
            }
            case "api/checkAdminDevice": {
                String yn = admin.equals(nicks.get(device)) ? "Y" : "N";
                return obj("result", yn, "message", admin, "yn", yn);
            }
            case "api/selectLatestImage":
                return data("selectLatestImage", "Y", base + "/files/splash.png", base + "/files/banner.png", "");
            case "api/sendPush4ClientFromJS": {
                String title = p.getOrDefault("title", ""), content = p.getOrDefault("content", "");
                if (title.isEmpty() && content.isEmpty())
                    return obj("result", "N", "message", "제목과 내용이 모두 비어 있습니다.", "yn", "N");
                int seq = messages.size() + 1, type = Math.max(1, intOr(p.get("goto_page"), 1));
                messages.add(new Message(seq, type, title, content, p.getOrDefault("goto_url", ""),
                        p.getOrDefault("param1", ""), now, new HashMap<>()));
                return obj("result", "Y", "message", "" + seq, "yn", "Y");
            }
            case "api/checkApp":  // licence check: always refuses, whatever is sent
                return obj("success", "complete", "stop", "Y", "remain", 0, "message", REFUSAL);
            case "api/sendGoodsInfo":
                goods.add(new HashMap<>(p));
                return data("sendGoodsInfo", "Y", p.getOrDefault("product_num", ""));
            case "api/saveId": {
                String nick = uid(p, "user_id");
                if (nick.isEmpty() || nick.length() > 20) return data("saveId", "Y", "N", "N2");
                for (Map.Entry<String, String> e : nicks.entrySet())
                    if (e.getValue().equals(nick) && !e.getKey().equals(device)) return data("saveId", "Y", "N", "N1");
                nicks.put(device, nick);
                String token = p.getOrDefault("token", "");
                if (!token.isEmpty()) tokens.put(device, token);
                return data("saveId", "Y", "Y", "Y");
            }
            case "api/saveProfileImage":
                return saveProfileImage(device, p);
            case "api/selectProfileInfo": {
                String nick = nicks.get(device), pic = pics.get(device);
                if (nick == null && pic == null) return data("selectProfileInfo", "N");
                return data("selectProfileInfo", "Y", pic == null ? "" : pic, nick == null ? "" : "\u203B" + nick);
            }
            case "api/selectNotiTypeInfo": {
                List<String> info = new ArrayList<>();
                for (String[] t : NOTI_TYPES) info.add(t[2] + "|" + t[3] + "|" + t[0] + "|" + t[1]);
                return obj("api", "" + notiSums.getOrDefault(device, 0), "result", "Y", "info", info);
            }
            case "api/saveNotiType": {
                Integer sum = intOr(p.get("noti_type"), null);
                if (sum == null) return obj("result", "N", "message", "noti_type is not a number", "yn", "N");
                notiSums.put(device, sum);
                return obj("result", "Y", "message", "" + sum, "yn", "Y");
            }
            case "api/selectPushList":
            case "api/selectNotiTypeList": {
                boolean push = path.endsWith("PushList");
                Integer type = push ? Integer.valueOf(1) : intOr(p.get("noti_type"), null);
                List<Object> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (type == null || m.type != type) continue;
                    String read = m.reads.getOrDefault(device, "");
                    list.add(push
                        ? obj("MSG_SQ", m.seq, "USER_SRNO", 0, "APP_SRNO", app, "TITLE", m.title,
                              "CONTENTS", m.content, "RCV_DATE", read, "NEW_DATE", m.sent,
                              "MSG_IMAGE", m.image, "MSG_PATH", m.link)
                        : obj("MSG_SRNO", m.seq, "USER_SRNO", 0, "APP_SRNO", app, "SEND_USER_ID", "",
                              "TITLE", m.title, "SEND_CONTENTS", m.content, "READ_DTTM", read,
                              "SEND_DTTM", m.sent, "IMAGE_PATH", m.image, "LINK_URL", m.link));
                }
                return obj("result", type == null ? "N" : "Y", "data", list);
            }
            case "api/sendOne2OneMessage": {
                String from = uid(p, "user_id"), to = uid(p, "target_user_id");
                String text = p.getOrDefault("contents", "").trim();
                String why = from.isEmpty() ? "보내는 사람이 없습니다." : to.isEmpty() ? "받는 사람이 없습니다."
                        : text.isEmpty() ? "보낼 내용이 없습니다." : null;
                if (why != null) return obj("result", "N", "message", why, "yn", "N", "user_id", to);
                Chat c = new Chat();
                c.seq = chats.size() + 1; c.from = from; c.to = to; c.text = text; c.sent = now;
                chats.add(c);
                return obj("result", "Y", "message", "" + c.seq, "yn", "Y", "user_id", to);
            }
            case "api/selectOne2OneMessage": {
                String me = uid(p, "user_id"), other = uid(p, "target_user_id");
                List<Object> list = new ArrayList<>();
                for (Chat c : chats) {
                    if (!(c.from.equals(me) && c.to.equals(other)) && !(c.from.equals(other) && c.to.equals(me))) continue;
                    if (c.to.equals(me) && c.read.isEmpty()) c.read = now;
                    list.add(chat(c, me, app, c.from));
                }
                return obj("result", "Y", "data", list);
            }
            case "api/selectOne2OneList": {
                String me = uid(p, "user_id");
                Map<String, Chat> latest = new HashMap<>();
                for (Chat c : chats) {
                    if (c.from.equals(me)) latest.put(c.to, c);
                    else if (c.to.equals(me)) latest.put(c.from, c);
                }
                List<Map.Entry<String, Chat>> convs = new ArrayList<>(latest.entrySet());
                convs.sort((a, b) -> b.getValue().seq - a.getValue().seq);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Chat> e : convs) list.add(chat(e.getValue(), me, app, e.getKey()));
                return obj("result", "Y", "data", list);
            }
            default:
                return null;
        }
    }

    static Object saveProfileImage(String device, Map<String, String> p) {
        String nick = nicks.get(device), sent;
        byte[] img;
        try {
            sent = new String(Base64.getMimeDecoder().decode(p.getOrDefault("nickname", "")), StandardCharsets.UTF_8);
            String uri = p.getOrDefault("image", "");
            img = Base64.getMimeDecoder().decode(uri.substring(uri.indexOf(',') + 1));
            if (ImageIO.read(new ByteArrayInputStream(img)) == null) img = null;
        } catch (IllegalArgumentException | IOException e) {
            return data("saveProfileImage", "N");
        }
        sent = sent.replaceFirst("^\u203B", "").trim();
        if (nick == null || !nick.equals(sent) || img == null) return data("saveProfileImage", "N");
        String name = "profile_" + (++profileCount) + ".png";
        files.put(name, img);
        pics.put(device, "/files/" + name);
        return data("saveProfileImage", "Y", "/files/" + name);
    }

    // One2OneData; TITLE is the given id, PIC_PATH that user's picture.
    static Map<String, Object> chat(Chat c, String me, int app, String titleUser) {
        return obj("MSG_SRNO", c.seq, "USER_SRNO", 0, "APP_SRNO", app, "TITLE", titleUser,
                "SEND_CONTENTS", c.text, "SEND_USER_ID", c.from, "RECEIVE_USER_ID", c.to,
                "READ_DTTM", c.read, "SEND_DTTM", c.sent, "IS_SENDER", c.from.equals(me) ? "Y" : "N",
                "DELETE_DTTM", "", "PIC_PATH", picOf(titleUser));
    }

    static String picOf(String nick) {
        for (Map.Entry<String, String> e : nicks.entrySet())
            if (e.getValue().equals(nick) && pics.containsKey(e.getKey())) return pics.get(e.getKey());
        return "";
    }

    // ---- small helpers ----

    static String uid(Map<String, String> p, String name) {
        return p.getOrDefault(name, "").trim().replaceFirst("^\u203B", "").trim();
    }

    static Integer intOr(String s, Integer fallback) {
        try { return Integer.valueOf(s.trim()); } catch (RuntimeException e) { return fallback; }
    }

    static String now() { return LocalDateTime.now().format(DATE); }

    static Map<String, Object> data(String api, String result, String... info) {
        return obj("api", api, "result", result, "info", Arrays.asList(info));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (v instanceof Collection<?> c) {
            sb.append('[');
            for (Object o : c) sb.append(sb.length() > 1 ? "," : "").append(json(o));
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : v.toString().toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(ch < 0x20 || ch == '\u2028' || ch == '\u2029'
                        ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.append('"').toString();
    }
}
