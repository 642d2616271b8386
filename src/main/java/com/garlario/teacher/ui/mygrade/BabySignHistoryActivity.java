/*
 * Lists one child's attendance records and pages them from the server by record id. Loader 101
 * and, on pull-down, loader 500 read the child's stored records into the list. Loaders 102 and 200
 * each read a single boundary id, the highest or the lowest, store it in latestId, call loadInfo
 * and are then destroyed. Server replies are bulk-inserted into the local provider instead of
 * being handed to the list, and the listener's onComplete ends the pull-to-refresh animation.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.SignListAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.PerformanceBean;
import com.garlario.teacher.provider.convert.PerformanceBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;

/**
 * 考勤记录界面
 */
public class BabySignHistoryActivity extends BaseFragmentActivity implements
		View.OnClickListener,LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener<ListView> {
	SignListAdapter mSignListAdapter;
	private PullToRefreshListView signList;
	private int classId;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private String studentName;
	private int studentId;
	/**
	 * Record id used as the paging anchor in loadInfo; 0 and null both mean there is no anchor.
	 */
	private Integer latestId = 0;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		super.setContentView(R.layout.sign_history);
		studentName = this.getIntent().getStringExtra("student_name");
		studentId = this.getIntent().getIntExtra("student_id", 0);
		classId = getIntent().getIntExtra("classId", 0);
		customActionBar(studentName + "考勤记录");
		showBackButton();
		setMenuAction("考勤", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabySignHistoryActivity.this,BabySignActivity.class);
				intent.putExtra("classId", classId);
				startActivity(intent);
			}
		});
		mSignListAdapter = new SignListAdapter(this, null);
		signList.setAdapter(mSignListAdapter);
		// 101 feeds the list from local storage; 102 looks up the newest stored id and triggers
		// another loadInfo(true) when it finishes.
		getSupportLoaderManager().initLoader(101, null, this);
		getSupportLoaderManager().restartLoader(102, null, this);
		// 加载考勤记录
		loadInfo(true);

		signList.setOnRefreshListener(this);	
	}

	/**
	 * Builds a range URL from latestId and the direction. Examples: no anchor gives
	 * .../range/null/10; anchor 57 when refreshing gives .../range/57/null; anchor 12 when loading
	 * more gives .../range/12/10. A zero anchor is first turned into null, so the call in onCreate
	 * asks for 10 records.
	 */
	public void loadInfo(Boolean isRefresh) {
		if (latestId != null && latestId == 0)
			latestId = null;
		String url = "api/ChildrenDailyPerformances/inout/child/" + studentId		+
				"/range/"+ (latestId == null ? "null" : latestId + "") +
				"/" + (latestId == null || !isRefresh ? 10 : "null");
	
		PageBeanRequest<PerformanceBean[]> request = new PageBeanRequest<PerformanceBean[]>(url, new getSignRecordListener(this, isRefresh));
		AppContext.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling from the end fetches the oldest stored id in order to load older records. Any
		// other mode refreshes the newest id and reloads the list through loader 500.
		switch (signList.getCurrentMode()) {
		case PULL_FROM_END:
			getSupportLoaderManager().restartLoader(200, null, this);
			break;
		default:
			getSupportLoaderManager().restartLoader(102, null, this);
			getSupportLoaderManager().restartLoader(500, null, this);
		}
	}

	@Override
	protected void initViews() {
		signList = (PullToRefreshListView) findViewById(R.id.sign_list);
		addHeaderView();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String selection = "child_id = ?";
		String[] selectionArgs = new String[] { Integer.toString(studentId) };
		CursorLoader cursorLoader;
		// Loaders 102 and 200 select only the id column and append a LIMIT clause to the sort
		// order, so each returns at most one row: the highest id for 102 and the lowest for 200.
		if (id == 102) {		
			cursorLoader = new CursorLoader(this,
					PerformanceBean.Performance.CONTENT_URI, new String[] {"id"} ,selection, selectionArgs, "id desc limit 0,1");
		}else if(id == 200){
			cursorLoader = new CursorLoader(this,
					PerformanceBean.Performance.CONTENT_URI, new String[] {"id"} , selection, selectionArgs,"id limit 0,1");
		}
		else{
			// Any other id, here 101 and 500, loads the full projection for the list.
			cursorLoader = new CursorLoader(this,
					PerformanceBean.Performance.CONTENT_URI, PerformanceBean.PERFORMANCE_PROJECTION,
					selection, selectionArgs, null);
		}
		return cursorLoader;
	}

	@TargetApi(11)
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId()==102){
			// moveToNext on a fresh cursor lands on the first row; with no stored records the
			// anchor becomes null, which loadInfo sends as "null".
			if(data.moveToNext()){
				latestId = data.getInt(0);
			}else{
				latestId = null;
			}
			loadInfo(true);
			// The loader is used once and destroyed; onRefresh restarts it when needed.
			getSupportLoaderManager().destroyLoader(loader.getId());
		}else if (loader.getId()==200) {
			if(data.moveToNext()){
				latestId = data.getInt(0);
			}else{
				latestId = null;
			}
			loadInfo(false);
			getSupportLoaderManager().destroyLoader(loader.getId());
		}else{
			// Loaders 101 and 500 both feed the list adapter.
			mSignListAdapter.swapCursor(data);					
		}		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	public void addHeaderView(){
		ImageView imageView = new ImageView(this.getAppContext());
		imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.week_header));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);		
		signList.getRefreshableView().addHeaderView(imageView); 
	}

	/**
	 * 获取考勤记录回调监听器
	 */
	private class getSignRecordListener extends VolleyResponseAdapter<PerformanceBean[]> {
		boolean isRefresh = true;
		public getSignRecordListener(BabySignHistoryActivity activity, boolean refresh) {
			super(activity);
			isRefresh = refresh;

		}

		@Override
		public void onSuccess(PerformanceBean[] response) {
			Log.i("test", "Count:" + response.length);
			// An empty reply while loading older records only shows a toast; every other reply,
			// including an empty refresh, goes to the bulk insert.
			if (response.length == 0 && !isRefresh) {
				UIHelper.ToastMessage(BabySignHistoryActivity.this.getAppContext(), "没有更多记录了！");
			} else {
				// The list adapter is not touched here; it reads rows only from the cursor
				// loaders.
				DataBulkInsertTask insert = new DataBulkInsertTask(
						BabySignHistoryActivity.this,
						PerformanceBean.Performance.CONTENT_URI,
						PerformanceBeanConverter.getInstance().convertFromBeans(
								response));
				insert.execute();
			}
		}

		@Override
		public void onFailure(String errorMsg) {
			super.onFailure(errorMsg);
		}

		@Override
		public void onComplete() {
			super.onComplete();
			// Ends the pull-to-refresh indicator once the request finishes.
			signList.onRefreshComplete();
		}
	}
}
