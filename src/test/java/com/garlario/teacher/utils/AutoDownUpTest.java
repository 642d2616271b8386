/*
 * Tests the update offer on the main screen. Raising the first stored app version's versionCode to
 * 2 makes the server advertise a newer release. After login, the main activity then shows a 版本升级
 * dialog with 下载 and 取消 buttons.
 */
package com.garlario.teacher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AutoDownUpTest extends AppTestCase {

    private static boolean offered() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf copes with a null or non-String title, and the title check ignores any
        // other dialog.
        return dialog != null && "版本升级".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    @Test
    public void theMainScreenOffersANewerVersion() throws Exception {
        // The version is changed before login, so the check made as the main screen starts already
        // sees it.
        server.data.getAsJsonArray("appVersions").get(0).getAsJsonObject().addProperty("versionCode", "2");

        MainActivity main = loginAs("wangli", "123456");
        waitFor(AutoDownUpTest::offered);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's context wraps the main activity, which shows the main screen owns the
        // dialog.
        assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
