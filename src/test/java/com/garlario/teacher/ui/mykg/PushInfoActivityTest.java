/*
 * Tests push messages for logged-in teachers. After login the device stores the teacher's
 * messages, and the main screen's push mark shows push_yes while any of them are unread. Opening
 * the message list marks them read and clears the mark, while each row still shows whether it was
 * new. The tests also cover paging older and newer messages, fetching new ones after a boot
 * broadcast, and keeping the mark separate for each teacher on a shared device. Drawables are
 * identified by the resource id Robolectric records, and stored() counts rows in the local message
 * table.
 */
package com.garlario.teacher.ui.mykg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.PushInfoBean;
import com.garlario.teacher.ui.MainActivity;
import com.garlario.teacher.utils.BootCompletedStartService;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PushInfoActivityTest extends AppTestCase {

    private static int res(Drawable d) {
        // Robolectric's shadow remembers the resource id a drawable was created from, which lets
        // tests compare icons as R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    private static int mark(MainActivity main) {
        return res(main.findViewById(R.id.main_push_mark).getBackground());
    }

    /** The icon that tells whether the first row is read. */
    private static int readIcon(PushInfoActivity screen) {
        return res(((ImageView) rows(screen).getView(0, null, null).findViewById(R.id.pushinfo_Read)).getDrawable());
    }

    /** The logged teacher's messages stored on the device. */
    private static int stored(String where) {
        // where is a raw SQL selection with no arguments, such as "LoggedID=1" or "ID=30"; the
        // result is the number of matching stored rows.
        return RuntimeEnvironment.getApplication().getContentResolver().query(PushInfoBean.PushInfo.CONTENT_URI,
                new String[]{"ID"}, where, null, null).getCount();
    }

    private static ListAdapter rows(PushInfoActivity screen) {
        return rows(screen, R.id.kg_pushinfo_list);
    }

    /** A new message for the teacher reaches the server. */
    private void arrives(int id, int teacherId, String title) {
        // Appends an unread message (Read 0) to the server's pushInfos with fixed Type, Tags and
        // Date and its title also used as its text, so the next fetch returns it.
        JsonObject m = new JsonObject();
        m.addProperty("ID", id);
        m.addProperty("TeacherId", teacherId);
        m.addProperty("Title", title);
        m.addProperty("Text", title);
        m.addProperty("Type", 13);
        m.addProperty("Tags", "kinder1");
        m.addProperty("Date", "2016-04-01T09:00:00.000");
        m.addProperty("Read", 0);
        server.data.getAsJsonArray("pushInfos").add(m);
    }

    @Test
    public void shownMessagesAreMarkedReadAndTheMarkClears() {
        MainActivity main = loginAs("wangli", "123456");
        // The mark depends on stored messages, so the test waits until all 20 are stored before
        // checking it.
        waitFor(() -> stored("LoggedID=1") == 20);
        assertEquals(R.drawable.push_yes, mark(main));
        PushInfoActivity screen = (PushInfoActivity) tap(main, R.id.main_push_info);
        waitFor(() -> rows(screen).getCount() == 20);
        View first = rows(screen).getView(0, null, null);
        assertEquals("调查问卷", text(first, R.id.pushinfo_Title));
        // The first row is the newest stored message.
        assertEquals("有新的调查问卷（第22条）", text(first, R.id.pushinfo_Text));
        assertEquals("家园互动>调查问卷", text(first, R.id.pushinfo_Path));
        // The stored date is shown with a space in place of T and without milliseconds.
        assertEquals("2016-03-22 09:00:00", text(first, R.id.pushinfo_Date));
        assertEquals(R.drawable.push_no, mark(main));
        // ifnull counts a missing Read as unread; zero here means opening the list marked every
        // stored message read.
        assertEquals(0, stored("ifnull(Read,0)=0"));
        // new on this first showing; read from the next showing on
        assertEquals(R.drawable.noaread, readIcon(screen));
        screen.finish();
        // The same store, now all read, is shown again, so the first row's icon switches to read.
        PushInfoActivity again = (PushInfoActivity) tap(main, R.id.main_push_info);
        waitFor(() -> rows(again).getCount() == 20);
        assertEquals(R.drawable.read, readIcon(again));
    }

    @Test
    public void pullUpForOlderAndDownForNewer() throws Exception {
        MainActivity main = loginAs("wangli", "123456");
        waitFor(() -> stored("LoggedID=1") == 20);
        PushInfoActivity screen = (PushInfoActivity) tap(main, R.id.main_push_info);
        waitFor(() -> rows(screen).getCount() == 20);
        // Pulling from the end fetches the last two older messages (20 → 22), the oldest landing
        // at index 21.
        pull(screen.findViewById(R.id.kg_pushinfo_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> rows(screen).getCount() == 22);
        assertEquals("幼儿园发布了新闻（第1条）", text(rows(screen).getView(21, null, null), R.id.pushinfo_Text));
        pull(screen.findViewById(R.id.kg_pushinfo_list), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> "对不起，没有消息了！".equals(ShadowToast.getTextOfLatestToast()));

        // After the list is exhausted, a pull from the start still picks up the newly arrived
        // message and puts it at position 0, giving 23 rows.
        arrives(30, 1, "新的内部消息");
        pull(screen.findViewById(R.id.kg_pushinfo_list), PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor(() -> rows(screen).getCount() == 23);
        assertEquals("新的内部消息", text(rows(screen).getView(0, null, null), R.id.pushinfo_Title));
    }

    @Test
    public void afterBootNewMessagesAreFetched() throws Exception {
        MainActivity main = loginAs("wangli", "123456");
        waitFor(() -> stored("LoggedID=1") == 20);
        main.findViewById(R.id.main_push_info).performClick();
        // The list is built through a controller so that it can later be paused, stopped and
        // destroyed explicitly.
        ActivityController<PushInfoActivity> read = Robolectric.buildActivity(PushInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> mark(main) == R.drawable.push_no);
        // The list is torn down before the new message arrives, so only the service started at
        // boot can fetch it.
        read.pause().stop().destroy();

        arrives(30, 1, "新的内部消息");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper runs the boot receiver, which must start
        // BootCompletedStartService.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootCompletedStartService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the service start but does not run the service, so it is created and
        // given a start command (flags 0, start id 1) by hand.
        Robolectric.buildService(BootCompletedStartService.class, started).create().startCommand(0, 1);
        waitFor(() -> stored("ID=30") == 1);
        // The fetched message is stored unread, so the mark lights again.
        assertEquals(R.drawable.push_yes, mark(main));
    }

    @Test
    public void onlyTheTeachersUnreadMessagesLightTheMark() {
        loginAs("wangli", "123456");
        waitFor(() -> stored("LoggedID=1") == 20);
        // liyuan's one message is read; wangli's unread ones on the same device don't count
        MainActivity main = loginAs("liyuan", "888888");
        // The second teacher has exactly one stored message, told apart from the first teacher's
        // twenty by LoggedID.
        waitFor(() -> stored("LoggedID=3") == 1);
        assertEquals(R.drawable.push_no, mark(main));
    }
}
