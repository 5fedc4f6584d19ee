/*
 * Registers an account in one of two modes chosen by isPhone: phone number with a verification
 * code, or username. The register button checks the fields that the current mode needs, then sends
 * the request on a background thread and closes the screen when the server reports success. The
 * verify button requests a code for an 11-character phone number. When the server reports that the
 * code request failed, it resets the countdown view so the user can ask again.
 */
package com.bellebex.aide.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.RegisterResult;
import com.bellebex.aide.domain.YzmResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.View.CountdownView;

import okhttp3.Request;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llPhone;
    private EditText etUsername, etPhone, etVerify, etPassword, etNickname;
    private TextView tvRegister;
    private CountdownView tvVerify;
    /**
     * Chooses the branch onClick takes. It is only assigned here, so the phone branch is the one
     * that runs.
     */
    private boolean isPhone = true;

    @Override
    protected int getLayoutId() {
        return R.layout.register_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.register);
    }

    @Override
    protected void initView() {
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        etPassword = (EditText) findViewById(R.id.et_password);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvVerify = (CountdownView) findViewById(R.id.tv_verify);

        tvRegister.setOnClickListener(this);
        tvVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:

                // The nickname is checked first because both modes require it.
                if (etNickname.getText().toString().length() == 0) {
                    toast(R.string.register_nickname_hint);
                    return;
                }

                if (isPhone) {
                    // Only the length is checked: any 11 characters pass, digits or not.
                    if (etPhone.getText().toString().length() != 11) {
                        toast(R.string.phone_error);
                        return;
                    }

                    if (etVerify.getText().toString().length() == 0) {
                        toast(R.string.phone_verify_hint);
                        return;
                    }

                    // In phone mode the password has a minimum length of 6 and no maximum.
                    if (etPassword.getText().toString().length() < 6) {
                        toast("密码至少为6位数");
                        return;
                    }

                    registerPhone();
                } else {
                    // For the username, only a minimum length of 6 is checked.
                    if (etUsername.getText().toString().length() < 6) {
                        toast("账号只能由6到12位英文或数字组成");
                        return;
                    }
                    // Accepts passwords of 6 to 12 characters inclusive; with 5 or 13 characters
                    // the toast is shown and nothing is sent.
                    if (etPassword.getText().toString().length() < 6 || etPassword.getText().toString().length() > 12) {
                        toast("密码只能由6到12位英文或数字组成");
                        return;
                    }

                    registerNormal();
                }
                break;
            case R.id.tv_verify:
                // If the number is not exactly 11 characters, a toast is shown and no code is
                // requested.
                if (etPhone.getText().toString().length() != 11) {
                    toast(R.string.phone_error);
                } else {
                    getVerifyCode(etPhone.getText().toString());
                }
                break;
        }
    }

    /**
     * Sends the username, password and nickname through GetDataImpl on an AsyncTask worker thread.
     * The result is handled in onPostExecute on the UI thread.
     */
    private void registerNormal() {
        new AsyncTask<Void, Void, RegisterResult>() {

            @Override
            protected RegisterResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).requestNormalRegisterUrl(etUsername.getText().toString(), etPassword.getText().toString(), etNickname.getText().toString());
            }

            @Override
            protected void onPostExecute(RegisterResult result) {
                super.onPostExecute(result);

                // A null result or a null C part ends silently, with no toast.
                if (result == null || result.getC() == null) {
                    return;
                }

                toast(result.getB());
                // In this flow, success means A equals the integer 1. Finishing the activity
                // returns to the previous screen.
                if (result.getA() == 1) {
                    finish();
                }
            }
        }.execute();
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String phone) {
        // Passes the fixed second argument "4"; the reset-password screen passes "5" to the same
        // call.
        NetWork.getInstance(mContext).requestYzmUrl(phone, "4", new OkHttpClientManager.ResultCallback<YzmResult>() {
            // Network errors are ignored: no message is shown and the countdown view keeps its
            // state.
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(YzmResult yzmResult) {
                if (yzmResult == null) {
                    return;
                }
                toast(yzmResult.getB());
                // When A is anything other than SUCCESS, the countdown view is reset so the button
                // can be pressed again.
                if (!SUCCESS.equals(yzmResult.getA())) {
                    tvVerify.resetState();
                }
            }
        });
    }


    /**
     * Sends phone, code, password and nickname on a worker thread. Unlike registerNormal, success
     * here is A equal to the SUCCESS constant.
     */
    private void registerPhone() {
        new AsyncTask<Void, Void, YzmResult>() {

            @Override
            protected YzmResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).requestPhoneResgisterUrl(etPhone.getText().toString(), etVerify.getText().toString(), etPassword.getText().toString(), etNickname.getText().toString());
            }

            @Override
            protected void onPostExecute(YzmResult result) {
                super.onPostExecute(result);
                if (result == null) {
                    return;
                }
                toast(result.getB());
                if (SUCCESS.equals(result.getA())) {
                    finish();
                }
            }
        }.execute();
    }
}
