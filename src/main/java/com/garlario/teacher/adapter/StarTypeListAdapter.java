/*
 * Lists star types, each with a star icon that a tap switches between active and inactive. Chosen
 * types are kept in a map keyed by type id. getView sets each icon from that map, so a choice
 * survives row recycling. After every tap the whole map goes to the hosting Activity, which must
 * implement ChoiceStarTypeListener, and the icon plays a scale animation.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.StarTypeBean;

import java.util.HashMap;

public class StarTypeListAdapter extends ArrayAdapter<StarTypeBean> {


    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    /**
     * The chosen types, keyed by type id. The listener gets this same instance on every tap.
     */
    private HashMap<Integer, StarTypeBean> starTypeSelected = new HashMap<Integer, StarTypeBean>();
    ChoiceStarTypeListener mChoiceStarTypeListener;

    public interface ChoiceStarTypeListener {
        public void choiceType(HashMap<Integer, StarTypeBean> starTypeSelected);
    }


    /**
     * Constructor
     *
     * @param activity           The current activity.
     * @param textViewResourceId The resource ID for a layout file containing a TextView.
     */
    public StarTypeListAdapter(Activity activity, int textViewResourceId) {
        super(activity, textViewResourceId);
        mActivity = activity;
        try {
            // The cast fails for an Activity that does not implement the callback, and it is
            // rethrown with the activity's toString and the interface name.
            mChoiceStarTypeListener = (ChoiceStarTypeListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + "必须实现选择小星星的接口:ChoiceStarTypeListener");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is looked up, and its three views are saved in a holder tag for later
        // reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_star_type, parent, false);
            viewHolder.starName = (TextView) convertView.findViewById(R.id.star_content);
            viewHolder.layoutStarType = (RelativeLayout) convertView.findViewById(R.id.layout_star_type);
            viewHolder.iconStar = (ImageView) convertView.findViewById(R.id.icon_star);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final StarTypeBean starTypeBean = getItem(position);
        viewHolder.starName.setText(starTypeBean.getType());

        // The icon reflects the map on every call, so a recycled row never keeps another type's
        // state.
        if (!starTypeSelected.containsKey(starTypeBean.getId())) {
            viewHolder.iconStar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_star_unactive));
        } else {
            viewHolder.iconStar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_star_active));
        }
        // viewHolder is assigned in two branches, so it cannot be captured by the anonymous
        // listener, and this final copy is captured instead.
        final ViewHolder holder = viewHolder;
        // A new listener is set on every call, so a reused row acts on the type it currently
        // shows.
        viewHolder.layoutStarType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap removes the type if it is already chosen and adds it otherwise, setting
                // the matching icon each way.
                if (starTypeSelected.containsKey(starTypeBean.getId())) {
                    holder.iconStar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_star_unactive));
                    starTypeSelected.remove(starTypeBean.getId());
                } else {
                    starTypeSelected.put(starTypeBean.getId(), starTypeBean);
                    holder.iconStar.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_star_active));
                }
                // The listener is told before the animation starts. The animation is loaded from
                // its resource on every tap.
                mChoiceStarTypeListener.choiceType(starTypeSelected);
                Animation scaleAnimation = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.ic_star_scale);
                holder.iconStar.startAnimation(scaleAnimation);

            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView starName;
        RelativeLayout layoutStarType;
        ImageView iconStar;
    }
}
