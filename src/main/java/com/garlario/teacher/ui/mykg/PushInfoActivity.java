/*
 * Shows the logged-in teacher's push messages in a pull-to-refresh list backed by a content
 * provider, and fetches more messages from the server. Loader 101 queries stored rows that match
 * the push tags and the teacher, newest first; it feeds the adapter and marks unread rows as read.
 * Loaders 102 and 200 read the highest or lowest stored ID into lastId and then call loadPushInfo,
 * which posts a request. The response listener bulk-inserts the returned messages into the same
 * provider. onRefresh chooses 102 or 200 from the pull direction.
 */
package com.garlario.teacher.ui.mykg;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.PushInfoAdapter;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.PostPushInfo;
import com.garlario.teacher.bean.PushInfoBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.PushInfoProvider;
import com.garlario.teacher.provider.convert.PushInfoBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.PushInfoManager;
import com.garlario.teacher.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PushInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor>,PullToRefreshBase.OnRefreshListener<ListView> {

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	PushInfoAdapter mPushInfoAdapter;
	private PullToRefreshListView pushinfoList;
	private UserBean userBean;
	/**
	 * Anchor sent as the request's last index; it is set from the max or min stored ID by the
	 * aggregate loaders and from the last item of each non-empty response, and 0 counts as no
	 * anchor.
	 */
	private Integer lastId = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pushinfo_list);
		super.customActionBar("消息中心");
		super.showBackButton();

		userBean = super.getAppContext().getLoggedUser(super.getAppContext());
		// Loader 101 falls into the default branch of onCreateLoader (the list query); 102 reads
		// the highest stored ID and, once it finishes, starts the first server fetch.
		getSupportLoaderManager().initLoader(101, null, this);
		getSupportLoaderManager().restartLoader(102, null, this);
		
		mPushInfoAdapter = new PushInfoAdapter(this, null);
		// pushinfoList is assigned in initViews, so that must have run before this line or
		// setAdapter is called on null.
		pushinfoList.setAdapter(mPushInfoAdapter);
		pushinfoList.setOnRefreshListener(this);
	}

	@Override
	protected void initViews() {
		pushinfoList = (PullToRefreshListView) findViewById(R.id.kg_pushinfo_list);
		addHeaderView();
	}

	/**
	 * Request shape by case: lastId null gives count 10 and no index; lastId 57 with refresh gives
	 * index 57 and no count; lastId 57 without refresh gives index 57 and count 10.
	 */
	public void loadPushInfo(Boolean refresh) {
		if(lastId != null && lastId == 0)
		{
			lastId =null;
		}
		PostPushInfo bean = new PostPushInfo();

		bean.setCount(lastId == null?10:null);
		bean.setLastIndex(lastId);
		bean.setTags(PushInfoManager.Tags);
		String url = "api/PushInfo/PostPushInfo";
		if(lastId != null && lastId != 0 && !refresh)
		{
			bean.setLastIndex(lastId);
			bean.setCount(10);
		}
		BeanRequest<PushInfoBean[]> request = new BeanRequest<PushInfoBean[]>(
				url,
				new getKGPushInfoListener(this,refresh),
				Method.POST, "json");

		
		request.setBean(bean);
		AppContext.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {

	}

	private class getKGPushInfoListener extends
			VolleyResponseAdapter<PushInfoBean[]> {
	boolean isRefresh = true;
		public getKGPushInfoListener(PushInfoActivity kgPushInfoActivity,boolean refresh) {
			super(kgPushInfoActivity);
			isRefresh = refresh;
		}

		@Override
		public void onSuccess(PushInfoBean[] response) {
			PushInfoBean lastPushInfo;
			// An empty page means "no more" only for a pull from the end; an empty refresh still
			// goes on to the insert, with nothing to store.
			if(response.length == 0 && !isRefresh)
			{
				UIHelper.ToastMessage(PushInfoActivity.this.getAppContext(),
                         "对不起，没有消息了！");
			}
			else
			{
				if (response.length != 0) {
					// The last element's ID becomes the anchor for the next request.
					lastPushInfo = response[response.length - 1];
					lastId = lastPushInfo.getId();
				}
			new DataBulkInsertTask(
					PushInfoActivity.this,
					PushInfoBean.PushInfo.CONTENT_URI,
					PushInfoBeanConverter.getInstance().convertFromBeans(response))
					.execute();
			}
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}

		@Override
		public void onComplete() {
			super.onComplete();
			// Stops the pull indicator once the request has ended.
			pushinfoList.onRefreshComplete();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection;
		String[] selectionArgs;
		CursorLoader cursorLoader = null;
		if(id == 102)
		{
			 // Aggregate query for the current teacher only, returning one column aliased ID, so
			 // onLoadFinished reads column 0.
			 cursorLoader = new CursorLoader(getAppContext(),PushInfoBean.PushInfo.CONTENT_URI,new String[]{"max(ID) as ID"},"LoggedID=?",
					new String[]{AppContext.getInstance().getLoggedTeacher().getId() + ""},null);
		}
		else if(id == 200)
		{
			 cursorLoader = new CursorLoader(getAppContext(),PushInfoBean.PushInfo.CONTENT_URI,new String[]{"min(ID) as ID"},"LoggedID=?",
					new String[]{AppContext.getInstance().getLoggedTeacher().getId() + ""},null);
		}
		else
		{
			// Trace for Tags "a,b": substring(3) drops the leading " or", giving "( tags like ? or
			// tags like ?) and LoggedID=?" with args "%a%", "%b%" and the teacher ID in the last
			// slot.
			String[] tags = PushInfoManager.Tags.split(",");
			selection = "";
			selectionArgs = new String[tags.length + 1];
			for (int i = 0; i < tags.length; i++) {
				selection += " or tags like ?";
				selectionArgs[i] = "%" + tags[i] + "%";
			}
			if (selection.length() > 0)
				selection = "(" + selection.substring(3) + ") and ";

			selection += "LoggedID=?";
			selectionArgs[tags.length] =  AppContext.getInstance().getLoggedTeacher().getId() + "";
			 cursorLoader = new CursorLoader(getAppContext(),
					PushInfoBean.PushInfo.CONTENT_URI,
					PushInfoBean.PushInfo_PROJECTION, selection, selectionArgs,
					"date DESC");
		}
		return cursorLoader;
	}

	@Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 102) {
			// An empty table still yields one aggregate row; if its value reads as 0, loadPushInfo
			// turns it into no anchor.
			if (cursor.moveToNext()) {
				lastId = cursor.getInt(0);
			}
			else
			{
				lastId = null;
			}
			loadPushInfo(true);
			// The aggregate loader is one-shot; it is reset here, and onRefresh restarts it by ID
			// for the next pull.
			loader.reset();
		}else if(loader.getId() == 200){
			if (cursor.moveToNext()) {
				lastId = cursor.getInt(0);
			}
			else
			{
				lastId = null;
			}
			loadPushInfo(false);
			loader.reset();
		}
		else
		{
		// The adapter gets the list cursor first; the loop then walks it from the first row and
		// collects messages whose read flag is 0 or lower.
		mPushInfoAdapter.swapCursor(cursor);
		ArrayList<PushInfoBean> newlyRead = new ArrayList<PushInfoBean>();
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			PushInfoBean pushinfo = PushInfoBeanConverter.getInstance()
					.convertFromCursor(cursor);
			if (pushinfo.getRead() <= 0) {
				pushinfo.setRead(1);
				newlyRead.add(pushinfo);
			}
			hasRow  = cursor.moveToNext();
		}
		if(newlyRead.size()>0){
			// update all as read
			PushInfoProvider provider = new PushInfoProvider();
			// if some provider needed a local context, attach it.
			provider.attachInfo(AppContext.getInstance(), null);			
			// Each unread row is written back on its own, by ID, through the provider instance
			// made above; afterwards the unread-message flag is cleared.
			for(PushInfoBean pb: newlyRead){
				provider.update(PushInfoBean.PushInfo.CONTENT_URI, PushInfoBeanConverter
						.getInstance().convertFromBeans(new PushInfoBean[] { pb })[0], "ID=?",
						new String[] { pb.getId() +""});
			}
			PushInfoManager.SetMessage(false);
		}

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the end loads older messages anchored on the lowest stored ID (loader 200,
		// loadPushInfo(false)); any other mode reloads from the highest ID as a refresh.
		switch (pushinfoList.getCurrentMode())
		{
		case PULL_FROM_END:
			getSupportLoaderManager().restartLoader(200, null, this);
			break;
			default:
				getSupportLoaderManager().restartLoader(102, null, this);
				break;
		}

	}
	public void addHeaderView() {
		ImageView imageView = new ImageView(getAppContext());
		imageView.setImageDrawable(getResources().getDrawable(
				R.drawable.news_header));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The header goes into the inner ListView, so it scrolls with the rows.
		pushinfoList.getRefreshableView().addHeaderView(imageView);
	}
}
