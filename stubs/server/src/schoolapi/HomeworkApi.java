// Stand-in for the school web API's calls of its area: homework.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static schoolapi.ClassApi.found;

/**
 * A class's homework: publishing it, its picture, the class's list and who of the class's
 * guardians has read it.
 *
 * Data: "homeworks" {Id, ClassId, Date ("yyyy-MM-ddTHH:mm:ss"), Description, TeacherId, Picture}.
 * "homeworkReads" {HomeworkId, GuardianId}: a guardian has read the homework. The guardians of a
 * class are those of its children ("guardians" by ChildId).
 */
class HomeworkApi {

    static void register(ApiServer s) {
        s.route("POST", "api/Homeworks", call -> {
            JsonObject teacher = call.teacher();
            JsonObject body = call.json();
            if (!body.has("ClassId") || !body.has("Description") || body.get("Description").getAsString().isEmpty()) {
                throw new Call.Failure(400, "The request is invalid.");
            }
            JsonObject homework = new JsonObject();
            homework.addProperty("Id", s.nextId("homeworks"));
            homework.add("ClassId", found(s, "classes", body.get("ClassId").getAsInt()).get("Id"));
            homework.addProperty("Date", body.has("Date") ? body.get("Date").getAsString()
                    : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
            homework.add("Description", body.get("Description"));
            homework.add("TeacherId", teacher.get("Id"));
            homework.addProperty("Picture", "");
            s.list("homeworks").add(homework);
            return homework;
        });
        // The "file" part becomes the homework's picture; the answer is its URL.
        s.route("POST", "api/Homeworks/(\\d+)/Image/(\\w+)", call -> {
            call.teacher();
            JsonObject homework = found(s, "homeworks", call.intArg(1));
            for (Call.Part part : call.parts()) {
                if ("file".equals(part.name) && part.filename != null) {
                    homework.addProperty("Picture", s.keep(part));
                    return new Call.Text(homework.get("Picture").getAsString());
                }
            }
            throw new Call.Failure(400, "The request is invalid.");
        });
        s.route("GET", "api/Homeworks/class/(\\d+)", call -> {
            call.teacher();
            return ClassApi.range(s.filter("homeworks", "ClassId", call.intArg(1)), null, null);
        });
        // ["unread names", "read names"] of the class's guardians, each joined with "、".
        s.route("GET", "api/Homeworks/(\\d+)/class/(\\d+)/Replied", call -> {
            call.teacher();
            int homework = found(s, "homeworks", call.intArg(1)).get("Id").getAsInt();
            List<String> unread = new ArrayList<>();
            List<String> read = new ArrayList<>();
            for (JsonObject child : s.filter("children", "ClassId", call.intArg(2))) {
                for (JsonObject guardian : s.filter("guardians", "ChildId", child.get("Id").getAsInt())) {
                    boolean seen = false;
                    for (JsonObject r : s.filter("homeworkReads", "HomeworkId", homework)) {
                        seen |= r.get("GuardianId").equals(guardian.get("Id"));
                    }
                    (seen ? read : unread).add(guardian.get("Name").getAsString());
                }
            }
            JsonArray answer = new JsonArray();
            answer.add(String.join("、", unread));
            answer.add(String.join("、", read));
            return answer;
        });
    }
}
