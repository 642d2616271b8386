/*
 * Shows the logged-in teacher's name and one entry per part of the app, and each tap opens the
 * matching screen through a single switch in onClick. On creation it hooks the main_push_mark view
 * into PushInfoManager during initViews and then refreshes push messages. AutoDownUp is started
 * only on a fresh launch, not when the activity is recreated.
 */
package com.garlario.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.ui.homeinteractive.EventListActivity;
import com.garlario.teacher.ui.homeinteractive.SurveyActivity;
import com.garlario.teacher.ui.mygrade.BDChangePictrue;
import com.garlario.teacher.ui.mygrade.MyGradeListActivity;
import com.garlario.teacher.ui.mykg.MyKgActivity;
import com.garlario.teacher.ui.mykg.PushInfoActivity;
import com.garlario.teacher.ui.treasure.TreasureActivity;
import com.garlario.teacher.utils.AutoDownUp;
import com.garlario.teacher.utils.PushInfoManager;

/**
 * 首页: the screen after login, one entry for each part of the app
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView; initViews does not depend on the bar.
        customActionBar("首页");
        setContentView(R.layout.main);
        PushInfoManager.Refresh();
        // savedInstanceState is non-null only when the activity is being recreated, for example
        // after rotation, so AutoDownUp is not started again then.
        if (savedInstanceState == null) {
            AutoDownUp.start(null);
        }
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.main_teacher_name)).setText(getAppContext().getLoggedTeacher().getName());
        // Every id here must be handled in onClick; any that is not falls to the default case.
        int[] entries = {R.id.main_my_kg, R.id.main_my_grade, R.id.main_treasure, R.id.main_push_info,
                R.id.main_events, R.id.main_survey, R.id.main_avatar};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        // This is registered inside setContentView, so it is in place before onCreate calls
        // Refresh.
        PushInfoManager.AddView(this, findViewById(R.id.main_push_mark));
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.main_my_kg:
                screen = MyKgActivity.class;
                break;
            case R.id.main_my_grade:
                screen = MyGradeListActivity.class;
                break;
            case R.id.main_treasure:
                screen = TreasureActivity.class;
                break;
            case R.id.main_push_info:
                screen = PushInfoActivity.class;
                break;
            case R.id.main_events:
                screen = EventListActivity.class;
                break;
            case R.id.main_survey:
                screen = SurveyActivity.class;
                break;
            // main_avatar is the only listed id that lands here, so it opens BDChangePictrue.
            default:
                screen = BDChangePictrue.class;
                break;
        }
        // Each tap starts a new screen on top of this one.
        startActivity(new Intent(this, screen));
    }
}
