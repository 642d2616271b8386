/*
 * Shows students as avatar rows with a checkbox for the name, tracks which ones are chosen, and
 * reports each change to the hosting Context. The constructor requires that Context to implement
 * ChoiceStudentListener and throws otherwise. On each call getView rebinds the avatar, name and
 * checked state from the selection map. A tap on the row layout toggles the student in that map
 * and then passes the map to the listener.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalStudentAdapter extends ArrayAdapter<StudentBean> {
    private Context mContext;
    private ArrayList<StudentBean> studentBeans;
    private LayoutInflater mInflater;
    /**
     * 记录选中的
     */
    private HashMap<Integer, String> starStudentSelected = new HashMap<>();

    public HorizontalStudentAdapter(Context context, ArrayList<StudentBean> values) {
        super(context, R.layout.item_student_avatar,values);
        this.mContext = context;
        this.studentBeans = values;
        this.mInflater = LayoutInflater.from(context);
        // The cast is done once here, so an unsuitable Context fails at construction, with a
        // message naming the required interface, rather than on the first tap.
        try {
            mChoiceStudentListener = (ChoiceStudentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "必须实现选择学生的接口:" + ChoiceStudentListener.class.getSimpleName());
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_student_avatar, null);
            vh = new ViewHolder();
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.prise_user_name);
            vh.layout = (LinearLayout) convertView.findViewById(R.id.hor_student_layout);
            vh.user_avatar = (NetworkImageView) convertView.findViewById(R.id.prise_user_avatar);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Rows are read from the list given to the constructor, the same list handed to
        // ArrayAdapter.
        final StudentBean studentBean = studentBeans.get(position);
        // The default image is set before the URL so it shows while the avatar loads or if the
        // load fails.
        vh.user_avatar.setDefaultImageResId(R.drawable.user_avatar);
        // With no picture URL, the placeholder drawable is set directly and a recycled row's URL is
        // dropped, so its pending load does not land here.
        if (studentBean.getPicture() != null) {
            vh.user_avatar.setImageUrl(studentBean.getPicture(), AppContext.getInstance().getDiskCacheImageLoader());
        } else {
            vh.user_avatar.setImageUrl(null, AppContext.getInstance().getDiskCacheImageLoader());
            vh.user_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.user_avatar));
        }
        vh.checkBox.setText(studentBean.getName());
        // Checked state comes from the map, not from the recycled view, so it follows the student
        // rather than the position.
        vh.checkBox.setChecked(starStudentSelected.containsKey(studentBean.getId()));
        vh.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: the map holds the selection, the checkbox is set to match it, and the host
                // is told the whole selection.
                if (starStudentSelected.containsKey(studentBean.getId())) {
                    starStudentSelected.remove(studentBean.getId());
                    vh.checkBox.setChecked(false);
                } else {
                    starStudentSelected.put(studentBean.getId(), studentBean.getName());
                    vh.checkBox.setChecked(true);
                }
                // The listener gets this adapter's own map, not a copy, so later toggles change
                // the map it holds.
                mChoiceStudentListener.choiceStudent(starStudentSelected);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        private LinearLayout layout;
        private NetworkImageView user_avatar;
        private CheckBox checkBox;
    }

    ChoiceStudentListener mChoiceStudentListener;

    public interface ChoiceStudentListener {
        public void choiceStudent(HashMap<Integer, String> selected);
    }
}
