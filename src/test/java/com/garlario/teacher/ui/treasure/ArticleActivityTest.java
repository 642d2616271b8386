/*
 * Tests the treasure section and its article screens. Each of three buttons opens a list of one
 * category's articles, with its own title and header image, and a row opens the detail screen. The
 * detail tests cover a rich article: text, two pictures with a full-screen view, a video that
 * starts by itself, and a share through the system chooser. They also cover a plain article, whose
 * pictures and video are hidden, and an article id the server does not hold. Rows are read as
 * ListView children, so the helpers wait until those children are laid out.
 */
package com.garlario.teacher.ui.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.widget.ImagesView;
import com.garlario.teacher.widget.VideoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class ArticleActivityTest extends AppTestCase {

    /** The article screen of the button, with its rows loaded. */
    private static ListView open(Activity treasure, int button, int rows) {
        Activity articles = tap(treasure, button);
        ListView list = articles.findViewById(R.id.kg_article_list);
        // getChildCount counts laid-out rows, not adapter items; with lists this short the two
        // agree.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private static String row(ListView list, int i) {
        // Child i is the i-th row only because the list is never scrolled.
        return ((TextView) list.getChildAt(i).findViewById(R.id.article_title)).getText().toString();
    }

    /** Taps the row and opens the article it shows, loaded. */
    private static Activity openRow(ListView list, int i) {
        list.getChildAt(i).performClick();
        // The list's context is the articles activity, whose next started activity is the detail
        // screen.
        Activity detail = start(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        // A non-empty title means the article's data has been filled in.
        waitFor(() -> text(detail, R.id.kg_article_title).length() > 0);
        return detail;
    }

    @Test
    public void eachButtonListsItsCategory() {
        Activity treasure = tap(loginAs("wangli", "123456"), R.id.main_treasure);
        int[] buttons = {R.id.jiangtang, R.id.jiajiao, R.id.course_resource};
        String[] titles = {"家教智慧", "亲子空间", "课程资源"};
        int[] headers = {R.drawable.treasure_1, R.drawable.treasure_2, R.drawable.treasure_3};
        String[][] rows = {{"如何培养孩子的阅读习惯", "孩子发脾气时怎么办"},
                {"周末亲子手工：纸盘小动物", "亲子游戏：传声筒"}, {"大班科学课：会变色的水"}};
        // c indexes the four parallel arrays; for example c = 1 taps jiajiao and expects the title
        // 亲子空间, header treasure_2 and two rows.
        for (int c = 0; c < 3; c++) {
            ListView list = open(treasure, buttons[c], rows[c].length);
            Activity articles = (Activity) list.getContext();
            assertEquals(titles[c], text(articles, R.id.actionbar_title));
            ImageView header = articles.findViewById(R.id.header_image);
            // getCreatedFromResId tells which drawable resource the header image was built from.
            assertEquals(headers[c], shadowOf(header.getDrawable()).getCreatedFromResId());
            // newest first, only this category's articles though the others are stored too
            for (int i = 0; i < rows[c].length; i++) {
                assertEquals(rows[c][i], row(list, i));
            }
        }
    }

    @Test
    public void articleShowsTextPicturesVideoAndShares() {
        Activity treasure = tap(loginAs("wangli", "123456"), R.id.main_treasure);
        Activity detail = openRow(open(treasure, R.id.jiangtang, 2), 0);
        assertEquals("如何培养孩子的阅读习惯", text(detail, R.id.kg_article_title));
        // The full timestamp is shown as stored, seconds included; compare the date-only article
        // below.
        assertEquals("2016-03-02 09:30:00", text(detail, R.id.kg_article_date));
        assertTrue(text(detail, R.id.kg_article_detail).startsWith("每天睡前陪孩子读十分钟绘本"));

        ImagesView pictures = detail.findViewById(R.id.ivimg);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(2, pictures.size());
        // The second picture is present, while the first picture is the one on show.
        assertTrue(pictures.contains(server.url() + "files/article2.png"));
        // a tap on the picture shows it full screen
        View shown = ((ImageSwitcher) detail.findViewById(R.id.isImageS)).getCurrentView();
        // A down and an up at the same point 50 ms apart make a tap on the picture currently shown
        // by the switcher.
        long now = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Activity full = start(shadowOf(detail).getNextStartedActivity());
        // The full-screen view shows the picture that was on show, article1.png.
        assertEquals(server.url() + "files/article1.png",
                ((NetworkImageView) full.findViewById(R.id.fullscreen_image)).getImageURL());
        // The article title doubles as the picture's description.
        assertEquals("如何培养孩子的阅读习惯", text(full, R.id.fullscreen_description));

        VideoPlayer player = detail.findViewById(R.id.vpVideo);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The VideoView is the player's first child.
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        assertEquals(server.url() + "files/article1.mp4", video.getVideoURIString());
        // START means playback began without any tap.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        detail.findViewById(R.id.kg_article_share).performClick();
        // Sharing goes out as a chooser wrapping the real send intent, which is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("如何培养孩子的阅读习惯"));
        // The shared link carries the article type and its id as query parameters.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("type=article&id=1&"));
    }

    @Test
    public void anArticleNotStoredOpensEmpty() {
        loginAs("wangli", "123456");
        // An id with no stored article opens the detail screen with an empty title rather than
        // failing.
        assertEquals("", text(openUnstored(ArticleDetailActivity.class, ArticleDetailActivity.ARTICLEID), R.id.kg_article_title));
    }

    @Test
    public void plainArticleHidesPicturesAndVideoAndShowsItsDay() {
        Activity treasure = tap(loginAs("wangli", "123456"), R.id.main_treasure);
        Activity detail = openRow(open(treasure, R.id.jiangtang, 2), 1);
        assertEquals("孩子发脾气时怎么办", text(detail, R.id.kg_article_title));
        // a date without a time shows as the day
        assertEquals("2016-02-20", text(detail, R.id.kg_article_date));
        // With no pictures or video, both views are removed from the layout (GONE), not just left
        // empty.
        assertEquals(View.GONE, detail.findViewById(R.id.ivimg).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.vpVideo).getVisibility());
    }
}
