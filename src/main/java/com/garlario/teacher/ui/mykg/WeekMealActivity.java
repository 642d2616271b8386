/*
 * Shows the current week's meal menu for the logged-in teacher's kindergarten. It follows the same
 * path as the event screen. A GET request, carrying the user's access token as an Authorization
 * parameter, returns a WeekBean. That bean is tagged "meal" and stored in the Week content URI
 * through insertLocal. A CursorLoader filtered on week_type "meal" reads it back and refills the
 * adapter from the first row's meal list. The noData label stays visible until a non-empty cursor
 * arrives.
 */
package com.garlario.teacher.ui.mykg;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.WeekMealAdapter;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.bean.WeekBean;
import com.garlario.teacher.bean.WeekDayMealBean;
import com.garlario.teacher.provider.convert.WeekBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WeekMealActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mealList;
    private UserBean userBean;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private TeacherBean teacherBean;
    private WeekMealAdapter mWeekMealAdapter;
    private WeekBean mWeekBean;
    private TextView noData;
    /**
     * Replaced by the meal list of each loaded row; the adapter is refilled from it.
     */
    List<WeekDayMealBean> mWeekDayMealBeans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_week);
        super.customActionBar("本周食谱");
        super.showBackButton();
        userBean = getAppContext().getLoggedUser(getAppContext());
        mWeekBean = new WeekBean();
        mWeekDayMealBeans = new ArrayList<WeekDayMealBean>();
        // Loader id 0 belongs to this activity's own LoaderManager, so it does not collide with
        // the id used by WeekEventActivity.
        getSupportLoaderManager().initLoader(0, null, this);
        // Must be assigned before loadWeekMeal runs below, because the request URL needs the
        // kindergarten id.
        teacherBean = getAppContext().getLoggedTeacher();
        mWeekMealAdapter = new WeekMealAdapter(this, R.layout.item_week_meal);
        // mealList and its header are created in initViews, which must have run before this line.
        mealList.setAdapter(mWeekMealAdapter);
        loadWeekMeal(true);
    }


    public void loadWeekMeal(boolean refresh) {
        BeanRequest<WeekBean> request = new BeanRequest<WeekBean>(
                "api/WeeklyMealSchedules/kinder/" + teacherBean.getKindergartenId(), new getWeekMealListener(this, refresh), Request.Method.GET);
        // Sends the logged-in user's access token as an Authorization parameter, so userBean must
        // already be set when this runs.
        request.addParam("Authorization", userBean.getAccess_token());
        AppContext.getInstance().addToRequestQueue(request);
    }

    /**
     * Wraps the single bean in a one-element array to reuse the converter's array form, then
     * inserts it on the bulk-insert task.
     */
    public void insertLocal(WeekBean weekBean) {
        new DataBulkInsertTask(this, WeekBean.Week.CONTENT_URI,
                WeekBeanConverter.getInstance().convertFromBeans(new WeekBean[]{weekBean})).execute();
    }

    @Override
    protected void initViews() {
        mealList = (ListView) findViewById(R.id.week_list);
        noData = (TextView) findViewById(R.id.no_data);
        addHeaderView();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = WeekBean.WEEK_PROJECTION;
        String selection = "week_type = ?";
        // Keeps only meal rows from the shared Week table, which also holds event schedules.
        String[] selectionArgs = new String[]{"meal"};
        return new CursorLoader(this,
                WeekBean.Week.CONTENT_URI,
                projection, selection, selectionArgs, null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty cursor changes nothing: earlier adapter content and the noData label stay as
        // they were.
        if (cursor.getCount() != 0) {
            noData.setVisibility(View.GONE);
            // Only the first matching row is read. If several meal rows exist, the row shown
            // depends on the provider's default order.
            cursor.moveToFirst();
            mWeekBean = WeekBeanConverter.getInstance().convertFromCursor(cursor);
            mWeekDayMealBeans = mWeekBean.getMealData();
            // Clearing before adding keeps a reload from showing each day twice.
            mWeekMealAdapter.clear();
            for (WeekDayMealBean weekDayMealBean : mWeekDayMealBeans) {
                mWeekMealAdapter.add(weekDayMealBean);
            }
            mWeekMealAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        System.out.print(cursorLoader);
    }

    public class getWeekMealListener extends VolleyResponseAdapter<WeekBean> {
        boolean refresh;

        public getWeekMealListener(Context context, Boolean refresh) {
            super(context);
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(WeekBean response) {
            // Tags the response with the same "meal" string that onCreateLoader matches against
            // week_type, then stores it.
            response.setType("meal");
            insertLocal(response);
        }

        @Override
        public void onFailure(String message) {
            // The new text is seen only if no meal data was loaded earlier, because a non-empty
            // cursor hides the label.
            noData.setText("暂无美食");
            // A failure message of exactly "404" means no menu exists for this week; any other
            // message is reported as a failed load.
            if(message.equals("404")){
                UIHelper.ToastMessage(getAppContext(), "本周暂无美食");
            }else {
                UIHelper.ToastMessage(getAppContext(), "获取食谱数据失败");
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }

    /**
     * Called from initViews, before setAdapter, to add a cropped banner image above the meal rows.
     */
    public void addHeaderView() {
        ImageView imageView = new ImageView(getAppContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.meal_header));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mealList.addHeaderView(imageView);
    }
}
