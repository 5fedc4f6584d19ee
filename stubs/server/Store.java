// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the in-memory store,
// seeded from stubs/server/seed.json, plus uploaded files and the SMS codes "sent".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Store {

    /** The seed data, its "{base}" placeholders replaced by the real root address. Lists are JsonArrays of JsonObjects. */
    public final JsonObject data;
    /** Root address of the stand-in, ending in "/", e.g. "http://127.0.0.1:PORT/". */
    public final String root;

    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 20000;

    Store(String seedText, String root) {
        this.root = root;
        this.data = JsonParser.parseString(seedText.replace("{base}", root)).getAsJsonObject();
    }

    // ---- data -------------------------------------------------------------------------------

    // Handlers run holding the store's lock (Backend.serve); the lookups take it too, so that a test may read
    // the store while the app is talking to the stand-in.

    /** The seed list of that name (created empty when absent). */
    public synchronized JsonArray list(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The seed object of that name (created empty when absent). */
    public synchronized JsonObject obj(String name) {
        if (!data.has(name) || !data.get(name).isJsonObject()) data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    /** The first item of list whose key has that text value, or null. */
    public synchronized JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) return o;
        }
        return null;
    }

    /** The items of list whose key has that text value. */
    public synchronized JsonArray filter(String list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(list)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) out.add(e);
        }
        return out;
    }

    /** A fresh id (text), unique in this store. */
    public String newId() {
        return String.valueOf(nextId++);
    }

    /** The text of o's key, or null when absent or null. */
    public static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement v = o.get(key);
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** o's value under key as text, "" when absent. */
    public static String text(JsonObject o, String key) {
        String v = str(o, key);
        return v == null ? "" : v;
    }

    /** o's value under key as a number, 0 when absent or not a number. */
    public static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(text(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A copy of o with only the given keys (those present). */
    public static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) out.add(k, o.get(k).deepCopy());
        }
        return out;
    }

    // ---- users ------------------------------------------------------------------------------

    public JsonObject userById(String id) {
        return find("users", "id", id);
    }

    /** The user whose login name or phone is name. */
    public JsonObject userByName(String name) {
        if (name == null || name.isEmpty()) return null;
        JsonObject u = find("users", "username", name);
        return u != null ? u : find("users", "phone", name);
    }

    // ---- paging -----------------------------------------------------------------------------

    /** Items of page (1-based) of all, size per page. */
    public static JsonArray slice(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return out;
    }

    public static int totalPages(JsonArray all, int size) {
        return Math.max(1, (all.size() + size - 1) / size);
    }

    /**
     * A page object as the list beans read it: "lists" plus the page numbers under both spellings the beans use
     * (now_page/total_page and nowpage/totalpage).
     */
    public static JsonObject page(JsonArray all, int page, int size) {
        JsonObject o = new JsonObject();
        int total = totalPages(all, size);
        o.add("lists", slice(all, page, size));
        o.addProperty("now_page", page);
        o.addProperty("total_page", total);
        o.addProperty("nowpage", page);
        o.addProperty("totalpage", total);
        return o;
    }

    // ---- SMS codes --------------------------------------------------------------------------

    /** Makes, "sends" (prints) and keeps a fresh 6-digit code for phone and type. */
    public String sendCode(String phone, String type) {
        // In this stub the code is only printed to standard output and kept in memory. The real
        // server would send it by SMS. Each new code for the same phone and type replaces the
        // last, so only the newest one passes useCode.
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone + "/" + type, code);
        System.out.println("[server] SMS to " + phone + " (type " + type + "): 验证码 " + code);
        return code;
    }

    /** True when code is the last one sent to phone for type; a matching code is used up. */
    public boolean useCode(String phone, String type, String code) {
        String key = phone + "/" + type;
        if (code == null || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    /** The last code sent to phone for type and not used yet, or null. */
    public String lastCode(String phone, String type) {
        return codes.get(phone + "/" + type);
    }

    // ---- files ------------------------------------------------------------------------------

    /** Keeps an uploaded file and returns its address under /files/up/. */
    public String saveFile(String filename, String contentType, byte[] bytes) {
        String name = "up/" + newId() + "_" + (filename == null ? "file" : filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, bytes);
        fileTypes.put(name, contentType != null ? contentType : typeOf(name));
        return root + "files/" + name;
    }

    /** The bytes under /files/NAME: an uploaded file, or generated bytes for a seed file (seed/...). */
    byte[] fileBytes(String name) {
        // This stub makes up a seed file's bytes from its name, where the real server would return
        // the stored file. Every image extension gives a 16x16 PNG in one colour, which is why
        // typeOf calls them all image/png. An apk is a zip with a single entry, and an mp4 holds
        // only an ftyp box.
        if (files.containsKey(name)) return files.get(name);
        if (!name.startsWith("seed/")) return null;
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        try {
            switch (ext) {
                case "png":
                case "jpg":
                case "jpeg":
                case "gif":
                    BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                    Color c = new Color(name.hashCode() | 0x404040);
                    for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ImageIO.write(img, "png", out);
                    return out.toByteArray();
                case "apk":
                    ByteArrayOutputStream zip = new ByteArrayOutputStream();
                    try (ZipOutputStream z = new ZipOutputStream(zip)) {
                        z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                        z.write(("stand-in apk " + name).getBytes(StandardCharsets.UTF_8));
                        z.closeEntry();
                    }
                    return zip.toByteArray();
                case "mp4":
                    // an "ftyp" box and nothing else: enough to be fetched, not to be played
                    return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                case "html":
                    return ("<html><body><p>" + name + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                default:
                    return ("stand-in file " + name).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }

    String fileType(String name) {
        return fileTypes.containsKey(name) ? fileTypes.get(name) : typeOf(name);
    }

    private static String typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".gif")) return "image/png";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
