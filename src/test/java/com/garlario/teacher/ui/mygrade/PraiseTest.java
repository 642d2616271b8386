/*
 * Drives the praise screens of one class through Robolectric: giving stars, the star totals,
 * written notes and the note history. Every screen is reached by tapping through the class menu or
 * the roster, as a user would. Each test starts from menu(), which waits until the class's four
 * children are in the local student table, so the later screens read a filled store. The helpers
 * read the horizontal strip of child check boxes, press the action-bar button and read back the
 * latest toast. Assertions check both what the screens show and the JSON records the test server
 * keeps in server.data.
 */
package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.StudentBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class PraiseTest extends AppTestCase {

    /** The names in the strip of children, in order. */
    private static List<String> strip(Activity screen) {
        // The strip view wraps a single ViewGroup whose children are the per-child items, so the
        // items are read from getChildAt(0) and not from the strip itself.
        ViewGroup items = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.hor_user_list)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Names are collected in child-view order, so a name's index here is also that item's
            // view index, which tick() relies on.
            names.add(text(items.getChildAt(i), R.id.prise_user_name));
        }
        return names;
    }

    /** Ticks the child in the strip. */
    private static void tick(Activity screen, String child) {
        // Finds the child's position by name through strip(), then clicks the check box at that
        // same index; a name not in the strip gives index -1 and the lookup fails instead of
        // ticking another child.
        ViewGroup items = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.hor_user_list)).getChildAt(0);
        ((CheckBox) items.getChildAt(strip(screen).indexOf(child)).findViewById(R.id.prise_user_name)).performClick();
    }

    /**
     * Presses the same button as sent() but does not wait for the screen to finish, so it suits
     * sends the screen refuses and stays open on; it returns whatever toast came last.
     */
    private static String toastAfterSend(Activity screen) {
        screen.findViewById(R.id.actionbar_right).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** wangli's class menu, once it has stored the class's children. */
    private Activity menu() {
        Activity menu = classMenu("wangli", "123456");
        waitFor(() -> {
            // Polls the local student table for class_id 1 until it holds exactly four rows;
            // try-with-resources closes each poll's cursor.
            try (Cursor c = menu.getContentResolver().query(StudentBean.Student.CONTENT_URI, null, "class_id = ?", new String[]{"1"}, null)) {
                return c.getCount() == 4;
            }
        });
        return menu;
    }

    /** The child's screen opened from its counter in the roster. */
    private static Activity fromRoster(Activity menu, String child, int counter) {
        // Opens the roster, waits for its four rows, then clicks the given counter (star_count or
        // praise_count) inside the named child's row and starts the activity that click launched.
        Activity roster = tap(menu, R.id.baby_info);
        ListView children = roster.findViewById(R.id.student_list);
        waitFor(() -> children.getAdapter().getCount() == 4);
        row(children, R.id.student_name, child).findViewById(counter).performClick();
        return start(shadowOf(roster).getNextStartedActivity());
    }

    /** The history's own adapter, inside the list's headers. */
    private static ListAdapter notes(Activity history) {
        return rows(history, R.id.praise_list);
    }

    private static String note(Activity history, int position) {
        // Renders the row afresh, with no recycled view and no parent, so the text reflects the
        // adapter's current data.
        return text(notes(history).getView(position, null, null), R.id.prise_content);
    }

    @Test
    public void giveStarsToChildrenSignedInToday() throws Exception {
        // Path to the star screen: class menu, then baby_prise, then txt_baby_star.
        Activity stars = tap(tap(menu(), R.id.baby_prise), R.id.txt_baby_star);
        assertEquals("小星星", text(stars.getWindow().getDecorView(), R.id.actionbar_title));
        ListView types = stars.findViewById(R.id.star_type_list);
        waitFor(() -> types.getAdapter().getCount() == 3);
        assertEquals(View.GONE, stars.findViewById(R.id.no_student).getVisibility());
        // Only two of the four children appear here, which is the premise in the test's name that
        // only children signed in today can be given stars.
        assertEquals(List.of("张小明", "李思雨"), strip(stars));

        // Refusals come in a fixed order: no child ticked first, then no star type chosen; only
        // with both does the send go through.
        assertEquals("请选择学生", toastAfterSend(stars));
        tick(stars, "李思雨");
        assertEquals("请选择星星", toastAfterSend(stars));
        row(types, R.id.star_content, "进步之星").findViewById(R.id.layout_star_type).performClick();
        assertEquals("小星星评价成功", sent(stars));

        // The new star is expected at index 3 of a four-entry list, so it was appended after the
        // existing three; the Date is compared on its first ten characters, the yyyy-MM-dd part
        // that LocalDate.toString gives, so the time is ignored.
        JsonObject star = server.data.getAsJsonArray("stars").get(3).getAsJsonObject();
        assertEquals(4, server.data.getAsJsonArray("stars").size());
        assertEquals(2, star.get("ChildId").getAsInt());
        assertEquals(3, star.get("StarId").getAsInt());
        assertEquals(1, star.get("StarTeacherId").getAsInt());
        assertEquals(LocalDate.now().toString(), star.get("Date").getAsString().substring(0, 10));
    }

    /** The star totals' rows as "name count units-of-the-bar". */
    private static List<String> totals(Activity total) {
        ListView list = total.findViewById(R.id.star_today_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The bar is two LinearLayout weights, filled and reserve, cast to int; so "礼貌之星 1颗
            // 2/2" means a count of 1 drawn with weights 2 and 2, and fractional weights would be
            // truncated.
            float bar = ((LinearLayout.LayoutParams) row.findViewById(R.id.history_star_num_container).getLayoutParams()).weight;
            float rest = ((LinearLayout.LayoutParams) row.findViewById(R.id.history_star_num_reserve).getLayoutParams()).weight;
            rows.add(text(row, R.id.history_star_content) + " " + text(row, R.id.history_star_num) + " " + (int) bar + "/" + (int) rest);
        }
        return rows;
    }

    @Test
    public void starTotalsCountEachTypeOnceADayThisSemester() {
        Activity menu = menu();
        Activity total = fromRoster(menu, "张小明", R.id.star_count);
        assertEquals("张小明获星情况", text(total.getWindow().getDecorView(), R.id.actionbar_title));
        // The total loads asynchronously, so the test waits for the "2颗" text before reading the
        // rows.
        waitFor(() -> text(total.getWindow().getDecorView(), R.id.total_star_num).equals("2颗"));
        assertEquals(View.GONE, total.findViewById(R.id.load_date).getVisibility());
        assertEquals(List.of("礼貌之星 1颗 2/2", "勇敢之星 1颗 2/2"), totals(total));

        // The totals screen's action-bar button opens the star screen for giving more.
        total.findViewById(R.id.action_bar_action).performClick();
        Activity stars = start(shadowOf(total).getNextStartedActivity());
        ListView types = stars.findViewById(R.id.star_type_list);
        waitFor(() -> types.getAdapter().getCount() == 3);
        tick(stars, "张小明");
        // This type was already given today, so re-sending it must not raise its count; only the
        // new type adds one, taking the total from 2 to 3.
        row(types, R.id.star_content, "礼貌之星").findViewById(R.id.layout_star_type).performClick();
        row(types, R.id.star_content, "进步之星").findViewById(R.id.layout_star_type).performClick();
        assertEquals("小星星评价成功", sent(stars));

        // The totals are reopened from the roster and not reused, so they are loaded again after
        // the send.
        Activity again = fromRoster(menu, "张小明", R.id.star_count);
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.total_star_num).equals("3颗"));
        assertEquals(List.of("礼貌之星 1颗 2/2", "勇敢之星 1颗 2/2", "进步之星 1颗 2/2"), totals(again));
    }

    @Test
    public void writeANoteForChosenChildren() throws Exception {
        // Path to the note screen: class menu, then baby_prise, then txt_teacher_praise.
        Activity write = tap(tap(menu(), R.id.baby_prise), R.id.txt_teacher_praise);
        assertEquals("点滴记录", text(write.getWindow().getDecorView(), R.id.actionbar_title));
        assertEquals(View.GONE, write.getWindow().getDecorView().findViewById(R.id.actionbar_back).getVisibility());
        // Unlike the star strip, this strip lists all four children of the class.
        assertEquals(List.of("张小明", "李思雨", "王子涵", "陈可欣"), strip(write));
        assertEquals(View.GONE, write.findViewById(R.id.teacher_noStudent).getVisibility());

        // Here the empty content is refused before the missing children, the reverse of the star
        // screen's order.
        assertEquals("请输入寄语内容", toastAfterSend(write));
        ((EditText) write.findViewById(R.id.teacher_praise_content)).setText("今天大家都很棒！");
        assertEquals("请选择学生", toastAfterSend(write));
        // check_all ticks every child in the strip at once.
        write.findViewById(R.id.check_all).performClick();
        assertEquals("发布成功", sent(write));

        // 李思雨 already had a note today: it is rewritten, the others get a new one.
        JsonArray praises = server.data.getAsJsonArray("praises");
        assertEquals(15, praises.size());
        // Every record dated today must carry the new text and teacher 1, which covers both the
        // rewritten note and the newly added ones.
        for (JsonElement e : praises) {
            JsonObject praise = e.getAsJsonObject();
            if (praise.get("Date").getAsString().startsWith(LocalDate.now().toString())) {
                assertEquals("今天大家都很棒！", praise.get("Praise").getAsString());
                assertEquals(1, praise.get("PraiseTeacherId").getAsInt());
            }
        }
    }

    @Test
    public void praiseHistoryPagesOlderNotesTenAtATime() throws Exception {
        // The history opens from the praise_count counter in the child's roster row.
        Activity history = fromRoster(menu(), "张小明", R.id.praise_count);
        assertEquals("张小明点滴记录", text(history.getWindow().getDecorView(), R.id.actionbar_title));
        waitFor(() -> notes(history).getCount() == 10);
        View newest = notes(history).getView(0, null, null);
        // The newest note is yesterday's, so this child has no note for today before the later
        // tests add one.
        assertEquals(LocalDate.now().minusDays(1).toString(), text(newest, R.id.prise_date));
        assertEquals("第一次上台讲故事。", text(newest, R.id.prise_content));
        assertEquals(View.GONE, history.findViewById(R.id.txt_praise_load).getVisibility());

        // Pulling from the end fetches older notes: the second page holds one note (10 → 11), and
        // a further pull finds nothing, shows the toast and leaves the count unchanged.
        pull(history.findViewById(R.id.praise_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> notes(history).getCount() == 11);
        assertEquals("主动帮助小朋友收拾玩具。", note(history, 10));
        pull(history.findViewById(R.id.praise_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> "没有更多记录了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, notes(history).getCount());
    }

    /** Writes the note for the child from the history's 添加. */
    private static void add(Activity history, String child, String note) {
        // sent() waits for the note screen to finish, so the history is in front again once this
        // helper returns.
        history.findViewById(R.id.action_bar_action).performClick();
        Activity write = start(shadowOf(history).getNextStartedActivity());
        ((EditText) write.findViewById(R.id.teacher_praise_content)).setText(note);
        tick(write, child);
        assertEquals("发布成功", sent(write));
    }

    @Test
    public void pullingDownShowsTodaysNoteAndItsRewrite() throws Exception {
        Activity history = fromRoster(menu(), "张小明", R.id.praise_count);
        waitFor(() -> notes(history).getCount() == 10);

        add(history, "张小明", "学会了自己穿外套。");
        // Pulling from the start fetches newer notes, so today's note is placed at position 0 and
        // the count grows to 11.
        pull(history.findViewById(R.id.praise_list), PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor(() -> notes(history).getCount() == 11);
        assertEquals("学会了自己穿外套。", note(history, 0));

        add(history, "张小明", "学会了自己穿外套和鞋子。");
        pull(history.findViewById(R.id.praise_list), PullToRefreshBase.Mode.PULL_FROM_START);
        // A second note on the same day replaces the first and the count stays 11, so the wait is
        // on the text at position 0, not on the count.
        waitFor(() -> note(history, 0).equals("学会了自己穿外套和鞋子。"));
        assertEquals(11, notes(history).getCount());
        assertEquals(LocalDate.now().toString(), text(notes(history).getView(0, null, null), R.id.prise_date));
    }

    /** Presses 提交 and waits for the screen to close on the answer; the toast it left. */
    private static String sent(Activity screen) {
        screen.findViewById(R.id.actionbar_right).performClick();
        // The screen finishes only after the answer arrives, so the toast read next is the
        // answer's and not a validation message.
        waitFor(screen::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }
}
