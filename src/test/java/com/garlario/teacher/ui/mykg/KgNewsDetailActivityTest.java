/*
 * Opens news details from list rows and checks that opening counts a read, that praising adds the
 * teacher once, that news missing from the store opens empty and shares nothing, and that sharing
 * builds a chooser around an ACTION_SEND intent. Server-side state is read back through
 * serverNews(), so the tests see what the server stored and not only what the screen shows.
 */
package com.garlario.teacher.ui.mykg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.garlario.teacher.R;

import org.junit.Test;

public class KgNewsDetailActivityTest extends NewsTestCase {

    @Test
    public void detailCountsTheReadAndPraiseAddsTheTeacher() throws Exception {
        KgNewsActivity news = openNews().get();
        KgNewsDetailActivity detail = openRow(news, 0);
        View page = detail.getWindow().getDecorView();
        assertEquals("春游通知", text(page, R.id.kg_news_title));
        assertEquals("2016-03-15", text(page, R.id.kg_news_date));
        assertEquals("来源：李园长", text(page, R.id.kg_news_author));
        assertEquals("1人觉得很赞:赵敏", text(page, R.id.kg_news_praisename).trim());
        // Opening the detail counts a read; the list row updates asynchronously, hence the wait.
        waitFor(() -> text(row(news, 0), R.id.news_click).equals("1"));

        detail.findViewById(R.id.kg_news_praisebtn).performClick();
        // The praise line updates right after the click: the teacher's name is appended after 、
        // and the count in front goes from 1 to 2.
        assertEquals("2人觉得很赞:赵敏、王丽", text(page, R.id.kg_news_praisename).trim());
        waitFor(() -> text(row(news, 0), R.id.news_praise).equals("2"));
        assertEquals("赵敏、王丽", serverNews(307).get("PraiseName").getAsString());
        // ClickCount is still 1, so a praise does not count another read.
        assertEquals(1, serverNews(307).get("ClickCount").getAsInt());
    }

    @Test
    public void praiseIsOnceForEachTeacher() throws Exception {
        KgNewsActivity news = openNews().get();
        KgNewsDetailActivity detail = openRow(news, 1);
        ImageView praise = (ImageView) detail.findViewById(R.id.kg_news_praisebtn);
        assertEquals(View.GONE, detail.findViewById(R.id.kg_news_praisename).getVisibility());
        praise.performClick();
        assertEquals("1人觉得很赞:王丽", text(detail.getWindow().getDecorView(), R.id.kg_news_praisename).trim());
        // One praise makes the button unclickable on this screen.
        assertFalse(praise.isClickable());
        waitFor(() -> text(row(news, 1), R.id.news_praise).equals("1"));

        // Reopening the same news shows the praised drawable and a button that still cannot be
        // clicked, and the server holds one praise, so the limit survives a new screen.
        ImageView again = (ImageView) openRow(news, 1).findViewById(R.id.kg_news_praisebtn);
        assertEquals(R.drawable.praiseyes, shadowOf(again.getDrawable()).getCreatedFromResId());
        assertFalse(again.isClickable());
        assertEquals(1, serverNews(306).get("PraiseCount").getAsInt());
    }

    @Test
    public void newsNotStoredOpensEmptyAndSharesNothing() {
        loginAs("wangli", "123456");
        // openUnstored starts the detail with an id under KgNewsDetailActivity.NEWSID that the
        // local store does not hold; the title stays empty and a share click starts nothing.
        Activity detail = openUnstored(KgNewsDetailActivity.class, KgNewsDetailActivity.NEWSID);
        assertEquals("", text(detail, R.id.kg_news_title));
        detail.findViewById(R.id.kg_news_share).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void shareReachesTheChooser() {
        KgNewsDetailActivity detail = openRow(openNews().get(), 0);
        detail.findViewById(R.id.kg_news_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The chooser carries the send intent in EXTRA_INTENT; the subject is the kindergarten
        // name in 【】 followed by the news title, and the text ends with a share link for news 307.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("【阳光幼儿园】春游通知", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "http://share.example/parent/ShareInfo?type=news&id=307&p=6a098191acc1c6a0272a2f8ca24e8a93"));
    }
}
