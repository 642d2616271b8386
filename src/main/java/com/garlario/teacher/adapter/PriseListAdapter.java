/*
 * Shows teacher praise records from a cursor, one row each with a date and the praise text.
 * newView stores the two text views as tags under their ids, and bindView fills them from the
 * TeacherPraiseBean at the cursor's current row.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.TeacherPraiseBean;
import com.garlario.teacher.provider.convert.TeacherPraiseBeanConverter;
import com.garlario.teacher.utils.DateUtils;

import java.text.ParseException;

public class PriseListAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public PriseListAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // attachToRoot is false: the parent only supplies layout params.
        final View view = mLayoutInflater.inflate(R.layout.item_prise, parent, false);

        final TextView priseDate = (TextView) view.findViewById(R.id.prise_date);

        final TextView priseContent = (TextView) view.findViewById(R.id.prise_content);

        view.setTag(R.id.prise_date, priseDate);

        view.setTag(R.id.prise_content, priseContent);

        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        final TeacherPraiseBean praise = get(cursor);

        final TextView priseDate = (TextView) view.getTag(R.id.prise_date);

        final TextView priseContent = (TextView) view.getTag(R.id.prise_content);

        try {
            // The stored value is parsed with DateUtils' UTC datetime formatter and re-shown with
            // its date formatter.
            priseDate.setText(DateUtils.dateFormatter.format(DateUtils.utcDatetimeFormatter.parse(praise.getDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null praise shows as an empty string, so the text view never receives null.
        priseContent.setText(praise.getPraise() == null ? "" : praise.getPraise());
        priseDate.setVisibility(View.VISIBLE);
        priseContent.setVisibility(View.VISIBLE);

    }

    private TeacherPraiseBean get(Cursor cursor) {
        // Returns null while the cursor is before its first row (position -1). Otherwise it
        // converts the current row.
        return cursor.getPosition() < 0 ? null : TeacherPraiseBeanConverter.getInstance().convertFromCursor(cursor);
    }

}
