/*
 * Shows the SMS verification step of sign-up or password reset for a phone number passed in by
 * intent. On creation it starts a 60-second countdown that keeps the resend button disabled. The
 * resend button restarts the countdown and requests a new code. The action-bar "next" button
 * checks the typed code with the server. When the check passes, it opens RegisterThreeActivity
 * with the phone number, the "update" flag and the code.
 */
package com.garlario.teacher.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.R;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.StringUtils;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.LoadingDialog;

public class RegisterTwoActivity extends BaseFragmentActivity implements View.OnClickListener{
    private EditText captcha;
    private Button btnGetCode;

    private boolean isCounting;
    private String phoneNumber;
    private LoadingDialog mLoadingDialog;

    private TimeCount timeCount;
    private boolean IsUpdate=false;
    private TextView txtPhoneNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        setContentView(R.layout.register_two);

        IsUpdate=getIntent().getBooleanExtra("update", false);
        if(IsUpdate){
            super.customActionBar("忘记密码");
        }else{
            super.customActionBar("用户注册");
        }

        super.showBackButton();
        mMenuButton.setVisibility(View.VISIBLE);
        mMenuButton.setText("下一步");
        mMenuButton.setOnClickListener(this);

        // 60000 ms in 1000 ms ticks keeps resend blocked for 60 seconds, matching the on-screen
        // text that a code has already been sent.
        timeCount = new TimeCount(60000, 1000);
        timeCount.start();
        isCounting = true;
    }

    @Override
    protected void initViews() {
        captcha = (EditText) findViewById(R.id.edit_captcha);
        btnGetCode = (Button) findViewById(R.id.button_get_captcha);
        txtPhoneNum = (TextView) findViewById(R.id.phone_number);
        txtPhoneNum.setText("包含验证码的短信已发送至:" + phoneNumber);
        btnGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_action:
                validateCaptcha();
                break;
            case R.id.button_get_captcha:
                // The timer restarts even when getMobileCode then rejects the number format and
                // sends nothing.
                timeCount.start();
                getMobileCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown would go on updating this screen's views after it is gone.
        timeCount.cancel();
        super.onDestroy();
    }

    public void getMobileCode() {
        // The number is checked on the client first, so a badly formatted one never reaches the
        // server.
        if (!StringUtils.isValidMobile(phoneNumber)) {
            UIHelper.ToastMessage(getAppContext(), "手机号码格式不正确");
        } else {
            MapRequest request = new MapRequest("api/Account/GetSMSCode/teacher/" + phoneNumber, new VolleyResponseListener(this), Request.Method.GET);
            getAppContext().getRequestQueue().add(request);
        }
    }
    public void validateCaptcha() {
        // The phone number and typed code become path segments of the URL, so an empty code makes
        // the path end in "/".
        StringRequest captchaRequest = new StringRequest(Request.Method.GET, AppConfig.getHostUrl() + "api/Account/VerifySMSCode/teacher/" + phoneNumber + "/" + captcha.getText().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both "true" and an empty body count as verified. The code is passed on because
                // the reset path in RegisterThreeActivity sends it again.
                if (response.equals("true") || response.equals("")) {
                    Intent intent = new Intent(RegisterTwoActivity.this, RegisterThreeActivity.class);
                    intent.putExtra("phoneNumber", phoneNumber);
                    intent.putExtra("update",IsUpdate);
                    intent.putExtra("code", captcha.getText().toString());
                    startActivity(intent);
                }else{
                    UIHelper.ToastMessage(getAppContext(), "手机验证码错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error shows the same message as a wrong code.
                UIHelper.ToastMessage(getAppContext(), "手机验证码错误");
            }
        });
        getAppContext().addToRequestQueue(captchaRequest);
    }
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnGetCode.setText("重新发送验证码");
            btnGetCode.setEnabled(true);
            // Clearing isCounting marks the end of the countdown. Nothing here blocks resend
            // except the button's disabled state.
            isCounting = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetCode.setEnabled(false);
            // Integer division floors the value, so 59999 ms left shows "在59秒后重发" and the last
            // tick before onFinish shows 0 or 1.
            btnGetCode.setText("在" + millisUntilFinished / 1000 + "秒后重发");
        }

    }
    private class VolleyResponseListener extends VolleyResponseAdapter<MapBean> {
        private boolean IsUpdate = false;

        public VolleyResponseListener(Context context) {
            super(context);
            IsUpdate = ((Activity) context).getIntent().getBooleanExtra("update", false);
        }

        @Override
        public void onSuccess(MapBean response) {
            UIHelper.ToastMessage(getAppContext(), "手机验证码已发送");
        }

        @Override
        public void onFailure(String code, String message) {
            super.onFailure(code,message);

            // A 403 reply shows the server's message, and any other failure shows the generic
            // text.
            if ("403".equals(code))
                UIHelper.ToastMessage(getAppContext(), message);
            else
                UIHelper.ToastMessage(getAppContext(), "获取验证码失败");

        }

        @Override
        public void onComplete() {

        }
    }

}
