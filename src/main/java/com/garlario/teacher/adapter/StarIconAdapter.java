/*
 * Shows one identical star icon row, item_star_icon, for each StarBean added to the adapter. No
 * item data is bound to the row, so only the number of items affects what appears.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.StarBean;

public class StarIconAdapter extends ArrayAdapter<StarBean> {

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;

    /**
     * Constructor
     *
     * @param activity           The current activity.
     * @param textViewResourceId The resource ID for a layout file containing a TextView.
     */
    public StarIconAdapter(Activity activity, int textViewResourceId) {
        super(activity, textViewResourceId);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call. The recycled convertView is not reused, and
        // position is not read.
        convertView = inflater.inflate(R.layout.item_star_icon, parent, false);
        return convertView;
    }
}
