package com.garlario.teacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garlario.teacher.ui.MainActivity;
import com.garlario.teacher.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import schoolapi.ApiServer;

/**
 * Runs the app under Robolectric against the web API stand-in, started on a free port with the
 * seed data and named to the app through AppConfig's setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, ApiServer.SEED);
        System.setProperty("teacher.host", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the login screen and taps the button, as a user would. */
    protected static void typeLogin(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.txt_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    protected MainActivity loginAs(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, name, password);
        waitFor(() -> login.isFinishing());
        return (MainActivity) start(shadowOf(login).getNextStartedActivity());
    }

    /** Starts the activity of the intent, as the system would. */
    protected static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view and starts the activity the tap asked for. */
    protected static Activity tap(Activity from, int viewId) {
        View view = from.findViewById(viewId);
        view.performClick();
        return start(shadowOf(from).getNextStartedActivity());
    }
}
