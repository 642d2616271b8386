/*
 * Shows the homework history of the class passed under MyGradeActivity.GRADE. The list is fed only
 * by a CursorLoader over the local homework provider, filtered by class id. At the same time, a
 * network request fetches the class's homework and bulk-inserts it into that provider instead of
 * handing it to the adapter.
 */
package com.garlario.teacher.ui.mygrade;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.HomeWorkHistoryAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.HomeWorkBean;
import com.garlario.teacher.provider.convert.HomeWorkBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;

public class HomeWorkHistoryActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private ListView homeWorkHistoryList;
    private HomeWorkHistoryAdapter mHomeWorkHistoryAdapter;
    private GradeBean gradeBean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customActionBar("作业历史");
        showBackButton();
        setContentView(R.layout.history_home_work_list);
        gradeBean = (GradeBean)getIntent().getSerializableExtra(MyGradeActivity.GRADE);
        // Starts with no cursor; onLoadFinished supplies one.
        mHomeWorkHistoryAdapter = new HomeWorkHistoryAdapter(this, null);
        homeWorkHistoryList.setAdapter(mHomeWorkHistoryAdapter);
        // Loader id 0. onCreateLoader needs gradeBean, so the extra must be read before this line.
        getSupportLoaderManager().initLoader(0, null, this);
        // Runs alongside the local query, so rows already stored can show before the network reply
        // arrives.
        loadHomeWork();
    }
    @Override
    protected void initViews() {
        homeWorkHistoryList=(ListView)findViewById(R.id.history_home_work_list);
    }

    public void loadHomeWork() {
        PageBeanRequest<HomeWorkBean[]> request=new PageBeanRequest<HomeWorkBean[]>("api/Homeworks/class"+"/"+gradeBean.getId() ,
                new getHomeWorkListener(this,true));
        AppContext.getInstance().addToRequestQueue(request);
    }


    private class getHomeWorkListener extends VolleyResponseAdapter<HomeWorkBean[]> {
        boolean isRefresh = true;
        public getHomeWorkListener(HomeWorkHistoryActivity homeWorkHistoryActivity,boolean refresh) {
            super(homeWorkHistoryActivity);
            isRefresh = refresh;
        }

        @Override
        public void onSuccess(HomeWorkBean[] response) {
            // An empty or null reply writes nothing and leaves the stored rows unchanged.
            if(response==null || response.length == 0){

            }
            else {
                // The beans are converted and written on a background task.
                new DataBulkInsertTask<HomeWorkBean>(
                        HomeWorkHistoryActivity.this,
                        HomeWorkBean.HomeWork.CONTENT_URI,
                        HomeWorkBeanConverter.getInstance().convertFromBeans(response)).execute();
            }

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The class id is bound as a selection argument, not joined into the SQL text.
        String selection = "class_id = ?";
        String[] selectionArgs = {Integer.toString(gradeBean.getId())};

        return new CursorLoader(getAppContext(), HomeWorkBean.HomeWork.CONTENT_URI, HomeWorkBean.HOMEWORK_PROJECTION,
                selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mHomeWorkHistoryAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
