package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;
import com.garlario.teacher.utils.PictureConfirmActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class FootStepTest extends AppTestCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The class menu of the teacher, once its children are stored for the screens it opens. */
    private Activity menu(String name, String password) {
        Activity grades = tap(loginAs(name, password), R.id.main_my_grade);
        waitFor(grades::isFinishing);
        Activity menu = start(shadowOf(grades).getNextStartedActivity());
        waitFor(() -> {
            Cursor c = menu.getContentResolver().query(StudentBean.Student.CONTENT_URI, null, null, null, null);
            int n = c.getCount();
            c.close();
            return n > 0;
        });
        return menu;
    }

    /** The roster row of the child once the roster shows it. */
    private static View rosterRow(Activity roster, String child) {
        ListView list = roster.findViewById(R.id.student_list);
        View[] row = new View[1];
        waitFor(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, list);
                if (text(view, R.id.student_name).equals(child)) {
                    row[0] = view;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** Taps the child's counter (photo_count or work_count) in the roster and opens its grid. */
    private static Activity grid(Activity roster, String child, int counter) {
        rosterRow(roster, child).findViewById(counter).performClick();
        return start(shadowOf(roster).getNextStartedActivity());
    }

    private static PullToRefreshGridView gridView(Activity screen) {
        return screen.findViewById(R.id.gv_baby_photo);
    }

    private static int cells(Activity screen) {
        return gridView(screen).getRefreshableView().getAdapter().getCount();
    }

    /** Pulls the grid as the library would, from the start (down) or the end (up); waits for the answer. */
    private static void pull(Activity screen, PullToRefreshBase.Mode mode) throws Exception {
        PullToRefreshGridView grid = gridView(screen);
        Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
        current.setAccessible(true);
        current.set(grid, mode);
        grid.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener<GridView>) screen).onRefresh(grid);
        waitFor(() -> !grid.isRefreshing());
    }

    /** Taps the picture at the position and the item of its 管理 dialog. */
    private static void manage(Activity screen, int position, int item) {
        GridView grid = gridView(screen).getRefreshableView();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.getAdapter().getView(i, null, grid);
        }
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("管理", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(item);
    }

    /** A picture the gallery hands back, as a file:// Uri. */
    private static Intent picked(String name) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.copy(new File("stubs/server/files/footstep1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new Intent().setData(Uri.fromFile(photo));
    }

    /** The stand-in's footsteps of the child and type, newest first, as the logged teacher asks. */
    private JsonArray footSteps(int child, int type) throws IOException {
        return JsonParser.parseString(call("GET", "api/ChildrenFootsteps/child/" + child + "/type/" + type + "/range/null/15", null)).getAsJsonArray();
    }

    private String call(String method, String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + AppContext.getInstance().getLoggedUser().getAccess_token());
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void publishWorksForChosenChildren() throws Exception {
        Activity menu = menu("wangli", "123456");
        Activity publish = tap(menu, R.id.baby_foot_step);
        assertEquals("成长记录", text(publish.getWindow().getDecorView(), R.id.actionbar_title));
        View send = publish.findViewById(R.id.actionbar_right);
        send.performClick();
        assertEquals("请输入照片描述", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.push_photo_desc)).setText("小手印画");
        send.performClick();
        assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());

        ViewGroup children = (ViewGroup) ((ViewGroup) publish.findViewById(R.id.hor_user_list)).getChildAt(0);
        assertEquals(4, children.getChildCount());
        for (int i = 0; i < children.getChildCount(); i++) {
            CheckBox name = children.getChildAt(i).findViewById(R.id.prise_user_name);
            if (name.getText().toString().equals("李思雨") || name.getText().toString().equals("陈可欣")) {
                name.performClick();
            }
        }
        send.performClick();
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.push_baby_work).performClick();
        publish.findViewById(R.id.foot_step_photo).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult toConfirm = shadowOf(publish).getNextStartedActivityForResult();
        PictureConfirmActivity confirm = (PictureConfirmActivity) start(toConfirm.intent);
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked("hand.png"));
        waitFor(() -> ((ImageView) confirm.findViewById(R.id.picture_img)).getDrawable() != null);
        confirm.findViewById(R.id.picture_btnyes).performClick();
        shadowOf(publish).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        waitFor(() -> publish.findViewById(R.id.txt_foot_step_photo).getVisibility() == View.GONE);

        send.performClick();
        waitFor(() -> "成长记录发布成功".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("成长记录发布成功", shadowOf(done).getTitle().toString());
        shadowOf(done).clickOnItem(0);
        assertTrue(publish.isFinishing());
        Activity roster = start(shadowOf(publish).getNextStartedActivity());
        assertEquals("1", text(rosterRow(roster, "李思雨"), R.id.work_count));
        assertEquals("0", text(rosterRow(roster, "王子涵"), R.id.work_count));

        JsonObject work = footSteps(4, 2).get(0).getAsJsonObject();
        assertEquals("小手印画", work.get("Description").getAsString());
        assertEquals(1, work.get("PictureTakerId").getAsInt());
        assertTrue(work.get("Picture").getAsString().startsWith(server.url() + "uploads/"));
    }

    @Test
    public void photoGridPagesShowsAndDeletes() throws Exception {
        Activity roster = tap(menu("wangli", "123456"), R.id.baby_info);
        assertEquals("3", text(rosterRow(roster, "张小明"), R.id.photo_count));
        Activity photos = grid(roster, "张小明", R.id.photo_count);
        assertEquals("张小明宝贝照片", text(photos.getWindow().getDecorView(), R.id.actionbar_title));
        waitFor(() -> cells(photos) == 3);
        pull(photos, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals("没有更多图片了！", ShadowToast.getTextOfLatestToast());

        manage(photos, 0, 0);
        Intent full = shadowOf(photos).getNextStartedActivity();
        assertEquals(FullscreenNetworkImageActivity.class.getName(), full.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<PhotoBean> shown = (List<PhotoBean>) full.getSerializableExtra("photo");
        assertEquals(server.url() + "files/footstep3.png", shown.get(full.getIntExtra("position", -1)).getUrl());

        manage(photos, 0, 2);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> cells(photos) == 2);
        assertEquals(2, footSteps(1, 1).size());
        assertEquals(2, footSteps(1, 1).get(0).getAsJsonObject().get("Id").getAsInt());
    }

    @Test
    public void editingAWorkKeepsItAWork() throws Exception {
        Activity roster = tap(menu("wangli", "123456"), R.id.baby_info);
        Activity works = grid(roster, "张小明", R.id.work_count);
        waitFor(() -> cells(works) == 2);

        manage(works, 0, 1);
        Activity edit = start(shadowOf(works).getNextStartedActivity());
        EditText description = edit.findViewById(R.id.push_photo_desc);
        assertEquals("手工：纸船", description.getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.lay_photoorwork).getVisibility());
        description.setText("手工：小帆船");
        edit.findViewById(R.id.actionbar_right).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(edit.isFinishing());

        JsonArray stored = footSteps(1, 2);
        assertEquals(2, stored.size());
        assertEquals("手工：小帆船", stored.get(0).getAsJsonObject().get("Description").getAsString());
        assertEquals(3, footSteps(1, 1).size());

        // Another device adds a work; pulling down shows it with the others.
        call("POST", "api/ChildrenFootsteps", "{\"ChildId\":1,\"FootstepTypeId\":2,\"PictureTakerTypeId\":1,\"PictureTakerId\":1,\"Description\":\"\",\"Picture\":\"\",\"DateTime\":\"2024-03-01\"}");
        pull(works, PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor(() -> cells(works) == 3);
    }

    @Test
    public void uploadAddsToTheChildsGrids() throws Exception {
        Activity roster = tap(menu("zhaomin", "654321"), R.id.baby_info);
        for (int counter : new int[]{R.id.photo_count, R.id.work_count}) {
            Activity screen = grid(roster, "赵雨桐", counter);
            assertEquals(0, cells(screen));
            screen.findViewById(counter == R.id.photo_count ? R.id.btn_upload_photo : R.id.upload_btn_work).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked("upload.png"));
            waitFor(() -> cells(screen) == 1);
        }
        for (int type = 1; type <= 2; type++) {
            JsonArray stored = footSteps(6, type);
            assertEquals(1, stored.size());
            assertEquals(2, stored.get(0).getAsJsonObject().get("PictureTakerId").getAsInt());
            int t = type;
            waitFor(() -> picture(6, t).startsWith(server.url() + "uploads/"));
        }
    }

    /** The picture of the child's newest footstep of the type. */
    private String picture(int child, int type) {
        try {
            return footSteps(child, type).get(0).getAsJsonObject().get("Picture").getAsString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
