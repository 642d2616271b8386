/*
 * Shows teacher rows from a database cursor as a multi-select list. newView inflates a row and
 * stores its avatar, name checkbox and container as tags keyed by their view ids. bindView
 * converts the cursor's current row into a TeacherBean, fills those views and installs click
 * handlers. The public teacherSelected map, keyed by teacher id, holds the selection across
 * rebinds and is what callers read afterwards. Both the row and its checkbox toggle the same
 * entry, so a click anywhere on a row adds or removes that teacher.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.provider.convert.TeacherBeanConverter;

import java.util.HashMap;

public class TeacherListAdapter extends CursorAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Selection state keyed by teacher id. The checkbox only mirrors it, because recycled rows
     * would otherwise show another teacher's tick.
     */
    public HashMap<Integer,TeacherBean> teacherSelected = new HashMap<Integer, TeacherBean>();

    public TeacherListAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_teacher, parent, false);

        NetworkImageView teacherAvatar = (NetworkImageView)view.findViewById(R.id.item_teacher_avatar);
        CheckBox teacherName = (CheckBox) view.findViewById(R.id.item_teacher_name);
        LinearLayout teacherLayout = (LinearLayout)view.findViewById(R.id.teacher_layout);

        // Tags keyed by view id let bindView fetch the children without another findViewById, so
        // these keys must match the getTag keys there.
        view.setTag(R.id.item_teacher_avatar, teacherAvatar);
        view.setTag(R.id.item_teacher_name, teacherName);
        view.setTag(R.id.teacher_layout, teacherLayout);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TeacherBean teacherBean = get(cursor);

        NetworkImageView teacherAvatar = (NetworkImageView)view.getTag(R.id.item_teacher_avatar);
        final CheckBox teacherName = (CheckBox) view.getTag(R.id.item_teacher_name);
        LinearLayout teacherLayout = (LinearLayout)view.getTag(R.id.teacher_layout);
        teacherName.setText(teacherBean.getName());
        // A null picture and an empty picture both fall through to the default avatar branch.
        if(teacherBean.getPicture() != null && !"".equals(teacherBean.getPicture())){
            teacherAvatar.setImageUrl(teacherBean.getPicture(), AppContext.getInstance().getDiskCacheImageLoader());
        }else
        {
            teacherAvatar.setDefaultImageResId(R.drawable.user_avatar);
            // 清除复用视图上残留的头像地址，显示默认头像
            teacherAvatar.setImageUrl(null, AppContext.getInstance().getDiskCacheImageLoader());
        }
        // The checked state is reset from the map on every bind, since a recycled row may still
        // carry the previous teacher's tick.
        if (teacherSelected.containsKey(teacherBean.getId())){
            teacherName.setChecked(true);
        }else
        {
            teacherName.setChecked(false);
        }
        // Listeners are replaced on each bind so they act on the bean now shown, not on the one
        // the row held before it was recycled.
        teacherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teacherSelected.containsKey(teacherBean.getId())){
                    teacherSelected.remove(teacherBean.getId());
                    teacherName.setChecked(false);
                }else
                {
                    teacherSelected.put(teacherBean.getId(),teacherBean);
                    teacherName.setChecked(true);
                }
            }
        });
        // Clicking the checkbox flips its own state first. The setChecked calls below then force
        // it to agree with the map, so the box and teacherSelected stay in step.
        teacherName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teacherSelected.containsKey(teacherBean.getId())){
                    teacherSelected.remove(teacherBean.getId());
                    teacherName.setChecked(false);
                }else
                {
                    teacherSelected.put(teacherBean.getId(),teacherBean);
                    teacherName.setChecked(true);
                }
            }
        });

    }
    /**
     * 根据游标获取相应的实体bean，位置无效时返回null
     */
    private TeacherBean get(Cursor cursor){
        return cursor.getPosition() < 0 ? null : TeacherBeanConverter.getInstance()
                .convertFromCursor(cursor);
    }
}
