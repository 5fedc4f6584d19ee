/*
 * Binds a new phone number or unbinds the current one, depending on whether the caller passed a
 * "phone" extra. In unbind mode the number is shown read-only and the verification code is
 * requested for the account without sending a number; in bind mode the 11-digit number is sent
 * with type "1". The action button needs an 11-character number and a non-empty code, and the
 * screen finishes on server success, so PersonalInformationActivity reloads the binding state when
 * it resumes.
 */
package com.bellebex.aide.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.BindResult;
import com.bellebex.aide.domain.CancelBind;
import com.bellebex.aide.domain.YzmResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.View.CountdownView;

import okhttp3.Request;

/**
 * 手机换绑
 */
public class PhoneBindActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etVerify;
    private CountdownView tvVerify;
    private TextView tvBind;
    private String phone = null;
    /**
     * True when an existing number was passed in; the action button then unbinds and the code
     * request skips the number.
     */
    private boolean bind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.personal_modify_phone);
    }

    @Override
    protected void initView() {
        etPhone = (EditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);

        tvVerify = (CountdownView) findViewById(R.id.tv_verify);
        tvBind = (TextView) findViewById(R.id.tv_bind);

        tvVerify.setOnClickListener(this);
        tvBind.setOnClickListener(this);

        phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            etPhone.setText(phone);
            // Turning focus off keeps the passed-in number from being edited in unbind mode.
            etPhone.setFocusable(false);
            bind = true;
            tvBind.setText(R.string.phone_unbind);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.phone_bind_activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bind:
                // Returns silently on a wrong length or an empty code, unlike the verify button,
                // which toasts on a bad number.
                if (etPhone.getText().toString().length() != 11) return;
                if (etVerify.getText().toString().equals("")) return;

                if (bind) {
                    unbindPhone();
                } else {
                    bindPhone();
                }
                break;
            case R.id.tv_verify:
                // In unbind mode the number is not sent, so its length is not checked.
                if (bind) {
                    getUnbindVerifyCode();
                } else {
                    if (etPhone.getText().toString().length() != 11) {
                        toast(R.string.phone_error);
                    } else {
                        getVerifyCode();
                    }
                }
                break;
        }
    }

    private void bindPhone() {

        new AsyncTask<Void, Void, BindResult>() {
            @Override
            protected BindResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(mContext).getBindingUrl(etPhone.getText().toString(), etVerify.getText().toString());
            }

            @Override
            protected void onPostExecute(BindResult result) {
                super.onPostExecute(result);
                if (result == null) return;

                toast(result.getB());
                // Bind success is A equal to 1 as an integer, whereas unbind compares A against
                // SUCCESS.
                if (result.getA() == 1) finish();
            }
        }.execute();
    }

    private void getVerifyCode() {
        NetWork.getInstance(mContext).requestYzmUrl(etPhone.getText().toString(), "1", new OkHttpClientManager.ResultCallback<YzmResult>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(YzmResult response) {
                if (response == null) return;

                toast(response.getB());
                // Resetting the countdown lets the user ask again right away; onError does
                // nothing, so the countdown keeps running after a network error.
                if (!SUCCESS.equals(response.getA()))
                    tvVerify.resetState();
            }
        });
    }

    // 获取解绑验证码
    private void getUnbindVerifyCode() {
        NetWork.getInstance(mContext).requestYzmUrl(new OkHttpClientManager.ResultCallback<YzmResult>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(YzmResult response) {
                if (response == null) return;

                toast(response.getB());
                if (!SUCCESS.equals(response.getA()))
                    tvVerify.resetState();
            }
        });
    }

    // 解绑手机号
    private void unbindPhone() {
        new AsyncTask<Void, Void, CancelBind>() {
            @Override
            protected CancelBind doInBackground(Void... params) {
                // Only the verification code is sent; the number to unbind is not part of the
                // request.
                return GetDataImpl.getInstance(mContext).unbindPhone(etVerify.getText().toString());
            }

            @Override
            protected void onPostExecute(CancelBind result) {
                super.onPostExecute(result);
                if (result == null) return;

                toast(result.getB());
                if (SUCCESS.equals(result.getA())) {
                    finish();
                }
            }
        }.execute();
    }

}
