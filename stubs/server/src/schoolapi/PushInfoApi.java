// Stand-in for the school web API's calls of its area: push messages.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre: the push messages of the token's teacher, paged by ID.
 * Count alone gives the newest Count; LastIndex alone everything newer; both give Count older.
 */
class PushInfoApi {

    static void register(ApiServer s) {
        s.route("POST", "api/PushInfo/PostPushInfo", call -> {
            JsonObject me = call.teacher();
            JsonObject q = call.json();
            Integer count = q.has("Count") && !q.get("Count").isJsonNull() ? q.get("Count").getAsInt() : null;
            Integer last = q.has("LastIndex") && !q.get("LastIndex").isJsonNull() ? q.get("LastIndex").getAsInt() : null;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : s.filter("pushInfos", "TeacherId", me.get("Id").getAsInt())) {
                int id = m.get("ID").getAsInt();
                if (last == null || (count == null ? id > last : id < last)) {
                    found.add(m);
                }
            }
            found.sort((a, b) -> b.get("ID").getAsInt() - a.get("ID").getAsInt());
            JsonArray answer = new JsonArray();
            for (JsonObject m : count == null ? found : found.subList(0, Math.min(count, found.size()))) {
                JsonObject copy = m.deepCopy();
                copy.remove("TeacherId");
                answer.add(copy);
            }
            return answer;
        });
    }
}
