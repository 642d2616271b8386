/*
 * Shows ChoiceBean items from the ArrayAdapter's own list, each as a single text row, recycling
 * rows through a ViewHolder kept in the view's tag.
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
import com.garlario.teacher.bean.ChoiceBean;

public class ChoiceListAdapter extends ArrayAdapter<ChoiceBean> {

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;

    public ChoiceListAdapter(Activity activity, int resource) {
        // The resource id is handed to ArrayAdapter, but getView inflates item_choice itself.
        super(activity, resource);
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)
                    mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_choice, parent, false);
            // The inflated root itself is cast to TextView, so item_choice must have a TextView as
            // its root.
            viewHolder.choiceName = (TextView) convertView;
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so no lookup is repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ChoiceBean choiceBean = getItem(position);
        viewHolder.choiceName.setText(choiceBean.getChoice());
        return convertView;
    }

    static class ViewHolder {
        TextView choiceName;
    }
}
