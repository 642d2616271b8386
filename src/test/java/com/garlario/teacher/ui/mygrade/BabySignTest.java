/*
 * Exercises the class attendance screens as wangli and zhaomin: signing children in, out and by
 * patch from the grid, and checking the in and out totals. It also reads a child's history,
 * including pull-down refresh for a new day and pull-up paging of older days. send waits for the
 * sign screen to finish, so signScreen reopens it from the class menu before each new check. cell
 * and row find children by name in the adapter.
 */
package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BabySignTest extends AppTestCase {

    /** The sign screen of the class menu with the children's marks loaded. */
    private static Activity signScreen(Activity menu) {
        Activity sign = tap(menu, R.id.baby_sign);
        AbsListView grid = sign.findViewById(R.id.student_grid);
        // Loaded rows plus an in-count other than 已到0人 mean the marks have arrived. A class with
        // no arrivals would time out here.
        waitFor(() -> grid.getAdapter().getCount() > 0 && !text(sign, R.id.baby_sign_status_in).equals("已到0人"));
        return sign;
    }

    /** The child's cell once the grid shows the view with the id. */
    private static View cell(Activity sign, String child, int id) {
        AbsListView grid = sign.findViewById(R.id.student_grid);
        // The child's row must already exist, which signScreen ensures. The wait is for the given
        // mark view to become visible.
        waitFor(() -> row(grid, R.id.sign_student_list_name, child).findViewById(id).getVisibility() == View.VISIBLE);
        return row(grid, R.id.sign_student_list_name, child);
    }

    /** Selects the children and presses 提交; waits for the answer. */
    private static void send(Activity sign, String... names) {
        AbsListView grid = sign.findViewById(R.id.student_grid);
        for (String name : names) {
            // Every name must be in the grid. Otherwise row returns null and the click fails.
            row(grid, R.id.sign_student_list_name, name).performClick();
        }
        sign.findViewById(R.id.actionbar_right).performClick();
        // The sign screen finishes only after a successful answer, whose toast is then checked.
        waitFor(sign::isFinishing);
        assertEquals("考勤成功", ShadowToast.getTextOfLatestToast());
    }

    /** The attendance history of the child, opened from its sign count in the roster. */
    private static Activity history(Activity roster, String child) {
        ListView children = roster.findViewById(R.id.student_list);
        waitFor(() -> row(children, R.id.student_name, child) != null);
        // The sign count in the child's roster row is what opens the history.
        row(children, R.id.student_name, child).findViewById(R.id.sign_count).performClick();
        return start(shadowOf(roster).getNextStartedActivity());
    }

    /** The history's own adapter, inside the list's headers. */
    private static ListAdapter days(Activity history) {
        return rows(history, R.id.sign_list);
    }

    private static int rows(Activity history) {
        return days(history).getCount();
    }

    @Test
    public void signChildrenInAndOut() {
        Activity menu = classMenu("wangli", "123456");
        Activity sign = signScreen(menu);
        assertEquals("已到2人", text(sign, R.id.baby_sign_status_in));
        assertEquals("接走1人", text(sign, R.id.baby_sign_status_out));
        sign.findViewById(R.id.actionbar_right).performClick();
        assertEquals("请选择学生！", ShadowToast.getTextOfLatestToast());

        // The minute is taken before and after sending, because the answer may land in the next
        // minute. The shown time must equal one of them.
        List<String> now = Arrays.asList(new SimpleDateFormat("HH:mm").format(new Date()), null);
        send(sign, "陈可欣");
        now.set(1, new SimpleDateFormat("HH:mm").format(new Date()));
        sign = signScreen(menu);
        assertEquals("已到3人", text(sign, R.id.baby_sign_status_in));
        View cell = cell(sign, "陈可欣", R.id.sign_in_txt);
        assertTrue(now.contains(text(cell, R.id.sign_in_txt)));
        // A child only signed in shows no sign-out status.
        assertEquals(View.GONE, cell.findViewById(R.id.sign_out_status).getVisibility());

        // Switches the screen to signing out before the child is selected.
        sign.findViewById(R.id.btn_baby_sign_out).performClick();
        send(sign, "张小明");
        sign = signScreen(menu);
        assertEquals("接走2人", text(sign, R.id.baby_sign_status_out));
        cell = cell(sign, "张小明", R.id.sign_out_txt);
        // The sign-in time from the seed data stays after the sign-out.
        assertEquals("08:05", text(cell, R.id.sign_in_txt));
    }

    @Test
    public void patchSignShowsItsMark() {
        Activity menu = classMenu("wangli", "123456");
        Activity sign = signScreen(menu);
        // Patch mode marks the child as arrived without a sign-in time.
        sign.findViewById(R.id.baby_sign_patch).performClick();
        send(sign, "王子涵");
        sign = signScreen(menu);
        assertEquals("已到3人", text(sign, R.id.baby_sign_status_in));
        View cell = cell(sign, "王子涵", R.id.sign_in_status);
        // A patched sign-in shows its mark instead of a time.
        assertEquals(View.GONE, cell.findViewById(R.id.sign_in_txt).getVisibility());

        // btn_next opens the class roster, from which the child's history is opened.
        Activity history = history(tap(sign, R.id.btn_next), "王子涵");
        waitFor(() -> rows(history) == 1);
        View row = days(history).getView(0, null, null);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.sign_date));
        assertEquals(View.VISIBLE, row.findViewById(R.id.sign_in_image).getVisibility());
        // Today's patched day shows the image mark and hides the time.
        assertEquals(View.GONE, row.findViewById(R.id.sign_in_time).getVisibility());
    }

    @Test
    public void historyPullsDownNewerDays() throws Exception {
        Activity menu = classMenu("zhaomin", "654321");
        Activity history = history(tap(menu, R.id.baby_info), "赵雨桐");
        // The title is the child's name followed by the history label.
        assertEquals("赵雨桐考勤记录", ((TextView) history.findViewById(R.id.actionbar_title)).getText().toString());
        waitFor(() -> rows(history) == 1);
        View row = days(history).getView(0, null, null);
        assertEquals("08:20:00", text(row, R.id.sign_in_time));
        assertEquals("16:40:00", text(row, R.id.sign_out_time));

        // The history's action opens the sign screen directly. There zhaomin signs the child in
        // for today.
        history.findViewById(R.id.action_bar_action).performClick();
        Activity sign = start(shadowOf(history).getNextStartedActivity());
        AbsListView grid = sign.findViewById(R.id.student_grid);
        waitFor(() -> row(grid, R.id.sign_student_list_name, "赵雨桐") != null);
        send(sign, "赵雨桐");

        // Pulling down reloads the newest days, which now include today's new record.
        pull(history.findViewById(R.id.sign_list), PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor(() -> rows(history) == 2);
    }

    @Test
    public void historyPagesOlderDaysTenAtATime() throws Exception {
        Activity history = history(tap(classMenu("wangli", "123456"), R.id.baby_info), "张小明");
        // The first page holds ten days.
        waitFor(() -> rows(history) == 10);
        pull(history.findViewById(R.id.sign_list), PullToRefreshBase.Mode.PULL_FROM_END);
        // One pull up adds the remaining three older days.
        waitFor(() -> rows(history) == 13);
        pull(history.findViewById(R.id.sign_list), PullToRefreshBase.Mode.PULL_FROM_END);
        // With nothing older left, the screen shows its toast and the count stays at 13.
        waitFor(() -> "没有更多记录了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, rows(history));
    }
}
