/*
 * Exercises the class homework screens: publishing with and without photos, a failed photo pick
 * that survives a rotation, the history list, and one homework's detail with who has read it.
 * homework logs a teacher in and opens the homework menu from the class menu. history opens the
 * history list from that menu and waits for an exact row count, and row builds a detached view for
 * any position so rows off screen can be read. day formats a date counted back from today in the
 * pattern each screen prints.
 */
package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HomeWorkTest extends AppTestCase {

    /** The class menu's 幼儿作业 of the teacher's only class. */
    private Activity homework(String name, String password) {
        return tap(classMenu(name, password), R.id.teacher_home_work);
    }

    /** 作业历史 with the class's rows loaded. */
    private static ListView history(Activity menu, int rows) {
        Activity history = tap(menu, R.id.his_homework);
        ListView list = history.findViewById(R.id.history_home_work_list);
        // The adapter is checked for null before its count, since it may not be set while loading;
        // the wait ends only on the exact count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int i) {
        // A null convert view makes the adapter inflate a new row each time, so earlier calls do
        // not affect what is read.
        return list.getAdapter().getView(i, null, list);
    }

    private static String day(int back, String pattern) {
        // day(2, "yyyy-MM-dd") gives the date two days before today, in the default time zone and
        // locale.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -back);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void publishWithAPhotoUploadsItAfter() throws Exception {
        Activity menu = homework("wangli", "123456");
        assertEquals("幼儿作业", text(menu.getWindow().getDecorView(), R.id.actionbar_title));
        Activity publish = tap(menu, R.id.pb_homework);
        // Sending with no content only shows the toast and keeps the screen open.
        publish.findViewById(R.id.actionbar_right).performClick();
        assertEquals("请输入作业内容", ShadowToast.getTextOfLatestToast());

        addPhoto(publish, R.id.home_work_photo, 0, Intent.ACTION_GET_CONTENT, "child1.png");
        waitFor(() -> publish.findViewById(R.id.txt_home_work_photo).getVisibility() == View.GONE);
        // The second photo slot, index 1, is filled from the camera after the first was picked
        // from the gallery.
        addPhoto(publish, R.id.home_work_photo, 1, MediaStore.ACTION_IMAGE_CAPTURE, "homework1.png");
        ((EditText) publish.findViewById(R.id.ed_content)).setText("讲一个小兔子的故事给家人听");
        publish.findViewById(R.id.actionbar_right).performClick();
        waitFor(() -> "作业创建成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(publish::isFinishing);

        // The class had two homeworks, so three rows with the new one first prove newest-first
        // order.
        ListView list = history(menu, 3);
        View row = row(list, 0);
        assertEquals("讲一个小兔子的故事给家人听", text(row, R.id.history_home_work_content));
        assertEquals(day(0, "yyyy年MM月dd日"), text(row, R.id.history_home_work_date));
        String picture = ((NetworkImageView) row.findViewById(R.id.home_work_image)).getImageURL();
        assertTrue(picture.startsWith(server.url() + "uploads/"));
        // The row's picture points at the uploaded file, and fetching it answers 200.
        assertEquals(200, status(picture));
    }

    @Test
    public void aPickWithoutAPictureSaysSo() {
        Activity menu = homework("wangli", "123456");
        menu.findViewById(R.id.pb_homework).performClick();
        ActivityController<? extends Activity> screen = started(shadowOf(menu).getNextStartedActivity());
        Activity publish = screen.get();
        publish.findViewById(R.id.home_work_photo).performClick();
        // Chooses the first source in the photo dialog; the pick then returns RESULT_OK with no
        // data.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> "添加照片失败".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // on the screen's window: a dialog on the application's context cannot show on a device
        assertEquals(publish, ShadowDialog.getLatestDialog().getOwnerActivity());

        // the screen turns while the message shows: the turned screen shows it again
        Activity turned = screen.recreate().get();
        // The turned screen shows the message again with itself as owner, so the wait compares
        // with the new activity.
        waitFor(() -> ShadowDialog.getLatestDialog().getOwnerActivity() == turned);
        assertEquals("添加照片失败", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    @Test
    public void publishWithoutAPhotoClosesAtOnce() {
        Activity menu = homework("zhaomin", "654321");
        Activity publish = tap(menu, R.id.pb_homework);
        ((EditText) publish.findViewById(R.id.ed_content)).setText("收集三片树叶");
        publish.findViewById(R.id.actionbar_right).performClick();
        // Without a photo the screen finishes without waiting for any upload.
        waitFor(publish::isFinishing);
        assertEquals("作业创建成功", ShadowToast.getTextOfLatestToast());
        // zhaomin's class had one homework, so two rows show, and the new one has no image.
        ListView list = history(menu, 2);
        assertEquals("收集三片树叶", text(row(list, 0), R.id.history_home_work_content));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.home_work_image).getVisibility());
    }

    @Test
    public void historyListsTheClassNewestFirst() {
        // Two rows, newest first: the one from two days back has a picture, and the older one has
        // none, so its image is hidden.
        ListView list = history(homework("wangli", "123456"), 2);
        View row = row(list, 0);
        assertEquals("给小树叶涂上颜色", text(row, R.id.history_home_work_content));
        assertEquals(day(2, "yyyy年MM月dd日"), text(row, R.id.history_home_work_date));
        assertEquals("和爸爸妈妈一起数一数家里有几把椅子", text(row(list, 1), R.id.history_home_work_content));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.home_work_image).getVisibility());

        NetworkImageView image = row.findViewById(R.id.home_work_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        // The list's context is the history activity, whose shadow recorded the viewer intent.
        Activity full = start(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        assertEquals(FullscreenNetworkImageActivity.class, full.getClass());
        @SuppressWarnings("unchecked")
        List<PhotoBean> photos = (List<PhotoBean>) full.getIntent().getSerializableExtra("photo");
        assertEquals(server.url() + "files/homework1.png", photos.get(0).getUrl());
    }

    @Test
    public void detailShowsWhoHasReadIt() {
        ListView list = history(homework("wangli", "123456"), 2);
        row(list, 0).findViewById(R.id.history_layout).performClick();
        Activity detail = start(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        View screen = detail.getWindow().getDecorView();
        assertEquals("班级作业详情", text(screen, R.id.actionbar_title));
        // The detail prints the full timestamp, two days back at 16:10:00, unlike the list's
        // date-only format.
        assertEquals(day(2, "yyyy-MM-dd") + " 16:10:00", text(screen, R.id.kg_news_date));
        assertEquals("给小树叶涂上颜色", text(screen, R.id.kg_news_detail));
        assertEquals(server.url() + "files/homework1.png", ((NetworkImageView) detail.findViewById(R.id.news_image)).getImageURL());
        // Readers load after the page opens, so the read field is waited on before the names
        // joined with 、 are compared.
        waitFor(() -> text(screen, R.id.read).length() > 0);
        assertEquals("张伟、王军", text(screen, R.id.read));
        assertEquals("刘芳、李强、陈静", text(screen, R.id.unread));

        row(list, 1).findViewById(R.id.history_layout).performClick();
        Activity unread = start(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        waitFor(() -> text(unread.getWindow().getDecorView(), R.id.unread).length() > 0);
        // The second homework has no readers and no picture, so both the read section and the
        // image are hidden.
        assertEquals(View.GONE, unread.findViewById(R.id.layout_read).getVisibility());
        assertEquals(View.GONE, unread.findViewById(R.id.news_image).getVisibility());
    }
}
