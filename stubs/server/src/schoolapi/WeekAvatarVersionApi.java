// Stand-in for the school web API's calls of its area: the week plan, the avatar upload and the update check.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

/**
 * A class's week plan, the teacher's avatar, and the app's version information and package.
 *
 * Data: "weeklyClassSchedules" {Id, KindergartenId, ClassId, subject, main, parents, teachers, days
 * [{todayschedule}]} (ids apart from the kindergarten's event and meal weeks, the app keeps them in
 * one table). "appVersions" {Type, versionCode, Package}: Package is a file under files/.
 */
class WeekAvatarVersionApi {

    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    static void register(ApiServer s) {
        // The class's plan as this week: its days, from Monday on, get their weekday and date; the
        // plan goes into Description as the app's OneWeekCourseBean.
        s.route("GET", "api/WeeklyClassSchedules/kinder/(\\d+)/class/(\\d+)", call -> {
            call.teacher();
            JsonObject plan = null;
            for (JsonObject p : s.filter("weeklyClassSchedules", "ClassId", call.intArg(2))) {
                if (p.get("KindergartenId").getAsInt() == call.intArg(1)) {
                    plan = p;
                }
            }
            if (plan == null) {
                throw new Call.Failure(404, "本周没有计划");
            }
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
            JsonObject description = plan.deepCopy();
            for (String field : new String[]{"Id", "KindergartenId", "ClassId"}) {
                description.remove(field);
            }
            JsonArray days = description.getAsJsonArray("days");
            for (int i = 0; i < days.size(); i++) {
                days.get(i).getAsJsonObject().addProperty("weekday", WEEKDAYS[i]);
                days.get(i).getAsJsonObject().addProperty("date", monday.plusDays(i).toString());
            }
            JsonObject answer = new JsonObject();
            answer.add("Id", plan.get("Id"));
            answer.addProperty("StartDate", monday + "T00:00:00");
            answer.addProperty("EndDate", monday.plusDays(6) + "T23:59:59");
            answer.addProperty("Description", s.gson.toJson(description));
            answer.add("ClassId", plan.get("ClassId"));
            return answer;
        });
        // A teacher's own picture: the file part is kept under the suffix of the path and becomes
        // the teacher's Picture; answers its URL.
        s.route("POST", "api/teachers/(\\d+)/Image/(\\w+)", call -> {
            JsonObject teacher = call.teacher();
            if (teacher.get("Id").getAsInt() != call.intArg(1)) {
                throw new Call.Failure(403, "只能更换自己的头像");
            }
            List<Call.Part> parts = call.parts();
            if (parts.isEmpty() || !"file".equals(parts.get(0).name)) {
                throw new Call.Failure(400, "请选择照片");
            }
            parts.get(0).filename = "teacher" + call.intArg(1) + "." + call.arg(2);
            teacher.addProperty("Picture", s.keep(parts.get(0)));
            return teacher.get("Picture").getAsString();
        });
        // {"Settings":[{"Name":"versionCode","Value":..}]}, as the app's AutoDownUp reads it.
        s.route("GET", "appinfo\\.aspx", call -> {
            JsonObject version = s.find("appVersions", "Type", query(call, "type"));
            if (version == null) {
                throw new Call.Failure(404, "没有这个程序");
            }
            JsonObject setting = new JsonObject();
            setting.addProperty("Name", "versionCode");
            setting.add("Value", version.get("versionCode"));
            JsonArray settings = new JsonArray();
            settings.add(setting);
            JsonObject answer = new JsonObject();
            answer.add("Settings", settings);
            return answer;
        });
        // The package of the type named by the path, sent on to where the files are served.
        s.route("GET", "android/(\\w+)\\.apk", call -> {
            JsonObject version = s.find("appVersions", "Type", call.arg(1));
            if (version == null) {
                throw new Call.Failure(404, "没有这个程序");
            }
            call.exchange.getResponseHeaders().set("Location", s.url() + "files/" + version.get("Package").getAsString());
            throw new Call.Failure(302, "Found");
        });
    }

    private static String query(Call call, String name) {
        String query = call.exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }
}
