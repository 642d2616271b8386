/*
 * Drives the news-release flow from start to end. It opens the release screen from the news list
 * and checks that a post without a title is refused. It then adds one picture from the gallery and
 * one from the camera, fills in the title and content, and publishes. Finally it resumes the list
 * and checks the new row, then reads the server's copy to check the sender name and the two
 * uploaded picture URLs.
 */
package com.garlario.teacher.ui.mykg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garlario.teacher.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ReleaseNewsActivityTest extends NewsTestCase {

    @Test
    public void publishWithAPhotoShowsInTheList() throws Exception {
        ActivityController<KgNewsActivity> list = openNews();
        ReleaseNewsActivity release = (ReleaseNewsActivity) tap(list.get(), R.id.btn_release);
        // The list is paused while the release screen is on top, so resuming it later runs the
        // same path as returning to it from that screen.
        list.pause();
        release.findViewById(R.id.actionbar_right).performClick();
        // Publishing before anything is filled in is refused first, on the missing title.
        assertEquals("请输入新闻标题", ShadowToast.getTextOfLatestToast());

        LinearLayout images = release.findViewById(R.id.llImages);
        int before = images.getChildCount();
        addPhoto(release, R.id.ns_add, 0, Intent.ACTION_GET_CONTENT, "news1.png");
        waitFor(() -> images.getChildCount() == before + 1);
        addPhoto(release, R.id.ns_add, 1, MediaStore.ACTION_IMAGE_CAPTURE, "news1.png");
        waitFor(() -> images.getChildCount() == before + 2);

        ((EditText) release.findViewById(R.id.ns_title)).setText("家长会通知");
        ((EditText) release.findViewById(R.id.ns_content)).setText("本周五下午召开家长会。");
        release.findViewById(R.id.actionbar_right).performClick();
        waitFor(release::isFinishing);
        assertEquals("新闻发布成功", ShadowToast.getTextOfLatestToast());

        list.resume();
        KgNewsActivity news = list.get();
        waitFor(() -> rows(news).getCount() == 6);
        assertEquals("家长会通知", text(row(news, 0), R.id.news_title));
        // A freshly published item is listed as 未发布, not yet pushed.
        assertEquals("未发布", text(row(news, 0), R.id.news_btnNoPush));
        JsonObject posted = serverNews(308);
        assertEquals("王丽", posted.get("SourceName").getAsString());
        // Picture holds all URLs in one string joined by CRLF, so two added photos give two
        // entries.
        String[] pictures = posted.get("Picture").getAsString().split("\r\n");
        assertEquals(2, pictures.length);
        assertTrue(pictures[0].startsWith(server.url() + "uploads/"));
        // A 200 status shows the uploaded file is actually served back, not just named.
        assertEquals(200, status(pictures[0]));
    }
}
