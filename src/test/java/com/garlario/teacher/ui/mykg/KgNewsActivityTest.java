package com.garlario.teacher.ui.mykg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.NewsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class KgNewsActivityTest extends AppTestCase {

    /** Logs in and opens 我的幼儿园 → 新闻与通知. */
    private ActivityController<KgNewsActivity> openNews(String name, String password) {
        Activity kg = tap(loginAs(name, password), R.id.main_my_kg);
        kg.findViewById(R.id.kg_news).performClick();
        return Robolectric.buildActivity(KgNewsActivity.class, shadowOf(kg).getNextStartedActivity()).setup();
    }

    static PullToRefreshListView list(Activity news) {
        return (PullToRefreshListView) news.findViewById(R.id.kg_news_list);
    }

    static NewsAdapter rows(Activity news) {
        return (NewsAdapter) ((HeaderViewListAdapter) list(news).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    static String rowText(Activity news, int position, int viewId) {
        ListView lv = list(news).getRefreshableView();
        return ((TextView) rows(news).getView(position, null, lv).findViewById(viewId)).getText().toString();
    }

    /** Pulls the list up from its end, as the library does when the user drags past the last row. */
    static void pullUp(KgNewsActivity news) {
        list(news).setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        news.onRefresh(list(news));
        list(news).setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Test
    public void listShowsTheNewestPageAndPagesOlderToTheEnd() {
        KgNewsActivity news = openNews("wangli", "123456").get();
        waitFor(() -> rows(news).getCount() == 5);
        assertEquals("春游通知", rowText(news, 0, R.id.news_title));
        assertEquals("2016-03-15", rowText(news, 0, R.id.news_date));
        assertEquals("1", rowText(news, 0, R.id.news_praise));
        assertEquals("安全教育周", rowText(news, 1, R.id.news_title));
        pullUp(news);
        waitFor(() -> rows(news).getCount() == 7);
        assertEquals("开学典礼", rowText(news, 6, R.id.news_title));
        pullUp(news);
        waitFor(() -> "没有更多新闻了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, rows(news).getCount());
    }
}
