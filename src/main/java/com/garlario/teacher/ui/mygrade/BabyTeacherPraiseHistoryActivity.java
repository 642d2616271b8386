/*
 * Shows one child's praise records as a pull-to-refresh list that is read from the local content
 * provider, and keeps that cache filled from the server. Short-lived cursor loaders look up three
 * values: the newest cached id (102), the oldest cached id (200) and the latest praise date (500).
 * Each result starts a network request, and the loader is then destroyed. The remaining loader
 * feeds the list adapter. Server responses are bulk-inserted into the provider, so the list
 * changes only through the provider. lastId is shared between those loaders and loadInfo, and it
 * picks the range that is fetched.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.PriseListAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.TeacherPraiseBean;
import com.garlario.teacher.provider.convert.TeacherPraiseBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BabyTeacherPraiseHistoryActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView praiseList;
    private int studentId;
    private int classId;
    private String studentName;
    private TextView txtPraiseLoad;
    PriseListAdapter mPriseListAdapter;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Anchor id for range requests. null means there is no anchor, and loadInfo turns the initial
     * 0 into null before building a URL.
     */
    private Integer lastId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.teacher_praise_list);
        // The student id filters both the cached rows and the server URLs; a missing extra gives
        // 0.
        studentId = getIntent().getIntExtra("student_id", 0);
        studentName = getIntent().getStringExtra("student_name");
        classId = getIntent().getIntExtra("classId", 0);
        customActionBar(studentName + "点滴记录");
        showBackButton();

        setMenuAction("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BabyTeacherPraiseHistoryActivity.this, TeacherPraiseActivity.class);
                intent.putExtra("classId", classId);
                startActivity(intent);
            }
        });

        // The adapter starts with no cursor; onLoadFinished swaps one in once the cache query
        // returns rows.
        mPriseListAdapter = new PriseListAdapter(BabyTeacherPraiseHistoryActivity.this, null);
        praiseList.setAdapter(mPriseListAdapter);
        // 初始化数据列表，使用内容提供器实现数据的获取
        this.getSupportLoaderManager().initLoader(101, null, this);
        // Loader 101 matches none of the special ids, so it gets the full projection and drives
        // the list. Loaders 102 and 500 are one-shot lookups, and each starts a further request
        // when it finishes.
        this.getSupportLoaderManager().restartLoader(102, null, this);

        this.getSupportLoaderManager().restartLoader(500, null, this);
        // Runs before any loader answers, while lastId is still 0, so this first request has no
        // anchor.
        loadInfo(true);
        praiseList.setOnRefreshListener(this);
    }

    @Override
    protected void initViews() {
        praiseList = (PullToRefreshListView) findViewById(R.id.praise_list);
        txtPraiseLoad = (TextView) findViewById(R.id.txt_praise_load);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * A lastId of 0 or null means no cursor. With id 57 the URL ends in range/57/null on refresh
     * and range/57/10 otherwise; with no id it ends in range/null/10.
     */
    public void loadInfo(Boolean refresh) {
        // The null check must come first: comparing a null Integer with 0 unboxes it and would
        // throw a NullPointerException.
        if(lastId != null && lastId == 0) {
            lastId = null;
        }
        String url = "api/ChildrenDailyPerformances/praise/child/" + this.studentId + "/range/" + (this.lastId == null ? "null" : (this.lastId + "")) + "/" + (this.lastId != null && refresh ?  "null" : 10 );
        // The listener carries the refresh flag so that an empty page is reported only for
        // load-more requests.
        PageBeanRequest<TeacherPraiseBean[]> request = new PageBeanRequest<TeacherPraiseBean[]>(url, new getTeacherPriseListener(this, refresh));
        AppContext.getInstance().addToRequestQueue(request);
    }

    public void loadChangeInfo(String lastdate) {
        // With no cached praise date there is nothing to compare against, so no change request is
        // sent.
        if(lastdate == null || lastdate.equals(""))
            return;
        // The stored date may or may not carry milliseconds. The first pattern handles values with
        // a .SSS fraction, and if that parse fails the second handles whole seconds. Both are
        // reformatted to the compact yyyyMMddHHmmss form for the URL.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat sdfl = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat sdff = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = null;
            try{
                date = sdf.parse(lastdate);
            }catch (ParseException e){
                date = sdfl.parse(lastdate);
            }
            lastdate = sdff.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String url = "api/ChildrenDailyPerformances/praise/child/" + this.studentId + "/prasedate/" + lastdate;
        // Its result goes through the same listener as a refresh, so an empty answer is silent and
        // any rows are inserted into the cache.
        PageBeanRequest<TeacherPraiseBean[]> request = new PageBeanRequest<TeacherPraiseBean[]>(url, new getTeacherPriseListener(this, true));
        AppContext.getInstance().addToRequestQueue(request);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every query shares this filter, so records of another child, or with a null or empty
        // praise text, are never counted or shown.
        String queryCriteria = "praise IS NOT NULL AND praise!='' AND child_id = ?";
        String[] queryParams = {Integer.toString(studentId)};
        if (id == 102) {
            // Newest cached id: rows are sorted by id descending and one is taken, with the limit
            // clause riding in the sort-order argument.
            return new CursorLoader(BabyTeacherPraiseHistoryActivity.this, TeacherPraiseBean.TeacherPraise.CONTENT_URI, new String[]{"id"}, queryCriteria, queryParams, "id desc limit 0,1");
        } else if(id == 200){
            // Oldest cached id, used as the anchor for loading older records.
            return new CursorLoader(BabyTeacherPraiseHistoryActivity.this, TeacherPraiseBean.TeacherPraise.CONTENT_URI, new String[]{"id"}, queryCriteria, queryParams, "id limit 0,1");
        }else if(id == 500){
            // One row holding the latest praise date among this child's cached records. With no
            // matching rows the aggregate yields a single null value, which loadChangeInfo then
            // ignores.
            return new CursorLoader(BabyTeacherPraiseHistoryActivity.this, TeacherPraiseBean.TeacherPraise.CONTENT_URI,  new String[]{"max(praisedate) as praisedate"}, queryCriteria, queryParams, null);
        }
        // Any other id, here 101, gets the full projection used by the list adapter.
        return new CursorLoader(BabyTeacherPraiseHistoryActivity.this, TeacherPraiseBean.TeacherPraise.CONTENT_URI, TeacherPraiseBean.TeacherPraise_PROJECTION, queryCriteria, queryParams, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 102) {
            // A row sets the anchor to the newest cached id; an empty cache clears it so that
            // loadInfo asks for the first page.
            if (data.moveToNext()) {
                lastId = data.getInt(0);
            } else {
                lastId = null;
            }
            loadInfo(true);
            // Destroying the loader makes each lookup run once per restartLoader call instead of
            // staying attached.
            this.getSupportLoaderManager().destroyLoader(loader.getId());
        } else if (loader.getId() == 200) {
            if (data.moveToNext()) {
                lastId = data.getInt(0);
            } else {
                lastId = null;
            }
            // Load-more: with the oldest cached id as anchor and refresh false, an oldest id of 12
            // gives a URL ending in range/12/10.
            loadInfo(false);
            this.getSupportLoaderManager().destroyLoader(loader.getId());
        }else if (loader.getId() == 500) {
            if (data.moveToNext()) {
                loadChangeInfo(data.getString(0));
            }
            this.getSupportLoaderManager().destroyLoader(loader.getId());
        } else {
            // An empty cache clears the status text and keeps the adapter's current cursor.
            // Otherwise the text is hidden and the new cursor replaces the old one.
            if (!data.moveToNext()) {
                txtPraiseLoad.setText("");
            } else {
                txtPraiseLoad.setVisibility(View.GONE);
                mPriseListAdapter.swapCursor(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Response handler for both loadInfo and loadChangeInfo; isRefresh decides whether an empty
     * page is worth reporting.
     */
    public class getTeacherPriseListener extends VolleyResponseAdapter<TeacherPraiseBean[]> {

        boolean isRefresh = true;
        BabyTeacherPraiseHistoryActivity babyTeacherPraiseHistoryActivity = null;
        public getTeacherPriseListener(BabyTeacherPraiseHistoryActivity babyTeacherPraiseHistoryActivity, boolean refresh) {
            super(babyTeacherPraiseHistoryActivity);
            isRefresh = refresh;
            this.babyTeacherPraiseHistoryActivity = babyTeacherPraiseHistoryActivity;
        }

        @Override
        public void onSuccess(TeacherPraiseBean[] teacherpraisebeans) {
            Log.i("test", "Count:" + teacherpraisebeans.length);

            // An empty refresh is silent, while an empty load-more is reported as there being no
            // more records.
            if (teacherpraisebeans.length == 0 && !isRefresh) {
                UIHelper.ToastMessage(BabyTeacherPraiseHistoryActivity.this.getAppContext(), "没有更多记录了！");
            } else {
                // Rows reach the screen only through the provider: the insert is started with
                // execute() and the list loader reads the result.
                new DataBulkInsertTask(BabyTeacherPraiseHistoryActivity.this, TeacherPraiseBean.TeacherPraise.CONTENT_URI, TeacherPraiseBeanConverter.getInstance().convertFromBeans(teacherpraisebeans)).execute();
            }

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Stops the pull-to-refresh indicator that the user's pull left running.
            praiseList.onRefreshComplete();
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling from the end fetches older records through the oldest-id lookup. Pulling from
        // the start, or any other mode, repeats the newest-id and latest-date lookups made at
        // start-up.
        switch (praiseList.getCurrentMode()) {
            case PULL_FROM_END:
                this.getSupportLoaderManager().restartLoader(200, null, this);
                break;
            case PULL_FROM_START:
            default:
                this.getSupportLoaderManager().restartLoader(102, null, this);
                this.getSupportLoaderManager().restartLoader(500, null, this);
                break;
        }
    }
}
