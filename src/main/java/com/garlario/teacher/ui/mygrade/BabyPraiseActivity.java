/*
 * Shows the class evaluation menu. It reads a GradeBean from the launching intent and opens
 * another screen for each tap, passing the grade's id as "classId". Both arrow buttons lead to the
 * student list. The two text buttons lead to the star praise and teacher praise screens.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.ui.BaseFragmentActivity;

public class BabyPraiseActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button babyStar;
    private Button teacherPrise;
    private GradeBean gradeBean;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.baby_prise);
        // onClick calls getId on this bean, so the launching intent must supply it under
        // MyGradeActivity.GRADE.
        gradeBean = (GradeBean) getIntent().getSerializableExtra(MyGradeActivity.GRADE);
        super.customActionBar("幼儿评价");
        super.showBackButton();
    }

    @Override
    protected void initViews() {
        babyStar = (Button) this.findViewById(R.id.txt_baby_star);
        teacherPrise = (Button) this.findViewById(R.id.txt_teacher_praise);
        ImageView btnNext = (ImageView) this.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        ImageView btnNext2 = (ImageView) this.findViewById(R.id.btn_next2);
        btnNext2.setOnClickListener(this);
        babyStar.setOnClickListener(this);
        teacherPrise.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click. Each of the four ids registered in initViews sets its
        // target class before startActivity runs.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_next:
            case R.id.btn_next2:
                intent.setClass(this, MyStudentListActivity.class);
                intent.putExtra("classId", gradeBean.getId());
                break;
            case R.id.txt_baby_star:
                intent.setClass(this, StarPraiseActivity.class);
                intent.putExtra("classId", gradeBean.getId());
                break;
            case R.id.txt_teacher_praise:
                intent.setClass(this, TeacherPraiseActivity.class);
                intent.putExtra("classId", gradeBean.getId());
                break;
        }
        startActivity(intent);
    }
}
