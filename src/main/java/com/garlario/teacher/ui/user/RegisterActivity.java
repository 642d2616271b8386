/*
 * First step of either registration or password reset, chosen by the boolean update extra. The
 * action-bar button checks the mobile number, then requests an SMS code from a path whose segment
 * is setpwd or register. On success it opens RegisterTwoActivity with the phone number and the
 * same update flag.
 */
package com.garlario.teacher.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.garlario.teacher.R;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.StringUtils;
import com.garlario.teacher.utils.UIHelper;

/**
* 注册页面
*/
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {


    private EditText mMobile;
    private boolean IsUpdate=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Defaults to registration when the extra is absent.
        IsUpdate = getIntent().getBooleanExtra("update",false);
        if(IsUpdate){
            super.customActionBar("忘记密码");
        }else{
            super.customActionBar("用户注册");
        }
        super.showBackButton();
        // The action-bar menu button serves as the "next" button, and its id is the one onClick
        // handles.
        mMenuButton.setVisibility(View.VISIBLE);
        mMenuButton.setText("下一步");
        mMenuButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        mMobile = (EditText) findViewById(R.id.edit_mobile);
    }

    /**
    * 按钮点击事件
    */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_action:
            getMobileCode();
            break;
        default:
            break;
        }
    }

    public void getMobileCode(){
        // Nothing is sent when the number fails validation.
        if (!StringUtils.isValidMobile(mMobile.getText().toString())){
            UIHelper.ToastMessage(getAppContext(),"手机号码格式不正确");
        }else{
            // For example, a reset for a given number requests
            // api/Account/GetSMSCode/teacher/setpwd/ followed by that number.
            MapRequest request = new MapRequest("api/Account/GetSMSCode/teacher/"+ (IsUpdate?"setpwd":"register") +"/" + mMobile.getText().toString(),new VolleyResponseListener(this),Request.Method.GET);
            getAppContext().getRequestQueue().add(request);
        }
    }

    private class VolleyResponseListener extends VolleyResponseAdapter<MapBean>{
        private boolean IsUpdate=false;
        public VolleyResponseListener(Context context){
            super(context);
            // Reads the flag from the intent of the activity passed in; since the activity passes
            // itself, this equals the outer IsUpdate.
            IsUpdate = ((Activity)context).getIntent().getBooleanExtra("update",false);
        }
        @Override
        public void onSuccess(MapBean response) {
            UIHelper.ToastMessage(RegisterActivity.this.getAppContext(),"手机验证码已发送");
            Intent intent = new Intent(RegisterActivity.this, RegisterTwoActivity.class);
            // The number is read again when the response arrives, so any edit made while the
            // request was in flight is what gets passed on.
            intent.putExtra("phoneNumber",mMobile.getText().toString());
            intent.putExtra("update",IsUpdate);
            RegisterActivity.this.startActivity(intent);
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onFailure(String code, String message) {
            super.onFailure(code, message);
            // For a 403 the server's own message is shown; every other failure gets a generic
            // text.
            if("403".equals(code)){
                UIHelper.ToastMessage(RegisterActivity.this.getAppContext(), message);
            }else{
                UIHelper.ToastMessage(RegisterActivity.this.getAppContext(), "获取验证码失败");
            }

        }
    }
}
