/*
 * Lists grades from a cursor as one button per row. newView inflates the grade row and tags its
 * container and button. bindView converts the current row to a GradeBean and shows its name on the
 * button. A tap on the button opens the grade screen with the whole bean.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.provider.convert.GradeBeanConverter;
import com.garlario.teacher.ui.mygrade.MyGradeActivity;

public class GradeAdapter extends CursorAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    public GradeAdapter(Context context, Cursor c) {
        super(context, c);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_grade, parent, false);
        // init widgets
        RelativeLayout gradeLayout = (RelativeLayout) view.findViewById(R.id.grade_layout);
        Button gradeName = (Button) view.findViewById(R.id.grade_name);

        // prepare to hold holders, for better performance
        view.setTag(R.id.grade_name, gradeName);
        // The container is tagged and read back in bindView but no handler is set on it; taps are
        // taken by the button.
        view.setTag(R.id.grade_layout, gradeLayout);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final GradeBean gradeBean = get(cursor);
        RelativeLayout gradeLayout = (RelativeLayout) view.getTag(R.id.grade_layout);
        Button gradeName = (Button) view.getTag(R.id.grade_name);

        gradeName.setText(gradeBean.getName());
        // The listener is set on every bind and captures this row's bean, so recycled buttons open
        // the grade they show.
        gradeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(mContext, MyGradeActivity.class);
                // The bean is passed whole under MyGradeActivity.GRADE, so GradeBean must be
                // Serializable or Parcelable.
                intent.putExtra(MyGradeActivity.GRADE, gradeBean);
                mContext.startActivity(intent);
            }
        });

    }

    private GradeBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : GradeBeanConverter.getInstance().convertFromCursor(cursor);
    }

}
