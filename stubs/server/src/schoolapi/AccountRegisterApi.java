// Stand-in for the school web API's calls of its area: SMS codes, registering and a new password.
package schoolapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Accounts by mobile number: SMS codes (the stand-in prints them instead of sending a message),
 * registering a new teacher of kindergarten 1 and setting a forgotten password.
 * Codes are kept in data's "smsCodes": phone to {"Code", "Verified"}.
 */
public class AccountRegisterApi {

    static void register(ApiServer s) {
        s.route("GET", "api/Account/GetSMSCode/teacher/(register|setpwd)/(\\d+)", call -> {
            boolean known = s.find("teachers", "CellPhone", call.arg(2)) != null;
            if (call.arg(1).equals("register") && known) {
                throw new Call.Failure(403, "该手机号码已注册");
            }
            if (call.arg(1).equals("setpwd") && !known) {
                throw new Call.Failure(403, "该手机号码未注册");
            }
            return sendCode(s, call.arg(2));
        });
        s.route("GET", "api/Account/GetSMSCode/teacher/(\\d+)", call -> sendCode(s, call.arg(1)));
        s.route("GET", "api/Account/VerifySMSCode/teacher/(\\d+)/(.*)", call -> {
            JsonObject sms = codes(s).getAsJsonObject(call.arg(1));
            boolean right = sms != null && sms.get("Code").getAsString().equals(call.arg(2));
            if (right) {
                sms.addProperty("Verified", true);
            }
            return right;
        });
        s.route("POST", "api/Account/Register", call -> {
            JsonObject form = call.json();
            String phone = text(form, "PhoneNumber");
            String userName = text(form, "UserName");
            JsonObject sms = codes(s).getAsJsonObject(phone);
            if (sms == null || !sms.get("Verified").getAsBoolean()) {
                throw new Call.Failure(403, "请先验证手机号码");
            }
            if (s.find("teachers", "CellPhone", phone) != null) {
                throw new Call.Failure(403, "该手机号码已注册");
            }
            if (userName.isEmpty() || s.find("teachers", "UserName", userName) != null) {
                throw new Call.Failure(403, "用户名已存在");
            }
            String password = checkPassword(text(form, "Password"), text(form, "ConfirmPassword"));
            JsonObject teacher = new JsonObject();
            teacher.addProperty("Id", s.nextId("teachers"));
            teacher.addProperty("KindergartenId", 1);
            teacher.addProperty("UserName", userName);
            teacher.addProperty("Password", password);
            teacher.addProperty("Name", userName);
            teacher.addProperty("CellPhone", phone);
            teacher.addProperty("WorkPhone", "");
            teacher.addProperty("Email", "");
            teacher.addProperty("Description", "");
            teacher.addProperty("Active", true);
            teacher.addProperty("Picture", "");
            for (String none : new String[] {"GradeId", "GradeName", "ClassId", "ClassName"}) {
                teacher.add(none, JsonNull.INSTANCE);
            }
            teacher.add("MyClassAndRole", new JsonArray());
            s.list("teachers").add(teacher);
            codes(s).remove(phone);
            return done();
        });
        s.route("POST", "api/Account/SetPWD", call -> {
            Map<String, String> form = call.form();
            String phone = String.valueOf(form.get("PhoneNumber"));
            JsonObject sms = codes(s).getAsJsonObject(phone);
            if (sms == null || !sms.get("Code").getAsString().equals(form.get("SmsCode"))) {
                throw new Call.Failure(403, "手机验证码错误");
            }
            JsonObject teacher = s.find("teachers", "CellPhone", phone);
            if (teacher == null) {
                throw new Call.Failure(403, "该手机号码未注册");
            }
            teacher.addProperty("Password", checkPassword(String.valueOf(form.get("Password")), form.get("ConfirmPassword")));
            codes(s).remove(phone);
            return done();
        });
    }

    /** The code last sent to the phone, or null. */
    public static String lastCode(ApiServer s, String phone) {
        JsonObject sms = codes(s).getAsJsonObject(phone);
        return sms == null ? null : sms.get("Code").getAsString();
    }

    private static JsonObject codes(ApiServer s) {
        if (!s.data.has("smsCodes")) {
            s.data.add("smsCodes", new JsonObject());
        }
        return s.data.getAsJsonObject("smsCodes");
    }

    private static JsonObject sendCode(ApiServer s, String phone) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        JsonObject sms = new JsonObject();
        sms.addProperty("Code", code);
        sms.addProperty("Verified", false);
        codes(s).add(phone, sms);
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return done();
    }

    private static String checkPassword(String password, String confirm) {
        if (password.length() < 6) {
            throw new Call.Failure(403, "密码不能小于6位");
        }
        if (!password.equals(confirm)) {
            throw new Call.Failure(403, "两次输入的密码不一致");
        }
        return password;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject done() {
        JsonObject answer = new JsonObject();
        answer.addProperty("Message", "");
        return answer;
    }
}
