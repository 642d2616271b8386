/*
 * Lets a teacher send one written praise message to selected students of a class. Students are
 * read once in onCreate from the local student table by class id and shown in a horizontal list;
 * the selection lives in the adapter's studentSelected map. Submitting checks for text, then for a
 * selection. It then posts one performance record per selected student, each with the same text,
 * the teacher's id and the current date. A successful reply shows a toast and closes the screen.
 */
package com.garlario.teacher.ui.mygrade;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.HorizontalUserAdapter;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.PerformanceBean;
import com.garlario.teacher.bean.PerformanceListBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.provider.convert.StudentBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 *     文件功能说明: 老师评论
 * </pre>
 */
public class TeacherPraiseActivity extends BaseFragmentActivity implements View.OnClickListener {
	
    private CheckBox checkAll;  
    private EditText content;  
    private HorizontalListView horUserList;
    View studentView;
    private HorizontalUserAdapter mUserListAdapter;
    /**
     * Every student of the class, keyed by student id; select-all copies from it.
     */
    private HashMap<Integer, StudentBean> studentBeans = new HashMap<Integer, StudentBean>();
    private TextView noStudent;
    private TeacherBean mTeacherBean;	
	/**
	 * Taken from the "classId" intent extra, 0 when absent; filters the student query.
	 */
	private int classId;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate( savedInstanceState );
		classId = getIntent().getIntExtra( "classId", 0 );
		setContentView( R.layout.teacher_praise );
		customActionBar( "点滴记录" );
        super.showBackButton();
		// Must be set before getUploadData reads the teacher id.
		mTeacherBean = this.getAppContext().getLoggedTeacher();
		// Students are loaded only here; onResume does not reload them.
		getStudentFromLocal();
	}
	
	@Override
    protected void onResume(){
        super.onResume();
    }
	
	/**
	 * <pre>
	 *     说明：	自定义actionbar
	 *     输入参数： 	title 标题内容
	 * </pre>
	 */
	@Override
	public void customActionBar(String title){    	
    	getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
    	getSupportActionBar().setCustomView( R.layout.actionbar_title_txt );
    	
    	TextView mTitleView = (TextView) findViewById( R.id.actionbar_title );
    	mTitleView.setText( title );
    	
		Button left = ( Button ) findViewById(R.id.actionbar_left);
		left.setOnClickListener( this );
		
		Button right = ( Button ) findViewById(R.id.actionbar_right);
		right.setOnClickListener( this );	
    }
	
	/**
	 * <pre>
	 *     说明：向服务器提交老师评论，根据评论内容，班级id，日期，学生id
	 * </pre>
	 */
	public void updateUserPerformances( ){
    	// Only an exactly empty string is rejected; text of only spaces passes.
    	if ( content.getText().toString().equals( "" ) ){
    		UIHelper.ToastMessage( getAppContext(), "请输入寄语内容" );
    	}
    	else if ( mUserListAdapter.studentSelected.size( ) == 0 ){
    		UIHelper.ToastMessage( getAppContext(), "请选择学生" );
    	}else {
    		String urlString = "api/ChildrenDailyPerformances/Multicast/CreateOrUpdate/praise";
			// The reply goes to getPerformancesListener, which toasts and leaves on success.
			MapRequest uploadRequest = new MapRequest( urlString, new getPerformancesListener( this, true ), Request.Method.POST, "json" );

			PerformanceListBean performanceListBean = new PerformanceListBean( );
			performanceListBean.setChildrenDailyPerformanceDTOList( getUploadData( ) );

			uploadRequest.setBean( performanceListBean );
			AppContext.getInstance( ).addToRequestQueue( uploadRequest );
    	}
	}
	
	/**
	 * <pre>
	 *     说明：获取此次评论选择的所选择的某个学生、日期，以及老师的基本信息.
	 * </pre>
	 */
	public ArrayList<PerformanceBean> getUploadData( ){
		ArrayList<PerformanceBean> performanceSelected = new ArrayList<PerformanceBean>( );
		// Example: 3 selected students give 3 records, all carrying the same praise text and
		// teacher id.
		Iterator<Integer> userIter = mUserListAdapter.studentSelected.keySet().iterator();	
		while ( userIter.hasNext() ){  		
			StudentBean studentBean = mUserListAdapter.studentSelected.get( userIter.next() );
			
			PerformanceBean performanceBean = new PerformanceBean( );			
			performanceBean.setChildId( studentBean.getId( ) );//入参ChildId来自于该班级获得的学生基本信息。
			performanceBean.setPraise( content.getText( ).toString( ) );
			performanceBean.setPraiseTeacherId( mTeacherBean.getId( ) );
			// The date is taken separately for each record.
			performanceBean.setDate( DateUtils.getDateTime( ) );
			performanceSelected.add( performanceBean );
		}  	
		return performanceSelected;
	}
	
	/**
	 * <pre>
	 *     说明：初始化布局显示的内容
	 * </pre>
	 */
	@Override
	protected void initViews(){
		content = ( EditText )findViewById( R.id.teacher_praise_content );
		checkAll = ( CheckBox )findViewById(R.id.check_all);
        checkAll.setOnClickListener( this );
        // noStudent is assigned here, before getStudentFromLocal uses it.
        noStudent = ( TextView ) findViewById(R.id.teacher_noStudent);

        horUserList = (HorizontalListView) findViewById(R.id.hor_user_list);  
        // Also creates the adapter whose studentSelected map holds the current selection.
        mUserListAdapter = new HorizontalUserAdapter( this, R.layout.item_student_avatar );
    	horUserList.setAdapter( mUserListAdapter );  
	}
	
	/**
	 * <pre>
	 *     说明：实现前端UI界面的点击事件：返回、提交评论、全选或取消选择学生
	 * </pre>
	 */
	@Override
	public void onClick( View v ){
		switch ( v.getId() ){
			case R.id.actionbar_left:
				super.onBackPressed();
				break;
			case R.id.actionbar_right:
					updateUserPerformances( );
				break;
			 case R.id.check_all:
	                // The CheckBox has already toggled when this runs, so isChecked is the new
	                // state.
	                if ( checkAll.isChecked() ){ 
	                	selectAllStudent();
	                }else {
						cancelAllStudent();
					}
	                break;
		}
	}
	
	public void selectAllStudent( ){
		// Keys are student ids, so students already selected are overwritten, not duplicated.
		Iterator<Map.Entry<Integer, StudentBean>> iter = studentBeans.entrySet( ).iterator();
		while ( iter.hasNext() ){
			Map.Entry<Integer, StudentBean> entry = iter.next();
			mUserListAdapter.studentSelected.put( entry.getKey(), entry.getValue() );
		}	
		mUserListAdapter.notifyDataSetChanged();
	}
	
	public void cancelAllStudent( ){
		// Also drops students selected one by one.
		mUserListAdapter.studentSelected.clear( );	
		mUserListAdapter.notifyDataSetChanged();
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
		
		// Both lists are cleared before the query refills them.
		studentBeans.clear();
		mUserListAdapter.clear( );
		
		while ( cursor.moveToNext()  ){
			StudentBean stu = StudentBeanConverter.getInstance().convertFromCursor( cursor );
			
			// Unlike the star screen, every row is kept, whatever its sign-in status.
			studentBeans.put( stu.getId(), stu );
			mUserListAdapter.add( stu );
			// The list is only shown when a row is found; with no students the views keep their
			// layout state.
			horUserList.setVisibility( View. VISIBLE );
			noStudent.setVisibility( View.GONE );
		}
		cursor.close();
	}

	/**
	 * Shows a success toast and leaves through the activity's own super.onBackPressed; errors go
	 * to the base adapter.
	 */
	private class getPerformancesListener extends VolleyResponseAdapter< MapBean > {
        boolean isRefresh = true;

        public getPerformancesListener( TeacherPraiseActivity teacherPraiseActivity , boolean refresh )
        {
            super( teacherPraiseActivity );
            this.isRefresh = refresh;
        }

        @Override
        public void onSuccess( MapBean response ){           
        	UIHelper.ToastMessage( TeacherPraiseActivity.this.getAppContext(), "发布成功" );       	
        	TeacherPraiseActivity.super.onBackPressed( );
        }

        @Override
        public void onFailure( String errMsg )
        {
            super.onFailure( errMsg );
        }
    }
	
	
	
	
}
