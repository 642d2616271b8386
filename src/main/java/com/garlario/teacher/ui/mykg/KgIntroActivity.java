/*
 * Shows the kindergarten's description and pictures. onCreate first posts a task that fills the
 * text from the cached KGBean, then requests the current record from the server. On success the
 * listener stores the record with saveKGInfo, replaces the text and either loads the pictures or
 * hides the image view. Both paths need initViews to have set kgIntro and ivimgs.
 */
package com.garlario.teacher.ui.mykg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.KGBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.widget.ImagesView;

public class KgIntroActivity extends BaseFragmentActivity implements View.OnClickListener{
    private UserBean userBean;
    private TextView kgIntro;private TeacherBean teacherBean;
    private ImagesView ivimgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_intro);
        super.customActionBar("幼儿园简介");
        super.showBackButton();
        userBean = AppContext.getInstance().getLoggedUser(getAppContext());
        teacherBean = getAppContext().getLoggedTeacher();
        getKGBean();
        getKgIntro();

    }

    public void getKGBean(){
        // Posting defers the cache read to a later turn of the main message loop, after onCreate
        // returns; if no kindergarten is cached, the text stays as the layout defines it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                KGBean kgBean = AppContext.getInstance().getLoggedKG();
                if (kgBean != null) {
                    kgIntro.setText(kgBean.getDescription());
                }
            }
        });

    }

    public void getKgIntro(){

        // For kindergarten id 5 the path is api/Kindergartens/5, and the access token goes along
        // under the Authorization key.
        BeanRequest<KGBean> request = new BeanRequest<>("api/Kindergartens/" + teacherBean.getKindergartenId(), new getKGListener(KgIntroActivity.this), Request.Method.GET);
        request.addParam("Authorization", userBean.getAccess_token());
        AppContext.getInstance().addToRequestQueue(request);
    }

    public class getKGListener extends VolleyResponseAdapter<KGBean> {

        public getKGListener(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(KGBean response) {
            // Saving first lets getKGBean show this description on a later visit before the
            // network answers.
            AppContext.getInstance().saveKGInfo(response);
            kgIntro.setText(response.getDescription());
            // A null or empty picture value hides the image view; otherwise the value goes to the
            // view unchanged, with image clicks enabled and the kindergarten name passed along.
            if(response.getPicture()!=null&&!response.getPicture().equals("")) {
                ivimgs.setUrls(response.getPicture());
                ivimgs.setAllowClickImg(true, response.getName(), "");

            }
            else
            {
                ivimgs.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }
    }

    @Override
    protected void initViews() {
        kgIntro = (TextView) findViewById(R.id.txt_kg_intro);
        ivimgs = (ImagesView) findViewById(R.id.kg_image);
    }



    @Override
    public void onClick(View view) {

    }
}
