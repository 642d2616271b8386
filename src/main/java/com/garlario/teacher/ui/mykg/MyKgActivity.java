/*
 * Kindergarten menu screen: five buttons found in initViews all use this activity as their
 * listener, and onClick maps the tapped button's id to the screen it starts. Each target activity
 * lives in the same package.
 */
package com.garlario.teacher.ui.mykg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garlario.teacher.R;
import com.garlario.teacher.ui.BaseFragmentActivity;

public class MyKgActivity extends BaseFragmentActivity implements View.OnClickListener{

    private Button kgIntro;
    private Button kgNews;
    private Button kgEvents;
    private Button kgMeal;
    private Button kgNotice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_kg);
        // Title goes through the base action bar helper before the back button is shown.
        super.customActionBar("我的幼儿园");
        super.showBackButton();
    }

    /**
     * Only delegates to the base; the back button is already shown in onCreate.
     */
    @Override
    public void showBackButton(){
        super.showBackButton();
    }
    
    
    @Override
    protected void initViews() {
        kgIntro = (Button) findViewById(R.id.kg_intro);
        kgNews = (Button) findViewById(R.id.kg_news);
        kgEvents = (Button) findViewById(R.id.kg_events);
        kgMeal = (Button) findViewById(R.id.kg_meal);
        kgNotice = (Button) findViewById(R.id.kg_notice);
        
        kgIntro.setOnClickListener(this);
        kgNews.setOnClickListener(this);
        kgMeal.setOnClickListener(this);
        kgEvents.setOnClickListener(this);
        kgNotice.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // A new intent for each tap; the switch gives it its target class before startActivity.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.kg_intro:
                intent.setClass(this, KgIntroActivity.class);
                break;
            case R.id.kg_news:
                intent.setClass(this, KgNewsActivity.class);
                break;
            case R.id.kg_events:
                intent.setClass(this, WeekEventActivity.class);
                break;
            case R.id.kg_meal:
                intent.setClass(this, WeekMealActivity.class);
                break;
            case R.id.kg_notice:
                intent.setClass(this, TeacherNoticeActivity.class);
                break;
            default:
                break;
        }
        
        startActivity(intent);
    }
    
}
