/*
 * Collects the current and the new password and checks them before handing both to the listener.
 * Confirm first requires a non-empty current password and then a new one of at least six
 * characters. A failed check shows a toast and returns early, so the dialog stays open for
 * correction. On both buttons the listener is called before dismiss.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class PasswordDialog
        extends BaseDialogFragment.Builder<BaseDialogFragment.Builder>
        implements View.OnClickListener {

    private EditText etPassword;
    private EditText etNewPassword;
    private TextView tvModify;
    private TextView tvCancel;
    private OnListener mListener;

    public PasswordDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.password_modify_dialog);
        etPassword = findViewById(R.id.et_password);
        etNewPassword = findViewById(R.id.et_new_password);
        tvModify = findViewById(R.id.tv_modify);
        tvCancel = findViewById(R.id.tv_cancel);
        tvModify.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

    }

    public PasswordDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify:
                String oldPassword = etPassword.getText().toString();
                String newPassword = etNewPassword.getText().toString();
                if (oldPassword.length() == 0) {
                    Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: a new password of five characters such as abc12 has length 5 < 6, so
                // the toast appears and nothing is reported, while six characters pass. Length
                // counts UTF-16 chars, and spaces count as well.
                if (newPassword.length() < 6) {
                    Toast.makeText(getActivity(), "密码至少为6位", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mListener != null) {
                    // The fields are read again here, giving the same strings that were just
                    // checked.
                    mListener.onConfirm(getDialog(), etPassword.getText().toString(), etNewPassword.getText().toString());
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnListener {

        void onConfirm(BaseDialog dialog, String oldPassword, String newPassword);

        void onCancel(BaseDialog dialog);
    }
}
