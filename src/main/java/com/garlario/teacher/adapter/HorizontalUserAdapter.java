/*
 * Shows students as avatar rows with a name checkbox and keeps the chosen ones in the public
 * studentSelected map, keyed by student id, for other code to read. getView recycles rows through
 * a ViewHolder kept as the view's tag and rebinds the avatar, name and checked state on each call.
 * Tapping a student's checkbox toggles that student in the map. Unlike HorizontalStudentAdapter,
 * no listener is told of changes.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.StudentBean;

import java.util.HashMap;

public class HorizontalUserAdapter extends ArrayAdapter<StudentBean> {

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    HashMap<Integer, Integer> selected = new HashMap<>();

    static class ViewHolder {
        NetworkImageView userAvatar;
        CheckBox priseUserName;
        LinearLayout horStudentLayout;

    }
    /**
     * Holds the whole StudentBean for each selected id; the presence of the id alone decides
     * whether a row is checked.
     */
    public HashMap<Integer, StudentBean> studentSelected = new HashMap<>();

    public HorizontalUserAdapter(Activity activity, int resource) {
        super(activity, resource);
        this.mActivity = activity;
        mLayoutInflater = (LayoutInflater) mActivity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_student_avatar, parent, false);
            viewHolder.userAvatar = (NetworkImageView) convertView.findViewById(R.id.prise_user_avatar);
            viewHolder.priseUserName = (CheckBox) convertView.findViewById(R.id.prise_user_name);
            viewHolder.horStudentLayout = (LinearLayout) convertView.findViewById(R.id.hor_student_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final StudentBean studentBean = getItem(position);
        viewHolder.userAvatar.setImageUrl(studentBean.getPicture(), AppContext.getInstance().getDiskCacheImageLoader());
        viewHolder.userAvatar.setDefaultImageResId(R.drawable.user_avatar);

        viewHolder.priseUserName.setText(studentBean.getName());
        // Set explicitly in both cases so a recycled row does not keep the previous student's
        // check mark.
        if (studentSelected.containsKey(studentBean.getId())) {
            viewHolder.priseUserName.setChecked(true);
        } else {
            viewHolder.priseUserName.setChecked(false);
        }
        viewHolder.priseUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox flips its own state on the tap; this only brings the map in line
                // with it.
                if (studentSelected.containsKey(studentBean.getId())) {
                    studentSelected.remove(studentBean.getId());
                } else {
                    studentSelected.put(studentBean.getId(), studentBean);
                }
            }
        });

        return convertView;
    }

}
