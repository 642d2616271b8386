// Stand-in for the school web API's calls of its area: internal notices between teachers.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal notices between teachers: the kindergarten's teachers, sending a notice to chosen
 * teachers and the notices a teacher has received, newest first in pages.
 */
class NoticeApi {

    static void register(ApiServer s) {
        s.route("GET", "api/teachers/kinder/(\\d+)", call -> {
            call.teacher();
            JsonArray answer = new JsonArray();
            for (JsonObject t : s.filter("teachers", "KindergartenId", call.intArg(1))) {
                answer.add(AccountApi.profile(t));
            }
            return answer;
        });
        s.route("POST", "api/TeacherNotices/TeacherList", call -> {
            JsonObject sender = call.teacher();
            JsonObject posted = call.json();
            JsonObject dto = posted.getAsJsonObject("teacherNoticeDTO");
            JsonArray receivers = posted.getAsJsonArray("teacherIdList");
            if (dto == null || receivers == null || receivers.size() == 0) {
                throw new Call.Failure(400, "The request is invalid.");
            }
            JsonObject notice = dto.deepCopy();
            int id = 0;
            for (JsonElement e : s.list("teacherNotices")) {
                id = Math.max(id, e.getAsJsonObject().get("ID").getAsInt());
            }
            notice.addProperty("ID", id + 1);
            notice.addProperty("SenderId", sender.get("Id").getAsInt());
            notice.addProperty("SenderName", sender.get("Name").getAsString());
            notice.addProperty("KindergartenId", sender.get("KindergartenId").getAsInt());
            notice.add("Receivers", receivers);
            s.list("teacherNotices").add(notice);
            JsonObject answer = new JsonObject();
            answer.addProperty("Message", "");
            return answer;
        });
        // range/{anchor|null}/{count}: the newest notices, or those older than the anchor
        s.route("GET", "api/TeacherNotices/kinder/(\\d+)/range/(\\w+)/(\\d+)", call -> {
            int me = call.teacher().get("Id").getAsInt();
            Integer anchor = call.optArg(2);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : s.filter("teacherNotices", "KindergartenId", call.intArg(1))) {
                int id = n.get("ID").getAsInt();
                if ((anchor == null || id < anchor) && n.getAsJsonArray("Receivers").contains(new JsonPrimitive(me))) {
                    found.add(n);
                }
            }
            found.sort((a, b) -> b.get("ID").getAsInt() - a.get("ID").getAsInt());
            JsonArray answer = new JsonArray();
            for (JsonObject n : found.subList(0, Math.min(call.intArg(3), found.size()))) {
                JsonObject copy = n.deepCopy();
                copy.remove("Receivers");
                answer.add(copy);
            }
            return answer;
        });
    }
}
