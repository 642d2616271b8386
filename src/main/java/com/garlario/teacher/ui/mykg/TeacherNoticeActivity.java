/*
 * Shows a pull-to-refresh list of the logged-in teacher's kindergarten notices, backed by a local
 * content provider. Notices fetched with Volley are not bound to the list directly. Each page is
 * bulk-inserted into the TeacherNotice content URI, and a CursorLoader on that URI feeds the
 * adapter through swapCursor. Pulling from the start reloads the newest page, while pulling from
 * the end pages backwards from lastId, which the notice listener updates from each non-empty page.
 * The kindergarten's teacher list is also fetched once and stored the same way.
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
import com.garlario.teacher.adapter.TeacherNoticeAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.TeacherNoticeBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.TeacherBeanConverter;
import com.garlario.teacher.provider.convert.TeacherNoticeBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;

public class TeacherNoticeActivity extends BaseFragmentActivity implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView noticeList;
    private Button btnRelease;
    private UserBean userBean;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    TeacherNoticeAdapter teacherNoticeAdapter;
    private TeacherBean teacherBean;
    /**
     * Id of the last notice in the most recent non-empty page. While it is 0, loadNotice always
     * asks for the newest page, even on a "load more".
     */
    private int lastId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);
        super.customActionBar("内部交流");
        super.showBackButton();
        // teacherBean must be set before loadNotice and loadTeacher run, since both build their
        // URL from its kindergarten id.
        userBean = getAppContext().getLoggedUser(getAppContext());
        teacherBean = getAppContext().getLoggedTeacher();
        // onCreateLoader ignores the id, so loader 101 always queries the TeacherNotice table.
        getSupportLoaderManager().initLoader(101, null, this);
        // onResume also calls loadNotice(true), so the first display sends two refresh requests.
        // Coming back from PublishNoticeActivity reloads the newest page through onResume.
        loadNotice(true);
        // The adapter starts with no cursor. Rows appear only after onLoadFinished swaps in the
        // loader's cursor.
        teacherNoticeAdapter = new TeacherNoticeAdapter(this,null);
        // noticeList is assigned only in initViews, so initViews must have run by now. Its header
        // view must also be added before setAdapter, because older ListView versions reject
        // headers added after an adapter is set.
        noticeList.setAdapter(teacherNoticeAdapter);
        noticeList.setOnRefreshListener(this);
        // The fetched teachers are written to the Teacher table; this screen does not query that
        // table itself.
        loadTeacher(true);
    }


    /**
     * The refresh flag is only handed to getTeacherListener, whose onSuccess stores any non-empty
     * result whatever the flag.
     */
    public void loadTeacher(Boolean refresh) {
        PageBeanRequest<TeacherBean[]> request = new PageBeanRequest<TeacherBean[]>(
                "api/teachers/kinder/" + teacherBean.getKindergartenId(), new getTeacherListener(this, refresh));
        AppContext.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void initViews() {
        noticeList = (PullToRefreshListView) findViewById(R.id.kg_news_list);
        btnRelease = (Button) findViewById(R.id.btn_release);
        addHeaderView();
        btnRelease.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadNotice(true);
    }

    /**
     * Asks for five notices. A refresh, or a load before any page has arrived, sends "null" as the
     * start to get the newest page. Otherwise paging continues back from lastId, so lastId 16
     * gives ".../range/16/5".
     */
    public void loadNotice(Boolean refresh) {
        String url = "api/TeacherNotices/kinder/" + teacherBean.getKindergartenId() + "/range/null/5";
        if (lastId != 0 && !refresh) {
            url = "api/TeacherNotices/kinder/" + teacherBean.getKindergartenId() + "/range/" + lastId + "/5";
        }
        PageBeanRequest<TeacherNoticeBean[]> request = new PageBeanRequest<TeacherNoticeBean[]>(
                url, new getNoticeListener(this, refresh));
        AppContext.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only a pull from the end of the list loads older notices. Any other mode, such as a pull
        // from the start, refreshes from the newest page.
        switch (noticeList.getCurrentMode()) {
            case PULL_FROM_END:
                loadNotice(false);
                break;
            default:
                loadNotice(true);
                break;
        }
    }

    /**
     * Shares lastId with loadNotice through the enclosing activity: each successful page moves the
     * paging cursor used by the next "load more".
     */
    private class getNoticeListener extends VolleyResponseAdapter<TeacherNoticeBean[]> {
        boolean isRefresh = true;

        public getNoticeListener(TeacherNoticeActivity teacherNoticeActivity, boolean refresh) {
            super(teacherNoticeActivity);
            isRefresh = refresh;
        }

        @Override
        public void onSuccess(TeacherNoticeBean[] response) {
            // An empty page on "load more" means there are no older notices. An empty refresh
            // falls through to the else branch, inserts nothing and leaves lastId unchanged.
            if (response.length == 0 && !isRefresh) {
                UIHelper.ToastMessage(getAppContext(), "没有更信息了！");
            } else {
                if (response.length != 0) {
                    // The last element's id becomes the start of the next page. For a page with
                    // ids 20, 19, 18, 17, 16, lastId becomes 16.
                    TeacherNoticeBean lastNotice = response[response.length - 1];
                    lastId = lastNotice.getId();
                }
                // Storing the page is the only way this response reaches the screen. The list then
                // changes through the CursorLoader on the same URI.
                new DataBulkInsertTask(TeacherNoticeActivity.this,
                        TeacherNoticeBean.TeacherNotice.CONTENT_URI,
                        TeacherNoticeBeanConverter.getInstance().convertFromBeans(response)).execute();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Ends the pull indicator once the request finishes. Without this, the list would stay
            // in its refreshing state after a pull.
            noticeList.onRefreshComplete();
        }
    }

    private class getTeacherListener extends VolleyResponseAdapter<TeacherBean[]> {
        boolean isRefresh = true;

        public getTeacherListener(TeacherNoticeActivity teacherNoticeActivity, boolean refresh) {
            super(teacherNoticeActivity);
            isRefresh = refresh;
        }

        @Override
        public void onSuccess(TeacherBean[] response) {
            // An empty teacher list starts no insert task, so previously stored teachers are left
            // as they are.
            if (response.length != 0) {
                new DataBulkInsertTask(TeacherNoticeActivity.this,
                        TeacherBean.Teacher.CONTENT_URI,
                        TeacherBeanConverter.getInstance().convertFromBeans(response)).execute();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                // Opens MyKgActivity as a new activity instead of finishing this one.
                startActivity(new Intent(this, MyKgActivity.class));
                break;
            case R.id.btn_release:
                // After publishing, returning here runs onResume, which refreshes the newest
                // notices.
                Intent releaseIntent = new Intent(this, PublishNoticeActivity.class);
                startActivity(releaseIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection and no sort order, every stored notice is returned in the provider's
        // default order, including pages left from earlier loads.
        return new CursorLoader(getAppContext(), TeacherNoticeBean.TeacherNotice.CONTENT_URI,
                TeacherNoticeBean.TEACHERNOTICE_PROJECTION, null,
                null, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Replaces the adapter's cursor each time the stored notices change, which is how inserted
        // pages show up.
        teacherNoticeAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Adds the header to the inner ListView obtained from getRefreshableView. It is called from
     * initViews, before onCreate sets the adapter.
     */
    public void addHeaderView() {
        ImageView imageView = new ImageView(getAppContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.news_header));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        noticeList.getRefreshableView().addHeaderView(imageView);
    }
}
