// Stand-in for the school web API's calls of its area: classes, children, guardians and attendance.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;

/**
 * Classes, their children, the children's guardians and attendance.
 *
 * Data: "classes" {Id, Name, Description, KindergartenId, GradeId}: a teacher has the classes of her
 * MyClassAndRole, a 园长 every class of her kindergarten. "children" {Id, Name, Sex, Birthdate,
 * Picture, ClassId, Description}. "guardians" {Id, ChildId, Name, CellPhone}. "attendance": one
 * record per child and day {Id, ChildId, Date ("yyyy-MM-ddT00:00:00"), InTime, InTeacherId, OutTime,
 * OutTeacherId}, times as HH:mm:ss, "00:00:00" for a patch sign, null for none. Signing a child in
 * or out writes the side of the day's record, made when there is none.
 *
 * The roster counts, for each child (by ChildId), this month's attendance records with an in time
 * and this semester's items of "footSteps" (by DateTime; FootstepTypeId 1 a photo, 2 a work),
 * "stars" (one item per star, by Date) and "praises" (by Date), where those lists are present.
 */
class ClassApi {

    static void register(ApiServer s) {
        s.route("GET", "api/Classes/teacher/(\\d+)", call -> {
            call.teacher();
            JsonObject teacher = s.find("teachers", "Id", call.intArg(1));
            JsonArray answer = new JsonArray();
            for (JsonElement e : s.list("classes")) {
                JsonObject grade = e.getAsJsonObject();
                if (teacher != null && teaches(teacher, grade)) {
                    JsonObject item = new JsonObject();
                    item.add("Id", grade.get("Id"));
                    item.add("Name", grade.get("Name"));
                    item.add("Description", grade.get("Description"));
                    item.add("TeacherId", teacher.get("Id"));
                    answer.add(item);
                }
            }
            return answer;
        });
        s.route("GET", "api/Children/class/(\\d+)", call -> {
            call.teacher();
            JsonArray answer = new JsonArray();
            for (JsonObject child : s.filter("children", "ClassId", call.intArg(1))) {
                answer.add(child(s, child));
            }
            return answer;
        });
        s.route("GET", "api/Children/(\\d+)", call -> {
            call.teacher();
            return child(s, found(s, "children", call.intArg(1)));
        });
        s.route("GET", "api/Children/Statistics/class/(\\d+)", call -> {
            call.teacher();
            LocalDate month = LocalDate.now().withDayOfMonth(1);
            LocalDate semester = semesterStart(LocalDate.now());
            JsonArray answer = new JsonArray();
            for (JsonObject child : s.filter("children", "ClassId", call.intArg(1))) {
                int id = child.get("Id").getAsInt();
                JsonObject item = new JsonObject();
                item.add("Id", child.get("Id"));
                item.add("Name", child.get("Name"));
                item.add("ClassId", child.get("ClassId"));
                item.addProperty("SignInCountThisMonth", count(s, "attendance", id, "Date", month, "InTime", null));
                item.addProperty("PhotoCountThisSemester", count(s, "footSteps", id, "DateTime", semester, "FootstepTypeId", "1"));
                item.addProperty("WorksCountThisSemester", count(s, "footSteps", id, "DateTime", semester, "FootstepTypeId", "2"));
                item.addProperty("StarCountThisSemester", count(s, "stars", id, "Date", semester, null, null));
                item.addProperty("PraiseCountThisSemester", count(s, "praises", id, "Date", semester, null, null));
                answer.add(item);
            }
            return answer;
        });
        s.route("GET", "api/Guardians/child/(\\d+)", call -> {
            call.teacher();
            JsonArray answer = new JsonArray();
            for (JsonObject guardian : s.filter("guardians", "ChildId", call.intArg(1))) {
                answer.add(guardian);
            }
            return answer;
        });
        s.route("POST", "api/ChildrenDailyPerformances/Multicast/CreateOrUpdate/inouttime", call -> {
            JsonObject teacher = call.teacher();
            JsonObject body = call.json();
            if (!body.has("childrenDailyPerformanceDTOList") || !body.get("childrenDailyPerformanceDTOList").isJsonArray()) {
                throw new Call.Failure(400, "The request is invalid.");
            }
            JsonArray written = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("childrenDailyPerformanceDTOList")) {
                JsonObject sign = e.getAsJsonObject();
                int childId = found(s, "children", sign.get("ChildId").getAsInt()).get("Id").getAsInt();
                String date = sign.get("Date").getAsString().substring(0, 10);
                JsonObject record = day(s, childId, date);
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("Id", s.nextId("attendance"));
                    record.addProperty("ChildId", childId);
                    record.addProperty("Date", date + "T00:00:00");
                    record.add("InTime", null);
                    record.add("InTeacherId", null);
                    record.add("OutTime", null);
                    record.add("OutTeacherId", null);
                    s.list("attendance").add(record);
                }
                for (String side : new String[]{"In", "Out"}) {
                    if (sign.has(side + "Time") && !sign.get(side + "Time").isJsonNull()) {
                        record.addProperty(side + "Time", time(sign.get(side + "Time").getAsString()));
                        record.add(side + "TeacherId", teacher.get("Id"));
                    }
                }
                written.add(record);
            }
            return written;
        });
        s.route("GET", "api/ChildrenDailyPerformances/inout/child/(\\d+)/range/(\\w+)/(\\w+)", call -> {
            call.teacher();
            return range(s.filter("attendance", "ChildId", call.intArg(1)), call.optArg(2), call.optArg(3));
        });
    }

    /**
     * A page of the items by Id, newest first: from null gives the newest size items, size null all
     * items newer than from, else size items older than from.
     */
    static JsonArray range(List<JsonObject> items, Integer from, Integer size) {
        items.sort(Comparator.comparingInt((JsonObject o) -> o.get("Id").getAsInt()).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject o : items) {
            int id = o.get("Id").getAsInt();
            boolean in = from == null || (size == null ? id > from : id < from);
            if (in && (size == null || page.size() < size)) {
                page.add(o);
            }
        }
        return page;
    }

    /** A posted time as HH:mm:ss: "08:05" gives "08:05:00", a patch sign "0" gives "00:00:00". */
    private static String time(String posted) {
        try {
            return posted.equals("0") ? "00:00:00" : LocalTime.parse(posted).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (DateTimeParseException e) {
            throw new Call.Failure(400, "The time " + posted + " is invalid.");
        }
    }

    private static boolean teaches(JsonObject teacher, JsonObject grade) {
        for (JsonElement e : teacher.getAsJsonArray("MyClassAndRole")) {
            JsonObject role = e.getAsJsonObject();
            if ("园长".equals(role.get("TeacherRoleName").getAsString())
                    ? teacher.get("KindergartenId").equals(grade.get("KindergartenId"))
                    : role.get("ClassId").equals(grade.get("Id"))) {
                return true;
            }
        }
        return false;
    }

    static JsonObject found(ApiServer s, String list, int id) {
        JsonObject o = s.find(list, "Id", id);
        if (o == null) {
            throw new Call.Failure(404, "No " + list + " with Id " + id);
        }
        return o;
    }

    /** A child as the app reads it: with its class and today's in and out times. */
    private static JsonObject child(ApiServer s, JsonObject child) {
        JsonObject answer = child.deepCopy();
        JsonObject grade = found(s, "classes", child.get("ClassId").getAsInt());
        answer.add("ClassName", grade.get("Name"));
        answer.add("GradeId", grade.get("GradeId"));
        answer.add("KinderId", grade.get("KindergartenId"));
        JsonObject today = day(s, child.get("Id").getAsInt(), LocalDate.now().toString());
        answer.add("InTimeToday", today == null ? null : today.get("InTime"));
        answer.add("OutTimeToday", today == null ? null : today.get("OutTime"));
        return answer;
    }

    /** The child's attendance record of the day (yyyy-MM-dd), or null. */
    static JsonObject day(ApiServer s, int childId, String date) {
        for (JsonObject o : s.filter("attendance", "ChildId", childId)) {
            if (o.get("Date").getAsString().startsWith(date)) {
                return o;
            }
        }
        return null;
    }

    /** The first day of the semester of the day: 1 February or 1 August. */
    static LocalDate semesterStart(LocalDate day) {
        if (day.getMonthValue() >= 8) {
            return LocalDate.of(day.getYear(), 8, 1);
        }
        return day.getMonthValue() >= 2 ? LocalDate.of(day.getYear(), 2, 1) : LocalDate.of(day.getYear() - 1, 8, 1);
    }

    /**
     * The child's items of the list dated from the day on, with the field present (value null) or
     * equal to the value.
     */
    private static int count(ApiServer s, String list, int childId, String dateField, LocalDate from, String field, String value) {
        int n = 0;
        for (JsonObject o : s.filter(list, "ChildId", childId)) {
            boolean dated = o.has(dateField) && !o.get(dateField).isJsonNull()
                    && !LocalDate.parse(o.get(dateField).getAsString().substring(0, 10)).isBefore(from);
            boolean matches = field == null || (o.has(field) && !o.get(field).isJsonNull()
                    && (value == null || o.get(field).getAsString().equals(value)));
            if (dated && matches) {
                n++;
            }
        }
        return n;
    }
}
