/*
 * Collects a real name and ID card number for identity verification. With the isIdentify extra
 * set, the existing record is fetched and shown read-only; otherwise the confirm button is shown.
 * Tapping confirm validates the number locally. If it passes, both fields are submitted on a
 * background AsyncTask and the screen closes on success.
 */
package com.bellebex.aide.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.IdentifyResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.util.IDCardValidate;

import java.text.ParseException;

public class IdentifyActivity extends BaseActivity {
    private EditText etNumber;
    private EditText etName;
    private TextView tvConfirm;
    private boolean isIdentify;

    @Override
    protected int getLayoutId() {
        return R.layout.identify_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.personal_modify_identify);
    }

    @Override
    protected void initView() {
        etNumber = (EditText) findViewById(R.id.et_number);
        etName = (EditText) findViewById(R.id.et_name);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validator returns an empty string for a valid number and a message
                // otherwise. If it throws ParseException, validate stays empty and the submission
                // still goes ahead.
                String validate = "";
                try {
                    validate = IDCardValidate.IDCardValidate(etNumber.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (validate.equals("")) {
                    authentication();
                } else {
                    toast(validate);
                }
            }
        });

        isIdentify = getIntent().getBooleanExtra("isIdentify", false);
        if (isIdentify) {
            getData();
        } else {
            // The button is made visible only in this branch; for an already verified user, its
            // visibility is whatever the layout sets.
            tvConfirm.setVisibility(View.VISIBLE);
        }

    }

    private void getData() {
        new AsyncTask<Void, Void, IdentifyResult>() {

            @Override
            protected IdentifyResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).getAuthentication();
            }

            @Override
            protected void onPostExecute(IdentifyResult result) {
                super.onPostExecute(result);
                // All three checks must pass: a response, a body, and a result code equal to
                // SUCCESS. Otherwise the fields stay editable and empty.
                if (result != null && result.getC() != null && SUCCESS.equals(result.getA())) {
                    etName.setText(result.getC().getRealname());
                    // Made non-focusable so the fetched values cannot be edited.
                    etName.setFocusable(false);
                    etNumber.setText(result.getC().getId_card());
                    etNumber.setFocusable(false);
                }
            }
        }.execute();
    }

    private void authentication() {
        new AsyncTask<Void, Void, IdentifyResult>() {

            @Override
            protected IdentifyResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).setAuthentication(etNumber.getText().toString(), etName.getText().toString());
            }

            @Override
            protected void onPostExecute(IdentifyResult resultType) {
                super.onPostExecute(resultType);
                if (resultType == null) {
                    return;
                }
                // The server's message is shown whether or not the call succeeded; a null result
                // shows nothing at all.
                toast(resultType.getB());
                if (SUCCESS.equals(resultType.getA())) {
                    // On success the fields are locked and the button hidden before finish closes
                    // the screen.
                    etName.setFocusable(false);
                    etNumber.setFocusable(false);
                    tvConfirm.setVisibility(View.GONE);
                    finish();
                }
            }
        }.execute();
    }
}
