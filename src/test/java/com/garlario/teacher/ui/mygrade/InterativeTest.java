/*
 * Covers the home–school screens of wangli's class: sending a notice to chosen or all children,
 * paging and refreshing the notice list, a notice's readers, and parent messages with their
 * replied state. Tests assert on views and on server.data, the server's named JSON arrays, through
 * recorded, which scans one array for an Id and returns null when none matches. Several tests
 * change server.data directly before pulling to refresh, standing for changes made on another
 * device.
 */
package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InterativeTest extends AppTestCase {

    /** 家园互动 of wangli's class. */
    private Activity interactive() {
        return tap(classMenu("wangli", "123456"), R.id.home_interative);
    }

    /** The day N days from today as yyyy-MM-dd. */
    private static String day(int n) {
        Calendar c = Calendar.getInstance();
        // A negative n counts back, so day(-1) is yesterday.
        c.add(Calendar.DATE, n);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The stand-in's record of the list with the Id. */
    private JsonObject recorded(String list, int id) {
        // A linear scan; a missing Id returns null, so callers that read from the result fail with
        // NullPointerException.
        for (JsonElement e : server.data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void sendNoticeWithPhotoToChosenChildren() throws Exception {
        Activity bulletins = tap(interactive(), R.id.publish_notice);
        AbsListView grid = bulletins.findViewById(R.id.student_grid);
        // The four children must be in the grid before sending, or the selection clicks below
        // would find no rows.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        bulletins.findViewById(R.id.actionbar_right).performClick();
        assertEquals("请输入通知内容", ShadowToast.getTextOfLatestToast());

        ((EditText) bulletins.findViewById(R.id.ed_title)).setText("端午活动");
        ((EditText) bulletins.findViewById(R.id.ed_content)).setText("周五包粽子，请带围裙。");
        bulletins.findViewById(R.id.actionbar_right).performClick();
        // A title and content with no child chosen fail to send, and the screen stays open for
        // another try.
        waitFor(() -> "通知发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bulletins.isFinishing());
        // Clicking the name or the whole cell both select a child.
        row(grid, R.id.student_list_name, "李思雨").findViewById(R.id.student_list_name).performClick();
        row(grid, R.id.student_list_name, "陈可欣").findViewById(R.id.student_layout).performClick();
        addPhoto(bulletins, R.id.bulletins_photo, 0, Intent.ACTION_GET_CONTENT, "news1.png");
        waitFor(() -> bulletins.findViewById(R.id.txt_bulletins_photo).getVisibility() == View.GONE);
        bulletins.findViewById(R.id.actionbar_right).performClick();
        waitFor(bulletins::isFinishing);
        assertEquals("通知发送成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = recorded("bulletins", 14);
        assertEquals("端午活动", sent.get("Title").getAsString());
        // 李思雨 and 陈可欣 are ids 2 and 4, stored in ascending order.
        assertEquals("[2,4]", sent.get("ChildIdList").toString());
        // The stored picture holds a {host} placeholder, replaced with the server's URL before
        // fetching it.
        String picture = sent.get("Picture").getAsString().replace("{host}", server.url());
        assertEquals(200, status(picture));
    }

    @Test
    public void selectAllAfterTheScreenTurns() {
        // Blanked before the screen loads, so the grid receives child 4 without a picture.
        recorded("children", 4).addProperty("Picture", "");
        Activity menu = interactive();
        menu.findViewById(R.id.publish_notice).performClick();
        ActivityController<? extends Activity> screen = started(shadowOf(menu).getNextStartedActivity());
        AbsListView grid = screen.get().findViewById(R.id.student_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // one cell shown for each child in turn, as scrolling does: 陈可欣 has no picture
        View cell = grid.getAdapter().getView(0, null, grid);
        for (int i = 1; i < 4; i++) {
            grid.getAdapter().getView(i, cell, grid);
        }
        assertEquals("陈可欣", text(cell, R.id.student_list_name));
        // One view is reused for all four children and ends on 陈可欣, so an empty URL proves that
        // binding clears the previous child's picture.
        assertEquals("", ((NetworkImageView) cell.findViewById(R.id.user_avatar)).getImageURL());

        Activity turned = screen.recreate().get();
        // Select-all on the recreated screen must still cover all four children.
        turned.findViewById(R.id.check_all).performClick();
        ((EditText) turned.findViewById(R.id.ed_content)).setText("明天穿园服。");
        turned.findViewById(R.id.actionbar_right).performClick();
        // Waits for either send toast, so a failure shows as a wrong message rather than a
        // timeout.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("通知发送"));
        assertEquals("通知发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[1,2,3,4]", recorded("bulletins", 14).get("ChildIdList").toString());
    }

    @Test
    public void noticeListPullsOlderAndNewer() throws Exception {
        Activity menu = interactive();
        Activity notices = tap(menu, R.id.bulletins_his);
        // The first page holds 10 notices, and the newest, from yesterday at 09:11, is first.
        waitFor(() -> rows(notices, R.id.kg_news_list).getCount() == 10);
        View first = rows(notices, R.id.kg_news_list).getView(0, null, null);
        assertEquals("图书漂流", text(first, R.id.news_title));
        assertEquals(day(-1) + " 09:11", text(first, R.id.news_date));
        // The first pull from the end adds the remaining 2; the second finds none and only shows
        // the toast.
        pull(notices.findViewById(R.id.kg_news_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> rows(notices, R.id.kg_news_list).getCount() == 12);
        pull(notices.findViewById(R.id.kg_news_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> "对不起，没有新的通知了！".equals(ShadowToast.getTextOfLatestToast()));

        Activity bulletins = tap(menu, R.id.publish_notice);
        AbsListView grid = bulletins.findViewById(R.id.student_grid);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        ((EditText) bulletins.findViewById(R.id.ed_content)).setText("明天降温，请添衣。");
        bulletins.findViewById(R.id.check_all).performClick();
        bulletins.findViewById(R.id.actionbar_right).performClick();
        waitFor(bulletins::isFinishing);
        assertEquals("[1,2,3,4]", recorded("bulletins", 14).get("ChildIdList").toString());
        // The notice list stayed open under the publish screen, so pulling from the start adds the
        // new notice on top, giving 13.
        pull(notices.findViewById(R.id.kg_news_list), PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor(() -> rows(notices, R.id.kg_news_list).getCount() == 13);
        assertEquals("明天降温，请添衣。", text(rows(notices, R.id.kg_news_list).getView(0, null, null), R.id.news_desc));
    }

    @Test
    public void noticeDetailShowsWhoHasRead() {
        Activity notices = tap(interactive(), R.id.bulletins_his);
        waitFor(() -> rows(notices, R.id.kg_news_list).getCount() == 10);
        rows(notices, R.id.kg_news_list).getView(0, null, null).performClick();
        Activity detail = start(shadowOf(notices).getNextStartedActivity());
        View page = detail.getWindow().getDecorView();
        assertEquals("图书漂流", text(page, R.id.kg_news_title));
        assertEquals(day(-1) + " 09:11", text(page, R.id.kg_news_date));
        assertEquals("请每位小朋友带一本图书来园。", text(page, R.id.kg_news_detail));
        assertEquals(View.VISIBLE, page.findViewById(R.id.news_image).getVisibility());
        // Read and unread names load after the page opens, so the test waits before comparing
        // them.
        waitFor(() -> text(page, R.id.read).length() > 0);
        assertEquals("张小明、王子涵", text(page, R.id.read));
        assertEquals("李思雨", text(page, R.id.unread));
    }

    @Test
    public void parentMessagesAreMarkedReplied() throws Exception {
        Activity messages = tap(interactive(), R.id.parent_message);
        ListAdapter rows = rows(messages, R.id.parent_message_list);
        // The first page holds 20 messages, newest first; the newest is Id 23.
        waitFor(() -> rows.getCount() == 20);
        View newest = rows.getView(0, null, null);
        assertEquals("王子涵家长", text(newest, R.id.parent_name));
        assertEquals("孩子说想和同桌坐一起。", text(newest, R.id.parent_message_content));
        assertEquals(day(-1), text(newest, R.id.parent_message_date));
        // 收到了 is the reply control of an unreplied message; tapping it turns it to 已回复 and sets
        // TeacherReplied on message 23.
        assertEquals("收到了", text(newest, R.id.parent_message_status));
        newest.findViewById(R.id.parent_message_status).performClick();
        waitFor(() -> text(rows.getView(0, null, null), R.id.parent_message_status).equals("已回复"));
        assertTrue(recorded("communications", 23).get("TeacherReplied").getAsBoolean());

        pull(messages.findViewById(R.id.parent_message_list), PullToRefreshBase.Mode.PULL_FROM_END);
        // Paging adds the 3 older messages, and a further pull finds none.
        waitFor(() -> rows.getCount() == 23);
        pull(messages.findViewById(R.id.parent_message_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> "没有留言了".equals(ShadowToast.getTextOfLatestToast()));

        // a guardian writes again and message 22 is answered elsewhere
        JsonObject written = recorded("communications", 21).deepCopy();
        written.addProperty("Id", 25);
        written.addProperty("Message", "明天想早点来接。");
        recorded("communications", 22).addProperty("TeacherReplied", true);
        server.data.getAsJsonArray("communications").add(written);
        pull(messages.findViewById(R.id.parent_message_list), PullToRefreshBase.Mode.PULL_FROM_START);
        // After the refresh there are 24 rows with Id 25 first, so message 22 moves to index 2 and
        // shows 已回复, while message 21 at index 3 is still unreplied.
        waitFor(() -> rows.getCount() == 24 && text(rows.getView(2, null, null), R.id.parent_message_status).equals("已回复"));
        assertEquals("明天想早点来接。", text(rows.getView(0, null, null), R.id.parent_message_content));
        assertEquals("收到了", text(rows.getView(3, null, null), R.id.parent_message_status));
    }

    @Test
    public void onlyOwnUnrepliedMessagesTakeTheReply() throws Exception {
        recorded("children", 4).addProperty("Picture", "");
        Activity messages = tap(interactive(), R.id.parent_message);
        ListAdapter rows = rows(messages, R.id.parent_message_list);
        waitFor(() -> rows.getCount() == 20);
        // a row shown again for an answered message, as scrolling does
        View row = rows.getView(2, null, null);
        // The view built for row 2 is rebound to row 3 and its status tapped, then checked for the
        // replied text and no click listener.
        rows.getView(3, row, null).findViewById(R.id.parent_message_status).performClick();
        assertEquals("已回复", text(row, R.id.parent_message_status));
        assertFalse(row.findViewById(R.id.parent_message_status).hasOnClickListeners());
        // 陈可欣 (row 3) has no picture: the row drops the picture of the message it showed before
        assertEquals("", ((NetworkImageView) row.findViewById(R.id.baby_head_icon)).getImageURL());
    }
}
