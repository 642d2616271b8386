// Stand-in for the school web API's calls of its area: class notices and parent messages.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Home-school interaction of a class: notices sent to chosen children of the class, their picture
 * and who has read them; the guardians' messages to teachers and the teachers' replies.
 *
 * Data: "bulletins" {Id, KindergartenId, Title, Detail, ClassId, Picture, TimeStamp, Published,
 * IsBroadcast, ChildIdList (the recipients, never answered)}. "bulletinReads" {BulletinId, ChildId}:
 * the notice was read for the child. "communications" {Id, GuardianId, ChildId, TeacherId, Message,
 * MessageTimestamp, TeacherReplied, ReplyTimestamp}: a message is answered with its child's Name and
 * Picture. A teacher sees the messages to her of her class's children, a 园长 all of the class's.
 */
class InteractApi {

    static void register(ApiServer s) {
        s.route("POST", "api/Bulletins/ChildList", call -> {
            JsonObject teacher = call.teacher();
            JsonObject posted = call.json();
            JsonObject dto = posted.getAsJsonObject("bulletinDTO");
            JsonArray childIds = posted.getAsJsonArray("childIdList");
            if (dto == null || childIds == null || childIds.size() == 0) {
                throw new Call.Failure(400, "The request is invalid.");
            }
            int classId = ClassApi.found(s, "classes", dto.get("ClassId").getAsInt()).get("Id").getAsInt();
            for (JsonElement id : childIds) {
                if (ClassApi.found(s, "children", id.getAsInt()).get("ClassId").getAsInt() != classId) {
                    throw new Call.Failure(400, "The child " + id + " is not in the class.");
                }
            }
            JsonObject bulletin = dto.deepCopy();
            bulletin.addProperty("Id", s.nextId("bulletins"));
            bulletin.add("KindergartenId", teacher.get("KindergartenId"));
            bulletin.add("ChildIdList", childIds);
            s.list("bulletins").add(bulletin);
            return answer(bulletin);
        });
        s.route("POST", "api/Bulletins/(\\d+)/Image/(\\w+)", call -> {
            call.teacher();
            JsonObject bulletin = ClassApi.found(s, "bulletins", call.intArg(1));
            for (Call.Part part : call.parts()) {
                if ("file".equals(part.name)) {
                    bulletin.addProperty("Picture", s.keep(part));
                    return new Call.Text(bulletin.get("Picture").getAsString());
                }
            }
            throw new Call.Failure(400, "No file was sent.");
        });
        s.route("GET", "api/Bulletins/class/(\\d+)/range/(\\w+)/(\\w+)/mobiletype/teacher", call -> {
            call.teacher();
            JsonArray answer = new JsonArray();
            for (JsonElement e : ClassApi.range(s.filter("bulletins", "ClassId", call.intArg(1)), call.optArg(2), call.optArg(3))) {
                answer.add(answer(e.getAsJsonObject()));
            }
            return answer;
        });
        // ["unread names", "read names"] of the notice's recipients in the class
        s.route("GET", "api/Bulletins/(\\d+)/class/(\\d+)/Replied", call -> {
            call.teacher();
            JsonObject bulletin = ClassApi.found(s, "bulletins", call.intArg(1));
            List<String> unread = new ArrayList<>();
            List<String> read = new ArrayList<>();
            for (JsonObject child : s.filter("children", "ClassId", call.intArg(2))) {
                if (bulletin.getAsJsonArray("ChildIdList").contains(child.get("Id"))) {
                    boolean seen = false;
                    for (JsonObject r : s.filter("bulletinReads", "BulletinId", bulletin.get("Id").getAsInt())) {
                        seen |= r.get("ChildId").equals(child.get("Id"));
                    }
                    (seen ? read : unread).add(child.get("Name").getAsString());
                }
            }
            JsonArray answer = new JsonArray();
            answer.add(String.join("、", unread));
            answer.add(String.join("、", read));
            return answer;
        });
        s.route("GET", "api/GuardianToTeacherCommunications/teacher/(\\d+)/class/(\\d+)/range/(\\w+)/(\\w+)/correlation", call -> {
            call.teacher();
            JsonObject teacher = ClassApi.found(s, "teachers", call.intArg(1));
            boolean principal = false;
            for (JsonElement role : teacher.getAsJsonArray("MyClassAndRole")) {
                principal |= "园长".equals(role.getAsJsonObject().get("TeacherRoleName").getAsString());
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : messages(s, call.intArg(2))) {
                if (principal || m.get("TeacherId").equals(teacher.get("Id"))) {
                    mine.add(m);
                }
            }
            JsonArray answer = new JsonArray();
            for (JsonElement e : ClassApi.range(mine, call.optArg(3), call.optArg(4))) {
                JsonObject message = e.getAsJsonObject().deepCopy();
                JsonObject child = ClassApi.found(s, "children", message.get("ChildId").getAsInt());
                message.add("Name", child.get("Name"));
                message.add("Picture", child.get("Picture"));
                answer.add(message);
            }
            return answer;
        });
        s.route("GET", "api/GuardianToTeacherCommunications/class/(\\d+)/min/(\\d+)/max/(\\d+)/NotReplied", call -> {
            call.teacher();
            JsonArray answer = new JsonArray();
            for (JsonObject m : messages(s, call.intArg(1))) {
                int id = m.get("Id").getAsInt();
                if (id >= call.intArg(2) && id <= call.intArg(3) && !m.get("TeacherReplied").getAsBoolean()) {
                    answer.add(String.valueOf(id));
                }
            }
            return answer;
        });
        s.route("PUT", "api/GuardianToTeacherCommunications/(\\d+)", call -> {
            JsonObject teacher = call.teacher();
            JsonObject message = ClassApi.found(s, "communications", call.intArg(1));
            if (!message.get("TeacherId").equals(teacher.get("Id"))) {
                throw new Call.Failure(403, "The message is not to this teacher.");
            }
            JsonObject posted = call.json();
            message.addProperty("TeacherReplied", posted.has("TeacherReplied") && posted.get("TeacherReplied").getAsBoolean());
            message.addProperty("ReplyTimestamp", posted.has("ReplyTimestamp") ? posted.get("ReplyTimestamp").getAsString()
                    : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            return message;
        });
    }

    /** A notice as the app reads it: without its recipients. */
    private static JsonObject answer(JsonObject bulletin) {
        JsonObject answer = bulletin.deepCopy();
        answer.remove("ChildIdList");
        return answer;
    }

    /** The messages about the class's children. */
    private static List<JsonObject> messages(ApiServer s, int classId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("communications")) {
            JsonObject m = e.getAsJsonObject();
            if (s.find("children", "Id", m.get("ChildId").getAsInt()).get("ClassId").getAsInt() == classId) {
                found.add(m);
            }
        }
        return found;
    }
}
