/*
 * Menu screen for one class that forwards the GradeBean it received under MyGradeActivity.GRADE to
 * one of three screens: publishing a notice, the notice history, or parent messages. The three
 * buttons are wired in initViews and dispatched by view id in onClick.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.ui.BaseFragmentActivity;

public class InterativeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Button publishNotice;
	private Button hisBulletins;
	private Button parentMessage;
    private GradeBean gradeBean;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_interative);
		 // Read once here and passed unchanged to each screen started below.
		 gradeBean = (GradeBean) getIntent().getSerializableExtra(MyGradeActivity.GRADE);
		 super.customActionBar("家园互动");
		 super.showBackButton();
	}

	@Override
	protected void initViews() {
		publishNotice = (Button) findViewById(R.id.publish_notice);
		parentMessage = (Button) findViewById(R.id.parent_message);
		hisBulletins = (Button) findViewById(R.id.bulletins_his);
		hisBulletins.setOnClickListener(this);
		publishNotice.setOnClickListener(this);
		parentMessage.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Each case starts its target with the same grade extra, so every target reads it under
		// MyGradeActivity.GRADE.
		switch(v.getId()){
		case R.id.publish_notice:
			Intent noticeIntent= new Intent(this, BulletinsActivity.class);
			noticeIntent.putExtra(MyGradeActivity.GRADE,gradeBean);
			startActivity(noticeIntent);
			break;
		case R.id.bulletins_his:
			Intent bulletinIntent = new Intent(this, ClassNoticeActivity.class);
			bulletinIntent.putExtra(MyGradeActivity.GRADE,gradeBean);
			startActivity(bulletinIntent);
			break;
		case R.id.parent_message:
			Intent parentMessageIntent = new Intent(this, ParentMessageActivity.class);
			parentMessageIntent.putExtra(MyGradeActivity.GRADE,gradeBean);
			startActivity(parentMessageIntent);
			break;
		}
		
	}
	 

}
