/*
 * Lists push notifications from a cursor, each row showing a title, text, path, date and an icon
 * for read or unread. newView stores the child views as tags under their own ids, and bindView
 * reads them back and fills them from the PushInfoBean at the cursor's current row. The stored
 * date is parsed with one pattern and shown with another, so the row's date is stored text
 * converted for display.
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
import com.garlario.teacher.bean.PushInfoBean;
import com.garlario.teacher.provider.convert.PushInfoBeanConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PushInfoAdapter extends CursorAdapter {

    /**
     * The parser pattern and the display pattern share this adapter's default time zone, so the
     * clock time is shown unchanged. Only the 'T' becomes a space, and the milliseconds are
     * dropped.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    SimpleDateFormat simformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public PushInfoAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // attachToRoot is false: the parent only supplies layout params.
        final View view = mLayoutInflater.inflate(R.layout.item_pushinfo, parent, false);

        final RelativeLayout pushinfo_layout = (RelativeLayout) view.findViewById(R.id.pushinfo_layout);
        final TextView pushinfo_Title = (TextView) view.findViewById(R.id.pushinfo_Title);
        final TextView pushinfo_Text = (TextView) view.findViewById(R.id.pushinfo_Text);
        final TextView pushinfo_Path = (TextView) view.findViewById(R.id.pushinfo_Path);
        final TextView pushinfo_Date = (TextView) view.findViewById(R.id.pushinfo_Date);
        final ImageView pushinfo_Read = (ImageView) view.findViewById(R.id.pushinfo_Read);

        // The tags act as a view holder, so bindView needs no findViewById on each bind.
        view.setTag(R.id.pushinfo_Title, pushinfo_Title);
        view.setTag(R.id.pushinfo_Text, pushinfo_Text);
        view.setTag(R.id.pushinfo_Date, pushinfo_Date);
        view.setTag(R.id.pushinfo_Path, pushinfo_Path);
        view.setTag(R.id.pushinfo_Read, pushinfo_Read);
        view.setTag(R.id.pushinfo_layout, pushinfo_layout);

        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        final PushInfoBean pushinfoBean = get(cursor);

        final RelativeLayout pushinfo_layout = (RelativeLayout) view.getTag(R.id.pushinfo_layout);
        final TextView pushinfo_Title = (TextView) view.getTag(R.id.pushinfo_Title);
        final TextView pushinfo_Text = (TextView) view.getTag(R.id.pushinfo_Text);
        final TextView pushinfo_Path = (TextView) view.getTag(R.id.pushinfo_Path);
        final TextView pushinfo_Date = (TextView) view.getTag(R.id.pushinfo_Date);
        final ImageView pushinfo_Read = (ImageView) view.getTag(R.id.pushinfo_Read);

        pushinfo_Path.setText(pushinfoBean.getPath());
        pushinfo_Title.setText(pushinfoBean.getTitle());
        pushinfo_Text.setText(pushinfoBean.getText());
        // Any value above zero counts as read; zero or a negative value shows the unread icon.
        // Both branches set an image because rows are recycled.
        if (pushinfoBean.getRead() > 0)
            pushinfo_Read.setImageResource(R.drawable.read);
        else
            pushinfo_Read.setImageResource(R.drawable.noaread);

        // A parse failure leaves the date empty, so a recycled row's date does not stay.
        try {
            // The parse needs the full pattern through ".SSS", so a value without milliseconds
            // throws and the date shows empty.
            pushinfo_Date.setText(simformat.format(format.parse(pushinfoBean.getDate())));
        } catch (ParseException e) {
            pushinfo_Date.setText("");

        }


        pushinfo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    private PushInfoBean get(Cursor cursor) {
        // Returns null while the cursor is before its first row (position -1). Otherwise it
        // converts the current row.
        return cursor.getPosition() < 0 ? null : PushInfoBeanConverter.getInstance().convertFromCursor(cursor);
    }

}
