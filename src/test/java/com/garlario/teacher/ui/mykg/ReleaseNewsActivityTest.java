package com.garlario.teacher.ui.mykg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlario.teacher.R;
import com.garlario.teacher.utils.PictureConfirmActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ReleaseNewsActivityTest extends NewsTestCase {

    @Test
    public void publishWithAPhotoShowsInTheList() throws Exception {
        ActivityController<KgNewsActivity> list = openNews();
        ReleaseNewsActivity release = (ReleaseNewsActivity) tap(list.get(), R.id.btn_release);
        list.pause();
        release.findViewById(R.id.actionbar_right).performClick();
        assertEquals("请输入新闻标题", ShadowToast.getTextOfLatestToast());

        addPhoto(release, 0, Intent.ACTION_GET_CONTENT);
        addPhoto(release, 1, MediaStore.ACTION_IMAGE_CAPTURE);

        ((EditText) release.findViewById(R.id.ns_title)).setText("家长会通知");
        ((EditText) release.findViewById(R.id.ns_content)).setText("本周五下午召开家长会。");
        release.findViewById(R.id.actionbar_right).performClick();
        waitFor(release::isFinishing);
        assertEquals("新闻发布成功", ShadowToast.getTextOfLatestToast());

        list.resume();
        KgNewsActivity news = list.get();
        waitFor(() -> rows(news).getCount() == 6);
        assertEquals("家长会通知", text(row(news, 0), R.id.news_title));
        assertEquals("未发布", text(row(news, 0), R.id.news_btnNoPush));
        JsonObject posted = serverNews(308);
        assertEquals("王丽", posted.get("SourceName").getAsString());
        String[] pictures = posted.get("Picture").getAsString().split("\r\n");
        assertEquals(2, pictures.length);
        assertTrue(pictures[0].startsWith(server.url() + "uploads/"));
        assertEquals(200, ((HttpURLConnection) new URL(pictures[0]).openConnection()).getResponseCode());
    }

    /**
     * Taps 添加照片 and the dialog's item; the host answers PictureConfirmActivity's request as the
     * gallery (a picked file) or the camera (the file it was asked to write) would, and the
     * preview is confirmed.
     */
    private static void addPhoto(ReleaseNewsActivity release, int item, String action) throws Exception {
        LinearLayout images = (LinearLayout) release.findViewById(R.id.llImages);
        int before = images.getChildCount();
        release.findViewById(R.id.ns_add).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult toConfirm = shadowOf(release).getNextStartedActivityForResult();
        PictureConfirmActivity confirm = (PictureConfirmActivity) start(toConfirm.intent);
        Intent request = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = output != null ? new File(output.getPath()) : new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.copy(new File("stubs/server/files/news1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> ((ImageView) confirm.findViewById(R.id.picture_img)).getDrawable() != null);
        confirm.findViewById(R.id.picture_btnyes).performClick();
        shadowOf(release).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        waitFor(() -> images.getChildCount() == before + 1);
    }
}
