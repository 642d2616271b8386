/*
 * Lists StarBean names, one item_star row each. A ViewHolder saved as the row's tag lets recycled
 * rows skip finding their TextView again.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.StarBean;

public class StarListAdapter extends ArrayAdapter<StarBean> {


    private LayoutInflater mLayoutInflater;
    private Activity mActivity;

    /**
     * Constructor
     *
     * @param activity           The current activity.
     * @param textViewResourceId The resource ID for a layout file containing a TextView.
     */
    public StarListAdapter(Activity activity, int textViewResourceId) {
        super(activity, textViewResourceId);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a newly inflated row is looked up and gets a fresh holder. A recycled row must
        // already carry the holder that was set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_star, parent, false);
            viewHolder.starName = (TextView) convertView.findViewById(R.id.star_content);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is set on every call, because a recycled row still shows the text of the item
        // it held before.
        StarBean starBean = getItem(position);
        viewHolder.starName.setText(starBean.getStarName());


        return convertView;
    }

    /**
     * Holds the row's name TextView between reuses.
     */
    static class ViewHolder {
        TextView starName;
    }
}
