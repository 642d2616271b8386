/*
 * Adapter over a caller-supplied list of WeekDayMealBean for meal rows built from item_meal.
 * getView inflates a row only when none is recycled and keeps its two TextViews in a ViewHolder
 * stored as the row's tag.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.WeekDayMealBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class ItemWeekAdapter extends BaseAdapter{
    private Activity mActivity;
    private List<WeekDayMealBean> mWeekDayMealBeans;

    public ItemWeekAdapter(Activity activity,List<WeekDayMealBean> data) {
        this.mActivity = activity;
        // The list is kept by reference, so getCount and getItem reflect later changes to it.
        // notifyDataSetChanged is still needed for the view to redraw.
        this.mWeekDayMealBeans = data;

    }

    @Override
    public int getCount() {
        return mWeekDayMealBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return mWeekDayMealBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Each item reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_meal, parent, false);
            // The tag is set before the holder fields are filled, but it holds the same object, so
            // the fields are present when the view is reused.
            convertView.setTag(viewHolder);
            viewHolder.mealDate = (TextView) convertView.findViewById(R.id.date_meal);
            viewHolder.mealDesc = (TextView) convertView.findViewById(R.id.desc_meal);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WeekDayMealBean weekDayMealBean = mWeekDayMealBeans.get(i);

        SimpleDateFormat timeformat = new SimpleDateFormat("hh:mm");

        return convertView;
    }

    static class ViewHolder {
        TextView mealDate;
        TextView mealDesc;

    }

}
