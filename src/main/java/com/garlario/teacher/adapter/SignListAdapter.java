/*
 * Shows sign-in and sign-out records from a cursor, one row per PerformanceBean, with a date, a
 * sign-in part and a sign-out part. Each part has a label, a time text and an icon, and bindView
 * picks which are visible from the bean's time string. A null time hides the part, "00:00:00"
 * shows the label with the icon, and any other value shows the label with the time. When both
 * times are null, the whole sign layout is gone. Each branch sets the visibility of all three
 * views, so a recycled row never keeps the previous record's layout.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.PerformanceBean;
import com.garlario.teacher.provider.convert.PerformanceBeanConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SignListAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public SignListAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // attachToRoot is false: the parent only supplies layout params.
        final View view = mLayoutInflater.inflate(R.layout.item_sign, parent, false);

        // The layout id is spelled sigin_layout, and bindView must use that same spelling as its
        // tag key.
        final RelativeLayout signLayout = (RelativeLayout) view.findViewById(R.id.sigin_layout);
        final TextView signDate = (TextView) view.findViewById(R.id.sign_date);
        final TextView signInTime = (TextView) view.findViewById(R.id.sign_in_time);
        final TextView signOutTime = (TextView) view.findViewById(R.id.sign_out_time);
        final ImageView signInImage = (ImageView) view.findViewById(R.id.sign_in_image);
        final ImageView signOutImage = (ImageView) view.findViewById(R.id.sign_out_image);
        final TextView signInName = (TextView) view.findViewById(R.id.sign_in_name);
        final TextView signOutName = (TextView) view.findViewById(R.id.sign_out_name);

        view.setTag(R.id.sigin_layout, signLayout);
        view.setTag(R.id.sign_date, signDate);
        view.setTag(R.id.sign_in_time, signInTime);
        view.setTag(R.id.sign_out_time, signOutTime);
        view.setTag(R.id.sign_in_image, signInImage);
        view.setTag(R.id.sign_out_image, signOutImage);
        view.setTag(R.id.sign_in_name, signInName);
        view.setTag(R.id.sign_out_name, signOutName);

        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {


        final PerformanceBean performanceBean = get(cursor);


        final RelativeLayout signLayout = (RelativeLayout) view.getTag(R.id.sigin_layout);
        final TextView signDate = (TextView) view.getTag(R.id.sign_date);
        final TextView signInTime = (TextView) view.getTag(R.id.sign_in_time);
        final TextView signInName = (TextView) view.getTag(R.id.sign_in_name);
        final ImageView signInImage = (ImageView) view.getTag(R.id.sign_in_image);
        final TextView signOutName = (TextView) view.getTag(R.id.sign_out_name);
        final TextView signOutTime = (TextView) view.getTag(R.id.sign_out_time);
        final ImageView signOutImage = (ImageView) view.getTag(R.id.sign_out_image);

        // Parsing and formatting with the same pattern keeps only the leading date part, because
        // parse(String) ignores trailing text such as a time. If parsing fails, the date stays as
        // stored, since it is assigned before the try block.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = performanceBean.getDate();
        try {
            date = format.format(format.parse(performanceBean.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        signDate.setText(date);

        // GONE also drops the layout's space, so a record with neither time takes no room for that
        // block.
        if (performanceBean.getInTime() == null && performanceBean.getOutTime() == null) {
            signLayout.setVisibility(View.GONE);

        } else {
            signLayout.setVisibility(View.VISIBLE);
        }

        // A null in-time hides all three sign-in views, even when an out-time is present.
        if (performanceBean.getInTime() == null) {
            signInName.setVisibility(View.GONE);
            signInTime.setVisibility(View.GONE);
            signInImage.setVisibility(View.GONE);
        } else {
            // "00:00:00" 表示没有具体时间，显示图标代替
            if (performanceBean.getInTime().equals("00:00:00")) {

                signInName.setVisibility(View.VISIBLE);
                signInTime.setVisibility(View.GONE);
                signInImage.setVisibility(View.VISIBLE);

            } else {
                // The time text is set only in this branch. In the other branches the time view is
                // GONE, so text left over from a recycled row is never seen.
                signInTime.setText(performanceBean.getInTime());
                signInName.setVisibility(View.VISIBLE);
                signInTime.setVisibility(View.VISIBLE);
                signInImage.setVisibility(View.GONE);
            }
        }

        // Mirrors the sign-in logic for the out-time, with the same three cases.
        if (performanceBean.getOutTime() == null) {
            signOutName.setVisibility(View.GONE);
            signOutTime.setVisibility(View.GONE);
            signOutImage.setVisibility(View.GONE);
        } else {
            if (performanceBean.getOutTime().equals("00:00:00")) {

                signOutName.setVisibility(View.VISIBLE);
                signOutTime.setVisibility(View.GONE);
                signOutImage.setVisibility(View.VISIBLE);

            } else {
                signOutTime.setText(performanceBean.getOutTime());
                signOutName.setVisibility(View.VISIBLE);
                signOutTime.setVisibility(View.VISIBLE);
                signOutImage.setVisibility(View.GONE);
            }
        }
    }

    private PerformanceBean get(Cursor cursor) {
        // Returns null while the cursor is before its first row (position -1). Otherwise it
        // converts the current row.
        return cursor.getPosition() < 0 ? null : PerformanceBeanConverter.getInstance().convertFromCursor(cursor);
    }

}
