/*
 * Tests internal notices between the teachers of one kindergarten. A sender goes 我的幼儿园 → 内部通知 →
 * 发布, picks recipients from a grid of three teachers and sends. The test then logs in as a
 * recipient and checks the notice list, the detail screen and paging by five on pull-up. It also
 * checks that empty text or no recipient is refused. Each helper call logs in afresh, so one test
 * can act as several teachers in turn.
 */
package com.garlario.teacher.ui.mykg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TeacherNoticeActivityTest extends AppTestCase {

    /** Logs in and goes 我的幼儿园 → 内部通知. */
    private TeacherNoticeActivity openNotices(String name, String password) {
        Activity myKg = tap(loginAs(name, password), R.id.main_my_kg);
        return (TeacherNoticeActivity) tap(myKg, R.id.kg_notice);
    }

    /** 发布 → the kindergarten's teachers in the grid. */
    private static PublishNoticeActivity openPublish(TeacherNoticeActivity notices) {
        PublishNoticeActivity publish = (PublishNoticeActivity) tap(notices, R.id.btn_release);
        GridView grid = publish.findViewById(R.id.teacher_grid);
        // The grid must show all three teachers before a pick is made; until then there is no cell
        // to tap.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        return publish;
    }

    /** Taps the teacher's cell in the grid. */
    private static void pick(PublishNoticeActivity publish, String teacher) {
        row(publish.findViewById(R.id.teacher_grid), R.id.item_teacher_name, teacher).performClick();
    }

    private static void send(PublishNoticeActivity publish, String text) {
        ((EditText) publish.findViewById(R.id.teacher_notice_content)).setText(text);
        // The send button lives in the support action bar's custom view, so it is reached through
        // getSupportActionBar rather than the content view.
        publish.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
    }

    private static ListAdapter rows(TeacherNoticeActivity notices) {
        // The notice screen reuses the news list's id for its list.
        return rows(notices, R.id.kg_news_list);
    }

    @Test
    public void sentNoticeShowsInTheChosenTeachersList() {
        PublishNoticeActivity publish = openPublish(openNotices("wangli", "123456"));
        pick(publish, "赵敏");
        send(publish, "明天下午三点开教研会");
        waitFor(publish::isFinishing);
        assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());

        // The recipient sees exactly the one notice sent to her.
        TeacherNoticeActivity notices = openNotices("zhaomin", "654321");
        waitFor(() -> rows(notices).getCount() == 1);
        View row = rows(notices).getView(0, null, null);
        // The title is built from the sender's display name; wangli shows as 王丽.
        assertEquals("来自 王丽 的消息", text(row, R.id.news_title));
        assertEquals("明天下午三点开教研会", text(row, R.id.news_desc));
    }

    @Test
    public void rowOpensTheNotice() {
        PublishNoticeActivity publish = openPublish(openNotices("liyuan", "888888"));
        ((CheckBox) publish.findViewById(R.id.teacher_check_all)).performClick();
        send(publish, "本周五全园大扫除，请各班做好准备");
        waitFor(publish::isFinishing);

        TeacherNoticeActivity notices = openNotices("wangli", "123456");
        waitFor(() -> rows(notices).getCount() == 1);
        rows(notices).getView(0, null, null).performClick();
        Activity detail = start(shadowOf(notices).getNextStartedActivity());
        assertTrue(detail instanceof TeacherNoticeDetailActivity);
        assertEquals("本周五全园大扫除，请各班做好准备", ((TextView) detail.findViewById(R.id.kg_news_detail)).getText().toString());
        assertEquals("来源：李园长", ((TextView) detail.findViewById(R.id.kg_news_author)).getText().toString());
        // The date is shown to the minute, with no seconds.
        assertTrue(((TextView) detail.findViewById(R.id.kg_news_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void pagesOfFiveOlderOnPullUp() throws Exception {
        TeacherNoticeActivity sent = openNotices("liyuan", "888888");
        // All six notices go to 王丽 from one notice screen; each round opens a fresh publish screen
        // and waits for it to close.
        for (int i = 1; i <= 6; i++) {
            PublishNoticeActivity publish = openPublish(sent);
            pick(publish, "王丽");
            send(publish, "通知" + i);
            waitFor(publish::isFinishing);
        }

        TeacherNoticeActivity notices = openNotices("wangli", "123456");
        // The first page holds five notices, newest first, so 通知6 is on top and 通知1 is left for
        // the next page.
        waitFor(() -> rows(notices).getCount() == 5);
        assertEquals("通知6", text(rows(notices).getView(0, null, null), R.id.news_desc));
        // A pull from the end loads the next page, which holds the one remaining notice, so the
        // count becomes six.
        pull(notices.findViewById(R.id.kg_news_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> rows(notices).getCount() == 6);
        assertEquals("通知1", text(rows(notices).getView(5, null, null), R.id.news_desc));
        // The next pull finds nothing older and only shows the toast.
        pull(notices.findViewById(R.id.kg_news_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> "没有更信息了！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyTextOrNoTeacherIsRefused() {
        PublishNoticeActivity publish = openPublish(openNotices("wangli", "123456"));
        CheckBox all = publish.findViewById(R.id.teacher_check_all);
        all.performClick();
        send(publish, "");
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        // A second tap clears check-all, so no teacher is selected any more.
        all.performClick();
        send(publish, "下午开会");
        assertEquals("请选择老师", ShadowToast.getTextOfLatestToast());
        // Both refusals keep the publish screen open.
        assertTrue(!publish.isFinishing());
    }
}
