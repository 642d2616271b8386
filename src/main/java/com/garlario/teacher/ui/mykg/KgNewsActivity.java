/*
 * Lists kindergarten news from a local content provider and keeps it in step with the server.
 * Loader 101 feeds the list, while one-shot loaders read the local table to pick a paging anchor.
 * Loader 102 finds the newest id and starts loadNews(true), 200 finds the oldest id and starts
 * loadNews(false), and 500 finds the oldest created and newest lastdate values for
 * loadNewsPraiseClick. Server results are written back to the provider by DataBulkInsertTask, and
 * the list cursor then reflects them. lastId is the shared anchor that the loaders set and the
 * news listener moves forward.
 */
package com.garlario.teacher.ui.mykg;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.NewsAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.NewsBean;
import com.garlario.teacher.bean.NewsBean.News;
import com.garlario.teacher.bean.NewsPraiseBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.NewsBeanConverter;
import com.garlario.teacher.provider.convert.NewsPraiseBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KgNewsActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView newsList;
    NewsAdapter mNewsAdapter;
    private UserBean userBean;
    private TeacherBean teacherBean;
    private Button btnRelease;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Id of the news item used as the paging anchor; null means no anchor, and loadNews treats 0
     * the same way.
     */
    private Integer lastId = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        super.customActionBar("新闻与通知");
        super.showBackButton();
        userBean = getAppContext().getLoggedUser(getAppContext());
        teacherBean = getAppContext().getLoggedTeacher();
        // Loader 101 keeps the list cursor; 102 and 500 are restarted so their one-shot queries
        // run fresh and start the refresh and praise requests.
        getSupportLoaderManager().initLoader(101, null, this);
        getSupportLoaderManager().restartLoader(102, null, this);
        getSupportLoaderManager().restartLoader(500, null, this);
        mNewsAdapter = new NewsAdapter(this, null);
        newsList.setAdapter(mNewsAdapter);
        newsList.setOnRefreshListener(this);
    }


    @Override
    protected void initViews() {
        newsList = (PullToRefreshListView) findViewById(R.id.kg_news_list);
        btnRelease = (Button) findViewById(R.id.btn_release);
        addHeaderView();
        btnRelease.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen with whatever anchor lastId holds at that moment.
        loadNews(true);

    }

    public void loadNews(Boolean refresh) {
        // An anchor of 0 is reset to null, so it builds the same URL as having no anchor.
        if (lastId != null && lastId == 0) {
            lastId = null;
        }
        // The count is 5 with no anchor or when loading older items, and "null" when refreshing
        // from an anchor. For example, lastId 42 and refresh true give "/range/42/null/";
        // refresh false gives "/range/42/5/"; no anchor gives "/range/null/5/".
        String url =
                "api/News" + "/kinder/" + teacherBean.getKindergartenId() + "/range/" + (lastId == null ? "null" : ("" + lastId)) +  "/" + (lastId == null||!refresh ? 5 : "null")+"/teacher/" + teacherBean.getId() + "/child/" + "null";
        PageBeanRequest<NewsBean[]> request = new PageBeanRequest<>(url, new getKGNewsListener(this, refresh));

        AppContext.getInstance().addToRequestQueue(request);
    }

    /**
     * Takes loader 500's oldest created time and newest lastdate and requests praise and click
     * updates from then on. Each value is parsed with milliseconds first and without them as a
     * fallback, then rewritten as yyyyMMddHHmmss digits. Nothing is requested when mincreatedate
     * is null or empty, and a null lastdate is sent as the text null.
     */
    public void loadNewsPraiseClick(String mincreatedate, String lastdate) {
        if (mincreatedate != null && !mincreatedate.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat sdfl = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat sdff = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date createdate;
                try {
                    createdate = sdf.parse(mincreatedate);
                } catch (ParseException e1) {
                    createdate = sdfl.parse(mincreatedate);
                }
                mincreatedate = sdff.format(createdate);
                if (lastdate != null && !lastdate.equals("")) {
                    Date date;
                    try {
                        date = sdf.parse(lastdate);
                    } catch (ParseException e1) {
                        date = sdfl.parse(lastdate);
                    }
                    lastdate = sdff.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String url =
                    "api/News/NewsPraiseClick/" + "null/" + teacherBean.getId() + "/minTimeStamp/" + mincreatedate + "/lastchangedate/" + (lastdate == null ? "null" : lastdate);
            PageBeanRequest<NewsPraiseBean[]> request = new PageBeanRequest<>(url, new VolleyResponseAdapter<NewsPraiseBean[]>(this) {

                @Override
                public void onSuccess(NewsPraiseBean[] response) {
                    // An empty answer writes nothing; otherwise NewsPraiseBeanConverter turns the
                    // rows into values for the same news URI.
                    if (response.length != 0) {
                        new DataBulkInsertTask(KgNewsActivity.this, News.CONTENT_URI,
                                NewsPraiseBeanConverter.getInstance().convertFromBeans(response)).execute();
                    }

                }

                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                }
            });

            AppContext.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * A page that is empty, or that holds only the anchor item itself, means nothing new. On
     * refresh such a page is still written; when loading older items a toast says there is no more
     * news. Any other page moves lastId to the last item's id before writing, so the next request
     * continues from there.
     */
    private class getKGNewsListener extends VolleyResponseAdapter<NewsBean[]> {
        boolean isRefresh = true;

        public getKGNewsListener(KgNewsActivity kgNewsActivity, boolean isRefresh) {
            super(kgNewsActivity);
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(NewsBean[] response) {
            // With lastId 42, a single item with id 42 takes this branch, while items 43 and 44
            // take the else branch and set lastId to 44.
            if (response.length == 0 || (response.length == 1 && response[0].getId().equals(lastId))) {
                if (isRefresh) {
                    new DataBulkInsertTask(KgNewsActivity.this, News.CONTENT_URI,
                            NewsBeanConverter.getInstance().convertFromBeans(response)).execute();
                } else {
                    UIHelper.ToastMessage(getAppContext(), "没有更多新闻了！");
                }
            } else {
                if (response.length != 0) {
                    NewsBean lastNews = response[response.length - 1];
                    lastId = lastNews.getId();
                }

                new DataBulkInsertTask(KgNewsActivity.this, News.CONTENT_URI,
                        NewsBeanConverter.getInstance().convertFromBeans(response)).execute();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Ends the pull-to-refresh indicator once the request completes.
            newsList.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling from the end reads the oldest stored id through loader 200 to fetch older news;
        // any other mode rereads the newest id through 102 and the praise window through 500.
        switch (newsList.getCurrentMode()) {
            case PULL_FROM_END:
                getSupportLoaderManager().restartLoader(200, null, this);
                break;
            default://PULL_FROM_START
                getSupportLoaderManager().restartLoader(102, null, this);
                getSupportLoaderManager().restartLoader(500, null, this);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_release:
                Intent releaseIntent = new Intent(this, ReleaseNewsActivity.class);
                startActivity(releaseIntent);
                break;
            // The action bar's left control opens MyKgActivity directly.
            case R.id.actionbar_left:
                Intent intent = new Intent(this, MyKgActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every query is limited to rows whose loggedid is the current teacher's id. The limit
        // clause rides on the sort order, so 102 returns the single newest row and 200 the single
        // oldest, with id as tiebreaker.
        String selection = " loggedid=?";
        String[] params = { "" + teacherBean.getId() };
        if (id == 102) {
            return new CursorLoader(getAppContext(), News.CONTENT_URI, new String[] { "id" }, selection, params, "created desc,id desc limit 0,1");
        } else if (id == 200) {
            return new CursorLoader(getAppContext(), News.CONTENT_URI, new String[] { "id" }, selection, params, "created,id limit 0,1");
        } else if (id == 500) {
            // With no grouping, the two aggregates return one row even when no news is stored.
            return new CursorLoader(getAppContext(), News.CONTENT_URI, new String[] { "min(created) as created", "max(lastdate) as lastdate" }, selection, params, "");
        }
        // Any other id, 101 here, gets the full list projection, newest first.
        return new CursorLoader(getAppContext(), News.CONTENT_URI, NewsBean.NEWS_PROJECTION,
                selection, params, "created DESC,id");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each one-shot loader is destroyed after use because a CursorLoader delivers again when
        // its data changes, and keeping it would rerun the request after every insert. An empty
        // table leaves lastId null, which gives an unanchored first page.
        if (loader.getId() == 102) {
            if (data.moveToNext()) {
                lastId = data.getInt(0);
            } else {
                lastId = null;
            }
            loadNews(true);
            getSupportLoaderManager().destroyLoader(loader.getId());
        } else if (loader.getId() == 200) {
            if (data.moveToNext()) {
                lastId = data.getInt(0);
            } else {
                lastId = null;
            }
            loadNews(false);
            getSupportLoaderManager().destroyLoader(loader.getId());
        } else if (loader.getId() == 500) {
            if (data.moveToNext()) {
                // Columns 0 and 1 are min(created) and max(lastdate); on an empty table both are
                // null, and loadNewsPraiseClick then sends nothing.
                loadNewsPraiseClick(data.getString(0), data.getString(1));
            }
            getSupportLoaderManager().destroyLoader(loader.getId());
        } else {
            // Only the list loader reaches here, and its cursor replaces the adapter's current
            // one.
            mNewsAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Adds a center-cropped banner image as the first row of the inner ListView, above all news
     * items.
     */
    public void addHeaderView() {
        ImageView imageView = new ImageView(getAppContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.news_header));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        newsList.getRefreshableView().addHeaderView(imageView);
    }
}
