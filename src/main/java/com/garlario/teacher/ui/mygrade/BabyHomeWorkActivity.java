/*
 * A menu screen for one grade's homework. It takes the GradeBean from the launching intent under
 * MyGradeActivity.GRADE. Each button opens HomeWorkActivity or HomeWorkHistoryActivity and passes
 * the same bean on under that key.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.ui.BaseFragmentActivity;

public class BabyHomeWorkActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button pbHomework, hisHomework;
    private GradeBean gradeBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_homework);

        // Null if the extra is missing, and it is then passed on as null.
        gradeBean = (GradeBean) getIntent().getSerializableExtra(MyGradeActivity.GRADE);

        super.customActionBar("幼儿作业");
        super.showBackButton();
    }

    @Override
    protected void initViews() {
        pbHomework = (Button) findViewById(R.id.pb_homework);
        hisHomework = (Button) findViewById(R.id.his_homework);

        pbHomework.setOnClickListener(this);
        hisHomework.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new intent is built for each click, and startActivity runs once after the switch has
        // picked the target.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.pb_homework:
                intent.setClass(BabyHomeWorkActivity.this, HomeWorkActivity.class);
                intent.putExtra(MyGradeActivity.GRADE, gradeBean);
                break;
            case R.id.his_homework:
                intent.setClass(BabyHomeWorkActivity.this, HomeWorkHistoryActivity.class);
                intent.putExtra(MyGradeActivity.GRADE, gradeBean);
                break;
            default:
                break;
        }
        startActivity(intent);
    }
}
