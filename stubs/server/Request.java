// Stand-in for the app's backend (the "Assassin" server, which cannot be had): one request as the
// stand-in sees it, whatever wire form it came in (NetWork form/query, GetDataImpl Encrypt+gzip
// body, or API multipart).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    /** One uploaded file of a multipart request. */
    public static class Upload {
        public String field;
        public String filename;
        public String contentType;
        public byte[] bytes;
    }

    /** The endpoint path after /Assassin/, e.g. "user2/login". */
    public final String path;
    public final String method;
    public final Store store;
    /** Text parameters: query string, form fields, the keys of the decoded JSON body, or multipart text parts. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart files, in the order they were sent. */
    public final List<Upload> files = new ArrayList<>();
    /** The decoded JSON body of a GetDataImpl.doRequest call, else null. */
    public JsonObject json;
    /** True when the body came as Encrypt + gzip (GetDataImpl.doRequest); the reply is then sent the same way. */
    public boolean encrypted;
    /** A handler sets this for the few GetDataImpl calls that read the reply as plain text (GetDataImpl.dorequest). */
    public boolean plainReply;

    Request(String path, String method, Store store) {
        this.path = path;
        this.method = method;
        this.store = store;
    }

    /** The parameter's text, or null when it was not sent. */
    public String get(String name) {
        return params.get(name);
    }

    /** The parameter's text, or def when it was not sent or is empty. */
    public String get(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** The page asked for: "pagecode" (or "page"), 1 when absent or not a number. */
    public int page() {
        String v = get("pagecode", get("page", "1"));
        try {
            return Math.max(1, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The first uploaded file, or null. */
    public Upload file() {
        return files.isEmpty() ? null : files.get(0);
    }

    void putJson(JsonObject obj) {
        json = obj;
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            JsonElement v = e.getValue();
            params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
        }
    }

    void putQuery(String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Parses a multipart/form-data body: text parts go to params, file parts to files. */
    void putMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = null, filename = null, type = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (filename != null) {
                Upload u = new Upload();
                u.field = name;
                u.filename = filename;
                u.contentType = type;
                u.bytes = content;
                files.add(u);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        String k = key + "=\"";
        int i = 0;
        while ((i = line.indexOf(k, i)) >= 0) {
            // "filename=" also contains "name="; take "name" only when it is a whole word
            if (i == 0 || line.charAt(i - 1) == ' ' || line.charAt(i - 1) == ';') {
                int s = i + k.length();
                int e = line.indexOf('"', s);
                return e < 0 ? line.substring(s) : line.substring(s, e);
            }
            i += k.length();
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
