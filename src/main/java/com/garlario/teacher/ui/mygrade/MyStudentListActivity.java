/*
 * Shows per-class student count rows for the class id passed in the "classId" intent extra. A
 * CursorLoader reads StudentCountBean rows whose class_id matches from the local provider into the
 * adapter. loadStudentCount fetches fresh statistics from api/Children/Statistics/class/{classId}
 * and bulk-inserts them into the same URI. The fetch runs in onCreate and again in every onResume,
 * so the local table is refreshed each time the screen returns to the foreground.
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
import com.garlario.teacher.adapter.StudentAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.StudentCountBean;
import com.garlario.teacher.provider.convert.StudentCountBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;

public class MyStudentListActivity extends BaseFragmentActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private int classId;
    private ListView studentList;
    private StudentAdapter studentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which is then used in both the request URL and the loader's
        // class_id filter.
        classId = getIntent().getIntExtra("classId", 0);
        setContentView(R.layout.my_student_list);
        super.customActionBar("幼儿名册");
        super.showBackButton();
        studentAdapter = new StudentAdapter(this, null);
        // studentList comes from initViews and must already be set here.
        studentList.setAdapter(studentAdapter);
        getSupportLoaderManager().initLoader(0, null, this);
        loadStudentCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadStudentCount();
    }

    public void loadStudentCount() {
        PageBeanRequest<StudentCountBean[]> request = new PageBeanRequest<StudentCountBean[]>("api/Children/Statistics/class/" + classId, new getStudentListener(MyStudentListActivity.this));
        AppContext.getInstance().addToRequestQueue(request);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows of this class are shown, e.g. classId 3 binds "3" to the placeholder.
        String SELECTION = "class_id = ?";
        String[] SELECTION_ARGS = {Integer.toString(classId)};
        return new CursorLoader(
                getAppContext(),
                StudentCountBean.StudentCount.CONTENT_URI,
                StudentCountBean.STUDENTCOUNT_PROJECTION,
                SELECTION,
                SELECTION_ARGS,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        studentAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    protected void initViews() {
        studentList = (ListView) findViewById(R.id.student_list);
    }

    @Override
    public void onClick(View view) {
    }

    private class getStudentListener extends VolleyResponseAdapter<StudentCountBean[]> {

        boolean isRefresh = true;

        public getStudentListener(MyStudentListActivity myStudentListActivity) {
            super(myStudentListActivity);
        }

        @Override
        public void onSuccess(StudentCountBean[] response) {
            // The beans are converted and inserted as returned; unlike the grade and message
            // listeners, no id is written into them here first.
            new DataBulkInsertTask(MyStudentListActivity.this, StudentCountBean.StudentCount.CONTENT_URI, StudentCountBeanConverter.getInstance().convertFromBeans(response)).execute();
        }

        @Override
        public void onFailure(String message) {
            // A toast reports the failure before the base adapter's own failure handling runs.
            UIHelper.ToastMessage(MyStudentListActivity.this.getAppContext(), "获取孩子信息失败");
            super.onFailure(message);
        }
    }
}
