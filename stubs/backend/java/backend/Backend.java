package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/* Stand-in for the app's backend (BackstageServiceCreator.BASE_URL, the paths of SolnoNexApi plus lesson/lesson_detail),
   which can't be had. A JDK HttpServer on 127.0.0.1 answering form and multipart POSTs with JSON in the shapes the app's
   models read: body code 200 ok, 201 refused with a Chinese msg, 401 for an unknown token (with header X-Kicked-Out: 1
   when the member has since logged in on another device). It keeps in memory (Store): members and their sessions, the SMS
   codes it "sends" (printed to stdout), follows, posts, replies, likes, collects, lesson logs and the figures derived from
   them, beans, messages, reminder settings, feedback, chat, unpaid VIP orders and uploaded files. Programmes, lessons and
   their cue scripts, articles, banners, VIP plans, badges, texts, forum types and the app version come from seed.json. */
public class Backend {
    interface H { Object run(Req q, Store.Member me); }

    static final Set<String> OPEN = Set.of("member/sendsms", "member/login", "member/reg", "member/reg_guest",
            "member/forget_password", "member/app_version", "member/version", "member/word_index");
    final HttpServer server;
    final Store st = new Store();
    final Map<String, H> routes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<Map<String, Object>> lessons = new ArrayList<>();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    final Random rnd = new Random();
    final long since = Store.now();
    final Map<String, Object> seed;
    final byte[] apk;
    final Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static Backend start(int port) { return start(port, "stubs/backend/seed.json"); }

    public static Backend start(int port, String seedPath) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            Backend b = new Backend(s, seedPath);
            s.createContext("/", b::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            s.start();
            return b;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    /** The publisher's side: a new app version is released, forced or not. */
    @SuppressWarnings("unchecked")
    public void release(int versionCode, boolean force) {
        synchronized (st) {
            Map<String, Object> v = (Map<String, Object>) seed.get("app_version");
            v.put("versionCode", versionCode);
            v.put("versionName", "1." + (versionCode - 1));
            v.put("isForce", force);
        }
    }

    /** The server's outage: from now on these paths answer HTTP 500 with no body the app can read; none to recover. */
    public void fail(String... paths) { failing.clear(); failing.addAll(List.of(paths)); }

    /** The last code "texted" to this phone, as the user would read it from the SMS. */
    public String smsCode(String phone) { synchronized (st) { return st.lastCode.get(phone); } }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("Backend stand-in at " + b.url());
    }

    Backend(HttpServer server, String seedPath) throws IOException {
        this.server = server;
        String base = url().substring(0, url().length() - 1);
        seed = gson.fromJson(Files.readString(Path.of(seedPath)).replace("${BASE}", base), new TypeToken<Map<String, Object>>() {}.getType());
        for (String k : List.of("articles", "banners", "vip"))
            for (Map<String, Object> x : seeds(k)) { x.putIfAbsent("add_time", since); x.putIfAbsent("update_time", since); x.putIfAbsent("is_del", 0); }
        for (Map<String, Object> t : seeds("types"))
            for (Map<String, Object> l : list(t.get("lessons")))
                for (Map<String, Object> lv : list(l.get("levels")))
                    lessons.add(m("id", lessons.size() + 1, "type_id", t.get("type_id"), "day_time", l.get("day_time"), "level", lv.get("level"),
                            "title", l.get("title"), "describe", l.get("describe"), "remark", l.get("remark"), "photo", l.get("photo"),
                            "prompt", l.get("prompt"), "time", lv.get("time"), "content", lv.get("content"), "sex", t.get("sex"),
                            "voice_url", "", "amon", 1, "is_del", 0, "add_time", since, "all_level", t.get("level")));
        apk = ("P动 " + ((Map<?, ?>) seed.get("app_version")).get("versionName") + " stand-in package\n").getBytes(UTF_8);
        routes();
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        if (ex.getRequestMethod().equals("GET")) {
            synchronized (st) {
                out = path.startsWith("uploads/") ? st.files.get(path.substring(8)) : path.startsWith("img/") ? image(path)
                        : path.equals("download/motion.apk") ? apk : null;
            }
            type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
            if (out == null) { status = 404; out = new byte[0]; }
        } else if (failing.contains(path)) {
            status = 500; out = new byte[0];
        } else {
            Req q = new Req(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            String token = Objects.toString(ex.getRequestHeaders().getFirst("token"), "");
            Object body;
            synchronized (st) {
                H h = routes.get(path);
                Store.Member me = st.member(st.tokens.getOrDefault(token, 0));
                if (h == null) { status = 404; body = m("code", 404, "msg", "接口不存在"); }
                else if (me == null && !OPEN.contains(path)) {
                    boolean kicked = st.kicked.contains(token);
                    if (kicked) ex.getResponseHeaders().set("X-Kicked-Out", "1");
                    body = m("code", 401, "msg", kicked ? "账号已在其他设备登录，请重新登录" : "登录已失效，请重新登录");
                } else try { body = h.run(q, me); } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500; body = m("code", 500, "msg", "服务器错误：" + e);
                }
            }
            out = gson.toJson(body).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    byte[] image(String name) {
        return images.computeIfAbsent(name, k -> {
            BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) im.setRGB(x, y, Color.HSBtoRGB((k.hashCode() & 255) / 255f, .3f + y / 400f, .95f));
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try { ImageIO.write(im, "png", o); } catch (IOException e) { throw new UncheckedIOException(e); }
            return o.toByteArray();
        });
    }

    // ---- helpers ----
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) { return o == null ? List.of() : (List<Map<String, Object>>) o; }
    List<Map<String, Object>> seeds(String key) { return list(seed.get(key)); }
    static int n(Object o) { return o instanceof Number ? ((Number) o).intValue() : 0; }
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
    static Map<String, Object> ok(Object data) { return m("code", 200, "msg", "成功", "data", data); }
    static Map<String, Object> no(String msg) { return m("code", 201, "msg", msg); }
    void r(String path, H h) { routes.put(path, h); }

