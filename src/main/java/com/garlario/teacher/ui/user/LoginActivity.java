/*
 * Login screen that checks the name and password are filled in, then posts them as a form to the
 * token endpoint. On success it saves the returned user and requests the teacher identity. Only
 * when that second request succeeds is the user marked logged in and sent to MainActivity. Both
 * listeners dismiss the shared loading dialog when their request completes. The last name and
 * password entered are kept in AppContext and written back into the fields on the next visit, and
 * a clickable "forgot" span opens RegisterActivity in update mode.
 */
package com.garlario.teacher.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.ui.MainActivity;
import com.garlario.teacher.utils.UIHelper;

/**
 * 登录页面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener{

    private EditText userName;
    private EditText pwd;
    private Button btnLogin;
    private TextView register;
    private TextView btnUpdatePwd;
    /**
     * Created for each login attempt and dismissed by the validation failure or by either
     * listener's onComplete.
     */
    Dialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of closing this activity, so the login
        // screen cannot be popped back to an earlier one.
        Intent MyIntent = new Intent(Intent.ACTION_MAIN);
        MyIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(MyIntent);
    }

    @Override
    protected void initViews() {
        userName = (EditText)findViewById(R.id.txt_login_username);
        pwd = (EditText) findViewById(R.id.txt_login_password);
        register = (TextView) findViewById(R.id.register);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnUpdatePwd = (TextView) findViewById(R.id.tvUpdatePwd);

        SpannableStringBuilder ssb = new SpannableStringBuilder("忘了？");
        //为ssb填充新的点击事件

        // span即关键字组件
        ssb.setSpan(new ClickSpan(), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnUpdatePwd.setText(ssb);
        btnUpdatePwd.setClickable(true);
        // 注意还需调用此代码，不然不能响应
        btnUpdatePwd.setMovementMethod(LinkMovementMethod.getInstance());

        btnLogin.setOnClickListener(this);
        register.setOnClickListener(this);
        btnUpdatePwd.setOnClickListener(this);

        // Prefills the fields with the credentials stored by the previous login call.
        userName.setText(AppContext.getInstance().getLoginName());
        pwd.setText(AppContext.getInstance().getLoginPwd());
    }

    @Override
    public void onClick(View view) {
        // The forgot-password label is routed through ClickSpan, not through this switch, so its
        // id falls to default.
        switch (view.getId()){
            case R.id.register:
                register();
                break;
            case R.id.btn_login:
                login();
                break;
            default:
                break;
        }
    }

    public void register(){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void updatePwd(){
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("update",true);
        startActivity(intent);
    }

    public void login(){
        // The dialog is created before validation, so every early return must dismiss it.
        mLoadingDialog = UIHelper.createLoadingDialog(this, "努力登录中……");
        String txtName = userName.getText().toString();
        String txtPwd = pwd.getText().toString();
        if (txtName == null || txtName.isEmpty() || txtPwd == null || txtPwd.isEmpty()){
            UIHelper.ToastMessage(getAppContext(),"用户名或者密码不能为空！");
            if (mLoadingDialog != null){
                mLoadingDialog.dismiss();
            }
            return;
        }
        // An OAuth password grant, sent as a url-encoded form POST to the token path.
        BeanRequest<UserBean> request = new BeanRequest<UserBean>("token", new getUserListener(this),Request.Method.POST,"x-www-form-urlencoded");
        request.addParam("grant_type", "password");
        request.addParam("username", txtName);
        request.addParam("password", txtPwd);
        AppContext.getInstance().addToRequestQueue(request);

        // The credentials are stored as soon as the request is queued, before its result, so a
        // failed attempt also replaces the remembered ones.
        AppContext.getInstance().setLoginName(txtName);
        AppContext.getInstance().setLoginPwd(txtPwd);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity outside an input field hides the soft keyboard for
        // the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null){
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    private class ClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            //点击忘记密码时需要处理的逻辑
            updatePwd();
        }
    }

    public class getUserListener extends VolleyResponseAdapter<UserBean> {
        public getUserListener(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(UserBean response) {
            // The login time is stamped on the client with the current epoch milliseconds before
            // saving.
            response.setLogin_time(System.currentTimeMillis());
            AppContext.getInstance().saveLoginInfo(response);
            AppContext.getInstance().setKindergarten(response.getKindergarten());
            // Second step: the identity request runs only after the token response is saved, and
            // it is given the application context rather than the activity.
            BeanRequest<TeacherBean> request = new BeanRequest<TeacherBean>("api/myidentity/teacher", new getUserinfoListener(LoginActivity.this.getAppContext()),Request.Method.GET,"x-www-form-urlencoded");
            AppContext.getInstance().addToRequestQueue(request);
        }
        @Override
        public void onComplete() {
            super.onComplete();
            if (mLoadingDialog != null){
                mLoadingDialog.dismiss();
            }
        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            UIHelper.ToastMessage(LoginActivity.this.getAppContext(),"用户名或者密码错误！");
        }
    }

    public class getUserinfoListener extends VolleyResponseAdapter<TeacherBean> {
        public getUserinfoListener(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(TeacherBean teacher) {
            AppContext.getInstance().saveTeacherInfo(teacher);
            // The user is flagged as logged in only here, after both requests have succeeded.
            AppContext.getInstance().setLogin(true);
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            LoginActivity.this.startActivity(intent);
            // Finishing removes the login screen from the back stack.
            LoginActivity.this.finish();

        }
        @Override
        public void onComplete() {
            super.onComplete();
            if (mLoadingDialog != null){
                mLoadingDialog.dismiss();
            }
        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // Here the token step succeeded but the identity step failed, so the user stays on
            // this screen and is not flagged as logged in.
            UIHelper.ToastMessage(LoginActivity.this.getAppContext(),"获取用户信息失败！请重新登陆");
        }
    }
}
