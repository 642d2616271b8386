/*
 * Shows one row per day of a week's events from a list of WeekDayEventBean, reusing rows through a
 * ViewHolder stored as the view's tag. A day is shown only when its detail text is non-empty. Its
 * title, detail, the leader with a label prefix and a weekday-plus-date line are then filled in.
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
import com.garlario.teacher.bean.WeekDayEventBean;

public class WeekEventAdapter  extends ArrayAdapter<WeekDayEventBean>{
    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    static class ViewHolder {
        TextView title;
        TextView time;
        TextView leader;
        TextView detail;
        LinearLayout eventLayout;
    }
    private Activity mActivity;
    /**
     * The resource id only goes to the superclass. getView always inflates item_week_event.
     */
    public WeekEventAdapter(Activity activity,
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
            convertView = inflater.inflate(R.layout.item_week_event, parent,
                    false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.event_title);
            viewHolder.leader = (TextView) convertView.findViewById(R.id.event_leader);
            viewHolder.time = (TextView) convertView.findViewById(R.id.event_time);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.event_content);
            viewHolder.eventLayout = (LinearLayout)convertView.findViewById(R.id.week_event_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WeekDayEventBean weekDayEventBean = this.getItem(position);
        // The "".equals test runs first and is false for null, so a null detail passes it and is
        // then caught by the null check. Both null and empty hide the row. VISIBLE is restored
        // otherwise because the recycled row may have been hidden earlier.
        if (!"".equals(weekDayEventBean.getDetail()) && weekDayEventBean.getDetail() != null) {
            viewHolder.eventLayout.setVisibility(View.VISIBLE);
            viewHolder.detail.setText(weekDayEventBean.getDetail());
            viewHolder.title.setText(weekDayEventBean.getTitle());
            viewHolder.leader.setText("负责人："+weekDayEventBean.getLead());
            // Weekday and date are joined by two spaces into a single line of text.
            viewHolder.time.setText(weekDayEventBean.getWeekday() + "  " + weekDayEventBean.getDate());
        }else
        {
            viewHolder.eventLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
}
