/*
 * Shows one class's bulletin history in a pull-to-refresh list, backed by a CursorLoader over the
 * local bulletins provider. Pages of ten are fetched from the server when the screen opens and on
 * each pull. A response is bulk-inserted into that provider by DataBulkInsertTask when it has
 * items or answers a refresh, so server data reaches the list only through the provider. Pulling
 * from the start reloads the first page; pulling from the end asks for the page after lastId,
 * which every non-empty response updates.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.BulletinsAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.BulletinsBean;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.BulletinsBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;

public class ClassNoticeActivity extends BaseFragmentActivity implements View.OnClickListener,LoaderManager.LoaderCallbacks<Cursor>,PullToRefreshBase.OnRefreshListener<ListView> {
    BulletinsAdapter bulletinsAdapter;
    private PullToRefreshListView newsList;
    private RelativeLayout publishNews;
    private UserBean userBean;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Id of the last bulletin in the latest non-empty response. While it is 0, a load-more falls
     * back to the first-page URL.
     */
    private int lastId = 0;
    private GradeBean mGradeBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        super.customActionBar("通知记录");
        super.showBackButton();
        userBean = getAppContext().getLoggedUser(getAppContext());
        mGradeBean = (GradeBean)getIntent().getSerializableExtra(MyGradeActivity.GRADE);
        // Loader id 101 runs the bulletins query built in onCreateLoader.
        getSupportLoaderManager().initLoader(101, null, this);
        // The first server request starts as soon as the screen opens.
        loadBulletins(true);
        bulletinsAdapter = new BulletinsAdapter(this,null);
        newsList.setAdapter(bulletinsAdapter);
        newsList.setOnRefreshListener(this);
    }

    @Override
    protected void initViews() {
        newsList = (PullToRefreshListView) findViewById(R.id.kg_news_list);
        publishNews = (RelativeLayout) findViewById(R.id.publish_news);
        // The publish control in this layout is hidden on this screen.
        publishNews.setVisibility(View.GONE);
        addHeaderView();
    }

    public void loadBulletins(Boolean refresh) {
        // A refresh, or a first load with no page yet, requests the first ten with range "null".
        // Loading more requests ten starting from lastId. For example, class 7 with lastId 120
        // gives ".../class/7/range/120/10/mobiletype/teacher".
        String url = "api/Bulletins/class"+ "/"+mGradeBean.getId()+"/range/null/10/mobiletype/teacher";
        if (lastId != 0 && !refresh)
            url = "api/Bulletins/class"+ "/"+mGradeBean.getId()+"/range/"+lastId+"/10/mobiletype/teacher";
        PageBeanRequest<BulletinsBean[]> request = new PageBeanRequest<BulletinsBean[]>(url,
                new getBulletinsListener(this,refresh));
        AppContext.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Any mode other than pulling from the end is treated as a refresh.
        switch (newsList.getCurrentMode()) {
            case PULL_FROM_END:
                loadBulletins(false);
                break;
            case PULL_FROM_START:
            default:
                loadBulletins(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String queryCriteria = "approved = ?";
        String[] queryParams = new String[]{Integer.toString(mGradeBean.getId())};
        return new CursorLoader(getAppContext(),

                BulletinsBean.Bulletins.CONTENT_URI,
                BulletinsBean.BULLETINS_PROJECTION,
                queryCriteria,
                queryParams,
                null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every delivered cursor, empty or not, replaces the adapter's cursor.
        bulletinsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    private class getBulletinsListener extends VolleyResponseAdapter<BulletinsBean[]> {
        boolean isRefresh = true;
        public getBulletinsListener(ClassNoticeActivity classNoticeActivity, boolean refresh) {
            super(classNoticeActivity);
            this.isRefresh = refresh;
        }
        @Override
        public void onSuccess(BulletinsBean[] response) {
            // An empty page while loading more means there is nothing further to fetch, so only a
            // toast is shown and nothing is inserted. An empty refresh still reaches the insert,
            // with no rows.
            if ( response.length == 0 &&  !isRefresh)
                UIHelper.ToastMessage(getAppContext(), "对不起，没有新的通知了！");
            else {
                if (response.length!=0) {
                    // The last element becomes the paging point for the next load-more: with ids
                    // 130, 125 and 120, lastId becomes 120.
                    BulletinsBean latestBulletins = response[response.length-1];
                    lastId = latestBulletins.getId();
                }
                // Writes the rows on a background task into the provider that the loader queries.
                DataBulkInsertTask insert = new DataBulkInsertTask(ClassNoticeActivity.this, BulletinsBean.Bulletins.CONTENT_URI,
                        BulletinsBeanConverter.getInstance().convertFromBeans(response));
                insert.execute();
            }
        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }
        @Override
        public void onComplete() {
            super.onComplete();
            // Ends the pull indicator once the request completes.
            newsList.onRefreshComplete();
        }
    }
    /**
     * Adds a center-cropped banner image as a header above the rows of the list inside the
     * pull-to-refresh wrapper.
     */
    public void  addHeaderView(){
        ImageView imageView = new ImageView( getAppContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.class_notice_header));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        newsList.getRefreshableView().addHeaderView(imageView);
    }
}
