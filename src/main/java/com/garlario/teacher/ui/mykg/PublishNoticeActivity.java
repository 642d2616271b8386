/*
 * Composes a notice for chosen teachers of the logged teacher's kindergarten. loadTeacher fetches
 * that kindergarten's teachers from the server and bulk-inserts them into the teacher provider,
 * while a CursorLoader queries the provider by kg_id and onLoadFinished feeds both the grid
 * adapter and the teachers map. The selection lives in the adapter's teacherSelected map keyed by
 * teacher id; check-all copies the teachers map into it and unchecking clears it. The right
 * action-bar button checks the text and selection, builds a PostTeacherNoticeBean and POSTs it
 * under a loading dialog, closing the screen on success.
 */
package com.garlario.teacher.ui.mykg;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.TeacherListAdapter;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.PostTeacherNoticeBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.TeacherNoticeBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.TeacherBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PublishNoticeActivity extends BaseFragmentActivity implements View.OnClickListener,LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{
    private Button btnLeft;
    private Button btnRight;
    private TeacherBean teacherBean;
    private GridView teacherList;
    private CheckBox checkAll;
    private TeacherListAdapter teacherListAdapter;
    private EditText content;
    /**
     * Every teacher seen in any loaded cursor, keyed by id; check-all copies from here, so only
     * teachers already loaded can be selected in bulk.
     */
    private HashMap<Integer, TeacherBean> teachers = new HashMap<Integer, TeacherBean>();
    private int teacherNum;
    private GradeBean mGradeBean;
    private TeacherBean mTeacherBean;
    private UserBean mUserBean;
    /**
     * Created when a send starts and dismissed by the post listener.
     */
    private LoadingDialog mLoadingDialog;
    
	private GridView signStudentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.publish_notice);
		customActionBar("发送消息");
		// The grid starts with no cursor; onLoadFinished swaps one in.
		teacherListAdapter = new TeacherListAdapter(this, null);
		teacherList.setAdapter(teacherListAdapter);

		// teacherBean must be set before initLoader, which calls onCreateLoader at once and reads
		// its kindergarten id.
		teacherBean = getAppContext().getLoggedTeacher();
		mUserBean = getAppContext().getLoggedUser();
		mTeacherBean = getAppContext().getLoggedTeacher();
		
		getSupportLoaderManager().initLoader(0, null, this);
		
		// Fetches the list from the server; the grid is still fed only through the loader.
		loadTeacher(true);
	}
	public void loadTeacher(Boolean refresh) {

		// Asks for the teachers of the logged teacher's kindergarten.
		PageBeanRequest<TeacherBean[]> request = new PageBeanRequest<TeacherBean[]>(
				"api/teachers/kinder/"
						+ teacherBean.getKindergartenId(),
				new getTeacherListener(this, refresh));

		AppContext.getInstance().addToRequestQueue(request);

	}

	/**
	 * Replaces the base title bar with a text title and left and right buttons; left goes back and
	 * right sends, both through onClick.
	 */
	@Override
	public void customActionBar(String title) {

		// show the custom view in the action bar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_txt);
		TextView mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mTitleView.setText(title);
		btnLeft = (Button) findViewById(R.id.actionbar_left);
		btnRight = (Button) findViewById(R.id.actionbar_right);

		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		teacherList = (GridView) findViewById(R.id.teacher_grid);
		checkAll = (CheckBox) findViewById(R.id.teacher_check_all);
		content = (EditText) findViewById(R.id.teacher_notice_content);

		checkAll.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.actionbar_left:
			super.onBackPressed();
			break;
		case R.id.actionbar_right:
			publishTeacherNotice();
			break;
		case R.id.teacher_check_all:
			// isChecked already reflects this click, so checked means select all and unchecked
			// clears the selection.
			if(checkAll.isChecked())
				checkAllTeacher();
			else
				cancelAllTeacher();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Puts each known teacher into the adapter's selection map; keys are ids, so teachers already
	 * selected are just overwritten.
	 */
	public void checkAllTeacher(){
		Iterator<Map.Entry<Integer, TeacherBean>> iter = teachers.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, TeacherBean> entry = iter.next();
			teacherListAdapter.teacherSelected.put(entry.getKey(),
					entry.getValue());
		}
		teacherListAdapter.notifyDataSetChanged();
	}
	public void cancelAllTeacher(){
		teacherListAdapter.teacherSelected.clear();
		teacherListAdapter.notifyDataSetChanged();
	}
	public void publishTeacherNotice() {
		// Content is checked first, then the selection; the text is compared with empty as it is,
		// so whitespace-only text passes.
		if (content.getText().toString().equals("")) {
			UIHelper.ToastMessage(getAppContext(), "请输入消息内容");
		} else if (teacherListAdapter.teacherSelected.size() == 0) {
			UIHelper.ToastMessage(getAppContext(), "请选择老师");
		} else {
			// The dialog is shown before the request and closed in the listener's onComplete.
			mLoadingDialog = UIHelper.createLoadingDialog(this, "消息发送中……");

			MapRequest request = new MapRequest(
					"api/TeacherNotices/TeacherList",
					new postTeacherNoticeListener(this, true),
					Request.Method.POST, "json");
			// The body is built from the text and selection as they stand at the moment of
			// sending.
			request.setBean(getUploadData());
			AppContext.getInstance().addToRequestQueue(request);
		}
	}
	
	public PostTeacherNoticeBean getUploadData() {
	    ArrayList<Integer> teacherIds = new ArrayList<Integer>();
        
		PostTeacherNoticeBean postTeacherNoticeBean = new PostTeacherNoticeBean();
		TeacherNoticeBean teacherNoticeBean = new TeacherNoticeBean();

		teacherNoticeBean.setDetail(content.getText().toString());
		// The title is the content cut by truncate_cn with 17 and an empty suffix; the full text
		// goes in the detail.
		teacherNoticeBean.setTitle(UIHelper.truncate_cn(content.getText().toString(), 17, ""));
		teacherNoticeBean.setSenderId(teacherBean.getId());
		teacherNoticeBean.setSendTime(DateUtils.utcDatetimeFormatter.format(new Date()));
		teacherNoticeBean.setKindergartenId(teacherBean.getKindergartenId());
		// Not a broadcast: the recipients are the listed teacher ids.
		teacherNoticeBean.setIsBroadcast(false);

		// Ids come from the selection keys, in that map's iteration order.
		Iterator<Integer> teacherIdIter = teacherListAdapter.teacherSelected
				.keySet().iterator();
		while (teacherIdIter.hasNext()) {
			teacherIds.add(teacherIdIter.next());
		}
		postTeacherNoticeBean.setTeacherIdList(teacherIds);
        postTeacherNoticeBean.setTeacherNoticeDTO(teacherNoticeBean);

        return postTeacherNoticeBean;
    }

	private class getTeacherListener extends
			VolleyResponseAdapter<TeacherBean[]> {

		boolean isRefresh = true;

		public getTeacherListener(PublishNoticeActivity publishNoticeActivity, boolean isRefresh) {
			super(publishNoticeActivity);
			this.isRefresh = isRefresh;
		}

		@Override
		public void onSuccess(TeacherBean[] response) {

			// Received teachers go into the provider rather than straight into the grid.
			new DataBulkInsertTask(PublishNoticeActivity.this,
					TeacherBean.Teacher.CONTENT_URI, TeacherBeanConverter
							.getInstance().convertFromBeans(response))
					.execute();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}

		@Override
		public void onComplete() {
			super.onComplete();
		}
	}
	
	private class postTeacherNoticeListener extends VolleyResponseAdapter<MapBean> {

		boolean isRefresh = true;

		public postTeacherNoticeListener(PublishNoticeActivity publishNoticeActivity, boolean isRefresh) {
			super(publishNoticeActivity);
			this.isRefresh = isRefresh;
		}

		@Override
		public void onSuccess(MapBean response) {
		    UIHelper.ToastMessage(PublishNoticeActivity.this.getAppContext(), "消息发送成功");
            // The dialog is dismissed here and again in onComplete.
            mLoadingDialog.dismiss();
            // After a successful send the screen closes.
            PublishNoticeActivity.this.onBackPressed();
		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}

		@Override
		public void onComplete() {
			super.onComplete();
			// Closes the dialog after failures as well as successes.
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Teachers of the logged teacher's kindergarten.
		String queryCriteria = "kg_id = ?";
		String[] queryParams = new String[] { Integer.toString(teacherBean
				.getKindergartenId()) };

		return new CursorLoader(this, TeacherBean.Teacher.CONTENT_URI,
				TeacherBean.TEACHER_PROJECTION, queryCriteria, queryParams, null);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor leaves the grid and the map as they were.
		if (cursor == null || cursor.getCount() == 0) {

		} else {
			teacherListAdapter.swapCursor(cursor);
			// Entries are keyed by teacher id, so reloads overwrite rather than duplicate.
			// Teachers missing from a later cursor stay in the map. A cursor delivered again (after
			// the screen turns) stands where the grid left it.
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()){
				TeacherBean teacher = TeacherBeanConverter.getInstance().convertFromCursor(cursor);	
				teachers.put(teacher.getId(), teacher);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching outside a focused view hides the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
		// The event still goes on to the base handling.
		return super.onTouchEvent(event);
	}
}
