/*
 * Fills rows of the item_health layout with one OneHealthBean each: a measurement date plus
 * height, weight and left and right vision. getView inflates a row only when no recycled view is
 * passed. It stores the row's five TextViews in a ViewHolder kept as the row's tag. On every call
 * it rebinds all five fields, so a recycled row never keeps another record's text.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.OneHealthBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class HealthListAdapter extends ArrayAdapter<OneHealthBean>{

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    static class ViewHolder {
        TextView date;
        TextView height;
        TextView weight;
        TextView leftvision;
        TextView rightvision;

    }

    /**
     * The resource id is only passed to the superclass; getView always inflates rows from
     * item_health.
     */
    public HealthListAdapter(Activity activity, int resource) {
        super(activity, resource);
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_health, parent, false);
            viewHolder.date = (TextView) convertView.findViewById(R.id.health_date);
            viewHolder.height = (TextView) convertView.findViewById(R.id.health_height);
            viewHolder.weight = (TextView) convertView.findViewById(R.id.health_weight);
            viewHolder.leftvision = (TextView) convertView.findViewById(R.id.health_leftvision);
            viewHolder.rightvision = (TextView) convertView.findViewById(R.id.health_rightvision);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OneHealthBean oneHealthBean = this.getItem(position);
        // The date string is parsed and re-formatted with the same pattern, which normalises it: a
        // month or day written with one digit comes out zero-padded to two. Text the pattern
        // cannot parse is shown unchanged.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

        try {
            viewHolder.date.setText(dateFormat.format(dateFormat.parse(oneHealthBean.getDate())));
        } catch (ParseException e) {
            viewHolder.date.setText(oneHealthBean.getDate());
            e.printStackTrace();
        }
        viewHolder.height.setText(oneHealthBean.getHeight());
        viewHolder.weight.setText(oneHealthBean.getWeight());
        viewHolder.leftvision.setText(oneHealthBean.getLeftvision());
        viewHolder.rightvision.setText(oneHealthBean.getRightvision());

        return convertView;
    }
}
