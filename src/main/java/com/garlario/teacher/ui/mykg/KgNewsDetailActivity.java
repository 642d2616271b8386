/*
 * Shows one news item stored for the logged teacher, found by the id passed in the intent. A
 * CursorLoader reads the row, and onLoadFinished turns it into a NewsBean kept in newsBean, fills
 * the views, wires sharing and sends a read request. Tapping praise edits that same bean, redraws
 * the praise line and sends a praise request. Both requests are PUTs to one path that differ only
 * in the last segment, and on success each writes the bean back to the news provider with
 * DataBulkInsertTask. The praise handler relies on newsBean being loaded, since only
 * showclickPraise makes the button clickable.
 */
package com.garlario.teacher.ui.mykg;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.NewsBean;
import com.garlario.teacher.provider.convert.NewsBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.ShareInfo;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ImagesView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class KgNewsDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Intent extra key for the news id; a missing extra reads as 0, which onCreateLoader rejects.
	 */
	public static final String NEWSID = "news_id";

	private TextView newsTitle;
	private TextView newsDate;
	private TextView newsDetail;
	private TextView newsAuthor;
	private TextView newsPraiseName;
	private ImagesView ivimgs;
	private NetworkImageView newsImage;
	private ImageButton btnShare;
	private ImageView praisebtn;
	private int newsId;

	private NewsBean newsBean;
	/**
	 * Full timestamp pattern: parsing the stored time and formatting it again normalizes it, and
	 * the date-only pattern is the fallback when this one fails.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_news_detail);
		super.customActionBar("信息详情");
		super.showBackButton();

		newsId = getIntent().getIntExtra(NEWSID, 0);

		// onCreateLoader runs inside this call, so newsId must already be read.
		getSupportLoaderManager().initLoader(0, null, this);
		newsBean = null;
	}

	@Override
	protected void initViews() {
		newsTitle = (TextView) findViewById(R.id.kg_news_title);
		newsDate = (TextView) findViewById(R.id.kg_news_date);
		newsDetail = (TextView) findViewById(R.id.kg_news_detail);
		btnShare = (ImageButton) findViewById(R.id.kg_news_share);
		newsAuthor = (TextView) findViewById(R.id.kg_news_author);
		ivimgs = (ImagesView) findViewById(R.id.ivimgs);
		newsPraiseName = (TextView) findViewById(R.id.kg_news_praisename);
		praisebtn = (ImageView) findViewById(R.id.kg_news_praisebtn);
		praisebtn.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling has to come after it; the button
		// stays off until showclickPraise sees a loaded item that isn't praised yet.
		praisebtn.setClickable(false);

		btnShare.setClickable(true);
		btnShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == praisebtn) {
			// Disabled at once so a second tap can't count the same praise twice.
			v.setClickable(false);
			((ImageView) v).setImageResource(R.drawable.praiseyes);
			newsBean.setIsMyPraise(true);
			newsBean.setPraiseCount(newsBean.getPraiseCount() + 1);
			// Names are joined with 、: with praise name X and count 1, the bean becomes count 2
			// and X、 followed by the logged teacher's name; an empty name list takes the name
			// alone.
			if (newsBean.getPraiseName().length() > 0)
				newsBean.setPraiseName(newsBean.getPraiseName() + "、"
						+ AppContext.getInstance().getLoggedTeacher().getName());
			else
				newsBean.setPraiseName(AppContext.getInstance()
						.getLoggedTeacher().getName());
			// The bean is changed before the request, so the redraw shows the praise right away
			// and a successful request stores the already updated count and names.
			showclickPraise(newsBean);
			praise(newsBean);
		} else if (v == btnShare) {
			// The share is set once the item has loaded.
			ShareInfo share = (ShareInfo) v.getTag(R.id.tag_first);
			if (share != null)
				share.share();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// An id of 0 means the extra was missing; the user is told and no loader is built.
		if (newsId == 0) {
			UIHelper.ToastMessage(getAppContext(), "新闻id错误");
		} else {
			// Only return the news item for the logged teacher.
			String queryCriteria = "id = ? and loggedid=?";
			// Selection arguments are strings, so both ids are converted.
			String[] queryParams = new String[] {
					Integer.toString(newsId),
					"" + AppContext.getInstance().getLoggedTeacher().getId() };

			loader = new CursorLoader(this, NewsBean.News.CONTENT_URI,
					NewsBean.NEWS_PROJECTION, queryCriteria, queryParams, null);
		}
		return loader;
	}

	/**
	 * Redraws the praise button and praise line from the bean alone; it serves both after loading
	 * and after a local praise.
	 */
	public void showclickPraise(NewsBean newsBean) {
		praisebtn
				.setImageResource((newsBean.getIsMyPraise()) ? R.drawable.praiseyes
						: R.drawable.praiseno);
		if (!newsBean.getIsMyPraise()) {
			// Only an item the teacher hasn't praised can be praised.
			praisebtn.setClickable(true);
		} else {
			praisebtn.setClickable(false);
		}
		if (newsBean.getPraiseCount() == 0) {
			newsPraiseName.setVisibility(View.GONE);
		} else {
			newsPraiseName.setVisibility(View.VISIBLE);
			// With count 2 and names X、Y the line reads the count, the fixed phrase and X、Y, after
			// leading spaces that indent it.
			newsPraiseName.setText("         " + newsBean.getPraiseCount()
					+ "人觉得很赞:" + newsBean.getPraiseName());
		}
	}

	/**
	 * Sends the praise with 0 as the last path segment; read uses 1 on the same path.
	 */
	public void praise(final NewsBean news) {
		BeanRequest<String> request = new BeanRequest<String>(
				"api/News/NewsPraiseClick/News/" + news.getId() + "/teacher/"
						+ AppContext.getInstance().getLoggedTeacher().getId()
						+ "/clickOrpraise/" + 0,
				new VolleyResponseAdapter<String>(this) {
					@Override
					public void onSuccess(String response) {
						// Saves the bean as changed in onClick, so the stored row matches the
						// screen.
						new DataBulkInsertTask(KgNewsDetailActivity.this,
								NewsBean.News.CONTENT_URI,
								NewsBeanConverter.getInstance()
										.convertFromBeans(new NewsBean[] { news })).execute();
					}

					@Override
					public void onFailure(String message) {
						super.onFailure(message);
					}
				}, Request.Method.PUT);
		AppContext.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor gives null; the field is then cleared and no view is touched.
		final NewsBean newsBean = get(data);
		this.newsBean = newsBean;
		if (newsBean != null) {
			ShareInfo.share(newsBean.getTitle(), newsBean.getDetail(),
					newsBean.getPicture(), "news", newsBean.getId() + "",
					newsDetail, ivimgs, btnShare);

			// Each delivered row sends a read request.
			read(newsBean);
			newsTitle.setText(newsBean.getTitle());
			String date = "";
			try {
				// If neither pattern parses, date stays empty and the date view keeps its text.
				date = format.format(format.parse(newsBean.getTimeStamp()));
				newsDate.setText(date);
			} catch (ParseException e) {
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
				try {
					date = format2.format(format2.parse(newsBean.getTimeStamp()));
					newsDate.setText(date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			newsDetail.setText(newsBean.getDetail());
			newsAuthor.setText("来源：" + newsBean.getSourceName());
			showclickPraise(newsBean);
			// 如果news图片不是空的
			if (newsBean.getPicture() != null
					&& !newsBean.getPicture().equals("")) {
				// The image viewer gets the title and the same normalized date as its caption, so
				// the date is worked out again here.
				ivimgs.setUrls(newsBean.getPicture());
				try {
					date = format.format(format.parse(newsBean.getTimeStamp()));
				} catch (ParseException e) {
					SimpleDateFormat format2 = new SimpleDateFormat(
							"yyyy-MM-dd");
					try {
						date = format2.format(format2.parse(newsBean.getTimeStamp()));
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}
				ivimgs.setAllowClickImg(true, newsBean.getTitle(),
						date);
			} else {
				// No picture means the image strip takes no space.
				ivimgs.setVisibility(View.GONE);
			}
		}
	}

	public void read(final NewsBean news) {

		BeanRequest<String> request = new BeanRequest<String>(
				"api/News/NewsPraiseClick/News/" + news.getId() + "/teacher/"
						+ AppContext.getInstance().getLoggedTeacher().getId()
						+ "/clickOrpraise/" + 1,
				new VolleyResponseAdapter<String>(this) {

					@Override
					public void onSuccess(String response) {
						// Only the first read of an item stores a click count, set to 1; later
						// reads change nothing locally.
						if (news.getClickCount() == 0) {
							news.setClickCount(1);
							new DataBulkInsertTask(KgNewsDetailActivity.this,
									NewsBean.News.CONTENT_URI,
									NewsBeanConverter.getInstance()
											.convertFromBeans(new NewsBean[] { news })).execute();
						}
					}

					@Override
					public void onFailure(String message) {
						super.onFailure(message);
					}
				}, Request.Method.PUT);
		AppContext.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Only the first row is converted. The query matches by id and logged teacher, so at most one
	 * row is expected; no row gives null.
	 */
	private NewsBean get(Cursor cursor) {
		return !cursor.moveToFirst() ? null : NewsBeanConverter
				.getInstance().convertFromCursor(cursor);
	}

}
