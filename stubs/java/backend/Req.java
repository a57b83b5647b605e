/*
 * Stand-in for the app's backend (the replacement server in stubs/): one parsed request.
 * Reads the envelopes the app sends (HttpHelper's signed body with data as an object, a JSON
 * string or Base64 of JSON; ApiUtils.buildSignedParams; ChannelApi's plain fields), multipart
 * forms (video upload, WeBank compare) and query strings. Signatures are not checked.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class Req {

    final String path;
    /** Business fields, merged from the top level, "data" and the query string. */
    final JsonObject f = new JsonObject();
    /** Attachments: Base64 files of noSignData/attachment, and multipart file parts. */
    final List<byte[]> files = new ArrayList<>();

    Req(String path, String query, String contentType, byte[] body) {
        this.path = path;
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    f.addProperty(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                }
            }
        }
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/")) {
            JsonObject top = new JsonObject();
            parseMultipart(contentType, body, top);
            readEnvelope(top);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonElement e = parseJson(text);
            if (e != null && e.isJsonObject()) {
                readEnvelope(e.getAsJsonObject());
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                JsonObject top = new JsonObject();
                for (String kv : text.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        top.addProperty(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                    }
                }
                readEnvelope(top);
            }
        }
    }

    private void readEnvelope(JsonObject top) {
        for (String k : top.keySet()) {
            JsonElement v = top.get(k);
            if (k.equals("data")) {
                JsonObject d = dataObject(v);
                if (d != null) {
                    for (String dk : d.keySet()) {
                        f.add(dk, d.get(dk));
                    }
                    addFiles(d.get("files"));
                } else if (!f.has("data")) {
                    f.add("data", v);
                }
            } else if (k.equals("noSignData")) {
                JsonElement n = v.isJsonPrimitive() ? parseJson(v.getAsString()) : v;
                if (n != null && n.isJsonArray()) {
                    addFiles(n);
                } else if (n != null && n.isJsonObject()) {
                    for (String nk : n.getAsJsonObject().keySet()) {
                        addFiles(n.getAsJsonObject().get(nk));
                    }
                }
            } else if (k.equals("attachment")) {
                JsonElement a = v.isJsonPrimitive() ? parseJson(v.getAsString()) : v;
                if (a != null && a.isJsonObject()) {
                    for (String ak : a.getAsJsonObject().keySet()) {
                        addFile(a.getAsJsonObject().get(ak));
                    }
                }
            } else if (k.equals("files")) {
                addFiles(v);
            } else if (!f.has(k)) {
                f.add(k, v);
            }
        }
    }

    /** data as an object, a JSON string, or Base64 of JSON. */
    private static JsonObject dataObject(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return null;
        }
        if (v.isJsonObject()) {
            return v.getAsJsonObject();
        }
        if (!v.isJsonPrimitive()) {
            return null;
        }
        String s = v.getAsString().trim();
        JsonElement e = parseJson(s);
        if (e == null) {
            try {
                e = parseJson(new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                e = null;
            }
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private void addFiles(JsonElement v) {
        if (v != null && v.isJsonPrimitive()) {
            v = parseJson(v.getAsString());
        }
        if (v == null || !v.isJsonArray()) {
            return;
        }
        for (JsonElement e : (JsonArray) v) {
            if (e.isJsonObject()) {
                addFile(e.getAsJsonObject().get("fileBase64Data"));
            } else {
                addFile(e);
            }
        }
    }

    private void addFile(JsonElement v) {
        if (v == null || !v.isJsonPrimitive()) {
            return;
        }
        byte[] b = b64(v.getAsString());
        if (b != null && b.length > 0) {
            files.add(b);
        }
    }

    private void parseMultipart(String contentType, byte[] body, JsonObject top) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerParam(head, "name");
            if (head.contains("filename=")) {
                files.add(data);
                if (name != null) {
                    top.addProperty(name + "Size", data.length);
                }
            } else if (name != null) {
                top.addProperty(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String part : head.split("[;\r\n]")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static JsonElement parseJson(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (!(s.startsWith("{") || s.startsWith("["))) {
            return null;
        }
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] b64(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        int comma = s.indexOf("base64,");
        if (comma >= 0) {
            s = s.substring(comma + 7);
        }
        try {
            return Base64.getMimeDecoder().decode(s.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    String s(String key) {
        JsonElement v = f.get(key);
        if (v == null || v.isJsonNull()) {
            return "";
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    int i(String key, int def) {
        try {
            String v = s(key).trim();
            return v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A field that holds a JSON list, sent either as a list or as its JSON text. */
    JsonArray list(String key) {
        JsonElement v = f.get(key);
        if (v != null && v.isJsonPrimitive()) {
            v = parseJson(v.getAsString());
        }
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    byte[] file(int index) {
        return files.size() > index ? files.get(index) : null;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
