/*
 * Lists star history entries: each star's name, its count followed by a unit suffix, and a bar
 * drawn from two layout weights that always add up to 4. The caller sets the total of all counts
 * through setTotalStarsNum, and each row's share of 4 comes from its count divided by that total.
 * While the total is 0, every bar fills the whole width.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.StarBean;

public class StarListHistoryAdapter extends ArrayAdapter<StarBean> {


    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    /**
     * The total that counts are measured against. 0 means no total has been set yet.
     */
    private int mTotalStarsNum = 0;

    /**
     * Constructor
     *
     * @param activity           The current activity.
     * @param textViewResourceId The resource ID for a layout file containing a TextView.
     */
    public StarListHistoryAdapter(Activity activity, int textViewResourceId) {
        super(activity, textViewResourceId);
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_star_history, parent, false);
            // The four child views are stored as tags under their own ids. Later calls read them
            // from the tags instead of searching the layout.
            convertView.setTag(R.id.history_star_content, convertView.findViewById(R.id.history_star_content));
            convertView.setTag(R.id.history_star_num_container, convertView.findViewById(R.id.history_star_num_container));
            convertView.setTag(R.id.history_star_num_reserve, convertView.findViewById(R.id.history_star_num_reserve));
            convertView.setTag(R.id.history_star_num, convertView.findViewById(R.id.history_star_num));
        }

        StarBean starBean = getItem(position);
        TextView starContent = (TextView) convertView.getTag(R.id.history_star_content);
        starContent.setText(starBean.getStarName());

        TextView starNum = (TextView) convertView.getTag(R.id.history_star_num);
        // The count is a boxed number and is joined to the suffix by string concatenation.
        starNum.setText(starBean.getCount()+"颗");

        int per;
        if(getTotalStarsNum()==0){
            // With no total, the bar takes the full width, and the division below is never
            // reached.
            per = 4;
        }else {
            // Example: a total of 20 and a count of 7 take ceil(7*4/20) = 2 units and the reserve
            // takes 2. A zero count is raised to one unit.
            per = (int)Math.ceil(starBean.getCount().intValue()*4.0/getTotalStarsNum());
            if(per<1){
                per = 1;
            }
        }
        View starNumContainer = (View) (convertView.getTag(R.id.history_star_num_container));
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) starNumContainer.getLayoutParams();
        // The existing LayoutParams objects are changed in place. The container gets per and the
        // reserve gets 4 - per, so a per of 4 leaves the reserve with weight 0.
        params1.weight = per;
        View starNumReserve = (View) convertView.getTag(R.id.history_star_num_reserve);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) starNumReserve.getLayoutParams();
        params2.weight = 4 - per;
        return convertView;
    }

    public int getTotalStarsNum() {
        return mTotalStarsNum;
    }

    /**
     * Changing the total does not refresh any rows. Rows pick up the new value the next time they
     * are drawn.
     */
    public void setTotalStarsNum(int totalStarsNum) {
        this.mTotalStarsNum = totalStarsNum;
    }
}
