/*
 * Resets a forgotten password using a phone number and a verification code. The verify button
 * requests a code for an 11-character number and resets the countdown view if the server reports
 * failure. The submit button checks the number, the code and both password fields, then sends all
 * four values on a background thread and finishes the screen when the result is SUCCESS.
 */
package com.bellebex.aide.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.YzmResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.View.CountdownView;

import okhttp3.Request;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * etUsername holds the phone number: both request paths send its text and require it to be 11
     * characters.
     */
    private EditText etUsername, etVerify, etPassword, etPassword2;
    private CountdownView tvVerify;
    private TextView tvSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.reset_password_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.forget_password);
    }

    @Override
    protected void initView() {
        etUsername = (EditText) findViewById(R.id.et_username);
        etVerify = (EditText) findViewById(R.id.et_verify);
        tvVerify = (CountdownView) findViewById(R.id.tv_verify);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword2 = (EditText) findViewById(R.id.et_password2);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        tvVerify.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // The number is read from the field when the request is made, with the fixed second
        // argument "5".
        NetWork.getInstance(mContext).requestYzmUrl(etUsername.getText().toString(), "5", new OkHttpClientManager.ResultCallback<YzmResult>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(YzmResult yzmResult) {
                if (yzmResult == null) {
                    return;
                }
                toast(yzmResult.getB());
                // A failed code request resets the countdown so the user can retry at once.
                if (!SUCCESS.equals(yzmResult.getA())) {
                    tvVerify.resetState();
                }
            }
        });
    }

    /**
     * The values arrive as final strings read on the UI thread, so the worker thread does not read
     * the EditText views.
     */
    private void resetPassword(final String username, final String yzm, final String password, final String confirmPassword) {
        new AsyncTask<Void, Void, YzmResult>() {

            @Override
            protected YzmResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).requestForgetPwdUrl(username, yzm, password, confirmPassword);
            }

            @Override
            protected void onPostExecute(YzmResult result) {
                super.onPostExecute(result);
                // A null result ends silently, with no toast.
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:

                // Requires exactly 11 characters, the same check the verify button uses.
                if (etUsername.getText().toString().length() != 11) {
                    toast("手机号长度不对");
                    return;
                }
                if (etVerify.getText().toString().length() == 0) {
                    toast("请输入验证码");
                    return;
                }

                if (etPassword.getText().toString().length() < 6) {
                    toast("密码不小于6位数");
                    return;
                }

                // The two passwords are not compared here; the confirmation only needs 6 or more
                // characters, and both values are sent to requestForgetPwdUrl.
                if (etPassword2.getText().toString().length() < 6) {
                    toast("请确认密码");
                    return;
                }

                resetPassword(etUsername.getText().toString(), etVerify.getText().toString()
                        , etPassword.getText().toString(), etPassword2.getText().toString());

                break;
            case R.id.tv_verify:
                // Returning leaves onClick without requesting a code.
                if (etUsername.getText().toString().length() != 11) {
                    toast("手机号长度不对");
                    return;
                }
                getVerifyCode();
                break;
        }
    }
}
