/*
 * Lists the logged-in teacher's classes from a local content provider while refreshing them from
 * the server. onCreate sends a request to api/Classes/teacher/{id} and starts a CursorLoader over
 * GradeBean.Grade.CONTENT_URI filtered by teacher_id. The response listener stamps each returned
 * grade with the teacher id and bulk-inserts it into that same URI, and the loader's cursor is
 * swapped into the adapter. When the server returns exactly one class, the screen opens
 * MyGradeActivity for it and closes itself.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.GradeAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.provider.convert.GradeBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;

public class MyGradeListActivity extends BaseFragmentActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private GradeAdapter mGradeAdapter;
    private ListView gradeList;
    private TeacherBean teacherBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_grade_list);
        super.customActionBar("我的班级");
        super.showBackButton();
        // The adapter starts with no cursor; rows appear only once onLoadFinished swaps one in.
        mGradeAdapter = new GradeAdapter(this, null);
        // Must be set before loadGrade and initLoader, since both read the teacher id.
        teacherBean = this.getAppContext().getLoggedTeacher();
        // gradeList is assigned in initViews, which must have run by this point or this call
        // throws.
        gradeList.setAdapter(mGradeAdapter);
        loadGrade();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    public void loadGrade() {
        // The URL embeds the teacher id, e.g. id 7 gives api/Classes/teacher/7, and the response
        // is handled by getGradeListener bound to this activity.
        PageBeanRequest<GradeBean[]> request = new PageBeanRequest<GradeBean[]>("api/Classes/teacher/" + teacherBean.getId(), new getGradeListener(MyGradeListActivity.this, true));
        AppContext.getInstance().addToRequestQueue(request);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches the teacher_id that onSuccess writes into every fetched grade, so only this
        // teacher's stored classes are listed.
        String SELECTION = "teacher_id = ?";
        String[] SELECTION_ARGS = {Integer.toString(teacherBean.getId())};
        return new CursorLoader(
                getAppContext(),
                GradeBean.Grade.CONTENT_URI,
                GradeBean.GRADE_PROJECTION,
                SELECTION,
                SELECTION_ARGS,
                null
        );
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mGradeAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    @Override
    protected void initViews() {
        gradeList = (ListView) findViewById(R.id.grade_list);
        // A centre-cropped banner is added as the list header, so ListView positions are one
        // greater than the adapter's row positions.
        ImageView imageView = new ImageView(getAppContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.my_grade_header));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        gradeList.addHeaderView(imageView);
    }

    @Override
    public void onClick(View view) {

    }

    private class getGradeListener extends VolleyResponseAdapter<GradeBean[]> {

        boolean isRefresh = true;

        public getGradeListener(MyGradeListActivity activity, boolean refresh) {
            super(activity);
            isRefresh = refresh;
        }

        @Override
        public void onSuccess(GradeBean[] response) {
            // Each grade is tagged with the current teacher's id so that the loader's teacher_id
            // filter matches it after insertion.
            for (int i = 0; i < response.length; i++) {
                response[i].setTeacherId(teacherBean.getId());
            }
            // With a single class the list is skipped: its screen opens without animation and this
            // activity finishes, while the insert below still runs.
            if (response.length == 1) {
                GradeBean gradeBean = response[0];
                Intent intent = new Intent(MyGradeListActivity.this, MyGradeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(MyGradeActivity.GRADE, gradeBean);
                MyGradeListActivity.this.startActivity(intent);
                MyGradeListActivity.this.finish();
            }
            //保存到数据库
            new DataBulkInsertTask(MyGradeListActivity.this, GradeBean.Grade.CONTENT_URI, GradeBeanConverter.getInstance().convertFromBeans(response)).execute();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }
    }
}
