// Stand-in for the school web API's calls of its area: the kindergarten, this week's events and meals.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;

/**
 * The kindergarten: its intro and this week's events and meals.
 */
class KgApi {

    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    static void register(ApiServer s) {
        s.route("GET", "api/Kindergartens/(\\d+)", call -> {
            call.teacher();
            JsonObject kg = s.find("kindergartens", "Id", call.intArg(1));
            if (kg == null) {
                throw new Call.Failure(404, "没有这个幼儿园");
            }
            return kg;
        });
        s.route("GET", "api/WeeklyEventSchedules/kinder/(\\d+)", call -> week(s, call, "weeklyEventSchedules"));
        s.route("GET", "api/WeeklyMealSchedules/kinder/(\\d+)", call -> week(s, call, "weeklyMealSchedules"));
    }

    /**
     * The kindergarten's week as this week: its days, from Monday on, get their weekday and date and
     * go into Description as {"days":[...]}; 404 when it has none.
     */
    private static JsonObject week(ApiServer s, Call call, String list) {
        call.teacher();
        JsonObject week = s.find(list, "KindergartenId", call.intArg(1));
        if (week == null) {
            throw new Call.Failure(404, "本周没有安排");
        }
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        JsonArray days = new JsonArray();
        int i = 0;
        for (JsonElement e : week.getAsJsonArray("days")) {
            JsonObject day = e.getAsJsonObject().deepCopy();
            day.addProperty("weekday", WEEKDAYS[i]);
            day.addProperty("date", monday.plusDays(i).toString());
            days.add(day);
            i++;
        }
        JsonObject description = new JsonObject();
        description.add("days", days);
        JsonObject answer = new JsonObject();
        answer.addProperty("Id", week.get("Id").getAsInt());
        answer.addProperty("StartDate", monday + "T00:00:00");
        answer.addProperty("EndDate", monday.plusDays(6) + "T23:59:59");
        answer.addProperty("Description", s.gson.toJson(description));
        answer.addProperty("ClassId", 0);
        return answer;
    }
}
