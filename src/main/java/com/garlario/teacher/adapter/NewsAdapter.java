/*
 * Binds news rows from a Cursor: NewsBeanConverter turns each row into a NewsBean. A row shows a
 * shortened title and detail, the day it was stamped, a click count and, depending on status, a
 * praise count or a status button. newView inflates item_news and stores its eight child views as
 * tags keyed by their own ids; bindView reads them back by the same keys. Tapping a row opens the
 * news detail screen, passing only the news id.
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
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.NewsBean;
import com.garlario.teacher.provider.convert.NewsBeanConverter;
import com.garlario.teacher.ui.mykg.KgNewsDetailActivity;
import com.garlario.teacher.utils.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NewsAdapter extends CursorAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public NewsAdapter(Context context, Cursor c) {
        super(context, c);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_news, parent, false);

        RelativeLayout newsLayout = (RelativeLayout) view.findViewById(R.id.news_layout);
        TextView newTitle = (TextView) view.findViewById(R.id.news_title);
        TextView newDesc = (TextView) view.findViewById(R.id.news_desc);
        TextView newDate = (TextView) view.findViewById(R.id.news_date);
        TextView praiseCount = (TextView) view.findViewById(R.id.news_praise);
        TextView praisetitle = (TextView) view.findViewById(R.id.news_praisetitle);
        TextView clickCount = (TextView) view.findViewById(R.id.news_click);
        Button nopush = (Button) view.findViewById(R.id.news_btnNoPush);

        view.setTag(R.id.news_title, newTitle);
        view.setTag(R.id.news_desc, newDesc);
        view.setTag(R.id.news_date, newDate);
        view.setTag(R.id.news_layout,newsLayout);
        view.setTag(R.id.news_praise, praiseCount);
        view.setTag(R.id.news_praisetitle,praisetitle);
        view.setTag(R.id.news_click,clickCount);
        view.setTag(R.id.news_btnNoPush,nopush);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The bean is built afresh from the cursor's current row on each bind and captured by the
        // click listener, so a tap uses this row's id.
        final NewsBean newsBean = get(cursor);
        RelativeLayout newsLayout = (RelativeLayout) view.getTag(R.id.news_layout);
        final TextView newsTitle = (TextView) view.getTag(R.id.news_title);
        TextView newDesc = (TextView) view.getTag(R.id.news_desc);
        TextView newDate = (TextView) view.getTag(R.id.news_date);
        TextView praiseCount = (TextView) view.getTag(R.id.news_praise);
        TextView praisetitle = (TextView) view.getTag(R.id.news_praisetitle);
        TextView clickCount = (TextView) view.getTag(R.id.news_click);
        Button nopush = (Button) view.getTag(R.id.news_btnNoPush);

        // truncate_cn cuts the title to 10 and the detail to 17, with an ellipsis as the suffix.
        newsTitle.setText(UIHelper.truncate_cn(newsBean.getTitle(), 10, "..."));
        newDesc.setText(UIHelper.truncate_cn(newsBean.getDetail(), 17, "..."));
        // parse reads only the leading yyyy-MM-dd part and ignores any time text after it, so only
        // the day is shown. On ParseException the date is left empty, not a recycled row's.
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            newDate.setText(timeformat.format(timeformat.parse(newsBean.getTimeStamp())));
        }catch (ParseException e){
            newDate.setText("");
            e.printStackTrace();
        }



        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, KgNewsDetailActivity.class);
                intent.putExtra("news_id",newsBean.getId());
                // NEW_TASK is needed when mContext is not an Activity, since the constructor
                // accepts any Context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });
        // Each branch sets the visibility of all three status views, so a recycled row never mixes
        // published and unpublished state.
        if(newsBean.getPublished()){
            //已发布
            praiseCount.setText(newsBean.getPraiseCount()+"");
            nopush.setVisibility(view.GONE);
            praiseCount.setVisibility(view.VISIBLE);
            praisetitle.setVisibility(view.VISIBLE);

        }else {
            praiseCount.setVisibility(view.GONE);
            praisetitle.setVisibility(view.GONE);
            nopush.setVisibility(view.VISIBLE);

            // Unpublished items show one of two labels on the button, chosen by getApproved().
            if(newsBean.getApproved()){
                nopush.setText("未发布");
            }else{
                nopush.setText("未审查");
            }


        }
        // Set outside both branches, so every row shows its click count.
        clickCount.setText(""+newsBean.getClickCount());
    }

    /**
     * Returns null when the cursor is before its first row; otherwise the converter builds a bean
     * from the current row.
     */
    private NewsBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : NewsBeanConverter.getInstance().convertFromCursor(cursor);
    }
}
