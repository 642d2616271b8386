/*
 * Shows one stored article chosen by the article_id extra. A cursor loader reads that row from the
 * local article table. When it finishes, the row is converted to an ArticleBean that fills the
 * title, date and body and prepares sharing for the share button. The image strip and video player
 * start hidden in initViews and are made visible only from onLoadFinished, when the article has
 * them.
 */
package com.garlario.teacher.ui.treasure;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.ArticleBean;
import com.garlario.teacher.provider.convert.ArticleBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.ShareInfo;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ImagesView;
import com.garlario.teacher.widget.VideoPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ArticleDetailActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{

    public static final String ARTICLEID = "article_id";

    private TextView articleTitle;
    private TextView articleDate;
    private TextView articleDetail;
    private ImagesView ivimgs;
    private ImageButton btnShare;
    private int articleId;
    private VideoPlayer vpVideo;
    /**
     * This is the full timestamp pattern; onLoadFinished falls back to a date-only pattern when
     * the stored value lacks the time part.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_article_detail);
        super.customActionBar("文章详情页");
        super.showBackButton();
        // 0 is the value used when the extra is absent, and onCreateLoader treats it as invalid.
        articleId = getIntent().getIntExtra(ARTICLEID,0);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void initViews() {
            articleTitle = (TextView)findViewById(R.id.kg_article_title);
            articleDate = (TextView)findViewById(R.id.kg_article_date);
            articleDetail = (TextView)findViewById(R.id.kg_article_detail);
            ivimgs = (ImagesView)findViewById(R.id.ivimg);
            vpVideo = (VideoPlayer)findViewById(R.id.vpVideo);
            btnShare = (ImageButton)findViewById(R.id.kg_article_share);

            // Both stay hidden until a loaded article proves it has pictures or a video.
            ivimgs.setVisibility(View.GONE);
            vpVideo.setVisibility(View.GONE);
            ivimgs.setFocusableInTouchMode(true);
            ivimgs.setFocusable(true);
            btnShare.setClickable(true);
            btnShare.setOnClickListener(this);
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        if(v == btnShare){
            // The share is set once the article has loaded.
            ShareInfo share = (ShareInfo)v.getTag(R.id.tag_first);
            // Taps before the tag is set are ignored.
            if (share != null)
                share.share();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        // With no id, a toast is shown and null is returned instead of a loader.
        if(articleId == 0){
            UIHelper.ToastMessage(getAppContext(),"文章id错误");
        }else{
            String where = "id = ?";
            String[] whereargs = new String[]{Integer.toString(articleId)};
            // Matches on the id column; no sort order is given because a single id is expected.
            cursorLoader = new CursorLoader(this, ArticleBean.Article.CONTENT_URI, ArticleBean.ARTICLE_PROJECTION,
                    where, whereargs, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The result is null when the cursor is empty, and then none of the views change.
        ArticleBean articleBean = get(data);
        if(articleBean != null){
            ShareInfo.share(articleBean.getTitle(),articleBean.getDetail(),articleBean.getPicture(),"article",articleBean.getId()+"",articleDetail,ivimgs,btnShare);
            articleTitle.setText(articleBean.getTitle());
            try {
                // Parsing and then formatting normalises the stored value to yyyy-MM-dd HH:mm:ss;
                // a value holding only a date throws and goes to the catch.
                articleDate.setText(format.format(format.parse(articleBean.getDateTime())));
            } catch (ParseException e) {
                SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // The second attempt drops the time part; if it also fails, the date text
                    // stays as it was.
                    articleDate.setText(formatDay.format(formatDay.parse(articleBean.getDateTime())));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
            articleDetail.setText(articleBean.getDetail());
            // A null picture and an empty picture both mean no images.
            if(articleBean.getPicture() == null || articleBean.getPicture().equals("")){
                ivimgs.setVisibility(View.GONE);
            }else{
                ivimgs.setVisibility(View.VISIBLE);
                ivimgs.setUrls(articleBean.getPicture());
                // This passes the date text set above, so it must come after the date handling.
                ivimgs.setAllowClickImg(true,articleBean.getTitle(),articleDate.getText().toString());
            }
            if(articleBean.getVideo() == null || articleBean.getVideo().equals("")){
                vpVideo.setVisibility(View.GONE);
            }else{
                vpVideo.setVisibility(View.VISIBLE);
                vpVideo.setVideoUri(articleBean.getVideo());
                // Playback starts on its own as soon as the article loads.
                vpVideo.start();
            }

        }
    }

    private ArticleBean get(Cursor data) {
        // Only the first row is converted, and moveToFirst returns false on an empty cursor.
        return !data.moveToFirst() ? null : ArticleBeanConverter.getInstance().convertFromCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