    static Map<String, Object> page(List<?> all, Req q) {
        int limit = q.i("limit") > 0 ? q.i("limit") : 10, from = Math.min(all.size(), (Math.max(1, q.i("page")) - 1) * limit);
        return m("count", Math.max(1, (all.size() + limit - 1) / limit), "res", new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))));
    }
    Store.Member who(Req q, Store.Member me) { Store.Member x = st.member(q.i("member_id")); return x != null ? x : me; }
    String name(int id) { Store.Member x = st.member(id); return x == null ? "" : x.nick_name; }
    int vipType(Store.Member x) { return st.vip(x) ? 1 : 0; }
    int level(Store.Member x) { int lv = 0; for (Object t : (List<?>) seed.get("levels")) if (x.integral >= n(t)) lv++; return Math.max(1, lv); }
    int need(Store.Member x) { for (Object t : (List<?>) seed.get("levels")) if (x.integral < n(t)) return n(t) - x.integral; return 0; }
    static int sum(List<Store.Log> ls) { int t = 0; for (Store.Log l : ls) t += l.time; return t; }

    boolean smsOk(Req q) { return smsOk(q.s("vifity_code"), q.s("phone"), q.s("code")); }
    boolean smsOk(String vifity, String phone, String code) {
        Store.Sms s = st.sms.get(vifity);
        return s != null && s.phone.equals(phone) && s.code.equals(code);
    }
    String pwdCheck(Req q) {
        if (q.s("password").isEmpty()) return "请输入密码";
        if (!q.s("password").equals(q.s("password_two"))) return "两次输入的密码不一致";
        return smsOk(q) ? null : "验证码错误";
    }
    /** A successful login: the SMS code used (if any) is spent and the member gets a session on the device. */
    Map<String, Object> session(Req q, Store.Member x, String device) {
        st.sms.remove(q.s("vifity_code"));
        return ok(m("token", st.login(x, device), "member_id", String.valueOf(x.id)));
    }
    Store.Member newMember(String phone) {
        Store.Member x = st.add(phone, (String) seed.get("default_avatar"));
        st.msg(x.id, 0, 1, 0, (String) seed.get("welcome"));
        return x;
    }

    /** Programme types for a sex (0 = all), the member's last trained one first. */
    List<Map<String, Object>> types(int sex, Store.Member me) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : seeds("types")) if (sex == 0 || n(t.get("sex")) == 0 || n(t.get("sex")) == sex) l.add(t);
        int last = 0;
        for (Store.Log g : st.logs) if (g.member_id == me.id) last = g.type_id;
        int lt = last;
        l.sort(Comparator.comparingInt(t -> n(t.get("type_id")) == lt ? 0 : 1));
        return l;
    }
    String typeName(int id) { for (Map<String, Object> t : seeds("types")) if (n(t.get("type_id")) == id) return (String) t.get("type_name"); return ""; }
    Map<String, Object> lesson(int id) { return id >= 1 && id <= lessons.size() ? lessons.get(id - 1) : null; }
    Map<String, Object> lessonRow(Map<String, Object> row, Store.Member me) {
        int id = n(row.get("id")), all = 0, mine = 0, today = 0;
        for (Store.Log l : st.logs) if (l.lesson_id == id) {
            all++;
            if (l.member_id == me.id) { mine++; if (Store.day(l.begin_time).equals(LocalDate.now(Store.Z))) today++; }
        }
        Map<String, Object> r = new LinkedHashMap<>(row);
        r.put("use_count", all); r.put("member_use_count", mine); r.put("today_use_count", today);
        return r;
    }
    List<Map<String, Object>> rows(int type, int level, Store.Member me) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> row : lessons) if (n(row.get("type_id")) == type && n(row.get("level")) == level) r.add(lessonRow(row, me));
        return r;
    }
    /** The member's latest unfinished log of this lesson (the session started last), or a new one. */
    Store.Log openLog(Store.Member me, Map<String, Object> l) {
        Store.Log g = null;
        for (Store.Log x : st.logs) if (x.member_id == me.id && x.lesson_id == n(l.get("id")) && !x.finished) g = x;
        return g != null ? g : newLog(me, l);
    }
    Store.Log newLog(Store.Member me, Map<String, Object> l) {
        Store.Log g = new Store.Log();
        g.id = st.logs.size() + 1; g.member_id = me.id; g.lesson_id = n(l.get("id")); g.type_id = n(l.get("type_id")); g.level = n(l.get("level"));
        st.logs.add(g);
        return g;
    }
    void setTime(Store.Log g, int time) { g.time = time; g.end_time = Store.now(); g.begin_time = Math.min(g.begin_time, g.end_time - time); }
    Map<String, Object> detail(Store.Log g) {
        return m("begin_time", g.begin_time, "end_time", g.end_time == 0 ? g.begin_time + g.time : g.end_time, "time", g.time, "type_name", typeName(g.type_id));
    }

    Map<String, Object> postRow(Store.Post p, Store.Member me) {
        Store.Member a = st.member(p.member_id);
        return m("avatar", a.avatar, "member_id", String.valueOf(a.id), "vip_type", vipType(a), "nick_name", a.nick_name, "level", level(a),
                "add_time", p.add_time, "type_id", String.valueOf(p.type_id), "content", p.content, "read_num", p.read_num, "like_num", p.likes.size(),
                "reply_num", String.valueOf(st.replyCount(p.id)), "is_like", p.likes.contains(me.id) ? "1" : "2", "forum_id", String.valueOf(p.id),
                "photo", p.photo, "has_video", p.video.isEmpty() ? 0 : 1, "video_is_vip", p.video_is_vip, "sex", p.sex);
    }
    Map<String, Object> posts(List<Store.Post> l, Req q, Store.Member me) {
        List<Object> rows = new ArrayList<>();
        for (Store.Post p : l) rows.add(postRow(p, me));
        Map<String, Object> pg = page(rows, q);
        pg.put("count", String.valueOf(pg.get("count")));
        return pg;
    }
    Map<String, Object> people(List<Store.Member> l, Req q) {
        List<Object> rows = new ArrayList<>();
        for (Store.Member x : l) rows.add(m("avatar", x.avatar, "member_id", x.id, "nick_name", x.nick_name, "sign", x.sign));
        Map<String, Object> pg = page(rows, q);
        pg.put("all_bean", 0);
        return pg;
    }
    Map<String, Object> rankRow(Store.Member x, int rank, boolean time) {
        Map<String, Object> r = m("member_id", x.id, "nick_name", x.nick_name, "avatar", x.avatar, "sex", x.sex, "vip_type", vipType(x), "rank", rank);
        if (time) { r.put("total_minute", st.time(x, st.monthStart()) / 60); r.put("total_count", st.count(x, st.monthStart())); }
        else r.put("integral", x.integral);
        return r;
    }
    Map<String, Object> board(List<Store.Member> all, Req q, Store.Member me, boolean time) {
        List<Object> res = new ArrayList<>();
        for (int i = 0; i < Math.min(q.i("limit") > 0 ? q.i("limit") : 50, all.size()); i++) res.add(rankRow(all.get(i), i + 1, time));
        return m("res", res, "my_info", rankRow(me, all.indexOf(me) + 1, time), "my_rank", all.indexOf(me) + 1);
    }
    Map<String, Object> plan(int id) { for (Map<String, Object> p : seeds("vip")) if (n(p.get("id")) == id) return p; return null; }
    Store.Order order(Store.Member me, int planId) {
        Store.Order o = new Store.Order();
        o.order_sn = "VIP" + Store.now() + (++st.seq); o.member_id = me.id; o.plan_id = planId;
        st.orders.add(o);
        return o;
    }

    @SuppressWarnings("unchecked")
    void routes() {
        // ---- account ----
        r("member/sendsms", (q, me) -> {
            if (!q.s("phone").matches("1\\d{10}")) return no("手机号格式不正确");
            Store.Sms s = new Store.Sms();
            s.phone = q.s("phone"); s.code = String.format("%04d", rnd.nextInt(10000));
            String id = UUID.randomUUID().toString();
            st.sms.put(id, s); st.lastCode.put(s.phone, s.code);
            System.out.println("SMS to " + s.phone + ": " + s.code);
            return m("code", 200, "msg", "发送成功", "data", m("vifity_code", id));
        });
        r("member/login", (q, me) -> {
            Store.Member x = st.byPhone(q.s("phone"));
            if (!q.s("code").isEmpty() || q.s("password").isEmpty()) { if (!smsOk(q)) return no("验证码错误"); }
            else if (x != null && !x.password.equals(q.s("password"))) return no("密码错误");
            if (x == null) return no("该手机号未注册，请先注册");
            x.device_name = q.s("device_name");
            return session(q, x, q.s("device_id"));
        });
        r("member/reg", (q, me) -> {
            if (!q.s("phone").matches("1\\d{10}")) return no("手机号格式不正确");
            if (st.byPhone(q.s("phone")) != null) return no("该手机号已注册，请直接登录");
            String bad = pwdCheck(q);
            if (bad != null) return no(bad);
            Store.Member x = newMember(q.s("phone")), inviter = st.member(q.i("invite_id"));
            x.password = q.s("password");
            if (inviter != null) { x.invite_id = inviter.id; st.bean(inviter, 1, 2, n(seed.get("invite_bean")), "邀请好友：" + x.nick_name); }
            return session(q, x, q.s("device_id"));
        });
        r("member/reg_guest", (q, me) -> {
            Store.Member x = null;
            for (Store.Member g : st.members.values()) if (g.phone.isEmpty() && !q.s("device_id").isEmpty() && g.device.equals(q.s("device_id"))) x = g;
            if (x == null) x = newMember("");
            x.device_name = q.s("device_name");
            return session(q, x, q.s("device_id"));
        });
        r("member/forget_password", (q, me) -> {
            Store.Member x = st.byPhone(q.s("phone"));
            if (x == null) return no("该手机号未注册");
            String bad = pwdCheck(q);
            if (bad != null) return no(bad);
            x.password = q.s("password");
            return session(q, x, x.device);
        });
        r("member/update_phone", (q, me) -> {
            if (me.phone.isEmpty() || !q.s("old_phone").equals(me.phone)) return no("原手机号不正确");
            if (!smsOk(q.s("old_vifity_code"), me.phone, q.s("old_code"))) return no("原手机号验证码错误");
            if (!q.s("phone").matches("1\\d{10}")) return no("新手机号格式不正确");
            if (st.byPhone(q.s("phone")) != null) return no("该手机号已注册");
            if (!smsOk(q.s("vifity_code"), q.s("phone"), q.s("code"))) return no("新手机号验证码错误");
            me.phone = q.s("phone");
            return m("code", 200, "msg", "手机号修改成功，请重新登录");
        });
        r("member/set_sex", (q, me) -> { me.sex = q.i("sex"); return m("code", 200, "msg", "设置成功"); });
        r("member/update_member", (q, me) -> {
            if (q.s("nick_name").isEmpty()) return no("昵称不能为空");
            me.nick_name = q.s("nick_name"); me.province = q.s("province"); me.city = q.s("city"); me.city_id = q.s("city_id"); me.birthday = q.s("birthday");
            return m("code", 200, "msg", "修改成功");
        });
        r("member/update_avatar", (q, me) -> {
            if (q.s("avatar").isEmpty()) return no("头像地址不能为空");
            me.avatar = q.s("avatar");
            return m("code", 200, "msg", "修改成功");
        });
        r("index/upload", (q, me) -> {
            if (q.file == null || q.file.length == 0) return no("请选择要上传的文件");
            String ext = q.fileName.contains(".") ? q.fileName.substring(q.fileName.lastIndexOf('.')).replaceAll("[^.\\w]", "") : "";
            String name = "f" + (++st.seq) + ext;
            st.files.put(name, q.file);
            return ok("/uploads/" + name);
        });
        r("member/my_info", (q, me) -> {
            Store.Member x = who(q, me), from = st.member(q.i("from_member_id"));
            if (from == null) from = me;
            int fans = 0, forums = 0;
            for (Store.Member f : st.members.values()) if (f.follows.contains(x.id)) fans++;
            for (Store.Post p : st.posts.values()) if (p.member_id == x.id) forums++;
            return ok(m("avatar", x.avatar, "fans_count", fans, "follow_count", x.follows.size(), "forum_count", forums,
                    "is_guanzhu", from.follows.contains(x.id) ? 1 : 0, "level", level(x), "member_id", x.id, "all_times", st.time(x, LocalDate.MIN),
                    "nick_name", x.nick_name, "sex", x.sex, "sign", x.sign, "province", x.province, "city", x.city, "birthday", x.birthday,
                    "times", st.days(x).size(), "vip_time", st.vip(x) ? Store.day(x.vip_expire).toString() : "", "rank", st.byIntegral().indexOf(x) + 1,
                    "need_integral", need(x), "integral", x.integral, "vip_type", vipType(x), "qr_url", url() + "invite?member_id=" + x.id,
                    "lesson_level", st.lessonLevel(x), "lesson_count", st.finished(x)));
        });

        // ---- home and lessons ----
        r("member/homepage", (q, me) -> {
            LocalDate today = LocalDate.now(Store.Z);
            TreeMap<LocalDate, List<Store.Log>> days = st.days(me);
            List<Object> month = new ArrayList<>(), daysList = new ArrayList<>(), lessonList = new ArrayList<>();
            days.forEach((d, ls) -> {
                daysList.add(m("time", d.toString()));
                if (d.isBefore(st.monthStart())) return;
                int[] part = new int[3];
                for (Store.Log l : ls) { int h = Instant.ofEpochSecond(l.begin_time).atZone(Store.Z).getHour(); part[h < 12 ? 0 : h < 18 ? 1 : 2] = 1; }
                month.add(m("year", d.getYear(), "month", d.getMonthValue(), "day", d.getDayOfMonth(),
                        "train", m("zao", part[0], "zhong", part[1], "wan", part[2]), "zao", part[0], "zhong", part[1], "wan", part[2]));
            });
            int task = 0, started = 0, need = n(seed.get("daily_tasks"));
            for (Store.Log l : days.getOrDefault(today, List.of())) if (l.finished) task++;
            for (Store.Log l : st.logs) if (l.member_id == me.id) started++;
            for (Map<String, Object> t : types(me.sex, me))
                lessonList.add(m("id", t.get("type_id"), "type_name", t.get("type_name"), "photo", t.get("photo"), "lesson_list", rows(n(t.get("type_id")), 1, me)));
            return ok(m("avatar", me.avatar, "bean_balance", String.valueOf(me.beans), "lesson_count", st.finished(me), "member_id", me.id,
                    "month", month, "nick_name", me.nick_name, "sex", me.sex, "sign", me.sign, "time_count", st.time(me, LocalDate.MIN),
                    "watch_count", started, "all_count", lessons.size(),
                    "days_list", daysList, "is_vip", vipType(me), "nikename", me.nick_name, "week_finished", days.tailMap(st.monday()).size(),
                    "week_all", n(seed.get("week_days")), "task_finished", task >= need ? 1 : 0, "task_num", task, "need_tasks", need,
                    "dou", me.beans, "contiuous_num", st.streak(me), "lesson_list", lessonList));
        });
        r("member/banner_list", (q, me) -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> b : seeds("banners")) if (n(b.get("type")) == q.i("type")) l.add(b);
            return ok(l);
        });
        r("lesson/type_list", (q, me) -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> t : types(q.i("sex"), me)) {
                int id = n(t.get("type_id")), time = 0, used = 0;
                for (Map<String, Object> row : lessons) if (n(row.get("type_id")) == id && n(row.get("level")) == 1) time += n(row.get("time"));
                for (Store.Log g : st.logs) if (g.type_id == id) used++;
                l.add(m("add_time", since, "content", t.get("content"), "is_del", 0, "is_vip", t.get("is_vip"), "level", t.get("level"),
                        "photo", t.get("photo"), "sex", t.get("sex"), "time", time, "type_id", id, "type_name", t.get("type_name"), "use_count", used));
            }
            return ok(l);
        });
        r("lesson/lesson_list", (q, me) -> {
            int type = q.i("type_id") > 0 ? q.i("type_id") : n(types(me.sex, me).get(0).get("type_id")), all = 0, mine = 0;
            List<Map<String, Object>> res = rows(type, q.i("level"), me);
            if (res.isEmpty() && q.i("type_id") == 0) res = rows(type, 1, me);
            if (res.isEmpty()) return no("该方案暂无此等级的课程");
            for (Store.Log g : st.logs) if (g.type_id == type) { all++; if (g.member_id == me.id) mine++; }
            return ok(m("member_use_count", mine, "res", res, "use_count", all));
        });
        r("lesson/get_lesson_log", (q, me) -> {
            Store.Log last = null;
            for (Store.Log g : st.logs) if (g.member_id == me.id && g.type_id == q.i("type_id")) last = g;
            return ok(m("log_lesson_id", last == null ? 0 : last.lesson_id, "log_level", last == null ? 0 : last.level));
        });
        r("lesson/lesson_detail", (q, me) -> {
            for (Map<String, Object> row : lessons)
                if (n(row.get("type_id")) == q.i("type_id") && n(row.get("day_time")) == q.i("day_time") && n(row.get("level")) == q.i("level")) {
                    Map<String, Object> res = lessonRow(row, me);
                    res.put("time", String.valueOf(row.get("time")));
                    return ok(m("member_use_count", res.get("member_use_count"), "res", res, "use_count", res.get("use_count")));
                }
            return no("该等级暂无课程");
        });
        r("lesson/start_lesson", (q, me) -> {
            Map<String, Object> l = lesson(q.i("id"));
            if (l == null) return no("课程不存在");
            return ok(m("log_id", newLog(me, l).id));
        });
        r("lesson/set_lesson_time", (q, me) -> {
            Map<String, Object> l = lesson(q.i("id"));
            if (l == null) return no("课程不存在");
            Store.Log g = openLog(me, l);
            setTime(g, Math.max(0, q.i("time")));
            return ok(m("time", g.time));
        });
        r("lesson/finish_lesson", (q, me) -> {
            Map<String, Object> l = lesson(q.i("id"));
            if (l == null) return no("课程不存在");
            Store.Log g = openLog(me, l);
            int time = q.i("time") > 0 ? q.i("time") : g.time;
            if (time <= 0) return no("训练时间过短，未记录成绩");
            setTime(g, time);
            g.finished = true; g.feel = q.i("feel");
            g.score = Math.min(100, time * 100 / Math.max(1, n(l.get("time"))));
            me.integral += g.score * g.level / 10;
            st.bean(me, 1, 1, 5 * g.level, "完成训练：" + l.get("title"));
            return ok(String.valueOf(g.score));
        });
        r("lesson/lesson_history", (q, me) -> {
            LocalDate today = LocalDate.now(Store.Z), from = q.i("time") == 1 ? st.monday() : q.i("time") == 2 ? st.monthStart() : today;
            TreeMap<LocalDate, List<Store.Log>> days = st.days(me);
            List<Object> res = new ArrayList<>(), res2 = new ArrayList<>();
            days.tailMap(from).forEach((d, ls) -> res.add(m("date", d.toString(), "times", String.valueOf(sum(ls)))));
            for (Store.Log g : days.getOrDefault(today, List.of())) res2.add(detail(g));
            return ok(m("count", st.streak(me), "rank", st.byMonthTime().indexOf(me) + 1, "res", res, "res2", res2, "times", days.size(),
                    "title", level(me), "today_all_time", st.time(me, today)));
        });
        r("lesson/lesson_history_detail", (q, me) -> {
            List<Object> all = new ArrayList<>();
            st.days(who(q, me)).descendingMap().forEach((d, ls) -> {
                List<Object> det = new ArrayList<>();
                for (Store.Log g : ls) det.add(detail(g));
                all.add(m("date", d.toString(), "detail", det, "times", String.valueOf(sum(ls)), "detail_count", ls.size()));
            });
            return ok(page(all, q));
        });

        // ---- articles and texts ----
        r("member/article_index", (q, me) -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : seeds("articles"))
                if ((q.i("sex") == 0 || n(a.get("sex")) == q.i("sex")) && (q.i("ar_type") == 0 || n(a.get("ar_type")) == q.i("ar_type"))) l.add(a);
            return ok(page(l, q));
        });
        r("member/article_detail", (q, me) -> {
            for (Map<String, Object> a : seeds("articles"))
                if (n(a.get("id")) == q.i("id")) return ok(m("title", a.get("title"), "add_time", a.get("add_time"), "content", a.get("content")));
            return no("文章不存在");
        });
        r("member/version", (q, me) -> ok(seed.get("about")));
        r("member/word_index", (q, me) -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> w : seeds("words")) if (n(w.get("type")) == q.i("type")) l.add(m("title", w.get("title"), "content", w.get("content")));
            return ok(l);
        });
        r("member/app_version", (q, me) -> {
            Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) seed.get("app_version"));
            v.put("needUpdate", n(v.get("versionCode")) > q.i("version_code"));
            v.put("downloadUrl", url() + "download/motion.apk");
            return ok(v);
        });

        // ---- forum ----
        r("forum/type_list", (q, me) -> ok(seeds("forum_types")));
        r("forum/forum_list", (q, me) -> {
            int author = q.i("info_member_id") > 0 ? q.i("info_member_id") : q.i("look_member_id");
            List<Store.Post> l = new ArrayList<>();
            for (Store.Post p : st.posts.values())
                if ((author == 0 || p.member_id == author) && (q.s("type_id").isEmpty() || p.type_id == q.i("type_id")) && (q.i("sex") == 0 || q.s("sex").equals(p.sex))) l.add(p);
            Comparator<Store.Post> c = Comparator.comparingInt(p -> -p.id);
            if (q.i("order") == 2) c = Comparator.<Store.Post>comparingInt(p -> -p.likes.size()).thenComparing(c);
            if (q.i("order") == 3) c = Comparator.<Store.Post>comparingInt(p -> -st.replyCount(p.id)).thenComparing(c);
            l.sort(c);
            return ok(posts(l, q, me));
        });
        r("forum/send_forum", (q, me) -> {
            String photo = q.s("photo").isEmpty() ? "[]" : q.s("photo");
            if (q.s("content").isEmpty() && photo.equals("[]") && q.s("video").isEmpty()) return no("请输入内容");
            Store.Post p = new Store.Post();
            p.id = ++st.seq; p.member_id = me.id; p.type_id = q.i("type_id"); p.content = q.s("content"); p.photo = photo; p.video = q.s("video");
            p.video_is_vip = p.video.isEmpty() ? 0 : q.i("video_is_vip"); p.sex = q.s("sex");
            st.posts.put(p.id, p);
            return m("code", 200, "msg", "发布成功", "data", m("id", p.id));
        });
        r("forum/forum_detail", (q, me) -> {
            Store.Post p = st.posts.get(q.i("id"));
            if (p == null) return no("帖子不存在或已删除");
            if (q.i("page") <= 1) p.read_num++;
            Store.Member a = st.member(p.member_id);
            List<Object> tops = new ArrayList<>();
            for (Store.Reply r : st.replies.values()) if (r.forum_id == p.id && r.fu_reply_id == 0) {
                List<Object> subs = new ArrayList<>();
                for (Store.Reply s : st.replies.values())
                    if (s.fu_reply_id == r.id) subs.add(m("id", s.id, "member_id", s.member_id, "member_nick_name", name(s.member_id),
                            "to_member_id", s.to_member_id, "to_member_nick_name", name(s.to_member_id), "content", s.content));
                Store.Member rm = st.member(r.member_id);
                tops.add(m("id", String.valueOf(r.id), "member_id", r.member_id, "member", m("avatar", rm.avatar, "nick_name", rm.nick_name, "vip_type", vipType(rm)),
                        "add_time", r.add_time, "content", r.content, "else1", subs));
            }
            return ok(m("member_id", a.id, "avatar", a.avatar, "nick_name", a.nick_name, "vip_type", vipType(a), "add_time", p.add_time, "type_id", p.type_id,
                    "content", p.content, "reply_num", String.valueOf(st.replyCount(p.id)), "is_like", p.likes.contains(me.id) ? 1 : 0,
                    "is_collect", p.collects.contains(me.id) ? 1 : 0, "photo", p.photo, "video", p.video, "video_is_vip", p.video_is_vip,
                    "can_watch", p.video_is_vip == 0 || st.vip(me) || p.member_id == me.id ? 1 : 0, "reply_list", page(tops, q).get("res")));
        });
        r("forum/reply_forum", (q, me) -> {
            Store.Post p = st.posts.get(q.i("forum_id"));
            if (p == null) return no("帖子不存在或已删除");
            if (q.s("content").isEmpty()) return no("评论内容不能为空");
            Store.Reply parent = st.replies.get(q.i("fu_reply_id"));
            if (q.i("fu_reply_id") > 0 && (parent == null || parent.forum_id != p.id)) return no("该评论已删除");
            Store.Reply r = new Store.Reply();
            r.id = ++st.seq; r.forum_id = p.id; r.member_id = me.id; r.content = q.s("content"); r.fu_reply_id = parent == null ? 0 : parent.id;
            r.to_member_id = parent == null ? p.member_id : st.member(q.i("to_member_id")) != null ? q.i("to_member_id") : parent.member_id;
            st.replies.put(r.id, r);
            if (r.to_member_id != me.id)
                st.msg(r.to_member_id, me.id, parent == null ? 5 : 6, p.id, me.nick_name + (parent == null ? " 评论了你的帖子：" : " 回复了你：") + r.content);
            return m("code", 200, "msg", "评论成功", "data", m("id", r.id));
        });
        r("forum/like_forum", (q, me) -> {
            Store.Post p = st.posts.get(q.i("forum_id"));
            if (p == null) return no("帖子不存在或已删除");
            if (q.s("status").equals("1")) p.likes.add(me.id); else p.likes.remove(me.id);
            return ok(m("like_num", p.likes.size()));
        });
        r("forum/collect_forum", (q, me) -> {
            Store.Post p = st.posts.get(q.i("forum_id"));
            if (p == null) return no("帖子不存在或已删除");
            if (q.s("status").equals("1")) p.collects.add(me.id); else p.collects.remove(me.id);
            return m("code", 200, "msg", q.s("status").equals("1") ? "收藏成功" : "已取消收藏");
        });
        r("forum/collect_list", (q, me) -> {
            List<Store.Post> l = new ArrayList<>();
            for (Store.Post p : st.posts.values()) if (p.collects.contains(me.id)) l.add(0, p);
            return ok(posts(l, q, me));
        });
        r("forum/del_forum", (q, me) -> {
            Store.Post p = st.posts.get(q.i("id"));
            if (p == null) return no("帖子不存在或已删除");
            if (p.member_id != me.id) return no("只能删除自己的帖子");
            st.posts.remove(p.id);
            st.replies.values().removeIf(x -> x.forum_id == p.id);
            return m("code", 200, "msg", "删除成功");
        });
        r("forum/del_reply", (q, me) -> {
            Store.Reply r = st.replies.get(q.i("id"));
            if (r == null) return no("评论不存在或已删除");
            if (r.member_id != me.id) return no("只能删除自己的评论");
            st.replies.values().removeIf(x -> x.id == r.id || x.fu_reply_id == r.id);
            return m("code", 200, "msg", "删除成功");
        });

        // ---- people, messages, beans, ranks ----
        r("member/follow_member", (q, me) -> {
            Store.Member to = st.member(q.i("to_member_id"));
            if (to == null) return no("用户不存在");
            if (to == me) return no("不能关注自己");
            if (q.i("status") != 1) me.follows.remove(to.id);
            else if (me.follows.add(to.id)) st.msg(to.id, me.id, 1, me.id, me.nick_name + " 关注了你");
            return m("code", 200, "msg", q.i("status") == 1 ? "关注成功" : "已取消关注");
        });
        r("member/follow_list", (q, me) -> {
            List<Store.Member> l = new ArrayList<>();
            for (int id : who(q, me).follows) l.add(st.member(id));
            return ok(people(l, q));
        });
        r("member/fans_list", (q, me) -> {
            List<Store.Member> l = new ArrayList<>();
            for (Store.Member x : st.members.values()) if (x.follows.contains(who(q, me).id)) l.add(x);
            return ok(people(l, q));
        });
        r("member/invite_list", (q, me) -> {
            List<Store.Member> l = new ArrayList<>();
            for (Store.Member x : st.members.values()) if (x.invite_id == me.id) l.add(x);
            Map<String, Object> pg = people(l, q);
            int all = 0;
            for (Store.Bean b : st.beans) if (b.member_id == me.id && b.type == 2) all += b.num;
            pg.put("all_bean", all);
            return ok(pg);
        });
        r("member/message_list", (q, me) -> {
            List<Object> l = new ArrayList<>();
            for (Store.Msg x : st.msgs)
                if (x.member_id == me.id) l.add(0, m("add_time", x.add_time, "content", x.content, "member_id", x.from_id,
                        "nick_name", x.from_id == 0 ? "系统通知" : name(x.from_id), "type", x.type, "is_read", x.read ? 1 : 0, "link_id", x.link_id));
            Map<String, Object> pg = page(l, q);
            pg.put("count", l.size());
            return ok(pg);
        });
        r("member/read_message", (q, me) -> { for (Store.Msg x : st.msgs) if (x.member_id == me.id) x.read = true; return m("code", 200, "msg", "已全部标为已读"); });
        r("member/unread_count", (q, me) -> {
            int c = 0;
            for (Store.Msg x : st.msgs) if (x.member_id == me.id && !x.read) c++;
            return ok(m("count", c));
        });
        r("member/my_bean", (q, me) -> {
            List<Object> l = new ArrayList<>();
            for (Store.Bean b : st.beans)
                if (b.member_id == me.id) l.add(0, m("add_time", b.add_time, "direction", b.direction, "num", String.valueOf(b.num), "title", b.title, "type", b.type));
            Map<String, Object> pg = page(l, q);
            pg.put("bean_balance", String.valueOf(me.beans));
            return ok(pg);
        });
        r("member/level_rank", (q, me) -> ok(board(st.byIntegral(), q, me, false)));
        r("member/train_time_rank", (q, me) -> {
            Map<String, Object> d = board(st.byMonthTime(), q, me, true);
            LocalDate ms = st.monthStart();
            d.put("month_start", Store.start(ms)); d.put("month_end", Store.start(ms.plusMonths(1)) - 1); d.put("month_label", ms.getYear() + "年" + ms.getMonthValue() + "月");
            return ok(d);
        });
        r("member/memdal_info", (q, me) -> {
            Store.Member x = who(q, me);
            int done = st.finished(x), earned = 0, year = (int) ChronoUnit.YEARS.between(Store.day(x.add_time), LocalDate.now(Store.Z)) + 1;
            for (Map<String, Object> b : seeds("badges")) if (done >= n(b.get("need"))) earned++;
            return ok(m("add_time", Store.day(x.add_time).toString(), "avatar", x.avatar, "integral", x.integral, "lesson_count", String.valueOf(done),
                    "level_count", String.valueOf(level(x)), "medal_count", String.valueOf(earned + year + level(x)), "member_id", String.valueOf(x.id),
                    "nick_name", x.nick_name, "sex", String.valueOf(x.sex), "sign", x.sign, "year", String.valueOf(year)));
        });

        // ---- settings, feedback, chat ----
        r("member/train_push_get", (q, me) -> ok(m("enable", me.push_enable, "time", me.push_time)));
        r("member/train_push_setting", (q, me) -> {
            if (!q.s("time").matches("\\d{1,2}:\\d{2}")) return no("提醒时间格式不正确");
            me.push_enable = q.i("enable") == 1 ? 1 : 0; me.push_time = q.s("time");
            return ok(m("enable", me.push_enable, "time", me.push_time));
        });
        r("member/add_view", (q, me) -> {
            if (q.s("content").isEmpty()) return no("请输入反馈内容");
            st.feedback.add(m("id", st.feedback.size() + 1, "member_id", me.id, "content", q.s("content"), "photo", q.s("photo"), "add_time", Store.now()));
            return m("code", 200, "msg", "提交成功，感谢您的反馈", "data", List.of(st.feedback.size()));
        });
        r("member/talk_list", (q, me) -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> t : seeds("talk")) l.add(m("id", t.get("id"), "title", t.get("title")));
            return ok(l);
        });
        r("member/talk", (q, me) -> {
            String text = q.s("text"), reply = null;
            if (text.isEmpty()) return no("请输入内容");
            for (Map<String, Object> t : seeds("talk"))
                for (Object k : (List<?>) t.get("keys")) if (reply == null && (text.contains((String) k) || text.equals(t.get("title")))) reply = (String) t.get("reply");
            if (reply == null) reply = String.format((String) seed.get("talk_default"), text);
            st.talks.add(m("member_id", me.id, "text", text, "reply", reply, "add_time", Store.now()));
            return ok(reply);
        });

        // ---- VIP and card codes: orders are made but never paid, and no card code is ever issued ----
        r("member/vip_list", (q, me) -> ok(m("res", seeds("vip"))));
        r("member/buy_vip", (q, me) -> {
            Map<String, Object> p = plan(q.i("id"));
            if (p == null) return no("套餐不存在");
            Store.Order o = order(me, n(p.get("id")));
            return m("code", 200, "msg", "下单成功", "data", "out_trade_no=" + o.order_sn + "&subject=" + p.get("vip_name") + "&total_amount=" + p.get("vip_price"));
        });
        r("member/buy_vip_wechat", (q, me) -> {
            Map<String, Object> p = plan(q.i("id"));
            if (p == null) return no("套餐不存在");
            Store.Order o = order(me, n(p.get("id")));
            return ok(m("code", 200, "msg", "下单成功", "prepay_id", o.order_sn, "res", m("appId", "", "nonceStr", Long.toHexString(rnd.nextLong()),
                    "order_id", o.order_sn, "package", "Sign=WXPay", "sign", "", "signType", "", "timeStamp", String.valueOf(Store.now()), "prepayid", o.order_sn)));
        });
        r("member/vip_log_list", (q, me) -> {
            List<Object> l = new ArrayList<>();
            for (Store.Order o : st.orders)
                if (o.paid && o.member_id == me.id) {
                    Map<String, Object> p = plan(o.plan_id);
                    l.add(0, m("order_sn", o.order_sn, "vip_name", p.get("vip_name"), "vip_price", p.get("vip_price"), "vip_time", p.get("vip_time"),
                            "type", 1, "is_pay", 1, "add_time", o.add_time));
                }
            return ok(page(l, q));
        });
        r("member/use_cdk", (q, me) -> no(q.s("cdk_sn").isEmpty() ? "请输入卡密" : "卡密不存在或已被使用"));
        r("member/cdk_list", (q, me) -> ok(page(List.of(), q)));
    }
}
