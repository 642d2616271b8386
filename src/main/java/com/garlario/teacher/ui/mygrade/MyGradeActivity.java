/*
 * Home screen for one class. It takes the GradeBean from the GRADE extra, titles the action bar
 * with the class name, and fetches the class's children from the server. The response is converted
 * to provider rows and bulk-inserted through StudentBean.Student.CONTENT_URI. The fetch runs in
 * onCreate and again in every onResume, so it repeats each time the screen returns to the
 * foreground. Each feature button starts its own screen, passing the grade, the class id, or both.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.provider.convert.StudentBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;

public class MyGradeActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Extra key shared by the screens in this package for passing a GradeBean.
	 */
	public final static String GRADE="com.garlario.teacher.ui.mygrade.grade";
	
	private GradeBean gradeBean;
	private Button babySign;
	private Button babyInfo;
	private Button homeInterative;
	private Button babyPrise;
	private Button babyHomeWork;
	private Button weekSchedule;
	private Button footStep;
	private ImageButton actionbarLeft;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.my_grade);
		  // The intent must carry the grade, because its name sets the title and its id builds the
		  // request URL in loadStudent.
		  gradeBean = (GradeBean) getIntent().getSerializableExtra(GRADE);
		  super.customActionBar(gradeBean.getName());
		  super.showBackButton();
          loadStudent();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		loadStudent();
		
	}

	public void loadStudent(){
		 // For grade id 7 the path is "api/Children/class/7"; the listener receives the children
		 // as a StudentBean array.
		 PageBeanRequest<StudentBean[]> request = new PageBeanRequest(
                 "api/Children/class/"+gradeBean.getId(), new getStudentListener(this));
		 AppContext.getInstance().addToRequestQueue(request);
	}
	
	
	@Override
	  protected void initViews() {
		  //获取宝宝信息的对象
		  babySign = (Button) findViewById(R.id.baby_sign);
		  babyInfo = (Button) findViewById(R.id.baby_info);
		  babyHomeWork =(Button) findViewById(R.id.teacher_home_work);
		  weekSchedule = (Button) findViewById(R.id.week_schedule);
		  babyPrise = (Button) findViewById(R.id.baby_prise);
		  homeInterative = (Button) findViewById(R.id.home_interative);
		  footStep = (Button) findViewById(R.id.baby_foot_step);
		  homeInterative.setOnClickListener(this);
		  babyInfo.setOnClickListener(this);
		  weekSchedule.setOnClickListener(this);
		  babyPrise.setOnClickListener(this);
		  babySign.setOnClickListener(this);
		  babyInfo.setOnClickListener(this);
		  babyHomeWork.setOnClickListener(this);
		  footStep.setOnClickListener(this);
		  
		}


	@Override
	public void onClick(View v) {
		// Targets differ in what they receive: most get the whole grade, the footstep and student
		// list screens only "classId", and baby sign gets both.
		switch(v.getId()){
		case R.id.baby_sign:
			  Intent intent = new Intent(this,BabySignActivity.class);
			  intent.putExtra(MyGradeActivity.GRADE, gradeBean);
			  intent.putExtra("classId", gradeBean.getId());
			  startActivity(intent);
			  break;
		case R.id.baby_prise:
			Intent priseIntent = new Intent(this, BabyPraiseActivity.class);
			priseIntent.putExtra(MyGradeActivity.GRADE, gradeBean);
			startActivity(priseIntent);
			break;
		case R.id.teacher_home_work:
			Intent homeWorkIntent =new Intent(this, BabyHomeWorkActivity.class);
			homeWorkIntent.putExtra(MyGradeActivity.GRADE, gradeBean);
			startActivity(homeWorkIntent);
			break;
		case R.id.baby_foot_step:
			Intent footStepIntent= new Intent(this, FootStepActivity.class);
			footStepIntent.putExtra("classId", gradeBean.getId());
			startActivity(footStepIntent);
			break;
		case R.id.week_schedule:
			Intent scheduleIntent =new Intent(this, WeekCourseActivity.class);
			scheduleIntent.putExtra(MyGradeActivity.GRADE, gradeBean);
			startActivity(scheduleIntent);
			break;
		case R.id.home_interative:
			Intent interativeIntent=new Intent(this, InterativeActivity.class);
			interativeIntent.putExtra(MyGradeActivity.GRADE, gradeBean);
			startActivity(interativeIntent);
			break;
		case R.id.baby_info:
			Intent studentListIntent= new Intent(this, MyStudentListActivity.class);
			studentListIntent.putExtra("classId", gradeBean.getId());
			startActivity(studentListIntent);
			break;
		}
		
	}
	 /**
	  * Receives the children list from loadStudent and stores it locally, or shows a toast on
	  * failure.
	  */
	 private class getStudentListener extends VolleyResponseAdapter<StudentBean[]> {
		   boolean isRefresh = true;
		   public getStudentListener(MyGradeActivity myGradeActivity) {
			  super(myGradeActivity);
		   }

		   @Override
		   public void onSuccess(StudentBean[] response) {
		   	// Conversion and bulk insert run in a DataBulkInsertTask, with this activity as its
		   	// context.
		   	new DataBulkInsertTask(MyGradeActivity.this, StudentBean.Student.CONTENT_URI, StudentBeanConverter.getInstance().convertFromBeans(response))
				.execute();		
		   }

			@Override
			public void onFailure(String message) {
				// The toast is shown before the adapter's own failure handling runs.
				UIHelper.ToastMessage(getAppContext(), "获取孩子信息失败");
				super.onFailure(message);
			}
		}

}
