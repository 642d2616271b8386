/*
 * Shows a class's children in a grid and records sign-in or sign-out for the ones the teacher
 * picks. onCreate reads classId, starts a cursor loader over the locally stored students of that
 * class for the grid, and requests the same children from the server. The server reply is
 * bulk-inserted into the local provider and tallied into the arrived and picked-up labels. The
 * grid adapter hands its selection back through choiceStudent, and the two mode buttons set index.
 * The right action-bar button turns the selection into one PerformanceBean per child and POSTs
 * them, leaving the screen once the server accepts.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.SignStudentListAdapter;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.PerformanceBean;
import com.garlario.teacher.bean.PerformanceListBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.StudentBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 考勤签到界面
 */
public class BabySignActivity extends BaseFragmentActivity implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
		SignStudentListAdapter.ChoiceStudentListener,AdapterView.OnItemClickListener {

	private PerformanceBean[] performanceBeans;
	private UserBean mUserBean;
	private TeacherBean mTeacherBean;
	private GridView signStudentList;
	private SignStudentListAdapter signStudentListAdapter;
	/**
	 * Selection of students as last reported by the adapter through choiceStudent; it starts
	 * empty, so submitting before any pick only shows a toast.
	 */
	private HashMap<Integer,StudentBean> mStudentSelected = new HashMap<Integer,StudentBean>();
	/**
	 * Running tallies filled by calculateSignStatus and shown in the two status labels.
	 */
	private int studentInNum = 0;
	private int studentOutNum = 0;
	private int studentTotalNum = 0;
	private int classId;
	private Button btnLeft;
	private Button btnRight;
	private Button btnBabySignIn;
	private Button btnBabySignOut;
	private CheckBox checkBox;
	/**
	 * Attendance mode: 1 is sign-in and 2 is sign-out. toogleButton uses it to choose which button
	 * looks active, and getUploadData uses it to choose which time field to fill. It starts at 1,
	 * so a submission without touching either button records sign-in.
	 */
	private int index = 1;
 
	/**
	 * Set by getUploadData right before the beans are built. An empty string keeps that field out
	 * of every bean, and "0" is the value sent when the patch box is checked.
	 */
	private static String inTime = "";
	private static String outTime = "";
	private CheckBox babySignPatch;
	private TextView babySignStatusIn;
	private TextView babySignStatusOut;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		super.setContentView(R.layout.baby_sign);
		// Defaults to 0 when the extra is absent; both the loader selection and the children
		// request use this value.
		classId = getIntent().getIntExtra("classId", 0);
		customActionBar("签到签退");
		signStudentListAdapter = new SignStudentListAdapter(this, null);
		// signStudentList must already have been assigned by initViews here; the adapter has no
		// cursor until the loader delivers one.
		signStudentList.setAdapter(signStudentListAdapter);
		signStudentList.setOnItemClickListener(this);
		mUserBean = this.getAppContext().getLoggedUser();		
		mTeacherBean = this.getAppContext().getLoggedTeacher();	
        // The loader shows what is already stored locally for the class; loadStudent then
        // refreshes that store from the server and updates the in and out counts.
        getSupportLoaderManager().initLoader(0, null, this);
        loadStudent();
	}

	@Override
	public void customActionBar(String title){
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_txt);
		TextView mTitleView = (TextView)findViewById(R.id.actionbar_title);
		mTitleView.setText(title);				
		btnLeft = (Button)findViewById(R.id.actionbar_left);
		btnRight = (Button)findViewById(R.id.actionbar_right);
		btnLeft.setOnClickListener(this);	
		btnRight.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		signStudentList = (GridView)findViewById(R.id.student_grid);
		btnBabySignIn = (Button)findViewById(R.id.btn_baby_sign_in);
		btnBabySignOut = (Button)findViewById(R.id.btn_baby_sign_out);
		babySignPatch = (CheckBox)findViewById(R.id.baby_sign_patch);
		babySignStatusIn = (TextView)findViewById(R.id.baby_sign_status_in);
		babySignStatusOut = (TextView)findViewById(R.id.baby_sign_status_out);
		ImageView btnNext = (ImageView) findViewById(R.id.btn_next);
		
		btnNext.setOnClickListener(this);
		btnBabySignIn.setOnClickListener(this);
		btnBabySignOut.setOnClickListener(this);
		babySignPatch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			super.onBackPressed();
			break;
		case R.id.actionbar_right:
			updateUserPerformances();
			break;
		case R.id.btn_next:
			Intent intent = new Intent();
			intent.setClass(this, MyStudentListActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;
		case R.id.btn_baby_sign_in:
			index = 1;
			this.toogleButton();
			break;
		case R.id.btn_baby_sign_out:
			index = 2;
			this.toogleButton();
			break;
		default:
			break;
		}
	}

	/**
	 * Restyles the button pair so the one matching index gets the active background and white
	 * text, and the other gets the plain background and pink text; an index other than 1 or 2
	 * leaves both unchanged.
	 */
	public void toogleButton(){
		switch(index){
		case 1:
			btnBabySignIn.setBackgroundResource(R.drawable.btn_left_active);
			btnBabySignIn.setTextColor(getResources().getColor(R.color.white));
			btnBabySignOut.setBackgroundResource(R.drawable.btn_right);
			btnBabySignOut.setTextColor(getResources().getColor(R.color.pink));

			break;
		case 2:

			btnBabySignOut.setBackgroundResource(R.drawable.btn_right_active);
			btnBabySignOut.setTextColor(getResources().getColor(R.color.white));
			btnBabySignIn.setBackgroundResource(R.drawable.btn_left);
			btnBabySignIn.setTextColor(getResources().getColor(R.color.pink));

			break;
		}
	}

	// 保存用户考勤信息
	public void updateUserPerformances() {
		// The selection map comes from the adapter callback; with nothing chosen no request is
		// sent.
		if(mStudentSelected.size() == 0){
			UIHelper.ToastMessage(this.getAppContext(), "请选择学生！");
		}else{
			// The listener leaves the screen on success, so the teacher stays here only when the
			// upload fails.
			MapRequest request = new MapRequest(
					"api/ChildrenDailyPerformances/Multicast/CreateOrUpdate/inouttime",
					new getPerformancesListener(this, true), Request.Method.POST, "json");			
			PerformanceListBean performanceListBean = new PerformanceListBean();
			performanceListBean.setChildrenDailyPerformanceDTOList(getUploadData());
			request.setBean(performanceListBean);
			AppContext.getInstance().addToRequestQueue(request);		
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
	}

	/**
	 * Stamps the current time as HH:mm into the field for the active mode and clears the other. It
	 * then builds one bean per selected student with today's date and the logged-in teacher as the
	 * in or out teacher. Example: index 2 at 17:05 with the patch box unchecked gives outTime
	 * "17:05" and inTime "", so each bean gets only outTime and outTeacherId; with the box
	 * checked, outTime becomes "0". Praise, praise teacher and stars are set to null, so the
	 * upload carries only times.
	 */
	public ArrayList<PerformanceBean> getUploadData() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		ArrayList<PerformanceBean> performanceSelected = new ArrayList<PerformanceBean>();
		switch (index) {
		case 1:
			inTime = format.format(new Date());
			if (babySignPatch.isChecked())
				inTime = "0";
			outTime = "";
			break;
		case 2:
			outTime = format.format(new Date());
			if (babySignPatch.isChecked())
				outTime = "0";
			inTime = "";
			break;
		}
		// Iteration follows HashMap key order, so the uploaded order need not match the grid.
		Iterator<Integer> it = mStudentSelected.keySet().iterator();
		while (it.hasNext()) {
			StudentBean studentBean = mStudentSelected.get(it.next());
			PerformanceBean performanceBean = new PerformanceBean();
			performanceBean.setChildId(studentBean.getId());
			performanceBean.setDate(DateUtils.getDate());
			// Only the non-empty time is set, which keeps the other direction's time and teacher
			// out of the bean.
			if (!"".equals(inTime)) {
				performanceBean.setInTime(inTime);
				performanceBean.setInTeacherId(mTeacherBean.getId());
			}
			if (!"".equals(outTime)) {
				performanceBean.setOutTime(outTime);
				performanceBean.setOutTeacherId(mTeacherBean.getId());
			}
			performanceBean.setPraise(null);
			performanceBean.setPraiseTeacherId(null);
			performanceBean.setStarList(null); 
			performanceSelected.add(performanceBean);
			performanceBeans = new PerformanceBean[performanceSelected.size()];
			performanceSelected.toArray(performanceBeans);
		}
		return performanceSelected;
	}
	
	/**
     * 提交考勤信息回调监听器
     */
    private class getPerformancesListener extends VolleyResponseAdapter<MapBean> {
    	boolean isRefresh = true;
		public getPerformancesListener(BabySignActivity activity,boolean refresh) {
			super(activity);
			isRefresh = refresh;
		}
		@Override
		public void onSuccess(MapBean mapBean) {
			UIHelper.ToastMessage(BabySignActivity.this.getAppContext(), "考勤成功");
			// Leaves the screen through the superclass back handling after a successful upload.
			BabySignActivity.super.onBackPressed();
		}

		@Override
		public void onFailure(String errorMsg) {
			super.onFailure(errorMsg);
			UIHelper.ToastMessage(BabySignActivity.this.getAppContext(), "考勤数据发送失败("+errorMsg+")");
		}
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Limits the grid to children stored with this class id.
		String selection = "class_id = ?";
		String[] selectionArgs = new String[] { Integer.toString(classId) };

        return new CursorLoader(this,
                StudentBean.Student.CONTENT_URI, StudentBean.STUDENT_PROJECTION,
                selection, selectionArgs, null);
	}

	@TargetApi(11)
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor is ignored, so the grid keeps its earlier contents and studentTotalNum
		// keeps its earlier count.
		if (data.getCount() != 0){
			studentTotalNum = data.getCount();
			signStudentListAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void choiceStudent(HashMap<Integer, StudentBean> studentSelected) {
		// Stores the reference rather than a copy, so the activity holds the very map object the
		// adapter passes.
		this.mStudentSelected = studentSelected;
	}
	
	/**
	 * Counts a child as arrived when its sign-in status is "sign_in" or "in_patch", and as picked
	 * up when its sign-out status is "sign_out" or "out_patch". It then writes both counts to the
	 * labels. Example: sign-in statuses sign_in, in_patch and an empty string give 已到2人. Both
	 * statuses must be non-null because equals is called on them. The counters are added to, not
	 * reset, on each call.
	 */
	public void calculateSignStatus(StudentBean[] studentBeans) {
		for (int i = 0; i < studentBeans.length; i++) {
			StudentBean studentBean = studentBeans[i];
			if (studentBean.getSignInStatus().equals("sign_in") || studentBean.getSignInStatus().equals("in_patch"))
				studentInNum++;
			if (studentBean.getSignOutStatus().equals("sign_out") || studentBean.getSignOutStatus().equals("out_patch"))
				studentOutNum++;
		}
		babySignStatusIn.setText("已到" + studentInNum + "人");
		babySignStatusOut.setText("接走" + studentOutNum + "人");
	}
	
	/**
	 * Converts the cursor's current row, or returns null when the cursor sits before the first
	 * row.
	 */
	private StudentBean get(Cursor c) {
		return c.getPosition() < 0 ? null : StudentBeanConverter.getInstance()
				.convertFromCursor(c);
	}

	/**
	 * 加载孩子信息
	 */
	public void loadStudent() {
		// Fetches every child of classId from the server; the reply goes to getStudentListener.
		PageBeanRequest<StudentBean[]> request = new PageBeanRequest<StudentBean[]>(
				"api/Children/class/" + classId,
				new getStudentListener(this));
		AppContext.getInstance().addToRequestQueue(request);
	}

	/**
	 * 获取班级宝宝回调监听器
	 */
	private class getStudentListener extends
			VolleyResponseAdapter<StudentBean[]> {
		boolean isRefresh = true;

		public getStudentListener(BabySignActivity activity) {
			super(activity);
		}

		@Override
		public void onSuccess(StudentBean[] studentBeans) {
			// Stores the fetched children in the local student provider; the grid reads only from
			// that provider through the loader.
			DataBulkInsertTask insert = new DataBulkInsertTask(
					BabySignActivity.this, StudentBean.Student.CONTENT_URI,
					StudentBeanConverter.getInstance().convertFromBeans(
							studentBeans));
			insert.execute();
			// The counts are taken straight from the server reply and do not wait for the
			// asynchronous insert.
			BabySignActivity.this.calculateSignStatus(studentBeans);
		}

		@Override
		public void onFailure(String errorMsg) {
			UIHelper.ToastMessage(BabySignActivity.this.getAppContext(), "获取孩子信息失败");
			super.onFailure(errorMsg);
		}
	}
}
