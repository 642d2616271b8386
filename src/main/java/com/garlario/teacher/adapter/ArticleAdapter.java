/*
 * Fills a list from a cursor of article rows. newView inflates one row layout and stores its
 * title, description and container widgets as view tags keyed by their own resource ids. bindView
 * reads them back, converts the cursor's current row into an ArticleBean and shows the title and a
 * shortened description. It also sets a tap handler on the container that opens the article detail
 * screen with the row's id.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.ArticleBean;
import com.garlario.teacher.provider.convert.ArticleBeanConverter;
import com.garlario.teacher.ui.treasure.ArticleDetailActivity;
import com.garlario.teacher.utils.UIHelper;

import java.text.SimpleDateFormat;

public class ArticleAdapter extends CursorAdapter{

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public ArticleAdapter(Context context, Cursor c) {
        super(context, c);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with attachToRoot false lets the parent supply layout params while the list,
        // not this method, adds the row.
        View view = mLayoutInflater.inflate(R.layout.item_acticle, parent, false);
        // init widgets
        TextView articleTitle = (TextView) view.findViewById(R.id.article_title);
        TextView articleDesc = (TextView) view.findViewById(R.id.article_desc);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.article_item_layout);

        // prepare to hold holders, for better performance
        view.setTag(R.id.article_title, articleTitle);
        // Tags are keyed by resource ids, so bindView must read each widget back under the same id
        // it was stored with.
        view.setTag(R.id.article_desc, articleDesc);
        view.setTag(R.id.article_item_layout, layout);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        final ArticleBean articleBean = get(cursor);
        RelativeLayout eventLayout    = (RelativeLayout) view.getTag(R.id.event_layout);
        TextView       articleTitle   = (TextView) view.getTag(R.id.article_title);
        TextView       articleDesc    = (TextView) view.getTag(R.id.article_desc);
        LinearLayout   layout     = (LinearLayout) view.getTag(R.id.article_item_layout);

        articleTitle.setText(articleBean.getTitle());
        // The description goes through UIHelper.truncate_cn with a limit of 20 and an ellipsis
        // suffix.
        articleDesc.setText(UIHelper.truncate_cn(articleBean.getDetail(), 20, "..."));

        // A new listener is set on every bind and captures this row's bean, so a recycled row
        // opens the article it currently shows.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                intent.putExtra("article_id", articleBean.getId());
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * A position below zero means the cursor sits before its first row, so null is returned;
     * otherwise the converter singleton reads the current row.
     */
    private ArticleBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : ArticleBeanConverter.getInstance().convertFromCursor(cursor);
    }



}
