/*
 * Runs the last step of teacher sign-up or password reset, chosen by the boolean "update" intent
 * extra, after RegisterTwoActivity has verified the phone's SMS code. A tap on the register button
 * checks the password length, then posts either api/Account/SetPWD or api/Account/Register.
 * VolleyResponseListener calls goToLogin when the reply's Message is empty. goToLogin requests a
 * token, getUserListener saves it and asks for the teacher profile, and getUserinfoListener stores
 * that profile and opens MainActivity. mLoadingDialog is shared state: one of the two submit
 * methods creates it, and the listeners dismiss it.
 */
package com.garlario.teacher.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.ui.MainActivity;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.LoadingDialog;

public class RegisterThreeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button btnGetCode;
    private Button btnRegister;
    private EditText captcha;
    private EditText mobilePwd;
    private EditText mobilePwdTwo;
    private EditText mUserName;

    private boolean isCounting;
    /**
     * Assigned only in goToUpdatePwd and goToRegister, so the listeners that dismiss it rely on
     * one of those two having run first.
     */
    private LoadingDialog mLoadingDialog;
    private boolean IsUpdate=false;//找回密码（否则为注册）
    /**
     * Put into the intent by RegisterTwoActivity. It is sent as PhoneNumber in both the reset and
     * the register requests.
     */
    private String phoneNumber;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_three);


        // This flag also decides in onClick which request is made. In update mode the button
        // starts enabled because the user-name field is hidden, so its watcher would never enable
        // it.
        IsUpdate=getIntent().getBooleanExtra("update", false);
        if(IsUpdate){
            super.customActionBar("忘记密码");
            // btnRegister and mUserName are assigned only in initViews, so these calls rely on
            // initViews having run before this point.
            btnRegister.setEnabled(true);
            mUserName.setVisibility(View.GONE);
            btnRegister.setText("修改密码");
            mobilePwd.setHint("请输入新密码");
        }else{
            super.customActionBar("用户注册");
        }
        super.showBackButton();

        phoneNumber = getIntent().getStringExtra("phoneNumber");

        mUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, clearing the field to "" disables the button, and typing any
                // character enables it again while isCounting is false.
                Boolean IsUserNameValid=(!s.toString().equals(""));
                if ((IsUserNameValid) && (!isCounting))
                    btnRegister.setEnabled(true);
                else
                    btnRegister.setEnabled(false);
            }
        });
    }

    @Override
    protected void initViews() {
        mUserName = (EditText) findViewById(R.id.edit_user_name);
        mobilePwd = (EditText) findViewById(R.id.edit_mobile_pwd);
        mobilePwdTwo = (EditText) findViewById(R.id.edit_mobile_pwd_two);
        btnRegister = (Button) findViewById(R.id.button_register_mobile);

        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The length check runs before the id switch, so a five-character password such as "abc12"
        // only shows a toast and sends nothing.
        if (mobilePwd.getText().length() < 6) {
            UIHelper.ToastMessage(getAppContext(), "密码不能小于6位");
        } else {
            switch (v.getId()) {
                case R.id.button_register_mobile:
                    if (IsUpdate)
                        goToUpdatePwd();
                    else
                        goToRegister();
                    break;
                default:
                    break;
            }
        }
    }

    public void goToUpdatePwd() {
        mLoadingDialog = UIHelper.createLoadingDialog(this, "发送注册数据……");
        // The SMS code that the previous screen verified is sent again here as SmsCode, taken from
        // the "code" extra.
        MapRequest request = new MapRequest("api/Account/SetPWD", new VolleyResponseListener(this), Request.Method.POST, "x-www-form-urlencoded");
        request.addParam("MobileAppType", "teacher");
        request.addParam("PhoneNumber", phoneNumber);
        request.addParam("SmsCode", getIntent().getStringExtra("code"));
        request.addParam("Password", mobilePwd.getText().toString());
        request.addParam("ConfirmPassword", mobilePwdTwo.getText().toString());
        getAppContext().getRequestQueue().add(request);
        // The button stays off while the request is pending, and VolleyResponseListener.onComplete
        // turns it back on.
        btnRegister.setEnabled(false);
    }

    public void goToRegister() {
        mLoadingDialog = UIHelper.createLoadingDialog(this, "发送注册数据……");
        // Unlike goToUpdatePwd, this posts as "json" and sends the typed user name instead of an
        // SMS code.
        MapRequest request = new MapRequest("api/Account/Register", new VolleyResponseListener(this), Request.Method.POST, "json");
        request.addParam("MobileAppType", "teacher");
        request.addParam("PhoneNumber", phoneNumber);
        request.addParam("UserName", mUserName.getText().toString());
        request.addParam("Password", mobilePwd.getText().toString());
        request.addParam("ConfirmPassword", mobilePwdTwo.getText().toString());
        getAppContext().getRequestQueue().add(request);
        btnRegister.setEnabled(false);
    }
    public void goToLogin(){
        // Signs in with the name and password just submitted, using a password grant on the
        // "token" endpoint. getUserListener handles the result.
        BeanRequest<UserBean> request = new BeanRequest<UserBean>("token", new getUserListener(this), Request.Method.POST, "x-www-form-urlencoded");
        request.addParam("grant_type", "password");
        request.addParam("username", mUserName.getText().toString());
        request.addParam("password", mobilePwd.getText().toString());
        getAppContext().addToRequestQueue(request);
    }
    // 隐藏键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An activity receives this touch only when no child view consumed it, so tapping empty
        // space closes the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus
                            .getWindowToken(),
                    0);
        }
        return super.onTouchEvent(event);
    }

    public class getUserListener extends VolleyResponseAdapter<UserBean> {
        public getUserListener(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(UserBean response) {
            // The login time is stamped before saving, and the teacher profile request is queued
            // only after the login info and kindergarten are stored.
            response.setLogin_time(System.currentTimeMillis());
            AppContext.getInstance().saveLoginInfo(response);
            AppContext.getInstance().setKindergarten(response.getKindergarten());
            BeanRequest<TeacherBean> request = new BeanRequest<TeacherBean>("api/myidentity/teacher", new getUserinfoListener(getAppContext()), Request.Method.GET, "x-www-form-urlencoded");
            AppContext.getInstance().addToRequestQueue(request);
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // In reset mode no toast is shown, but the dialog is still dismissed and LoginActivity
            // is opened either way.
            if (!IsUpdate)
                UIHelper.ToastMessage(getAppContext(), "用户名或者密码错误！");
            mLoadingDialog.dismiss();
            startActivity(new Intent(RegisterThreeActivity.this,LoginActivity.class));
        }
    }
    public class getUserinfoListener extends VolleyResponseAdapter<TeacherBean> {

        public getUserinfoListener(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(TeacherBean teacher) {
            AppContext.getInstance().saveTeacherInfo(teacher);
            // The user is marked as logged in only after the teacher info is saved. finish removes
            // this screen so Back does not return to it.
            AppContext.getInstance().setLogin(true);
            Intent intent = new Intent(RegisterThreeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        @Override
        public void onComplete() {
            super.onComplete();
            // This is the only listener here that checks the dialog for null before dismissing it.
            if (mLoadingDialog != null)
                mLoadingDialog.dismiss();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            UIHelper.ToastMessage(getAppContext(), "获取用户信息失败！请重新登陆");
            startActivity(new Intent(RegisterThreeActivity.this,LoginActivity.class));
        }
    }

    /**
     * Handles the reply to both SetPWD and Register, since the two submit methods pass the same
     * listener type.
     */
    private class VolleyResponseListener extends VolleyResponseAdapter<MapBean> {
        private boolean IsUpdate = false;

        public VolleyResponseListener(Context context) {
            super(context);
            IsUpdate = ((Activity) context).getIntent().getBooleanExtra("update", false);
        }

        @Override
        public void onSuccess(MapBean response) {
            // An empty Message counts as success and continues to login. Any other text is shown
            // as the reason, and the dialog is closed without logging in.
            if(response.get("Message").equals("")){
                goToLogin();
            }else{
                UIHelper.ToastMessage(getAppContext(), response.get("Message"));
                mLoadingDialog.dismiss();
            }
        }

        @Override
        public void onFailure(String code, String message) {
            super.onFailure(code,message);
            // A 403 reply shows the server's own message, and every other failure shows the
            // generic registration-failed text.
            if ("403".equals(code)) {
                UIHelper.ToastMessage(getAppContext(), message);
            } else
                UIHelper.ToastMessage(getAppContext(), "注册失败");
            mLoadingDialog.dismiss();
        }

        @Override
        public void onComplete() {
            // The button is re-enabled whatever the outcome, so the user can retry after a failure
            // or a non-empty Message.
            RegisterThreeActivity.this.btnRegister.setEnabled(true);
        }
    }


}
