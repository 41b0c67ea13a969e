package backend;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;

/* In-memory state of the backend stand-in: members and sessions, SMS codes, follows, forum posts and replies,
   lesson logs, bean records, messages, orders, feedback, chat and uploads; plus the figures derived from them. */
class Store {
    static final ZoneId Z = ZoneId.systemDefault();

    static class Member {
        int id, sex, invite_id, integral, beans, push_enable;
        long add_time = now(), vip_expire;
        String phone = "", password = "", nick_name, avatar, birthday = "", province = "", city = "", city_id = "", sign = "",
                token, device = "", device_name = "", push_time = "20:00";
        final Set<Integer> follows = new LinkedHashSet<>();
    }
    static class Sms { String phone, code; }
    static class Post {
        int id, member_id, type_id, video_is_vip, read_num;
        long add_time = now();
        String content, photo, video, sex;
        final Set<Integer> likes = new HashSet<>(), collects = new HashSet<>();
    }
    static class Reply { int id, forum_id, member_id, to_member_id, fu_reply_id; long add_time = now(); String content; }
    static class Log { int id, member_id, lesson_id, type_id, level, time, score, feel; long begin_time = now(), end_time; boolean finished; }
    static class Bean { int member_id, direction, type, num; long add_time = now(); String title; }
    static class Msg { int member_id, from_id, type, link_id; boolean read; long add_time = now(); String content; }
    static class Order { String order_sn; int member_id, plan_id; long add_time = now(); boolean paid; }

    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Set<String> kicked = new HashSet<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Reply> replies = new LinkedHashMap<>();
    final List<Log> logs = new ArrayList<>();
    final List<Bean> beans = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>(), talks = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    int seq;

    static long now() { return System.currentTimeMillis() / 1000; }
    static LocalDate day(long s) { return Instant.ofEpochSecond(s).atZone(Z).toLocalDate(); }
    static long start(LocalDate d) { return d.atStartOfDay(Z).toEpochSecond(); }

    Member member(int id) { return members.get(id); }
    Member byPhone(String phone) {
        for (Member m : members.values()) if (!phone.isEmpty() && phone.equals(m.phone)) return m;
        return null;
    }
    Member add(String phone, String avatar) {
        Member m = new Member();
        m.id = members.size() + 1; m.phone = phone; m.avatar = avatar;
        m.nick_name = phone.isEmpty() ? "游客" + m.id : "P动用户" + phone.substring(Math.max(0, phone.length() - 4));
        members.put(m.id, m);
        return m;
    }
    /** Gives the member a session on this device; a session on another device is ended and its token marked kicked. */
    String login(Member m, String device) {
        if (m.token != null && m.device.equals(device)) return m.token;
        if (m.token != null) { tokens.remove(m.token); kicked.add(m.token); }
        m.token = UUID.randomUUID().toString().replace("-", "");
        m.device = device;
        tokens.put(m.token, m.id);
        return m.token;
    }
    void msg(int to, int from, int type, int link, String content) {
        Msg x = new Msg(); x.member_id = to; x.from_id = from; x.type = type; x.link_id = link; x.content = content;
        msgs.add(x);
    }
    void bean(Member m, int direction, int type, int num, String title) {
        Bean b = new Bean(); b.member_id = m.id; b.direction = direction; b.type = type; b.num = num; b.title = title;
        beans.add(b);
        m.beans += direction == 1 ? num : -num;
    }
    boolean vip(Member m) { return m.vip_expire > now(); }

    /** The member's trained sessions (time > 0) grouped by day, oldest first. */
    TreeMap<LocalDate, List<Log>> days(Member m) {
        TreeMap<LocalDate, List<Log>> d = new TreeMap<>();
        for (Log l : logs) if (l.member_id == m.id && l.time > 0) d.computeIfAbsent(day(l.begin_time), k -> new ArrayList<>()).add(l);
        return d;
    }
    int streak(Member m) {
        Set<LocalDate> d = days(m).keySet();
        LocalDate x = LocalDate.now(Z);
        if (!d.contains(x)) x = x.minusDays(1);
        int n = 0;
        for (; d.contains(x); x = x.minusDays(1)) n++;
        return n;
    }
    int time(Member m, LocalDate from) {
        int t = 0;
        for (Log l : logs) if (l.member_id == m.id && !day(l.begin_time).isBefore(from)) t += l.time;
        return t;
    }
    int count(Member m, LocalDate from) {
        int n = 0;
        for (Log l : logs) if (l.member_id == m.id && l.time > 0 && !day(l.begin_time).isBefore(from)) n++;
        return n;
    }
    int finished(Member m) { int n = 0; for (Log l : logs) if (l.member_id == m.id && l.finished) n++; return n; }
    int lessonLevel(Member m) { int lv = 1; for (Log l : logs) if (l.member_id == m.id && l.finished) lv = Math.max(lv, l.level); return lv; }
    LocalDate monday() { return LocalDate.now(Z).with(DayOfWeek.MONDAY); }
    LocalDate monthStart() { return LocalDate.now(Z).withDayOfMonth(1); }

    /** Members ordered by integral (level board) or by this month's trained time (time board). */
    List<Member> byIntegral() {
        List<Member> l = new ArrayList<>(members.values());
        l.sort(Comparator.comparingInt((Member m) -> -m.integral).thenComparingInt(m -> m.id));
        return l;
    }
    List<Member> byMonthTime() {
        List<Member> l = new ArrayList<>(members.values());
        l.sort(Comparator.comparingInt((Member m) -> -time(m, monthStart())).thenComparingInt(m -> m.id));
        return l;
    }
    int replyCount(int forumId) { int n = 0; for (Reply r : replies.values()) if (r.forum_id == forumId) n++; return n; }
}
