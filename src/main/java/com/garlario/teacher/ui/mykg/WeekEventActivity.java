/*
 * Shows the current week's event schedule for the logged-in teacher's kindergarten. A GET request
 * fetches a WeekBean, which is tagged "event" and bulk-inserted into the Week content URI. A
 * CursorLoader filtered on week_type "event" reads it back, and the event list of the first row
 * refills the adapter. The Week table also holds other row types, such as the meal rows from
 * WeekMealActivity, which is why the filter is needed. The noData label stays visible until a
 * non-empty cursor arrives.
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
import com.garlario.teacher.adapter.WeekEventAdapter;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.bean.WeekBean;
import com.garlario.teacher.bean.WeekDayEventBean;
import com.garlario.teacher.provider.convert.WeekBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WeekEventActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private ListView weekList;
    private UserBean userBean;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private TeacherBean teacherBean;
    private WeekEventAdapter mWeekEventAdapter;
    private WeekBean mWeekBean;
    private TextView noData;
    /**
     * Replaced by the event list of each loaded row; the adapter is refilled from it.
     */
    List<WeekDayEventBean> mWeekDayEventBeans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_week);
        super.customActionBar("本周活动");
        super.showBackButton();
        userBean = getAppContext().getLoggedUser(getAppContext());
        mWeekBean = new WeekBean();
        mWeekDayEventBeans = new ArrayList<WeekDayEventBean>();
        // Loader ids are scoped to this activity's LoaderManager, so reusing 0 as WeekMealActivity
        // does causes no clash.
        getSupportLoaderManager().initLoader(0, null, this);
        // Must be assigned before loadWeekEvent runs below, because the request URL needs the
        // kindergarten id.
        teacherBean = getAppContext().getLoggedTeacher();
        mWeekEventAdapter = new WeekEventAdapter(this, R.layout.item_week_event);
        // weekList and its header are set up in initViews, so the header is in place before the
        // adapter is attached.
        weekList.setAdapter(mWeekEventAdapter);
        loadWeekEvent(true);
    }


    public void loadWeekEvent(boolean refresh) {
        BeanRequest<WeekBean> request = new BeanRequest<WeekBean>(
                "api/WeeklyEventSchedules/kinder/"+teacherBean.getKindergartenId(), new getWeekEventListener(this, refresh), Request.Method.GET);
        AppContext.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void initViews() {
        weekList = (ListView) findViewById(R.id.week_list);
        noData = (TextView) findViewById(R.id.no_data);
        addHeaderView();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = WeekBean.WEEK_PROJECTION;
        // The Week table is shared by event and meal rows, so this filter keeps meal schedules out
        // of this screen.
        String selection = "week_type = ?";
        String[] selectionArgs = new String[]{"event"};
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
            // Only the first matching row is read. If several event rows exist, which one is shown
            // depends on the provider's default order, since no sort order is given.
            cursor.moveToFirst();
            mWeekBean = WeekBeanConverter.getInstance().convertFromCursor(cursor);
            mWeekDayEventBeans = mWeekBean.getEventData();
            // Clearing first keeps a reload from appending a second copy of every day.
            mWeekEventAdapter.clear();
            for (WeekDayEventBean weekDayEventBean : mWeekDayEventBeans) {
                mWeekEventAdapter.add(weekDayEventBean);
            }
            mWeekEventAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        System.out.print(cursorLoader);
    }

    public class getWeekEventListener extends VolleyResponseAdapter<WeekBean> {
        boolean refresh;

        public getWeekEventListener(Context context, Boolean refresh) {
            super(context);
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(WeekBean response) {
            // A null response stores nothing, so the screen keeps whatever schedule was stored
            // before.
            if(response!=null) {
                // Tags the bean with the same "event" string that onCreateLoader matches against
                // week_type.
                response.setType("event");
                new DataBulkInsertTask(WeekEventActivity.this, WeekBean.Week.CONTENT_URI,
                        WeekBeanConverter.getInstance().convertFromBean(response)).execute();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // The text changes, but the label is visible only if no event data was loaded earlier.
            noData.setText("暂无活动");
            // A failure message of exactly "404" means there is no schedule for this week; any
            // other message is reported as a failed load.
            if(message.equals("404")){
                UIHelper.ToastMessage(getAppContext(), "本周暂无活动");
            }else {
                UIHelper.ToastMessage(getAppContext(), "获取活动数据失败");
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
        }
    }

    /**
     * Called from initViews, before setAdapter, to add a cropped banner image above the week rows.
     */
    public void addHeaderView() {
        ImageView imageView = new ImageView(getAppContext());
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.event_header));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        weekList.addHeaderView(imageView);
    }
}
