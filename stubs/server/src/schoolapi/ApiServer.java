/*
 * Loads the seed file into memory, rewrites its "{today}" and "{today-N}" texts to dates, lets
 * each area class add its routes, then starts an HttpServer on the loopback address. Each request
 * goes first to serveFile when it is a GET. If no file is found, the request goes to the first
 * route, in the order they were added, whose method and whole decoded path match. A handler reads
 * the request through Call and changes the shared data, tokens and uploads. A Call.Failure becomes
 * its status with {"Message": ...}, a Call.Text is sent as plain text, and any other answer is
 * sent as JSON with nulls kept and "{host}" replaced by url(). A request that no route matches
 * gets 404, and any other RuntimeException gets 500.
 */
package schoolapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the school's web API that the app calls (not the real server): a small working
 * replacement on the JDK's HttpServer. Its data lives in memory, loaded at start from a seed file;
 * every answer is computed from that data and from what the app posted. Files under
 * stubs/server/files and uploaded files are served back by URL. "{host}" in an answer becomes
 * this server's base URL; "{today}" and "{today-N}" in the seed become that day (yyyy-MM-dd).
 *
 * Alone: ApiServer [port] [seed.json]
 */
public class ApiServer {

    public static final String SEED = "stubs/server/seed.json";

    public interface Handler {
        Object handle(Call call) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static final Pattern DAY = Pattern.compile("\\{today(?:-(\\d+))?\\}");

    final Gson gson = new GsonBuilder().serializeNulls().create();
    /** The seed's lists, changed by what the app posts. */
    public final JsonObject data;
    /** Access token to teacher id. */
    final Map<String, Integer> tokens = new HashMap<>();
    /** Uploaded files by name. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final File files;
    private final HttpServer http;

    public ApiServer(int port, String seed) throws IOException {
        File seedFile = new File(seed);
        data = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        resolveDays(data);
        files = new File(seedFile.getParentFile(), "files");
        AccountApi.register(this);
        AccountRegisterApi.register(this);
        KgApi.register(this);
        ArticleApi.register(this);
        EventApi.register(this);
        NewsApi.register(this);
        NoticeApi.register(this);
        PushInfoApi.register(this);
        ClassApi.register(this);
        PraiseApi.register(this);
        HomeworkApi.register(this);
        InteractApi.register(this);
        FootStepApi.register(this);
        WeekAvatarVersionApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : SEED);
        System.out.println("school API stand-in at " + server.url());
    }

    /** The base URL, ending in "/", as AppConfig.getHostUrl() gives it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** path is a regular expression over the path without its leading "/", matched whole and ignoring case. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first item of the list whose field equals value, or null. */
    JsonObject find(String list, String field, Object value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** The items of the list whose field equals value. */
    List<JsonObject> filter(String list, String field, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                found.add(o);
            }
        }
        return found;
    }

    /** One more than the largest Id of the list. */
    int nextId(String list) {
        int max = 0;
        for (JsonElement e : list(list)) {
            max = Math.max(max, e.getAsJsonObject().get("Id").getAsInt());
        }
        return max + 1;
    }

    /** Keeps an uploaded file and answers the URL it is served at. */
    String keep(Call.Part part) {
        String name = (uploads.size() + 1) + "-" + part.filename.replaceAll("[^\\w.]", "_");
        uploads.put(name, part.bytes);
        return "{host}uploads/" + name;
    }

    /** Replaces "{today}" and "{today-N}" in every text of the data. */
    private static JsonElement resolveDays(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                field.setValue(resolveDays(field.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDays(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = DAY.matcher(e.getAsString());
            StringBuffer text = new StringBuffer();
            while (m.find()) {
                int back = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
                m.appendReplacement(text, LocalDate.now().minusDays(back).toString());
            }
            m.appendTail(text);
            return new JsonPrimitive(text.toString());
        }
        return e;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring(1);
            path = java.net.URLDecoder.decode(path, "UTF-8");
            if (exchange.getRequestMethod().equals("GET") && serveFile(exchange, path)) {
                return;
            }
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    Call call = new Call(this, exchange, m);
                    Object answer;
                    try {
                        answer = route.handler.handle(call);
                    } catch (Call.Failure f) {
                        JsonObject message = new JsonObject();
                        message.addProperty("Message", f.getMessage());
                        send(exchange, f.status, "application/json", gson.toJson(message));
                        return;
                    }
                    String text = answer instanceof Call.Text ? ((Call.Text) answer).text : gson.toJson(answer);
                    send(exchange, 200, answer instanceof Call.Text ? "text/plain" : "application/json",
                            text.replace("{host}", url()));
                    return;
                }
            }
            send(exchange, 404, "application/json", "{\"Message\":\"No HTTP resource was found that matches the request URI '" + path + "'.\"}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", "{\"Message\":\"An error has occurred.\"}");
        }
    }

    private boolean serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = null;
        if (path.startsWith("uploads/")) {
            bytes = uploads.get(path.substring("uploads/".length()));
        } else if (path.startsWith("files/")) {
            File file = new File(files, path.substring("files/".length()));
            if (file.isFile()) {
                bytes = Files.readAllBytes(file.toPath());
            }
        }
        if (bytes == null) {
            return false;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, bytes);
        return true;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
