package backend;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/* One request to the backend stand-in: its form fields (x-www-form-urlencoded or multipart) and an uploaded file part. */
class Req {
    final Map<String, String> f = new HashMap<>();
    String fileName;
    byte[] file;

    Req(String contentType, byte[] body) {
        String ct = contentType == null ? "" : contentType;
        if (ct.startsWith("multipart/")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), name = attr(head, "name"), fn = attr(head, "filename");
                byte[] data = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (fn != null) { fileName = fn; file = data; } else if (name != null) f.put(name, new String(data, UTF_8));
            }
        } else for (String kv : new String(body, UTF_8).split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) f.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    static String attr(String head, String a) {
        Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    String s(String k) { return f.getOrDefault(k, "").trim(); }

    int i(String k) {
        try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return 0; }
    }
}
