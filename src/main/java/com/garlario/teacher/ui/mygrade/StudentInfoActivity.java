/*
 * Shows one student's profile and guardian contacts. The student's name and id come from the
 * intent; the name becomes the action bar title. Two separate GET requests run: one fills the
 * avatar, name and birthday, and the other adds each guardian to the list adapter. The public
 * string constants are the intent keys and tags callers use with this screen.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.GuardiansAdapter;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.GuardianInfoBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.ui.BaseFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StudentInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private TextView userName;
	private TextView userBirthday;
	private ListView parentsList;
	private NetworkImageView userAvatar;
	private int studentId;
	private String studentName;
	SharedPreferences sp = getAppContext().getDefaultSharedPreferences();
	public static final String STUDENT = "com.garlario.teacher.ui.mygrade.student";
	public static final String EXTRA_BABY_NAME = "babyname";
	public static final String STUDENT_NAME = "student_name";
	public static final String STUDENT_ID = "student_id";
	private GuardiansAdapter guardiansAdapter;
	private List<GuardianInfoBean> mGuardians = new ArrayList<GuardianInfoBean>( );	
	/**
	 * Used both to parse and to print the birthday, so server dates come out as yyyy-MM-dd.
	 */
	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.student_info );
		studentName = getIntent().getStringExtra( STUDENT_NAME );
        // Defaults to 0 when the extra is missing, and that id then goes into both request URIs.
        studentId = getIntent().getIntExtra( STUDENT_ID,  0 );
		super.customActionBar( studentName );
		super.showBackButton(); // 显示返回page 键
		
		guardiansAdapter = new GuardiansAdapter( this, R.layout.user_phone_call );
		// parentsList is assigned in initViews, which must have run by this point.
		parentsList.setAdapter( guardiansAdapter );
		
		loadStudent();
		loadGuardiansInfo();
	}
	
	@Override
	protected void initViews()
	{		
		userAvatar = ( NetworkImageView ) findViewById( R.id.user_avatar );
		userName = ( TextView ) findViewById( R.id.user_name );
		userBirthday = ( TextView ) findViewById( R.id.user_birthday );
		parentsList = ( ListView ) findViewById( R.id.parents );
	}
	
	public void loadStudent( ){
		String uri = "api/Children/" + studentId;
		BeanRequest<StudentBean > beanRequest = new BeanRequest<StudentBean >( uri, 
				new getStudentListener( this ), Request.Method.GET);
		getAppContext( ).addToRequestQueue( beanRequest );
	}
	
	
	/**
	 * 根据学生id获取宝宝的基本信息并显示
	 */
	private class getStudentListener extends VolleyResponseAdapter<StudentBean > {
        boolean isRefresh = true;

        public getStudentListener( StudentInfoActivity studentInfoActivity )
        {
            super( studentInfoActivity );
        }

        @Override
        public void onSuccess( StudentBean stuBean ){

        	// A null or empty picture URL falls back to the bundled default avatar.
        	if ( stuBean.getPicture() != null && !"".equals( stuBean.getPicture( ) ) ) {
        		userAvatar.setImageUrl( stuBean.getPicture( ), StudentInfoActivity.this.getAppContext( ).getDiskCacheImageLoader( ) );
			}else {
				userAvatar.setDefaultImageResId( R.drawable.user_avatar );
			}        	
        	userName.setText( stuBean.getName( ) );	
        	try {
				// parse reads from the start and ignores trailing text, so "2015-03-07T08:00:00"
				// prints as "2015-03-07". Text that cannot be parsed is shown unchanged.
				userBirthday.setText( dateFormatter.format( dateFormatter.parse( stuBean.getBirthdate( ) ) ) );
			} catch ( ParseException e ) {
				userBirthday.setText( stuBean.getBirthdate( ) );
			}	
        }

        @Override
        public void onFailure( String errMsg )
        {
            super.onFailure( errMsg );
        }
    }
	
	private void loadGuardiansInfo( )
	{
		String uri = "api/Guardians/child/" + studentId;
		PageBeanRequest<GuardianInfoBean[] > beanRequest = new PageBeanRequest<GuardianInfoBean[] >( uri, 
				new VolleyResponseAdapter<GuardianInfoBean[] >( this )
		{
			@Override
			public void onSuccess( GuardianInfoBean[] guardians )
			{
				// A null array adds nothing. Guardians are appended without clearing, so each call
				// adds to what is already listed.
				if ( guardians != null )
				{
					for ( GuardianInfoBean guardian : guardians )
					{
						guardiansAdapter.add( guardian );
					}
				}
			}

			@Override
			public void onComplete( )
			{
				super.onComplete( );
			}
		} );

		AppContext.getInstance( ).addToRequestQueue( beanRequest );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
}
