/*
 * Tests the three-step phone registration and the password reset, which uses the same screens.
 * Step one takes a mobile number and sends a code; step two checks the code; step three takes a
 * name and password. Registration then ends logged in on the main screen, while a reset ends on
 * the login screen. The code is read from the server's record through AccountRegisterApi.lastCode,
 * so it never has to be guessed. The last test walks through each step's refusals.
 */
package com.garlario.teacher.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import schoolapi.AccountRegisterApi;

public class RegisterActivityTest extends AppTestCase {

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the screen's button and starts the screen it opens once the stand-in has answered. */
    private static Activity next(Activity from, int id) {
        from.findViewById(id).performClick();
        // Peeking leaves the started intent queued until it exists; getNextStartedActivity then
        // takes it off the queue to start it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Step 1: the mobile number. */
    private static Activity sendCode(Activity register, String phone) {
        type(register, R.id.edit_mobile, phone);
        Activity two = next(register, R.id.action_bar_action);
        // The next screen only opens once the code is sent, so the toast can be checked straight
        // away.
        assertEquals("手机验证码已发送", ShadowToast.getTextOfLatestToast());
        return two;
    }

    /** Step 2: the code the stand-in sent to the phone. */
    private Activity enterCode(Activity two, String phone) {
        // lastCode gives the newest code for the number, so after a resend it is the new code.
        type(two, R.id.edit_captcha, AccountRegisterApi.lastCode(server, phone));
        return next(two, R.id.action_bar_action);
    }

    @Test
    public void registeringEndsLoggedInOnTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Reads inside out: tap register, then step one with the number, then step two with that
        // number's code, which yields step three.
        Activity three = enterCode(sendCode(tap(login, R.id.register), "13900000009"), "13900000009");
        type(three, R.id.edit_user_name, "sunli");
        type(three, R.id.edit_mobile_pwd, "abc123");
        type(three, R.id.edit_mobile_pwd_two, "abc123");
        MainActivity main = (MainActivity) next(three, R.id.button_register_mobile);
        assertEquals("sunli", ((TextView) main.findViewById(R.id.main_teacher_name)).getText().toString());
        assertEquals(1, (int) AppContext.getInstance().getLoggedTeacher().getKindergartenId());
        assertEquals("阳光幼儿园", AppContext.getInstance().getKindergartenName());
        // The number from step one is kept as the new teacher's cell phone.
        assertEquals("13900000009", AppContext.getInstance().getLoggedTeacher().getCellPhone());
    }

    @Test
    public void resetPasswordLogsInAndTheOldOneIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView forgot = login.findViewById(R.id.tvUpdatePwd);
        ((Spanned) forgot.getText()).getSpans(0, forgot.length(), ClickableSpan.class)[0].onClick(forgot);
        Activity two = sendCode(start(shadowOf(login).getNextStartedActivity()), "13800000002");
        // the code can be sent again once the minute is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Step one already showed the same toast, so it is cleared here; otherwise the wait below
        // would pass without the resend.
        ShadowToast.reset();
        two.findViewById(R.id.button_get_captcha).performClick();
        waitForToast("手机验证码已发送");
        Activity three = enterCode(two, "13800000002");
        type(three, R.id.edit_mobile_pwd, "zm2024");
        type(three, R.id.edit_mobile_pwd_two, "zm2024");
        // A reset ends back on the login screen, not on the main screen.
        LoginActivity again = (LoginActivity) next(three, R.id.button_register_mobile);
        typeLogin(again, "zhaomin", "654321");
        // After the reset the old password 654321 no longer works.
        waitForToast("用户名或者密码错误！");
        assertEquals("赵敏", ((TextView) loginAs("zhaomin", "zm2024").findViewById(R.id.main_teacher_name)).getText().toString());
    }

    @Test
    public void mistakesAreToldAndStopTheStep() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity register = tap(login, R.id.register);
        // This number has only ten digits, so its format is refused at once, without waiting.
        type(register, R.id.edit_mobile, "1380000000");
        register.findViewById(R.id.action_bar_action).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // This number is refused as already registered; that needs a server answer, so the toast
        // is waited for.
        type(register, R.id.edit_mobile, "13800000001");
        register.findViewById(R.id.action_bar_action).performClick();
        waitForToast("该手机号码已注册");

        Activity two = sendCode(register, "13900000008");
        String code = AccountRegisterApi.lastCode(server, "13900000008");
        // Chooses a code certain to differ from the real one: if the real code is 111111, then
        // 222222 is used.
        type(two, R.id.edit_captcha, code.equals("111111") ? "222222" : "111111");
        two.findViewById(R.id.action_bar_action).performClick();
        waitForToast("手机验证码错误");
        // A wrong code starts no further screen.
        assertNull(shadowOf(two).getNextStartedActivity());

        type(two, R.id.edit_captcha, code);
        Activity three = next(two, R.id.action_bar_action);
        type(three, R.id.edit_user_name, "sunli");
        // Five characters, one short of the six-character minimum.
        type(three, R.id.edit_mobile_pwd, "abc12");
        type(three, R.id.edit_mobile_pwd_two, "abc12");
        three.findViewById(R.id.button_register_mobile).performClick();
        assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(three).getNextStartedActivity());
    }
}
