/*
 * Lists teacher notices from a cursor, one row per notice. newView inflates the row and stores its
 * title, description, date and container views as tags under their ids. bindView converts the
 * current cursor row into a TeacherNoticeBean and fills the text. It reformats the send time and
 * makes the row open TeacherNoticeDetailActivity with that bean.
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
import com.garlario.teacher.bean.TeacherNoticeBean;
import com.garlario.teacher.provider.convert.TeacherNoticeBeanConverter;
import com.garlario.teacher.ui.mykg.TeacherNoticeDetailActivity;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;

import java.text.SimpleDateFormat;

public class TeacherNoticeAdapter extends CursorAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public TeacherNoticeAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_news, parent, false);
        RelativeLayout newsLayout = (RelativeLayout) view.findViewById(R.id.news_layout);
        TextView newTitle = (TextView) view.findViewById(R.id.news_title);
        TextView newDesc = (TextView) view.findViewById(R.id.news_desc);
        TextView newDate = (TextView) view.findViewById(R.id.news_date);

        view.setTag(R.id.news_title, newTitle);
        view.setTag(R.id.news_desc, newDesc);
        view.setTag(R.id.news_date, newDate);
        view.setTag(R.id.news_layout, newsLayout);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TeacherNoticeBean teacherNoticeBean = get(cursor);

        RelativeLayout newsLayout = (RelativeLayout) view.getTag(R.id.news_layout);
        TextView newsTitle = (TextView) view.getTag(R.id.news_title);
        TextView newDesc = (TextView) view.getTag(R.id.news_desc);
        TextView newDate = (TextView) view.getTag(R.id.news_date);

        // The title is built from the sender name alone. The notice's own text goes into the
        // description, shortened by UIHelper.truncate_cn with a limit of 17 and an ellipsis
        // marker.
        newsTitle.setText("来自 " + teacherNoticeBean.getSenderName() + " 的消息");
        newDesc.setText(UIHelper.truncate_cn(teacherNoticeBean.getDetail(), 17, "..."));

        // The send time is parsed with DateUtils.utcDatetimeFormatter and printed as
        // year-month-day hour:minute. Any exception while parsing or formatting hides the date
        // rather than leaving stale text. VISIBLE is set again on success because a recycled row
        // may have been hidden for an earlier notice.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            newDate.setText(format.format(DateUtils.utcDatetimeFormatter.parse(teacherNoticeBean.getSendTime())));
            newDate.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            newDate.setVisibility(View.GONE);
        }

        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TeacherNoticeDetailActivity.class);
                // The whole bean travels as an extra, so TeacherNoticeBean must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("teacher_notice", teacherNoticeBean);
                // NEW_TASK lets startActivity work when mContext is not an Activity, such as an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * 根据游标获取相应的实体bean，位置无效时返回null
     */
    private TeacherNoticeBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : TeacherNoticeBeanConverter.getInstance()
                .convertFromCursor(cursor);
    }
}
