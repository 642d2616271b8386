/*
 * Shows a class's weekly plan: a list of day entries under a header with the week's subject, main
 * points and notes for parents. onCreate reads the logged-in user, the teacher and the GradeBean
 * from the starting Intent, then loadWeekCourse requests the plan for that kindergarten and class.
 * A successful response passes from getWeekCourseListener.onSuccess into showData, which refills
 * the adapter and the header views. The header is built by addHeader from initViews, so its views
 * must exist before any response arrives.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.WeekCourseAdapter;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.bean.WeekBean;
import com.garlario.teacher.bean.WeekDayCourseBean;
import com.garlario.teacher.ui.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WeekCourseActivity extends BaseFragmentActivity implements View.OnClickListener {


    private UserBean userBean;
    List<WeekDayCourseBean> mWeekDayCourseBeans;
    private ListView weekList;
    private TextView courseSubject, courseImportant, parentContent;
    private LinearLayout parentLayout;
    private WeekCourseAdapter mWeekCourseAdapter;
    private GradeBean gradeBean;
    private TeacherBean teacherBean;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private TextView subject, important, teacherPrise;

    private LinearLayout importantLayout;
    private LinearLayout parentHeaderLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_week_plan);
        super.customActionBar("一周计划");
        super.showBackButton();
        userBean = getAppContext().getLoggedUser(getAppContext());
        mWeekDayCourseBeans = new ArrayList<WeekDayCourseBean>();
        teacherBean = getAppContext().getLoggedTeacher();
        // The starting Intent must carry this extra, because loadWeekCourse reads its id to build
        // the request path.
        gradeBean = (GradeBean) getIntent().getSerializableExtra(MyGradeActivity.GRADE);


        mWeekCourseAdapter = new WeekCourseAdapter(this, R.layout.item_week_course);
        // weekList is not looked up here, so initViews must already have assigned it.
        weekList.setAdapter(mWeekCourseAdapter);
        loadWeekCourse(true);

    }


    /**
     * Builds the path from the teacher's kindergarten id and the class id, so kindergarten 3 and
     * class 7 give api/WeeklyClassSchedules/kinder/3/class/7, and adds the access token under the
     * Authorization key. The refresh flag is only handed to the listener.
     */
    public void loadWeekCourse(boolean refresh) {
        BeanRequest<WeekBean> request = new BeanRequest<>("api/WeeklyClassSchedules/kinder/" + teacherBean.getKindergartenId() + "/class/" + gradeBean.getId(), new getWeekCourseListener(WeekCourseActivity.this, refresh), Request.Method.GET);
        request.addParam("Authorization", userBean.getAccess_token());
        AppContext.getInstance().addToRequestQueue(request);
    }

    public class getWeekCourseListener extends VolleyResponseAdapter<WeekBean> {

        boolean refresh;

        public getWeekCourseListener(Context context, Boolean refresh) {
            super(context);
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(WeekBean response) {
            // A null response is ignored, so the list and header keep whatever they already show.
            if (response != null) {
                response.setType("course");
                showData(response);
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

    /**
     * Clears the adapter before adding the new day entries, so entries from an earlier load do not
     * remain. The subject is always set, while the main-points and parent sections are shown only
     * for non-null, non-empty text and are otherwise set to GONE so they take no space.
     */
    public void showData(WeekBean response) {

        mWeekDayCourseBeans = response.getCourseData();
        mWeekCourseAdapter.clear();

        for (WeekDayCourseBean w : mWeekDayCourseBeans)
            mWeekCourseAdapter.add(w);
        mWeekCourseAdapter.notifyDataSetChanged();
        subject.setText(response.getWeekCourseData().getSubject());
        // "".equals(null) is false, so a null value passes the first test and is caught by the
        // null check; both null and "" take the else branch.
        if (!"".equals(response.getWeekCourseData().getMain()) && response.getWeekCourseData().getMain() != null) {
            importantLayout.setVisibility(View.VISIBLE);
            important.setText(response.getWeekCourseData().getMain());
        } else {
            importantLayout.setVisibility(View.GONE);
        }
        if (!"".equals(response.getWeekCourseData().getParents()) && response.getWeekCourseData().getParents() != null) {
            parentHeaderLayout.setVisibility(View.VISIBLE);
            parentContent.setText(response.getWeekCourseData().getParents());
        } else {
            parentHeaderLayout.setVisibility(View.GONE);
        }


    }


    @Override
    protected void initViews() {
        weekList = (ListView) findViewById(R.id.week_list);
        courseSubject = (TextView) findViewById(R.id.course_subject);
        courseImportant = (TextView) findViewById(R.id.course_important);
        parentContent = (TextView) findViewById(R.id.parent_content);
        parentLayout = (LinearLayout) findViewById(R.id.parent_layout);
        // addHeader runs after the lookups above and reassigns parentContent to the header's view,
        // so showData writes to the header copy.
        addHeader();
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Inflates the header without a parent and adds it to weekList, so weekList must be set first;
     * subject, important, importantLayout, parentContent and parentHeaderLayout all point into
     * this header.
     */
    public void addHeader() {
        View view = getLayoutInflater().inflate(R.layout.course_header, null);
        subject = (TextView) view.findViewById(R.id.course_subject);
        important = (TextView) view.findViewById(R.id.course_important);
        importantLayout = (LinearLayout) view.findViewById(R.id.course_important_header);
        parentContent = (TextView) view.findViewById(R.id.parent_content);
        parentHeaderLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        weekList.addHeaderView(view);

    }


}
