/*
 * Shows one class bulletin passed in through the intent and then asks the server who has and has
 * not replied to it. onCreate reads the bean, fills the static fields through setData, and queues
 * a MapRequest whose callback later fills or hides the unread and read rows. When the bulletin has
 * a picture, tapping it opens a fullscreen viewer through PhotoClickListener. Both the date
 * display and the viewer share the one SimpleDateFormat field.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.R;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.BulletinsBean;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ClassNoticeDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

    public static final String BULLETINS = "bulletins";

    private TextView newsTitle;

    private TextView newsDate;

    private TextView newsDetail;

    private NetworkImageView newsImage;

    private TextView newsAuthor;

    private BulletinsBean bulletinsBean;

    private LinearLayout layoutUnread;

    private LinearLayout layoutread;

    private TextView unread;

    private TextView read;

    /**
     * Used both to parse the bulletin timestamp and to print it again, so a parsable value comes
     * out in this exact zero-padded form.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_bulletins_detail);
        super.customActionBar("班级通知详情");
        super.showBackButton();

        // Must be assigned before setData, which reads it together with the view fields that
        // initViews looks up.
        bulletinsBean = (BulletinsBean)getIntent().getSerializableExtra(BULLETINS);
        setData();
        // The path combines the bulletin id and its class id; for example, id 7 in class 3 gives
        // api/Bulletins/7/class/3/Replied.
        MapRequest mapRequest = new MapRequest("api/Bulletins/" + bulletinsBean.getId() + "/class/" + bulletinsBean.getClassId() + "/Replied",
                new VolleyResponseAdapter<MapBean>(this) {
                    @Override
                    public void onSuccess(MapBean response) {
                        // With no data at all, both reply rows are hidden instead of being shown
                        // empty.
                        if (response.get("data") == null) {
                            layoutUnread.setVisibility(View.GONE);
                            layoutread.setVisibility(View.GONE);
                        } else {
                            Gson gson = new Gson();
                            // The data is read as a JSON array of strings. Element 0 fills the
                            // unread row and element 1 fills the read row.
                            ArrayList<String> names = gson.fromJson(response.get("data"), ArrayList.class);
                            // A null or empty entry hides its own row, so each row appears only
                            // when it has names to show.
                            if (names.get(0) != null && !names.get(0).equals("")) {
                                layoutUnread.setVisibility(View.VISIBLE);
                                unread.setText(names.get(0));
                            } else {
                                layoutUnread.setVisibility(View.GONE);
                            }
                            if (names.get(1) != null && !names.get(1).equals("")) {
                                layoutread.setVisibility(View.VISIBLE);
                                read.setText(names.get(1));
                            } else {
                                layoutread.setVisibility(View.GONE);
                            }
                        }

                    }
                });
        // The request runs asynchronously; the reply rows change only when onSuccess fires, after
        // the rest of the page is already filled.
        getAppContext().addToRequestQueue(mapRequest);
    }

    @Override
    protected void initViews() {
        newsTitle = (TextView)findViewById(R.id.kg_news_title);
        newsDate = (TextView)findViewById(R.id.kg_news_date);
        newsDetail = (TextView)findViewById(R.id.kg_news_detail);
        newsImage = (NetworkImageView)findViewById(R.id.news_image);
        newsAuthor = (TextView)findViewById(R.id.kg_news_author);
        unread = (TextView)findViewById(R.id.unread);
        layoutUnread = (LinearLayout)findViewById(R.id.layout_unread);
        read = (TextView)findViewById(R.id.read);
        layoutread = (LinearLayout)findViewById(R.id.layout_read);

    }

    @Override
    public void onClick(View view) {

    }

    public void setData() {
        if (bulletinsBean != null) {
            newsTitle.setText(bulletinsBean.getTitle());

            try {
                // Parsing and formatting again with the same pattern normalises the text; for
                // example, a single-digit month or hour comes back zero-padded.
                newsDate.setText(format.format(format.parse(bulletinsBean.getTimeStamp())));
            } catch (ParseException e) {
                // Fallback for timestamps in the other format: DateUtils.utcDatetimeFormatter
                // parses the value and it is shown to the minute. If that parse also fails, the
                // date text is left as the layout set it.
                SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    newsDate.setText(formatDay.format(DateUtils.utcDatetimeFormatter.parse(bulletinsBean.getTimeStamp())));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }


            newsDetail.setText(bulletinsBean.getDetail());

            // The image view is made visible only for a non-empty picture URL; otherwise its
            // visibility stays as the layout defines it.
            if (bulletinsBean.getPicture() != null && !bulletinsBean.getPicture().equals("")) {
                newsImage.setVisibility(View.VISIBLE);
                newsImage.setImageUrl(bulletinsBean.getPicture(), getAppContext().getDiskCacheImageLoader());
                newsImage.setOnClickListener(new PhotoClickListener());
            }

        }
    }

    /**
     * Builds a one-item photo list from the bulletin and hands it to
     * FullscreenNetworkImageActivity.
     */
    class PhotoClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            List<PhotoBean> photoBeans = new ArrayList<PhotoBean>();
            PhotoBean photoBean = new PhotoBean();
            photoBean.setUrl(bulletinsBean.getPicture());
            // The caption is the title shortened by UIHelper.truncate_cn with a limit of 20 and an
            // ellipsis suffix.
            photoBean.setDescription(UIHelper.truncate_cn(bulletinsBean.getTitle(), 20, "..."));
            try {
                // Unlike setData, there is no UTC fallback here; if the parse fails, the photo
                // simply has no date.
                photoBean.setDate(format.format(format.parse(bulletinsBean.getTimeStamp())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            photoBeans.add(photoBean);
            Intent fullImageIntent = new Intent(ClassNoticeDetailActivity.this, FullscreenNetworkImageActivity.class);
            // The ArrayList is passed as a Serializable extra under the key "photo", which is
            // where the viewer reads it.
            fullImageIntent.putExtra("photo", (Serializable)photoBeans);
            fullImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(fullImageIntent);
        }
    }
}
