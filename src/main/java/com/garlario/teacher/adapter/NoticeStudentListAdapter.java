/*
 * Shows students from a cursor as checkable rows with an avatar, and keeps the teacher's picks in
 * a map keyed by student id. newView inflates a row once and stores its child views as tags keyed
 * by view ids. bindView reads those views back, fills them from the StudentBean at the cursor's
 * current row, and sets the checkbox from the map. Tapping the row or the checkbox toggles the
 * student in the map and the box together. The selection therefore lives in the map rather than in
 * recycled views, and callers read studentSelected to get the chosen students.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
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
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.provider.convert.StudentBeanConverter;

import java.util.HashMap;

/**
 * 设置通知选择框适配器
 */
public class NoticeStudentListAdapter extends CursorAdapter {

    private Activity mContext;
    /**
     * A key's presence alone means the student is selected. The map outlives row recycling because
     * bindView re-derives each box's state from it. No code here clears it.
     */
    public HashMap<Integer, StudentBean> studentSelected = new HashMap<Integer, StudentBean>();


    private LayoutInflater mLayoutInflater;

    public NoticeStudentListAdapter(Activity context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {


        // attachToRoot is false: the parent only supplies layout params, and the list adds the row
        // itself.
        final View view = mLayoutInflater.inflate(R.layout.item_student_notice_list, parent, false);

        final LinearLayout studentInfo = (LinearLayout) view.findViewById(R.id.student_layout);

        final CheckBox studentName = (CheckBox) view.findViewById(R.id.student_list_name);

        final NetworkImageView userAvatar = (NetworkImageView) view.findViewById(R.id.user_avatar);

        // Tags keyed by child ids act as a view holder, so bindView needs no findViewById on each
        // bind. The layout is stored under sign_student_layout, not under its own id
        // student_layout, so bindView must read it with that same key.
        view.setTag(R.id.user_avatar, userAvatar);
        view.setTag(R.id.student_list_name, studentName);

        view.setTag(R.id.sign_student_layout, studentInfo);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // CursorAdapter has already moved the cursor to this row's position before calling
        // bindView.
        final StudentBean studentBean = get(cursor);


        final CheckBox studentName = (CheckBox) view.getTag(R.id.student_list_name);

        final NetworkImageView userAvatar = (NetworkImageView) view.getTag(R.id.user_avatar);

        final LinearLayout studentLayout = (LinearLayout) view.getTag(R.id.sign_student_layout);

        if (studentBean.getPicture() == null || "".equals(studentBean.getPicture())) {

            userAvatar.setDefaultImageResId(R.drawable.user_avatar);
            // A recycled row's URL is dropped, so the previous student's avatar does not stay.
            userAvatar.setImageUrl("", AppContext.getInstance().getDiskCacheImageLoader());

        } else {
            userAvatar.setImageUrl(studentBean.getPicture(), AppContext.getInstance().getDiskCacheImageLoader());
        }
        // 设置checked前的判断逻辑
        if (studentSelected.containsKey(studentBean.getId())) {
            studentName.setChecked(true);
        } else {
            studentName.setChecked(false);
        }

        studentName.setText(studentBean.getName());

        // Listeners are replaced on every bind and capture this bind's studentBean, so a recycled
        // row toggles the student it shows now. Example: the first tap on a student with id 7 that
        // is not in the map puts 7 and checks the box; a second tap removes 7 and unchecks it.
        studentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (studentSelected.containsKey(studentBean.getId())) {
                    studentSelected.remove(studentBean.getId());
                    studentName.setChecked(false);
                } else {
                    studentSelected.put(studentBean.getId(), studentBean);
                    studentName.setChecked(true);
                }
            }
        });

        // A CheckBox toggles itself before onClick runs, so setChecked here forces the box back
        // into line with the map.
        studentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentSelected.containsKey(studentBean.getId())) {
                    studentSelected.remove(studentBean.getId());
                    studentName.setChecked(false);
                } else {
                    studentSelected.put(studentBean.getId(), studentBean);
                    studentName.setChecked(true);
                }
            }
        });
    }

    /**
     * Returns null while the cursor is before its first row (position -1). Otherwise it builds a
     * bean from the current row's columns.
     */
    private StudentBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : StudentBeanConverter.getInstance().convertFromCursor(cursor);
    }

}
