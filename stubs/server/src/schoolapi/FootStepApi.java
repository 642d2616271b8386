// Stand-in for the school web API's calls of its area: growth records.
package schoolapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Growth records: a child's footsteps of one type in ranges, creating them for one child or for a
 * list of children (with or without the picture), a picture upload, an edit and a delete.
 *
 * Data: "footSteps" {Id, ChildId, FootstepTypeId (1 a photo, 2 a work), DateTime
 * ("yyyy-MM-ddTHH:mm:ss"), PictureTakerTypeId, PictureTakerId, Description, Picture}. A posted
 * DateTime of a day alone is kept as that day at 00:00:00. An edit applies the posted fields that
 * are present, except Id and ChildId, and an empty Picture.
 */
class FootStepApi {

    private static final String[] FIELDS = {"FootstepTypeId", "DateTime", "PictureTakerTypeId", "PictureTakerId", "Description", "Picture"};

    static void register(ApiServer s) {
        s.route("GET", "api/ChildrenFootsteps/child/(\\d+)/type/(\\d+)/range/(\\w+)/(\\w+)", call -> {
            call.teacher();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject o : s.filter("footSteps", "ChildId", call.intArg(1))) {
                if (o.get("FootstepTypeId").getAsInt() == call.intArg(2)) {
                    items.add(o);
                }
            }
            return ClassApi.range(items, call.optArg(3), call.optArg(4));
        });
        s.route("POST", "api/ChildrenFootsteps", call -> {
            call.teacher();
            JsonObject body = call.json();
            return create(s, body, body.get("ChildId").getAsInt());
        });
        s.route("POST", "api/ChildrenFootsteps/ChildrenList", call -> {
            call.teacher();
            return new Call.Text(createForChildren(s, call.json(), null));
        });
        s.route("POST", "api/ChildrenFootsteps/ChildrenListWithImage", call -> {
            call.teacher();
            Map<String, Call.Part> parts = parts(call);
            if (!parts.containsKey("body") || !parts.containsKey("file")) {
                throw new Call.Failure(400, "The request is invalid.");
            }
            JsonObject body = JsonParser.parseString(parts.get("body").text()).getAsJsonObject();
            return new Call.Text(createForChildren(s, body, s.keep(parts.get("file"))));
        });
        s.route("POST", "api/ChildrenFootsteps/PostChildrenFootstepsWithImage", call -> {
            call.teacher();
            Map<String, Call.Part> parts = parts(call);
            if (!parts.containsKey("body")) {
                throw new Call.Failure(400, "The request is invalid.");
            }
            JsonObject body = JsonParser.parseString(parts.get("body").text()).getAsJsonObject();
            JsonObject record = ClassApi.found(s, "footSteps", body.get("Id").getAsInt());
            apply(record, body);
            if (parts.containsKey("file")) {
                record.addProperty("Picture", s.keep(parts.get("file")));
            }
            return record;
        });
        s.route("POST", "api/ChildrenFootsteps/(\\d+)/Image/(\\w+)", call -> {
            call.teacher();
            JsonObject record = ClassApi.found(s, "footSteps", call.intArg(1));
            Call.Part file = parts(call).get("file");
            if (file == null) {
                throw new Call.Failure(400, "The request is invalid.");
            }
            record.addProperty("Picture", s.keep(file));
            return new Call.Text(record.get("Picture").getAsString());
        });
        s.route("GET", "api/ChildrenFootsteps/ChildrenFootstepDelete/childrenfootstepid/(\\d+)", call -> {
            call.teacher();
            JsonObject record = ClassApi.found(s, "footSteps", call.intArg(1));
            s.list("footSteps").remove(record);
            return record;
        });
    }

    /** The multipart parts by name; of several with one name, the first. */
    private static Map<String, Call.Part> parts(Call call) {
        Map<String, Call.Part> parts = new HashMap<>();
        for (Call.Part part : call.parts()) {
            parts.putIfAbsent(part.name, part);
        }
        return parts;
    }

    /**
     * Creates the body's childrenfootstep for each child of its childIdList, with the picture when
     * given; answers the new ids as "12,13".
     */
    private static String createForChildren(ApiServer s, JsonObject body, String picture) {
        if (!body.has("childrenfootstep") || !body.has("childIdList") || body.getAsJsonArray("childIdList").size() == 0) {
            throw new Call.Failure(400, "The request is invalid.");
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement child : body.getAsJsonArray("childIdList")) {
            JsonObject record = create(s, body.getAsJsonObject("childrenfootstep"), child.getAsInt());
            if (picture != null) {
                record.addProperty("Picture", picture);
            }
            ids.add(record.get("Id").getAsString());
        }
        return String.join(",", ids);
    }

    private static JsonObject create(ApiServer s, JsonObject posted, int childId) {
        ClassApi.found(s, "children", childId);
        JsonObject record = new JsonObject();
        record.addProperty("Id", s.nextId("footSteps"));
        record.addProperty("ChildId", childId);
        for (String field : FIELDS) {
            record.add(field, null);
        }
        record.addProperty("Picture", "");
        apply(record, posted);
        int type = record.get("FootstepTypeId").isJsonNull() ? 0 : record.get("FootstepTypeId").getAsInt();
        if (type != 1 && type != 2) {
            throw new Call.Failure(400, "The FootstepTypeId is invalid.");
        }
        s.list("footSteps").add(record);
        return record;
    }

    private static void apply(JsonObject record, JsonObject posted) {
        for (String field : FIELDS) {
            JsonElement value = posted.get(field);
            if (value == null || value.isJsonNull() || field.equals("Picture") && value.getAsString().isEmpty()) {
                continue;
            }
            String text = value.getAsString();
            record.add(field, field.equals("DateTime") && text.length() == 10 ? new JsonPrimitive(text + "T00:00:00") : value);
        }
    }
}
