// Stand-in for the school web API's calls of its area: kindergarten news.
package schoolapi;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Kindergarten news: the list in ranges, the praise and click changes, praising and reading, and
 * publishing with pictures. A teacher sees the kindergarten's published news and their own.
 */
class NewsApi {

    static void register(ApiServer s) {
        // range/{anchor}/{count}: no anchor gives the newest count; an anchor gives that item and
        // the count items before it, or with no count that item and every newer one.
        s.route("GET", "api/News/kinder/(\\d+)/range/(\\w+)/(\\w+)/teacher/\\w+/child/\\w+", call -> {
            JsonObject teacher = call.teacher();
            Integer anchor = call.optArg(2);
            Integer count = call.optArg(3);
            List<JsonObject> page = new ArrayList<>();
            for (JsonObject news : visible(s, teacher, call.intArg(1))) {
                int id = news.get("Id").getAsInt();
                boolean inRange = anchor == null || (count == null ? id >= anchor : id <= anchor);
                if (inRange && (count == null || page.size() < count)) {
                    page.add(answer(s, news, teacher));
                }
            }
            return page;
        });
        // The changes of praise and clicks since lastchangedate of the news since minTimeStamp.
        s.route("GET", "api/News/NewsPraiseClick/null/\\d+/minTimeStamp/(\\w+)/lastchangedate/(\\w+)", call -> {
            JsonObject teacher = call.teacher();
            String changed = call.arg(2).equals("null") ? null : call.arg(2);
            List<JsonObject> changes = new ArrayList<>();
            for (JsonObject news : visible(s, teacher, teacher.get("KindergartenId").getAsInt())) {
                JsonObject item = answer(s, news, teacher);
                String last = item.get("LastDate").isJsonNull() ? null : digits(item.get("LastDate").getAsString());
                if (digits(news.get("TimeStamp").getAsString()).compareTo(call.arg(1)) >= 0
                        && (changed == null || last != null && last.compareTo(changed) >= 0)) {
                    JsonObject change = new JsonObject();
                    for (String field : new String[]{"Id", "PraiseName", "PraiseCount", "ClickCount", "IsMyPraise", "Published"}) {
                        change.add(field, item.get(field));
                    }
                    change.add("Date", item.get("LastDate"));
                    changes.add(change);
                }
            }
            return changes;
        });
        // clickOrpraise: 0 praises the news, 1 counts a read; each once for each teacher.
        s.route("PUT", "api/News/NewsPraiseClick/News/(\\d+)/teacher/\\d+/clickOrpraise/([01])", call -> {
            JsonObject teacher = call.teacher();
            JsonObject news = null;
            for (JsonObject n : visible(s, teacher, teacher.get("KindergartenId").getAsInt())) {
                if (n.get("Id").getAsInt() == call.intArg(1)) {
                    news = n;
                }
            }
            if (news == null) {
                throw new Call.Failure(404, "新闻不存在");
            }
            boolean praise = call.arg(2).equals("0");
            String records = praise ? "newsPraises" : "newsReads";
            if (has(s, records, news, teacher)) {
                if (praise) {
                    throw new Call.Failure(403, "您已经赞过了");
                }
                return answer(s, news, teacher);
            }
            String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
            JsonObject record = new JsonObject();
            record.addProperty("NewsId", news.get("Id").getAsInt());
            record.addProperty("TeacherId", teacher.get("Id").getAsInt());
            record.addProperty("Date", now);
            s.list(records).add(record);
            if (!praise) {
                news.addProperty("ClickCount", news.get("ClickCount").getAsInt() + 1);
            }
            news.addProperty("LastDate", now);
            return answer(s, news, teacher);
        });
        // The "body" part is the news; each "file" part is a picture, kept and served.
        s.route("POST", "api/News/PostNewsWithImage", call -> {
            JsonObject teacher = call.teacher();
            JsonObject body = null;
            List<String> pictures = new ArrayList<>();
            for (Call.Part part : call.parts()) {
                if ("body".equals(part.name)) {
                    body = JsonParser.parseString(part.text()).getAsJsonObject();
                } else if ("file".equals(part.name) && part.filename != null) {
                    pictures.add(s.keep(part));
                }
            }
            if (body == null || !body.has("Title")) {
                throw new Call.Failure(400, "The request is invalid.");
            }
            JsonObject news = new JsonObject();
            news.addProperty("Id", s.nextId("news"));
            news.addProperty("KindergartenId", teacher.get("KindergartenId").getAsInt());
            news.addProperty("TimeStamp", body.has("TimeStamp") ? body.get("TimeStamp").getAsString()
                    : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
            news.add("Title", body.get("Title"));
            news.add("Detail", body.get("Detail"));
            news.addProperty("Approved", body.has("Approved") && body.get("Approved").getAsBoolean());
            news.addProperty("Published", body.has("Published") && body.get("Published").getAsBoolean());
            news.addProperty("SourceId", teacher.get("Id").getAsInt());
            news.addProperty("Picture", String.join("\r\n", pictures));
            news.addProperty("ClickCount", 0);
            s.list("news").add(news);
            return answer(s, news, teacher);
        });
    }

    /** The kindergarten's news the teacher sees, newest first. */
    private static List<JsonObject> visible(ApiServer s, JsonObject teacher, int kindergarten) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject news : s.filter("news", "KindergartenId", kindergarten)) {
            if (news.get("Published").getAsBoolean() || news.get("SourceId").getAsInt() == teacher.get("Id").getAsInt()) {
                found.add(news);
            }
        }
        found.sort((a, b) -> b.get("Id").getAsInt() - a.get("Id").getAsInt());
        return found;
    }

    /** The names of the teachers who praised the news, in the order they did. */
    private static List<String> praisers(ApiServer s, JsonObject news) {
        List<String> names = new ArrayList<>();
        for (JsonObject praise : s.filter("newsPraises", "NewsId", news.get("Id").getAsInt())) {
            names.add(s.find("teachers", "Id", praise.get("TeacherId").getAsInt()).get("Name").getAsString());
        }
        return names;
    }

    /** Whether the list holds a record of the teacher for the news. */
    private static boolean has(ApiServer s, String list, JsonObject news, JsonObject teacher) {
        for (JsonObject record : s.filter(list, "NewsId", news.get("Id").getAsInt())) {
            if (record.get("TeacherId").getAsInt() == teacher.get("Id").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    /** The news as the app reads it, with its source, praise and click counts for this teacher. */
    private static JsonObject answer(ApiServer s, JsonObject news, JsonObject teacher) {
        JsonObject item = news.deepCopy();
        List<String> names = praisers(s, news);
        JsonObject source = s.find("teachers", "Id", news.get("SourceId").getAsInt());
        item.addProperty("SourceName", source == null ? "" : source.get("Name").getAsString());
        item.addProperty("PraiseName", String.join("、", names));
        item.addProperty("PraiseCount", names.size());
        item.addProperty("IsMyPraise", has(s, "newsPraises", news, teacher));
        if (!item.has("LastDate")) {
            item.add("LastDate", JsonNull.INSTANCE);
        }
        return item;
    }

    /** yyyy-MM-ddTHH:mm:ss as yyyyMMddHHmmss, the form the app sends its dates in. */
    private static String digits(String date) {
        String d = date.replaceAll("\\D", "");
        return d.length() > 14 ? d.substring(0, 14) : d;
    }
}
