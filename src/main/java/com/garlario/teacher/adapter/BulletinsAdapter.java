/*
 * Lists class bulletins from a cursor. newView inflates the bulletin row and keeps its container,
 * title, description and date views as tags keyed by their ids. bindView turns the current row
 * into a BulletinsBean and fills the shortened title and description and the date. It then sets a
 * tap handler on the container that opens the notice detail screen with the whole bean.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.BulletinsBean;
import com.garlario.teacher.provider.convert.BulletinsBeanConverter;
import com.garlario.teacher.ui.mygrade.ClassNoticeDetailActivity;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class BulletinsAdapter extends CursorAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    public BulletinsAdapter(Context context, Cursor c) {
        super(context, c);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_bulletin, parent, false);
        // init widgets
        RelativeLayout newsLayout = (RelativeLayout) view.findViewById(R.id.news_layout);
        TextView newTitle = (TextView) view.findViewById(R.id.news_title);
        TextView newDesc = (TextView) view.findViewById(R.id.news_desc);
        TextView newDate = (TextView) view.findViewById(R.id.news_date);

        // prepare to hold holders, for better performance
        view.setTag(R.id.news_title, newTitle);
        view.setTag(R.id.news_desc, newDesc);
        view.setTag(R.id.news_date, newDate);
        // The container is tagged too, because bindView attaches the click handler to it.
        view.setTag(R.id.news_layout, newsLayout);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // get returns null when the cursor is before its first row; the lines below rely on a real
        // row being current.
        final BulletinsBean bulletinsBean = get(cursor);
        RelativeLayout newsLayout = (RelativeLayout) view.getTag(R.id.news_layout);
        TextView newsTitle = (TextView) view.getTag(R.id.news_title);
        TextView newDesc = (TextView) view.getTag(R.id.news_desc);
        TextView newDate = (TextView) view.getTag(R.id.news_date);
        // Title and description are passed to UIHelper.truncate_cn with limits of 10 and 12, each
        // with an ellipsis suffix.
        newsTitle.setText(UIHelper.truncate_cn(bulletinsBean.getTitle(), 10, "..."));
        newDesc.setText(UIHelper.truncate_cn(bulletinsBean.getDetail(), 12, "..."));
        // A fresh formatter per bind keeps formatter state out of shared fields; its pattern drops
        // seconds from the shown time.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        try {
            // The timestamp is parsed with the UTC formatter and shown without seconds. If parsing
            // fails, the date is left empty, so a recycled row does not keep the previous row's
            // date.
            newDate.setText(dateFormat.format(DateUtils.utcDatetimeFormatter.parse(bulletinsBean.getTimeStamp())));
        } catch (ParseException e) {
            newDate.setText("");
            e.printStackTrace();
        }

        // The listener is replaced on each bind and captures this row's bean, so a recycled row
        // opens the bulletin it now shows.
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(mContext, ClassNoticeDetailActivity.class);
                // The bean goes into the intent as a whole, which requires BulletinsBean to be
                // Serializable or Parcelable for this putExtra to compile.
                intent.putExtra("bulletins", bulletinsBean);
                // No FLAG_ACTIVITY_NEW_TASK is added here, so starting works when mContext is an
                // Activity.
                mContext.startActivity(intent);
            }
        });
    }

    private BulletinsBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : BulletinsBeanConverter.getInstance().convertFromCursor(cursor);
    }
}
