/*
 * Shows one row per day of a week's course schedule, taken from an in-memory list of
 * WeekDayCourseBean. getView reuses rows through a ViewHolder kept in the view's tag, and hides
 * any day whose schedule text is null or empty.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.WeekDayCourseBean;

public class WeekCourseAdapter extends ArrayAdapter<WeekDayCourseBean> {

    /**
     * Caches the row's child views once at inflation, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView date;
        TextView weekDay;
        TextView course;
        LinearLayout courseLayout;
    }
    private Activity mActivity;
    /**
     * The resource id only goes to the superclass. getView always inflates item_week_course
     * itself.
     */
    public WeekCourseAdapter(Activity activity,
                       int resource) {
        super(activity, resource);
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_week_course, parent,
                    false);
            viewHolder.date = (TextView) convertView.findViewById(R.id.day_date);
            viewHolder.weekDay = (TextView) convertView.findViewById(R.id.week_day);
            viewHolder.course = (TextView) convertView.findViewById(R.id.course);
            viewHolder.courseLayout = (LinearLayout)convertView.findViewById(R.id.course_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WeekDayCourseBean weekDayCourseBean = this.getItem(position);
        // Only days with schedule text are shown. A hidden recycled row keeps its old texts, but
        // they are not visible while it is GONE. VISIBLE must be set here because the row may have
        // been hidden for an earlier day.
        if(weekDayCourseBean.getTodayschedule() != null && !weekDayCourseBean.getTodayschedule().equals("")) {
            viewHolder.courseLayout.setVisibility(View.VISIBLE);
            viewHolder.date.setText(weekDayCourseBean.getDate());
            viewHolder.course.setText(weekDayCourseBean.getTodayschedule());
            viewHolder.weekDay.setText(weekDayCourseBean.getWeekday());
        }else
        {
            viewHolder.courseLayout.setVisibility(View.GONE);
        }

        return convertView;
    }
}
