/*
 * Tests login against the seeded accounts. The right password reaches the main screen showing the
 * teacher's name and leaves the kindergarten name in AppContext. A wrong password or an empty
 * field gives a toast, keeps the login screen and leaves no logged teacher.
 */
package com.garlario.teacher.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void rightPasswordReachesTheMainScreen() {
        MainActivity main = loginAs("wangli", "123456");
        // The header shows the teacher's display name, not the login name.
        assertEquals("王丽", ((TextView) main.findViewById(R.id.main_teacher_name)).getText().toString());
        assertEquals("阳光幼儿园", AppContext.getInstance().getKindergartenName());
        // the next start fills in the last login
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("wangli", ((TextView) again.findViewById(R.id.txt_login_username)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, "wangli", "000000");
        // The wrong-password toast only appears after the login answer arrives, so it is waited
        // for.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或者密码错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login leaves no logged teacher behind.
        assertNull(AppContext.getInstance().getLoggedTeacher());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, "wangli", "");
        // The empty-field toast is checked straight after typing, with no wait, so it comes from
        // the tap itself.
        assertEquals("用户名或者密码不能为空！", ShadowToast.getTextOfLatestToast());
        // Nothing is started after an empty-field refusal.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
