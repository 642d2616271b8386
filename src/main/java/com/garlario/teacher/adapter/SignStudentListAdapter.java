/*
 * Shows a cursor of students as sign-in/sign-out rows and lets the teacher pick students by
 * tapping them. Each cursor row becomes a StudentBean through StudentBeanConverter. The status
 * strings pick which icons and times are shown. newView stores each row's child views as tags and
 * bindView reads them back. The chosen students are kept in one map keyed by student id. That map
 * outlives view recycling, and after every tap the whole map goes to the hosting Activity, which
 * must implement ChoiceStudentListener or the constructor throws.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.provider.convert.StudentBeanConverter;

import java.util.HashMap;

public class SignStudentListAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    /**
     * The selected students, keyed by student id. bindView reads it to colour each row, and the
     * listener is given this same instance rather than a copy, so later taps change the map the
     * listener holds.
     */
    private HashMap<Integer, StudentBean> studentSelected = new HashMap<Integer, StudentBean>();
    ChoiceStudentListener choiceStudentListener;

    /**
     * Callback run after every tap that adds or removes a student, with the full current
     * selection.
     */
    public interface ChoiceStudentListener {
        public void choiceStudent(HashMap<Integer, StudentBean> studentSelected);
    }

    public SignStudentListAdapter(Activity context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        try {
            // The hosting Activity must implement the callback. If it does not, the cast fails and
            // is rethrown as a ClassCastException whose message holds the activity's toString and
            // the interface name.
            choiceStudentListener = (ChoiceStudentListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + "必须实现选择学生的接口:ChoiceStudentListener");
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_student_sign_list, parent, false);
        LinearLayout studentInfo = (LinearLayout) view.findViewById(R.id.sign_student_layout);
        TextView studentName = (TextView) view.findViewById(R.id.sign_student_list_name);
        ImageView signInStatus = (ImageView) view.findViewById(R.id.sign_in_status);
        ImageView signOutStatus = (ImageView) view.findViewById(R.id.sign_out_status);
        TextView signIntxt = (TextView) view.findViewById(R.id.sign_in_txt);
        TextView signOuttxt = (TextView) view.findViewById(R.id.sign_out_txt);

        // Each child view is tagged under a resource id so bindView can find it without searching
        // again. The name view was found by sign_student_list_name but is tagged under
        // student_name, and bindView reads that same key, so the two keys must stay the same.
        view.setTag(R.id.student_name, studentName);
        view.setTag(R.id.sign_student_layout, studentInfo);
        view.setTag(R.id.sign_in_status, signInStatus);
        view.setTag(R.id.sign_out_status, signOutStatus);
        view.setTag(R.id.sign_in_txt, signIntxt);
        view.setTag(R.id.sign_out_txt, signOuttxt);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // get returns null when the cursor sits before its first row, and the lines below would
        // then throw.
        final StudentBean studentBean = get(cursor);
        TextView studentName = (TextView) view.getTag(R.id.student_name);
        ImageView signInStatus = (ImageView) view.getTag(R.id.sign_in_status);
        ImageView signOutStatus = (ImageView) view.getTag(R.id.sign_out_status);
        final LinearLayout studentInfo = (LinearLayout) view.getTag(R.id.sign_student_layout);
        String inStatus = studentBean.getSignInStatus();
        String outStatus = studentBean.getSignOutStatus();
        TextView signIntxt = (TextView) view.getTag(R.id.sign_in_txt);
        TextView signOuttxt = (TextView) view.getTag(R.id.sign_out_txt);

        // Sign-in display. "none_sign" hides the icon and the time, and any other value shows
        // both. After that, "in_patch" swaps in the patch icon and hides the time. "sign_in" shows
        // the in icon and the first five characters of today's in-time, so "08:15:30" shows
        // "08:15". The status must not be null, and the time needs at least five characters. For
        // any other value, the icon and text keep what was last set on this reused view.
        if (inStatus.equals("none_sign")) {
            signInStatus.setVisibility(View.GONE);
            signIntxt.setVisibility(View.GONE);
        } else {
            signInStatus.setVisibility(View.VISIBLE);
            signIntxt.setVisibility(View.VISIBLE);
        }
        if (inStatus.equals("in_patch")) {
            signInStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_patch_sign));
            signIntxt.setVisibility(View.GONE);
        }
        if (inStatus.equals("sign_in")) {
            signInStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_ru));
            signIntxt.setVisibility(View.VISIBLE);
            signIntxt.setText(studentBean.getInTimeToday().substring(0, 5));
        }

        // Sign-out display follows the same rules, with "out_patch" giving the patch icon and
        // "sign_out" giving the out icon and the first five characters of the out-time.
        if (outStatus.equals("none_sign")) {
            signOutStatus.setVisibility(View.GONE);
            signOuttxt.setVisibility(View.GONE);
        } else {
            signOutStatus.setVisibility(View.VISIBLE);
            signOuttxt.setVisibility(View.VISIBLE);
        }
        if (outStatus.equals("out_patch")) {
            signOutStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_patch_sign));
            signOuttxt.setVisibility(View.GONE);
        }
        if (outStatus.equals("sign_out")) {
            signOutStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_li));
            signOuttxt.setVisibility(View.VISIBLE);
            signOuttxt.setText(studentBean.getOutTimeToday().substring(0, 5));
        }

        // The colour comes from the selection map on every bind, so a reused view shows whether
        // its current student is selected: pink if selected, white if not.
        if (studentSelected.containsKey(studentBean.getId())) {
            studentInfo.setBackgroundColor(context.getResources().getColor(R.color.pink));
        } else {
            studentInfo.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        studentName.setText(studentBean.getName());
        // A new listener is set on every bind and keeps this row's bean. A tap flips the map entry
        // and the colour straight away, without a rebind, and then reports the whole map.
        studentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentSelected.containsKey(studentBean.getId())) {
                    studentSelected.remove(studentBean.getId());
                    studentInfo.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    studentSelected.put(studentBean.getId(), studentBean);
                    studentInfo.setBackgroundColor(context.getResources().getColor(R.color.pink));
                }
                choiceStudentListener.choiceStudent(studentSelected);
            }
        });
    }

    /**
     * Converts the cursor's current row. It returns null only when the position is negative.
     */
    private StudentBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : StudentBeanConverter.getInstance().convertFromCursor(cursor);
    }
}
