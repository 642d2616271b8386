// Stand-in for the school web API's calls of its area: stars and praise notes.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Star types, the stars given to children and the teachers' praise notes.
 *
 * Data: "starTypes" {Id, Type, KindergartenId, Icon}. "stars": one item per star {Id, ChildId, Date
 * (the posted "yyyy-MM-ddTHH:mm:ss"), StarId, StarName, StarTeacherId}; a child gets a star type
 * once a day, so posting it again that day changes nothing. "praises": one note per child and day
 * {Id, ChildId, Date ("yyyy-MM-ddT00:00:00"), Praise, PraiseDate (when it was last written,
 * "yyyy-MM-ddTHH:mm:ss.SSS"), PraiseTeacherId}; posting a note again that day rewrites it.
 * The teacher of a star or a note is the teacher of the token.
 */
class PraiseApi {

    private static final DateTimeFormatter WRITTEN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    static void register(ApiServer s) {
        s.route("GET", "api/StarTypes/kinder/(\\d+)", call -> {
            call.teacher();
            JsonArray answer = new JsonArray();
            for (JsonObject type : s.filter("starTypes", "KindergartenId", call.intArg(1))) {
                answer.add(type);
            }
            return answer;
        });
        s.route("POST", "api/ChildrenDailyPerformances/Multicast/CreateOrUpdate/star", call -> {
            JsonObject teacher = call.teacher();
            JsonArray written = new JsonArray();
            for (JsonObject given : performances(call)) {
                int childId = ClassApi.found(s, "children", given.get("ChildId").getAsInt()).get("Id").getAsInt();
                String date = given.get("Date").getAsString();
                if (!given.has("StarList") || !given.get("StarList").isJsonArray()) {
                    throw new Call.Failure(400, "The request is invalid.");
                }
                for (JsonElement e : given.getAsJsonArray("StarList")) {
                    int starId = ClassApi.found(s, "starTypes", e.getAsJsonObject().get("StarId").getAsInt()).get("Id").getAsInt();
                    if (star(s, childId, date, starId) == null) {
                        JsonObject star = new JsonObject();
                        star.addProperty("Id", s.nextId("stars"));
                        star.addProperty("ChildId", childId);
                        star.addProperty("Date", date);
                        star.addProperty("StarId", starId);
                        star.add("StarName", e.getAsJsonObject().get("StarName"));
                        star.add("StarTeacherId", teacher.get("Id"));
                        s.list("stars").add(star);
                        written.add(star);
                    }
                }
            }
            return written;
        });
        s.route("POST", "api/ChildrenDailyPerformances/Multicast/CreateOrUpdate/praise", call -> {
            JsonObject teacher = call.teacher();
            JsonArray written = new JsonArray();
            for (JsonObject given : performances(call)) {
                int childId = ClassApi.found(s, "children", given.get("ChildId").getAsInt()).get("Id").getAsInt();
                String day = given.get("Date").getAsString().substring(0, 10) + "T00:00:00";
                JsonObject praise = null;
                for (JsonObject o : s.filter("praises", "ChildId", childId)) {
                    if (o.get("Date").getAsString().equals(day)) {
                        praise = o;
                    }
                }
                if (praise == null) {
                    praise = new JsonObject();
                    praise.addProperty("Id", s.nextId("praises"));
                    praise.addProperty("ChildId", childId);
                    praise.addProperty("Date", day);
                    s.list("praises").add(praise);
                }
                praise.add("Praise", given.get("Praise"));
                praise.addProperty("PraiseDate", LocalDateTime.now().format(WRITTEN));
                praise.add("PraiseTeacherId", teacher.get("Id"));
                written.add(praise);
            }
            return written;
        });
        s.route("GET", "api/ChildrenDailyPerformances/CurrentSemesterStar/child/(\\d+)", call -> {
            call.teacher();
            LocalDate semester = ClassApi.semesterStart(LocalDate.now());
            Map<Integer, JsonObject> byType = new TreeMap<>();
            for (JsonObject star : s.filter("stars", "ChildId", ClassApi.found(s, "children", call.intArg(1)).get("Id"))) {
                if (!LocalDate.parse(star.get("Date").getAsString().substring(0, 10)).isBefore(semester)) {
                    JsonObject count = byType.computeIfAbsent(star.get("StarId").getAsInt(), id -> {
                        JsonObject item = new JsonObject();
                        JsonObject type = new JsonObject();
                        type.addProperty("StarId", id);
                        type.add("StarName", star.get("StarName"));
                        item.add("Star", type);
                        item.addProperty("Count", 0);
                        return item;
                    });
                    count.addProperty("Count", count.get("Count").getAsInt() + 1);
                }
            }
            JsonArray answer = new JsonArray();
            for (JsonObject count : byType.values()) {
                answer.add(count);
            }
            return answer;
        });
        s.route("GET", "api/ChildrenDailyPerformances/praise/child/(\\d+)/range/(\\w+)/(\\w+)", call -> {
            call.teacher();
            return ClassApi.range(s.filter("praises", "ChildId", call.intArg(1)), call.optArg(2), call.optArg(3));
        });
        // The app asks for the notes written since a time (yyyyMMddHHmmss) on this path.
        s.route("GET", "api/ChildrenDailyPerformances/praise/child/(\\d+)/prasedate/(\\d{14})", call -> {
            call.teacher();
            LocalDateTime since;
            try {
                since = LocalDateTime.parse(call.arg(2), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            } catch (DateTimeParseException e) {
                throw new Call.Failure(400, "The time " + call.arg(2) + " is invalid.");
            }
            JsonArray answer = new JsonArray();
            for (JsonObject praise : s.filter("praises", "ChildId", call.intArg(1))) {
                LocalDateTime written = LocalDateTime.parse(praise.get("PraiseDate").getAsString()).truncatedTo(ChronoUnit.SECONDS);
                if (!written.isBefore(since)) {
                    answer.add(praise);
                }
            }
            return answer;
        });
    }

    /** The posted list of the children's performances. */
    private static List<JsonObject> performances(Call call) {
        JsonObject body = call.json();
        if (!body.has("childrenDailyPerformanceDTOList") || !body.get("childrenDailyPerformanceDTOList").isJsonArray()) {
            throw new Call.Failure(400, "The request is invalid.");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("childrenDailyPerformanceDTOList")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The child's star of the type given on the day of the date, or null. */
    private static JsonObject star(ApiServer s, int childId, String date, int starId) {
        for (JsonObject o : s.filter("stars", "ChildId", childId)) {
            if (o.get("StarId").getAsInt() == starId && o.get("Date").getAsString().startsWith(date.substring(0, 10))) {
                return o;
            }
        }
        return null;
    }
}
