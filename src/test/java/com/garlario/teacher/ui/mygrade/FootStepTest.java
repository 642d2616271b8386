/*
 * Drives the growth-record screens end to end: publishing one record for chosen children, paging,
 * viewing and deleting in a child's photo grid, editing a work, and uploading from an empty grid.
 * The helpers chain together. menu waits until the student table holds children, rosterRow waits
 * for a child's row, grid taps that row's counter and starts the grid it opens, and manage taps a
 * cell and then an item of its 管理 dialog. footSteps reads back what the server stored, using the
 * logged-in teacher's token, so each test checks both the screens and the server's records.
 */
package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;
import com.garlario.teacher.widget.LoadingDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

public class FootStepTest extends AppTestCase {

    /** The class menu of the teacher, once its children are stored for the screens it opens. */
    private Activity menu(String name, String password) {
        Activity menu = classMenu(name, password);
        // Polls a full query of the student table and closes each cursor inside the condition, so
        // repeated polls leave no cursor open; an empty table keeps the wait going.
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
        // The lambda can only answer a boolean, so the row is looked up once more after the wait
        // to return it.
        waitFor(() -> row(list, R.id.student_name, child) != null);
        return row(list, R.id.student_name, child);
    }

    /** Taps the child's counter (photo_count or work_count) in the roster and opens its grid. */
    private static Activity grid(Activity roster, String child, int counter) {
        // The counter's click records an intent on the roster's shadow, and start launches it, so
        // the returned screen is that child's grid for that counter.
        rosterRow(roster, child).findViewById(counter).performClick();
        return start(shadowOf(roster).getNextStartedActivity());
    }

    private static PullToRefreshGridView gridView(Activity screen) {
        return screen.findViewById(R.id.gv_baby_photo);
    }

    /**
     * Counts the adapter's entries rather than the views on screen, so it reflects loaded data
     * even for cells never drawn.
     */
    private static int cells(Activity screen) {
        return gridView(screen).getRefreshableView().getAdapter().getCount();
    }

    /** Taps the picture at the position and the item of its 管理 dialog. */
    private static void manage(Activity screen, int position, int item) {
        GridView grid = gridView(screen).getRefreshableView();
        // Builds a view for every position before the click, as scrolling through the grid would,
        // and then passes a freshly built view with the position also used as the item id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.getAdapter().getView(i, null, grid);
        }
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tests use the dialog's items as follows: 0 opens the full-screen viewer, 1 opens the
        // edit screen and 2 deletes the picture.
        assertEquals("管理", shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(item);
    }

    /** The stand-in's footsteps of the child and type, newest first, as the logged teacher asks. */
    private JsonArray footSteps(int child, int type) throws IOException {
        // For child 4 and type 2 the path is api/ChildrenFootsteps/child/4/type/2/range/null/15.
        // Type 1 holds the photo grid's entries and type 2 the work grid's, and index 0 is the
        // newest.
        return JsonParser.parseString(call("GET", "api/ChildrenFootsteps/child/" + child + "/type/" + type + "/range/null/15", null)).getAsJsonArray();
    }

    private String call(String method, String path, String json) throws IOException {
        // Signs the request with the logged user's access token and returns only the response
        // body, which callers parse as JSON.
        return body(call(AppContext.getInstance().getLoggedUser().getAccess_token(), method, path, json));
    }

