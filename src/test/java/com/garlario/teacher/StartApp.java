/*
 * Builds the login screen with native graphics, prints every visible text in its view tree and
 * renders its decor view to a PNG. With start.login set, it types the credentials and waits for
 * the login to finish or a toast to appear. It then shows the next screen the same way, or prints
 * the toast. The server and the single loader thread come from AppTestCase's setup.
 */
package com.garlario.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlario.teacher.ui.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the launcher activity against the web API stand-in, prints the texts the screen
 * shows and writes a picture of it to target/start.png. With -Dstart.login=name:password it then
 * logs in as a user would and shows the next screen too (target/start-2.png).
 * Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws IOException {
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(screen, "target/start.png");
        String login = System.getProperty("start.login");
        if (login != null) {
            // The limit of 2 keeps any further colons in the password. A value with no colon has
            // no user[1] and fails with an ArrayIndexOutOfBoundsException.
            String[] user = login.split(":", 2);
            typeLogin((LoginActivity) screen, user[0], user[1]);
            // Either condition ends the wait: a finishing screen means success, and a toast means
            // the login was refused.
            waitFor(() -> screen.isFinishing() || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
            if (screen.isFinishing()) {
                show(start(shadowOf(screen).getNextStartedActivity()), "target/start-2.png");
            } else {
                System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static void show(Activity screen, String png) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size. createBitmap throws if that width or
        // height is 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so target must already exist there.
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
