/*
 * A menu of three buttons, each opening ArticleActivity with a different category number (1, 2 or
 * 3) in the category_id extra. These numbers must match the branches ArticleActivity uses to pick
 * its title and header image.
 */
package com.garlario.teacher.ui.treasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garlario.teacher.R;
import com.garlario.teacher.ui.BaseFragmentActivity;

public class TreasureActivity extends BaseFragmentActivity implements View.OnClickListener{

    private Button jiangtang;
    private Button jiajiao;
    private Button courseResource;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.treasure);
        super.customActionBar("我的宝藏");
        super.showBackButton();
    }

    @Override
    protected void initViews() {
        jiangtang = (Button)findViewById(R.id.jiangtang);
        jiajiao = (Button)findViewById(R.id.jiajiao);
        courseResource = (Button)findViewById(R.id.course_resource);
        jiangtang.setOnClickListener(this);
        jiajiao.setOnClickListener(this);
        courseResource.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.jiangtang:
                // This is the same key as ArticleActivity.CATEGORYID; a different key would make
                // ArticleActivity fall back to category 1.
                intent.putExtra("category_id",1);
                intent.setClass(this,ArticleActivity.class);
                break;
            case R.id.jiajiao:
                intent.putExtra("category_id",2);
                intent.setClass(this,ArticleActivity.class);
                break;
            case R.id.course_resource:
                intent.putExtra("category_id",3);
                intent.setClass(this,ArticleActivity.class);
                break;
            default:
                break;
        }
        // Runs on every click, after the switch has filled in the class and the extra.
        startActivity(intent);
    }
}