    @Test
    public void publishWorksForChosenChildren() throws Exception {
        Activity menu = menu("wangli", "123456");
        Activity publish = tap(menu, R.id.baby_foot_step);
        assertEquals("成长记录", text(publish.getWindow().getDecorView(), R.id.actionbar_title));
        View send = publish.findViewById(R.id.actionbar_right);
        // Send is pressed with the fields filled one at a time, so each toast proves the order of
        // the checks: description, then children, then photo.
        send.performClick();
        assertEquals("请输入照片描述", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.push_photo_desc)).setText("小手印画");
        send.performClick();
        assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());

        // The horizontal list wraps one row whose children are the class's four selectable
        // children.
        ViewGroup children = (ViewGroup) ((ViewGroup) publish.findViewById(R.id.hor_user_list)).getChildAt(0);
        assertEquals(4, children.getChildCount());
        for (int i = 0; i < children.getChildCount(); i++) {
            CheckBox name = children.getChildAt(i).findViewById(R.id.prise_user_name);
            // Only 李思雨 and 陈可欣 are ticked; 王子涵 stays unticked so the roster can show that the
            // record skipped her.
            if (name.getText().toString().equals("李思雨") || name.getText().toString().equals("陈可欣")) {
                name.performClick();
            }
        }
        send.performClick();
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());

        // Choosing the work type before the photo is what makes the record count under work_count
        // and footstep type 2.
        publish.findViewById(R.id.push_baby_work).performClick();
        addPhoto(publish, R.id.foot_step_photo, 0, Intent.ACTION_GET_CONTENT, "footstep1.png");
        // The hint disappears once the picked photo is attached, so sending before that would hit
        // the photo toast again.
        waitFor(() -> publish.findViewById(R.id.txt_foot_step_photo).getVisibility() == View.GONE);

        send.performClick();
        waitFor(() -> "成长记录发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // 成长记录创建中…… is gone once the record is made
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("成长记录发布成功", shadowOf(done).getTitle().toString());
        // Item 0 of the success dialog finishes the publish screen and starts the roster, which
        // the next lines open.
        shadowOf(done).clickOnItem(0);
        assertTrue(publish.isFinishing());
        Activity roster = start(shadowOf(publish).getNextStartedActivity());
        // The ticked child's work count rises to 1 while the unticked one stays at 0.
        assertEquals("1", text(rosterRow(roster, "李思雨"), R.id.work_count));
        assertEquals("0", text(rosterRow(roster, "王子涵"), R.id.work_count));

        // Child 4 is 陈可欣, the other ticked child, so this checks a record the roster lines did
        // not.
        JsonObject work = footSteps(4, 2).get(0).getAsJsonObject();
        assertEquals("小手印画", work.get("Description").getAsString());
        // The taker id follows the logged teacher: wangli's records carry 1, and zhaomin's carry 2
        // in the upload test.
        assertEquals(1, work.get("PictureTakerId").getAsInt());
        assertTrue(work.get("Picture").getAsString().startsWith(server.url() + "uploads/"));
    }

    @Test
    public void photoGridPagesShowsAndDeletes() throws Exception {
        Activity roster = tap(menu("wangli", "123456"), R.id.baby_info);
        assertEquals("3", text(rosterRow(roster, "张小明"), R.id.photo_count));
        Activity photos = grid(roster, "张小明", R.id.photo_count);
        assertEquals("张小明宝贝照片", text(photos.getWindow().getDecorView(), R.id.actionbar_title));
        // Three photos fit on one page, so pulling from the end finds nothing more and only shows
        // the toast.
        waitFor(() -> cells(photos) == 3);
        pull(gridView(photos), PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals("没有更多图片了！", ShadowToast.getTextOfLatestToast());

        manage(photos, 0, 0);
        Intent full = shadowOf(photos).getNextStartedActivity();
        assertEquals(FullscreenNetworkImageActivity.class.getName(), full.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<PhotoBean> shown = (List<PhotoBean>) full.getSerializableExtra("photo");
        // Cell 0 is the newest photo, footstep3.png, and the viewer receives the whole list with
        // the tapped index as position.
        assertEquals(server.url() + "files/footstep3.png", shown.get(full.getIntExtra("position", -1)).getUrl());

        // Deletes cell 2, the oldest of the three photos.
        manage(photos, 2, 2);
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> cells(photos) == 2);
        assertEquals(2, footSteps(1, 1).size());
        // The server keeps two photos, newest first, and the older one left is Id 2.
        assertEquals(2, footSteps(1, 1).get(1).getAsJsonObject().get("Id").getAsInt());
        // After the deletion cell 1 maps to footstep2.png, and the viewer's list has only the two
        // that remain, so both the adapter and the intent dropped the deleted entry.
        manage(photos, 1, 0);
        full = shadowOf(photos).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        List<PhotoBean> left = (List<PhotoBean>) full.getSerializableExtra("photo");
        assertEquals(2, left.size());
        assertEquals(server.url() + "files/footstep2.png", left.get(full.getIntExtra("position", -1)).getUrl());
    }

    @Test
    public void editingAWorkKeepsItAWork() throws Exception {
        Activity roster = tap(menu("wangli", "123456"), R.id.baby_info);
        Activity works = grid(roster, "张小明", R.id.work_count);
        waitFor(() -> cells(works) == 2);

        // Item 1 opens the edit screen with the work's description filled in.
        manage(works, 0, 1);
        Activity edit = start(shadowOf(works).getNextStartedActivity());
        EditText description = edit.findViewById(R.id.push_photo_desc);
        assertEquals("手工：纸船", description.getText().toString());
        // The photo-or-work switch is hidden while editing, so the type cannot change.
        assertEquals(View.GONE, edit.findViewById(R.id.lay_photoorwork).getVisibility());
        description.setText("手工：小帆船");
        edit.findViewById(R.id.actionbar_right).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike publishing, item 1 of this dialog is what finishes the edit screen.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(edit.isFinishing());

        JsonArray stored = footSteps(1, 2);
        assertEquals(2, stored.size());
        assertEquals("手工：小帆船", stored.get(0).getAsJsonObject().get("Description").getAsString());
        // The server still has two works and three photos, so the edit changed the record where it
        // was rather than adding one or moving it between types.
        assertEquals(3, footSteps(1, 1).size());

        // Another device adds a work; pulling down shows it first, and tapping it acts on it.
        call("POST", "api/ChildrenFootsteps", "{\"ChildId\":1,\"FootstepTypeId\":2,\"PictureTakerTypeId\":1,\"PictureTakerId\":1,\"Description\":\"风车\",\"Picture\":\"\",\"DateTime\":\"2024-03-01\"}");
        // Pulling from the start reloads the first page, so the work posted on the server appears
        // as cell 0.
        pull(gridView(works), PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor(() -> cells(works) == 3);
        manage(works, 0, 1);
        // The edit intent carries the tapped cell's bean under FootStepActivity.UpdateBean, which
        // proves the refreshed cell maps to the new record.
        assertEquals("风车", ((PhotoBean) shadowOf(works).getNextStartedActivity().getSerializableExtra(FootStepActivity.UpdateBean)).getDescription());
    }

    @Test
    public void uploadAddsToTheChildsGrids() throws Exception {
        // 赵雨桐 in zhaomin's class starts with no photos and no works.
        Activity roster = tap(menu("zhaomin", "654321"), R.id.baby_info);
        for (int counter : new int[]{R.id.photo_count, R.id.work_count}) {
            Activity screen = grid(roster, "赵雨桐", counter);
            assertEquals(0, cells(screen));
            // the screen's first page (which clears the stored footsteps) is answered before the pick
            waitForAnswers();
            // The upload button's id differs between the photo grid and the work grid.
            screen.findViewById(counter == R.id.photo_count ? R.id.btn_upload_photo : R.id.upload_btn_work).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
            // Answers the chooser with the picked file, as a user's choice in it would.
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked("footstep1.png"));
            waitFor(() -> cells(screen) == 1);
        }
        for (int type = 1; type <= 2; type++) {
            // Child 6 has exactly one record of each type, taken by zhaomin, whose id is 2.
            JsonArray stored = footSteps(6, type);
            assertEquals(1, stored.size());
            assertEquals(2, stored.get(0).getAsJsonObject().get("PictureTakerId").getAsInt());
            // The lambda needs an effectively final copy of the loop variable.
            int t = type;
            // The picture address becomes an uploads URL only once the upload finishes, so this is
            // polled rather than read once.
            waitFor(() -> picture(6, t).startsWith(server.url() + "uploads/"));
        }
    }

    /** The picture of the child's newest footstep of the type. */
    private String picture(int child, int type) {
        // Rethrows IOException as an unchecked AssertionError, so the method can sit inside the
        // waitFor condition above and a failed request fails the test.
        try {
            return footSteps(child, type).get(0).getAsJsonObject().get("Picture").getAsString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
