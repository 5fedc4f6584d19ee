/*
 * Signs the user in with a username and password, and links to registration and password reset.
 * onClick checks that both fields are at least six characters before Login runs the request on an
 * AsyncTask. On a SUCCESS code, the account, profile and post permissions are saved through Util
 * and the screen closes.
 */
package com.bellebex.aide.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.LoginResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.util.Util;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvRegister;
    private EditText etUsername;
    private EditText etPassword;
    private TextView tvForgetPassword;
    private TextView tvLogin;
    private String username;
    private String password;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.login);
    }

    @Override
    protected void initView() {
        tvRegister = (TextView) findViewById(R.id.tv_register);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvLogin = (TextView) findViewById(R.id.tv_login);

        tvRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }

    private void Login() {
        // The field values are read on the UI thread into these fields, so doInBackground uses the
        // copies rather than the views.
        username = etUsername.getText().toString();
        password = etPassword.getText().toString();
        new AsyncTask<Void, Void, LoginResult>() {

            @Override
            protected LoginResult doInBackground(Void... voids) {
                // The agent id from Util is sent along with the credentials.
                return GetDataImpl.getInstance(mContext).requestLoginUrl(username, password, Util.getAgentId(mContext));
            }

            @Override
            protected void onPostExecute(LoginResult result) {
                super.onPostExecute(result);
                // A missing response or missing body shows a fixed wrong-password toast.
                if (result == null || null == result.getC()) {
                    toast("密码错误");
                } else {
                    // Otherwise the server's message is shown, and only a SUCCESS code stores the
                    // login.
                    toast(result.getB());
                    if (SUCCESS.equals(result.getA())) {
                        // Saves the entered username and password with the returned avatar,
                        // nickname and id. The four post-permission flags are saved on the next
                        // line.
                        Util.saveUserInfo(mContext, username, password, result.getC().getAvatar(), result.getC().getNicename(), result.getC().getId(), true);
                        Util.savePermissions(mContext, result.getC().getDelete_post(), result.getC().getSticky_post(), result.getC().getLock_post(), result.getC().getEdit_post()
                        );
                        finish();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_forget_password:
                startActivity(ResetPasswordActivity.class);
                break;
            case R.id.tv_login:
                // For example, a five-character username shows the length toast and sends nothing.
                // The password is checked only once the username passes.
                if (etUsername.getText().toString().length() < 6)
                    toast("账号长度不小于6位");
                else if (etPassword.getText().toString().length() < 6)
                    toast("密码长度不小于6位");
                else
                    Login();
                break;
        }
    }
}
