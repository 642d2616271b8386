/*
 * Checks the news list's paging through the NewsTestCase helpers: the first page shows five rows,
 * pulling from the end appends older news, and pulling from the start reloads counts that another
 * teacher changed on the server.
 */
package com.garlario.teacher.ui.mykg;

import static org.junit.Assert.assertEquals;

import com.garlario.teacher.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KgNewsActivityTest extends NewsTestCase {

    @Test
    public void listShowsTheNewestPageAndPagesOlderToTheEnd() {
        KgNewsActivity news = openNews().get();
        assertEquals("春游通知", text(row(news, 0), R.id.news_title));
        assertEquals("2016-03-15", text(row(news, 0), R.id.news_date));
        assertEquals("1", text(row(news, 0), R.id.news_praise));
        assertEquals("安全教育周", text(row(news, 1), R.id.news_title));
        // The pull from the end brings the last two older items (5 → 7); the next pull finds none,
        // shows the toast and leaves seven rows.
        pull(list(news), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> rows(news).getCount() == 7);
        assertEquals("开学典礼", text(row(news, 6), R.id.news_title));
        pull(list(news), PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor(() -> "没有更多新闻了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, rows(news).getCount());
    }

    @Test
    public void pullDownBringsAnotherTeachersPraiseAndRead() throws Exception {
        KgNewsActivity news = openNews().get();
        assertEquals("0", text(row(news, 1), R.id.news_praise));
        // The two calls differ only in the last path segment; afterwards a pull from the start
        // must show one praise and five reads on row 1, which still showed 0 praises before the
        // pull.
        api("zhaomin", "654321", "PUT", "api/News/NewsPraiseClick/News/306/teacher/2/clickOrpraise/0");
        api("zhaomin", "654321", "PUT", "api/News/NewsPraiseClick/News/306/teacher/2/clickOrpraise/1");
        pull(list(news), PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor(() -> text(row(news, 1), R.id.news_praise).equals("1"));
        assertEquals("5", text(row(news, 1), R.id.news_click));
    }
}
