// Stand-in for the school web API's calls of its area: sign-up events and surveys.
package schoolapi;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Home interaction: the kindergarten's sign-up events, signing up for one, and its surveys.
 */
class EventApi {

    static void register(ApiServer s) {
        // newest first; from an anchor, the older ones; at most count of them
        s.route("GET", "api/SignupEvents/kinder/(\\d+)/range/(\\w+)/(\\w+)", call -> {
            call.teacher();
            Integer anchor = call.optArg(2);
            Integer count = call.optArg(3);
            return s.filter("signupEvents", "KindergartenId", call.intArg(1)).stream()
                    .filter(e -> anchor == null || e.get("Id").getAsInt() < anchor)
                    .sorted(Comparator.comparingInt((JsonObject e) -> e.get("Id").getAsInt()).reversed())
                    .limit(count == null ? Long.MAX_VALUE : count)
                    .collect(Collectors.toList());
        });
        // a teacher signs up once per event; the second time the answer carries "error"
        s.route("POST", "api/EventSignups", call -> {
            JsonObject teacher = call.teacher();
            Map<String, String> form = call.form();
            JsonObject event = s.find("signupEvents", "Id", form.get("SignupEventId"));
            if (event == null) {
                throw new Call.Failure(404, "活动不存在");
            }
            List<JsonObject> mine = s.filter("eventSignups", "TeacherId", teacher.get("Id").getAsInt());
            if (mine.stream().anyMatch(o -> o.get("SignupEventId").getAsInt() == event.get("Id").getAsInt())) {
                JsonObject answer = new JsonObject();
                answer.addProperty("error", "已经报名");
                return answer;
            }
            JsonObject signup = new JsonObject();
            signup.addProperty("Id", s.nextId("eventSignups"));
            signup.addProperty("SignupEventId", event.get("Id").getAsInt());
            signup.addProperty("TeacherId", teacher.get("Id").getAsInt());
            signup.addProperty("ChildId", Integer.valueOf(form.get("ChildId")));
            signup.addProperty("GuardianCount", Integer.valueOf(form.get("GuardianCount")));
            signup.addProperty("Active", Boolean.valueOf(form.get("Active")));
            s.list("eventSignups").add(signup);
            return signup;
        });
        s.route("GET", "api/Surveys/kinder/(\\d+)", call -> {
            call.teacher();
            return s.filter("surveys", "KindergartenId", call.intArg(1));
        });
    }
}
