/*
 * Shows one teacher notice handed over in the launching intent as a Serializable extra under
 * TEACHERNOTICE. The views are looked up in initViews and filled once by setData during onCreate,
 * so initViews must have run before setData.
 */
package com.garlario.teacher.ui.mykg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.TeacherNoticeBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;

import java.text.SimpleDateFormat;

public class TeacherNoticeDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Intent extra key that callers must use to pass the TeacherNoticeBean to this screen.
     */
    public static final String TEACHERNOTICE = "teacher_notice";
    private NetworkImageView newsImage;
    private TextView newsDate;
    private TextView newsDetail;
    private TextView newsTitle;
    private TextView newsAuthor;
    private TeacherNoticeBean teacherNotice;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_news_detail);
        super.customActionBar("信息详情");
        super.showBackButton();
        // If the extra is missing, teacherNotice is null and setData leaves every view as laid
        // out.
        teacherNotice = (TeacherNoticeBean) getIntent().getSerializableExtra(TEACHERNOTICE);
        setData();
    }


    @Override
    protected void initViews() {
        newsTitle = (TextView) findViewById(R.id.kg_news_title);
        newsDate = (TextView) findViewById(R.id.kg_news_date);
        newsDetail = (TextView) findViewById(R.id.kg_news_detail);
        newsImage = (NetworkImageView) findViewById(R.id.news_image);
        newsAuthor = (TextView) findViewById(R.id.kg_news_author);
    }

    public void setData() {
        if (teacherNotice != null) {
            newsTitle.setText(UIHelper.truncate_cn(teacherNotice.getTitle(), 20, "..."));
            // The title is still truncated and set, but then hidden, so only the date, detail and
            // source are visible.
            newsTitle.setVisibility(View.GONE);
            SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                // Parses the stored send time with DateUtils' UTC formatter and re-formats it to
                // minute precision. If parsing fails or any other exception is thrown, the date
                // row is hidden.
                newsDate.setText(formatDay.format(DateUtils.utcDatetimeFormatter.parse(teacherNotice.getSendTime())));
            } catch (Exception e) {
                e.printStackTrace();
                newsDate.setVisibility(View.GONE);
            }
            newsDetail.setText(teacherNotice.getDetail());
            newsAuthor.setText("来源："+teacherNotice.getSenderName());
        }
    }

    @Override
    public void onClick(View v) {
    }
}
