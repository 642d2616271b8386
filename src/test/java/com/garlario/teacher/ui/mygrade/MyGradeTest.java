/*
 * Checks the class entry screens. A teacher with one class lands straight on that class's menu, a
 * principal chooses among every class, and the roster shows per-child counts and opens history
 * screens with the child and class ids. A child's profile also asks before calling a guardian.
 * title reads the action bar text each screen sets, and roster opens wangli's class and waits
 * until its four rows are bound.
 */
package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyGradeTest extends AppTestCase {

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    /** The roster of wangli's class with its rows loaded. */
    private Activity roster() {
        Activity roster = tap(classMenu("wangli", "123456"), R.id.baby_info);
        ListView list = roster.findViewById(R.id.student_list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        return roster;
    }

    @Test
    public void oneClassOpensItsMenuAtOnce() {
        Activity menu = classMenu("wangli", "123456");
        // With a single class, classMenu ends on MyGradeActivity itself, titled with that class's
        // name.
        assertEquals(MyGradeActivity.class, menu.getClass());
        assertEquals("大一班", title(menu));
    }

    @Test
    public void principalPicksAmongEveryClass() {
        Activity grades = tap(loginAs("liyuan", "888888"), R.id.main_my_grade);
        ListView list = grades.findViewById(R.id.grade_list);
        // liyuan sees all three classes, and tapping 大二班 opens a menu with that title.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertNotNull(row(list, R.id.grade_name, "大一班"));
        row(list, R.id.grade_name, "大二班").findViewById(R.id.grade_name).performClick();
        assertEquals("大二班", title(start(shadowOf(grades).getNextStartedActivity())));
    }

    @Test
    public void rosterCountsAndOpensTheirScreens() {
        Activity roster = roster();
        ListView list = roster.findViewById(R.id.student_list);
        View row = row(list, R.id.student_name, "李思雨");
        // 李思雨 has one sign record and 王子涵 none.
        assertEquals("1", ((TextView) row.findViewById(R.id.sign_count)).getText().toString());
        assertEquals("0", ((TextView) row(list, R.id.student_name, "王子涵").findViewById(R.id.sign_count)).getText().toString());
        row.findViewById(R.id.sign_count).performClick();
        Intent history = shadowOf(roster).getNextStartedActivity();
        assertEquals(BabySignHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The history intent carries the child's id, 2, and the class id, 1.
        assertEquals(2, history.getIntExtra("student_id", 0));
        assertEquals(1, history.getIntExtra("classId", 0));
        row.findViewById(R.id.praise_count).performClick();
        assertEquals(BabyTeacherPraiseHistoryActivity.class.getName(),
                shadowOf(roster).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void childProfileCallsAGuardian() {
        Activity roster = roster();
        row(roster.findViewById(R.id.student_list), R.id.student_name, "张小明").findViewById(R.id.student_name).performClick();
        Activity info = start(shadowOf(roster).getNextStartedActivity());
        ListView guardians = info.findViewById(R.id.parents);
        // Both the guardian list and the profile's name must be loaded before reading the profile.
        waitFor(() -> guardians.getAdapter().getCount() == 2
                && ((TextView) info.findViewById(R.id.user_name)).getText().length() > 0);
        assertEquals("张小明", title(info));
        assertEquals("2019-03-12", ((TextView) info.findViewById(R.id.user_birthday)).getText().toString());
        assertEquals(server.url() + "files/child1.png", ((NetworkImageView) info.findViewById(R.id.user_avatar)).getImageURL());

        row(guardians, R.id.gur_name, "张伟").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确认拨打电话？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the call started by the positive button is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());

        row(guardians, R.id.gur_name, "刘芳").performClick();
        // A guardian without a number gets a toast instead of the confirmation dialog.
        assertEquals("电话号码不存在", ShadowToast.getTextOfLatestToast());
    }
}
