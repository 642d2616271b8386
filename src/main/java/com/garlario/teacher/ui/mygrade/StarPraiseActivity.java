/*
 * Lets a teacher award one or more star types to the signed-in students of a class. Star types
 * come from the server for the teacher's kindergarten and are bulk-inserted into the local star
 * type table. A CursorLoader on that table feeds the star list, with each id added once. Students
 * are read from the local student table by class id, and the selection is kept in the horizontal
 * adapter's studentSelected map. The chosen star types arrive through choiceType. Submitting posts
 * one performance record per selected student, and success closes the screen.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.HorizontalUserAdapter;
import com.garlario.teacher.adapter.StarTypeListAdapter;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.PerformanceBean;
import com.garlario.teacher.bean.PerformanceListBean;
import com.garlario.teacher.bean.StarBean;
import com.garlario.teacher.bean.StarTypeBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.provider.convert.StarTypeBeanConverter;
import com.garlario.teacher.provider.convert.StudentBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StarPraiseActivity extends BaseFragmentActivity implements View.OnClickListener, 
		LoaderManager.LoaderCallbacks<Cursor>, StarTypeListAdapter.ChoiceStarTypeListener{

    private CheckBox checkAll;  
    private TextView starDate;
    private HorizontalListView horUserList;
    private HorizontalUserAdapter mUserListAdapter;
    private ListView starTypeList;
    private List<StarTypeBean> starTypeBeans;
    StarTypeListAdapter mStarListAdapter;
    /**
     * Ids of star types already added to mStarListAdapter, so onLoadFinished skips any row it has
     * added before.
     */
    private HashMap<Integer, String> hashStarList = new HashMap<Integer, String>();
    private TeacherBean teacherBean;
    /**
     * Replaced as a whole by each choiceType call; getUploadData reads only its values.
     */
    private HashMap<Integer, StarTypeBean> starTypeSelected = new HashMap<Integer, StarTypeBean>();
    /**
     * Signed-in students of this class, keyed by student id; select-all copies from it, and
     * getStudentFromLocal rebuilds it.
     */
    private HashMap<Integer, StudentBean> students = new HashMap<Integer, StudentBean>();
    private TextView noStudent;
	
	private int classId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		// Defaults to 0 when the intent has no "classId" extra; getStudentFromLocal filters
		// students by this value.
		classId = getIntent().getIntExtra("classId", 0);
		setContentView( R.layout.star_praise );
		
		customActionBar("小星星");
		
		starTypeBeans = new ArrayList<StarTypeBean>();
		mStarListAdapter = new StarTypeListAdapter( this, R.layout.item_star );

		// Must be set before loadStarTypes, which builds its URI from the kindergarten id.
		teacherBean = this.getAppContext().getLoggedTeacher();
		// starTypeList is assigned in initViews, so that must already have run.
		starTypeList.setAdapter(mStarListAdapter);
		
		// Loader id 0 queries the whole local star type table; results arrive in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);
		//把老师服务器端的小星星类型保存到本地
		loadStarTypes();
		// Must come after customActionBar, which assigns the noStudent view used here.
		getStudentFromLocal();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs again on every resume; getStudentFromLocal clears its lists first, so the repeat
        // call after onCreate adds no duplicates.
        getStudentFromLocal();
    }
	@Override
	public void customActionBar(String title){    	
    	getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
    	getSupportActionBar().setCustomView( R.layout.actionbar_title_txt );
    	
    	TextView mTitleView = (TextView) findViewById( R.id.actionbar_title );
    	mTitleView.setText( title );

		Button left = ( Button ) findViewById(R.id.actionbar_left);
		Button right = ( Button ) findViewById(R.id.actionbar_right);
        // Assigned here rather than in initViews; getStudentFromLocal depends on it.
        noStudent = ( TextView )findViewById(R.id.no_student);
		right.setOnClickListener( this );
		left.setOnClickListener( this );
		
		
    }
	
	/******************************************************************************
	 *功能说明：	通过网络接口，向服务器申请小星星类型，使用老师所在幼儿园的id.
	 *			幼儿园Id 取值为：teacherBean.getKindergartenId()
	 *返回值：		无返回值.
	 ******************************************************************************/
	public void loadStarTypes( ){
		String uri = "api/StarTypes/kinder/" + teacherBean.getKindergartenId( );
		PageBeanRequest<StarTypeBean[] > beanRequest = new PageBeanRequest<StarTypeBean[] > ( uri, 
				new getStarTypeListener( this, true ) );
		AppContext.getInstance( ).addToRequestQueue( beanRequest );
	}

	@Override
	public void choiceType( HashMap<Integer , StarTypeBean > selected ){
    	// Replaces the stored map instead of merging, so the latest adapter selection is what gets
    	// submitted.
    	starTypeSelected = selected;
	}
	
	@Override
	protected void initViews() {
		starTypeList = (ListView) findViewById(R.id.star_type_list);
		checkAll = ( CheckBox )findViewById(R.id.check_all);
        checkAll.setOnClickListener( this );

        horUserList = (HorizontalListView) findViewById(R.id.hor_user_list);  
        mUserListAdapter = new HorizontalUserAdapter( this, R.layout.item_student_avatar );
    	horUserList.setAdapter( mUserListAdapter );   
	}

	
	@Override
	public void onClick(View v) {
		switch ( v.getId() )
		{
			case R.id.actionbar_left:
				super.onBackPressed();
				break;
			case R.id.actionbar_right:
					updateUserPerformances( );
				break;
			 // A CheckBox toggles before its click listener runs, so isChecked already reflects
			 // the new state.
			 case R.id.check_all:
	                if ( checkAll.isChecked() )
	                { 
	                	selectAllStudent();
	                }
	                else {
						cancelAllStudent();
					}
	                break;
		}
	}
	
	public void selectAllStudent( ){
		// Copies every listed student into the adapter's selection; keys are student ids, so
		// already-selected students are just overwritten.
		Iterator<Map.Entry<Integer, StudentBean>> iter = students.entrySet( ).iterator();
		while (iter.hasNext( )){
			Map.Entry<Integer, StudentBean> entry = iter.next();
			mUserListAdapter.studentSelected.put( entry.getKey(), entry.getValue() );
		}
		
		mUserListAdapter.notifyDataSetChanged();
	}
	
	public void cancelAllStudent( ){
		// Clears all selections, including students picked one by one.
		mUserListAdapter.studentSelected.clear( );
		
		mUserListAdapter.notifyDataSetChanged();
	}
	
	/******************************************************************************
	 *功能说明：	向服务器提交小星星评价， getUploadData（） 来获取要提交的数据
	 *输入参数：
	 *返回值：		无
	 ******************************************************************************/
	
	public void updateUserPerformances( ){
    	// Students are checked before stars, so at most one toast is shown per tap.
    	if ( mUserListAdapter.studentSelected.size( ) == 0 ){
    		UIHelper.ToastMessage( getAppContext(), "请选择学生" );
    	}else if ( starTypeSelected.size() == 0 ){
    		UIHelper.ToastMessage( getAppContext(), "请选择星星" );
    	}else {
    		String urlString = "api/ChildrenDailyPerformances/Multicast/CreateOrUpdate/star";
			// The server reply goes to getPerformancesListener, which toasts and leaves the screen
			// on success.
			MapRequest uploadRequest = new MapRequest( urlString, new getPerformancesListener( this, true ), Request.Method.POST, "json" );

			PerformanceListBean performanceListBean = new PerformanceListBean( );
			performanceListBean.setChildrenDailyPerformanceDTOList( getUploadData( ) );

			uploadRequest.setBean( performanceListBean );
			AppContext.getInstance( ).addToRequestQueue( uploadRequest );
    	}
	}
	
	/******************************************************************************
	 *功能说明：	获取此次评论选择的星星，所选择的学生以及日期.
	 *输入参数：	
	 *返回值：		每个所选学生的评价数据列表
	 ******************************************************************************/
	public ArrayList<PerformanceBean> getUploadData( ){
		ArrayList<PerformanceBean> performanceSelected = new ArrayList<PerformanceBean> ( );

		// The star list is built once and the same list object is shared by every student's
		// record.
		StarBean star;
		ArrayList<StarBean> starSelected = new ArrayList<StarBean> ( );
		Iterator<Integer> iter = starTypeSelected.keySet().iterator();	
		while( iter.hasNext() ){  
			StarTypeBean starTypeBean = starTypeSelected.get(iter.next());
			star = new StarBean();
			star.setStarId( starTypeBean.getId( ) );
			star.setStarName( starTypeBean.getType( ) );
			starSelected.add( star );
		}  

		// One record per selected student. Example: 2 stars and 3 students give 3 records, each
		// with the same 2-entry star list.
		Iterator<Integer> userIter = mUserListAdapter.studentSelected.keySet().iterator();	
		while( userIter.hasNext() ){  
			StudentBean studentBean = mUserListAdapter.studentSelected.get(userIter.next());

			PerformanceBean performanceBean = new PerformanceBean( );

			performanceBean.setChildId( studentBean.getId( ) );//入参ChildId来自于所班级获得的学生基本信息。
			// The date is taken separately for each record.
			performanceBean.setDate( DateUtils.getDateTime( ) );//Date：入参为当前日期,从系统获得。
			performanceBean.setStarList( starSelected );

			performanceSelected.add( performanceBean );
		}  

		return performanceSelected;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No selection, arguments or sort order, so every stored star type row is returned.
		return new CursorLoader( this, StarTypeBean.StarType.CONTENT_URI,  StarTypeBean.STARTYPE_PROJECTION, null, null, null);	
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// starTypeBeans is never cleared, so earlier rows are seen again on each load. Example: a
		// first load with ids 1 and 2, then a second with 1, 2 and 3, leaves 5 beans, but only id
		// 3 is added the second time.
		getCursorData( data );
		for ( StarTypeBean starTypeBean : starTypeBeans )
		{
			if ( !hashStarList.containsKey( starTypeBean.getId() ) ) {
				hashStarList.put( starTypeBean.getId(), starTypeBean.getType() );
				mStarListAdapter.add( starTypeBean );
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	
	public void getCursorData(Cursor cursor) {
		if(cursor.getCount()!=0){
			// moveToNext starts from the cursor's current position and appends each row to
			// starTypeBeans.
			while (cursor.moveToNext()) {
				starTypeBeans.add(StarTypeBeanConverter.getInstance().convertFromCursor( cursor ) );
			}
		}
	}
	
	public void getStudentFromLocal(){
		final String queryCriteria = "class_id = ?";
		final String[] queryParams = new String[]{
				Integer.toString(classId),
		};
		Cursor cursor = this.getContentResolver().query(
				StudentBean.Student.CONTENT_URI, 
				StudentBean.STUDENT_PROJECTION, 
				queryCriteria, queryParams, null);
		
		students.clear( );
		mUserListAdapter.clear( );
		while ( cursor.moveToNext( ) ){
			StudentBean stu = StudentBeanConverter.getInstance().convertFromCursor( cursor );
			// Skips students whose sign-in status is "none_sign"; a null status is kept because
			// equals is called on the literal.
			if (!"none_sign".equals( stu.getSignInStatus() )) {
				students.put( stu.getId(), stu );
				// The list is only shown here, once at least one student passes; nothing in this
				// method hides it again.
				horUserList.setVisibility( View. VISIBLE );
				noStudent.setVisibility( View.GONE );
				mUserListAdapter.add( stu );
				
			}
		}
		cursor.close();
	}
	
	/**
	 * 小星星评价提交结果的回调，成功后提示并返回
	 */
	private class getPerformancesListener extends VolleyResponseAdapter< MapBean > {
        boolean isRefresh = true;

        public getPerformancesListener( StarPraiseActivity starPraiseActivity , boolean refresh )
        {
            super( starPraiseActivity );
            this.isRefresh = refresh;
        }

        @Override
        public void onSuccess( MapBean response ){           
        	UIHelper.ToastMessage( StarPraiseActivity.this.getAppContext(), "小星星评价成功" );      	
        	StarPraiseActivity.super.onBackPressed( );
        }

        @Override
        public void onFailure( String errMsg )
        {
            super.onFailure( errMsg );
        }
    }
	
	/**
	 * 根据幼儿园id获取的小星星类型，保存到本地
	 */
	private class getStarTypeListener extends VolleyResponseAdapter< StarTypeBean[] > {
        boolean isRefresh = true;

        public getStarTypeListener( StarPraiseActivity starPraiseActivity , boolean refresh )
        {
            super( starPraiseActivity );
            this.isRefresh = refresh;
        }

        @Override
        public void onSuccess( StarTypeBean[] types ){    
        	new DataBulkInsertTask( StarPraiseActivity.this, StarTypeBean.StarType.CONTENT_URI, StarTypeBeanConverter.getInstance().convertFromBeans( types ) ).execute();
        }

        @Override
        public void onFailure( String errMsg )
        {
            super.onFailure( errMsg );
        }
    }
	
}
