// Stand-in for the school web API's calls of its area: the request that every area's calls read.
package schoolapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One request to the stand-in: the path's groups, the body as a form, JSON or multipart parts,
 * and the teacher of the Bearer token.
 */
class Call {

    /** Answers the status with {"Message": message}. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An answer sent as it is, not as JSON. */
    static class Text {
        final String text;

        Text(String text) {
            this.text = text;
        }
    }

    static class Part {
        String name;
        String filename;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    final ApiServer server;
    final HttpExchange exchange;
    private final Matcher path;
    final byte[] body;

    Call(ApiServer server, HttpExchange exchange, Matcher path) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.path = path;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        body = out.toByteArray();
    }

    /** The path's group i, from 1. */
    String arg(int i) {
        return path.group(i);
    }

    int intArg(int i) {
        return Integer.parseInt(path.group(i));
    }

    /** The path's group i as a number, or null where the app sent "null". */
    Integer optArg(int i) {
        String s = path.group(i);
        return s == null || s.equals("null") ? null : Integer.valueOf(s);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    JsonObject json() {
        JsonElement e = JsonParser.parseString(text());
        if (!e.isJsonObject()) {
            throw new Failure(400, "The request is invalid.");
        }
        return e.getAsJsonObject();
    }

    Map<String, String> form() throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The parts of a multipart/form-data body. */
    List<Part> parts() {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            throw new Failure(415, "The request entity's media type is not supported.");
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0])
                .getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(head, "name");
            part.filename = attribute(head, "filename");
            part.bytes = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The teacher of the Bearer token; 401 without a valid one. */
    JsonObject teacher() {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Integer id = auth == null ? null : server.tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (id == null) {
            throw new Failure(401, "Authorization has been denied for this request.");
        }
        return server.find("teachers", "Id", id);
    }
}
