/*
 * Shows a cursor of per-student figures: the name, sign-ins this month, and photos, works, stars
 * and praises this semester. Each cursor row becomes a StudentCountBean through
 * StudentCountBeanConverter. Every figure and the name open their own activity when tapped,
 * passing extras "student_id" and "student_name", and all but the name tap also pass "classId".
 * Activities are started from the Context given to the constructor. newView stores child views as
 * tags and bindView reads them back.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.StudentCountBean;
import com.garlario.teacher.provider.convert.StudentCountBeanConverter;
import com.garlario.teacher.ui.mygrade.BabyPhotoActivity;
import com.garlario.teacher.ui.mygrade.BabySignHistoryActivity;
import com.garlario.teacher.ui.mygrade.BabyStarTotalActivity;
import com.garlario.teacher.ui.mygrade.BabyTeacherPraiseHistoryActivity;
import com.garlario.teacher.ui.mygrade.BabyWorkActivity;
import com.garlario.teacher.ui.mygrade.StudentInfoActivity;

public class StudentAdapter extends CursorAdapter implements View.OnClickListener {
    private LayoutInflater mLayoutInflater;
    /**
     * The Context that all five detail screens and the info screen are started from.
     */
    private Context mContext;

    public StudentAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_student, parent, false);
        TextView studentName = (TextView) view.findViewById(R.id.student_name);
        TextView signCount = (TextView) view.findViewById(R.id.sign_count);
        TextView photoCount = (TextView) view.findViewById(R.id.photo_count);
        TextView workCount = (TextView) view.findViewById(R.id.work_count);
        TextView starCount = (TextView) view.findViewById(R.id.star_count);
        TextView praiseCount = (TextView) view.findViewById(R.id.praise_count);

        // Each view is tagged under its own id so bindView can find all six without searching.
        view.setTag(R.id.student_name, studentName);
        view.setTag(R.id.sign_count, signCount);
        view.setTag(R.id.photo_count, photoCount);
        view.setTag(R.id.work_count, workCount);
        view.setTag(R.id.star_count, starCount);
        view.setTag(R.id.praise_count, praiseCount);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // get returns null when the cursor sits before its first row.
        final StudentCountBean studentCountBean = get(cursor);
        TextView studentName = (TextView) view.getTag(R.id.student_name);
        TextView signCount = (TextView) view.getTag(R.id.sign_count);
        TextView photoCount = (TextView) view.getTag(R.id.photo_count);
        TextView workCount = (TextView) view.getTag(R.id.work_count);
        TextView starCount = (TextView) view.getTag(R.id.star_count);
        TextView praiseCount = (TextView) view.getTag(R.id.praise_count);


        // Each count is turned into a String first, because setText with a bare int would treat
        // the number as a string resource id.
        signCount.setText(Integer.toString(studentCountBean.getSignInCountThisMonth()));
        photoCount.setText(Integer.toString(studentCountBean.getPhotoCountThisSemester()));
        workCount.setText(Integer.toString(studentCountBean.getWorksCountThisSemester()));
        starCount.setText(Integer.toString(studentCountBean.getStarCountThisSemester()));
        praiseCount.setText(Integer.toString(studentCountBean.getPraiseCountThisSemester()));
        studentName.setText(studentCountBean.getName());
        // Tapping the name opens the student's info screen with id and name only, and no class id.
        studentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infoIntent = new Intent(mContext, StudentInfoActivity.class);
                infoIntent.putExtra("student_id", studentCountBean.getId());
                infoIntent.putExtra("student_name", studentCountBean.getName());
                mContext.startActivity(infoIntent);
            }
        });

        // These listeners are made anew on every bind and keep this row's bean, so a recycled view
        // always opens the student it now shows. The sign count opens the sign history.
        signCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signIntent = new Intent(mContext, BabySignHistoryActivity.class);
                signIntent.putExtra("student_id", studentCountBean.getId());
                signIntent.putExtra("student_name", studentCountBean.getName());
                signIntent.putExtra("classId", studentCountBean.getClassId());
                mContext.startActivity(signIntent);
            }
        });
        // The photo count opens the student's photos with id, name and class id.
        photoCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoIntent = new Intent(mContext, BabyPhotoActivity.class);
                photoIntent.putExtra("student_id", studentCountBean.getId());
                photoIntent.putExtra("student_name", studentCountBean.getName());
                photoIntent.putExtra("classId", studentCountBean.getClassId());
                mContext.startActivity(photoIntent);
            }
        });

        // The work count opens the student's works with the same three extras.
        workCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent workIntent = new Intent(mContext, BabyWorkActivity.class);
                workIntent.putExtra("student_id", studentCountBean.getId());
                workIntent.putExtra("student_name", studentCountBean.getName());
                workIntent.putExtra("classId", studentCountBean.getClassId());
                mContext.startActivity(workIntent);
            }
        });

        // The star count opens the student's star totals with the same three extras.
        starCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent starIntent = new Intent(mContext, BabyStarTotalActivity.class);
                starIntent.putExtra("student_id", studentCountBean.getId());
                starIntent.putExtra("student_name", studentCountBean.getName());
                starIntent.putExtra("classId", studentCountBean.getClassId());
                mContext.startActivity(starIntent);
            }
        });

        // The praise count opens the teacher praise history with the same three extras.
        praiseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent teacherPraiseIntent = new Intent(mContext, BabyTeacherPraiseHistoryActivity.class);
                teacherPraiseIntent.putExtra("student_id", studentCountBean.getId());
                teacherPraiseIntent.putExtra("student_name", studentCountBean.getName());
                teacherPraiseIntent.putExtra("classId", studentCountBean.getClassId());
                mContext.startActivity(teacherPraiseIntent);
            }
        });
    }

    /**
     * Converts the cursor's current row. It returns null only when the position is negative.
     */
    private StudentCountBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : StudentCountBeanConverter.getInstance().convertFromCursor(cursor);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

}
