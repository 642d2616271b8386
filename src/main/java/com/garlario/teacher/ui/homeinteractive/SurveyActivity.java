/*
 * Shows the choices of the logged teacher's kindergarten surveys in one list. onCreate attaches a
 * ChoiceListAdapter to the list view found in initViews and then requests the surveys. When the
 * reply arrives, the listener flattens the choices of every question into that adapter. The
 * adapter has to be attached before loadSurvey, because the listener adds straight into it.
 */
package com.garlario.teacher.ui.homeinteractive;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.ChoiceListAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.ChoiceBean;
import com.garlario.teacher.bean.QuestionBean;
import com.garlario.teacher.bean.SurveyBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.ui.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SurveyActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView hwDate, hwContent;
    private NetworkImageView hwPic;
    ListView choiceGroup;
    List<ChoiceBean> choiceBeans;
    private UserBean userBean;

    private ChoiceListAdapter choiceListAdapter;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey);

        super.customActionBar("调查问卷");
        super.showBackButton();

        userBean = getAppContext().getLoggedUser(getAppContext());

        choiceBeans = new ArrayList<ChoiceBean>();

        // Each list row is inflated from the item_choice layout.
        choiceListAdapter = new ChoiceListAdapter(SurveyActivity.this, R.layout.item_choice);

        // Needs choiceGroup to be assigned already by initViews; if it is still null, this call
        // throws.
        choiceGroup.setAdapter(choiceListAdapter);
        loadSurvey();
    }

    @Override
    protected void initViews() {
        choiceGroup = (ListView) findViewById(R.id.choiceGroup);
    }

    public void loadSurvey() {

        // The logged teacher's kindergarten id becomes the last path segment of the survey
        // request.
        int kindergartenId = AppContext.getInstance().getLoggedTeacher().getKindergartenId();

        PageBeanRequest<SurveyBean[]> request = new PageBeanRequest<SurveyBean[]>("api/Surveys/kinder/" + kindergartenId, new getSurveyListener(this, true));
        request.addParam("Authorization", userBean.getAccess_token());

        // Add a request to RequestQueue.
        AppContext.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    private class getSurveyListener extends VolleyResponseAdapter<SurveyBean[]> {
        boolean isRefresh = true;

        public getSurveyListener(SurveyActivity surveyActivity, boolean isRefresh) {
            super(surveyActivity);
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(SurveyBean[] response) {
            // Every question's choices, survey by survey, in the order the server gives them.
            for (SurveyBean surveyBean : response) {
                for (QuestionBean questionBean : surveyBean.getSurveyQuestionList()) {
                    // Adds and never clears, so a second successful load would append the same
                    // choices again after the first set.
                    choiceListAdapter.addAll(questionBean.getSurveyChoiceList());
                }
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }
    }
}
