// Stand-in for the school web API's calls of its area: the password grant and the logged teacher.
package schoolapi;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * Accounts: the password grant and the logged teacher.
 */
class AccountApi {

    static void register(ApiServer s) {
        s.route("POST", "token", call -> {
            Map<String, String> form = call.form();
            JsonObject teacher = s.find("teachers", "UserName", form.get("username"));
            if (!"password".equals(form.get("grant_type")) || teacher == null
                    || !teacher.get("Password").getAsString().equals(form.get("password"))) {
                throw new Call.Failure(400, "用户名或密码不正确");
            }
            String token = UUID.randomUUID().toString();
            s.tokens.put(token, teacher.get("Id").getAsInt());
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", token);
            answer.addProperty("token_type", "bearer");
            answer.addProperty("kindergarten",
                    s.find("kindergartens", "Id", teacher.get("KindergartenId").getAsInt()).get("Name").getAsString());
            return answer;
        });
        s.route("GET", "api/myidentity/teacher", call -> profile(call.teacher()));
    }

    /** The teacher as the app reads it: everything but the password. */
    static JsonObject profile(JsonObject teacher) {
        JsonObject profile = teacher.deepCopy();
        profile.remove("Password");
        return profile;
    }
}
