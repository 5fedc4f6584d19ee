/*
 * Lets the user type a new nickname and then confirm or cancel. mAutoDismiss is never changed in
 * this class, so every tap dismisses the dialog before the switch runs. The listener then receives
 * either onCancel or onConfirm with the field's text.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class NicknameDialog
        extends BaseDialogFragment.Builder<BaseDialogFragment.Builder>
        implements View.OnClickListener {

    private EditText etNickname;
    private TextView tvModify;
    private TextView tvCancel;
    private OnListener mListener;
    private boolean mAutoDismiss = true;

    public NicknameDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.nickname_modify_dialog);

        etNickname = findViewById(R.id.et_nickname);
        tvModify = findViewById(R.id.tv_modify);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvModify.setOnClickListener(this);
    }

    public NicknameDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the listener always runs with the dialog already dismissed,
        // even when it refuses the input.
        if (mAutoDismiss) {
            dismiss();
        }

        switch (v.getId()) {
            case R.id.tv_cancel:
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
                break;
            case R.id.tv_modify:
                if (mListener != null) {
                    // The text is passed as typed and untrimmed. An empty field yields an empty
                    // string rather than null, so checking the nickname is left to the listener.
                    mListener.onConfirm(getDialog(), etNickname.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    public interface OnListener {
        void onConfirm(BaseDialog dialog, String nickname);

        void onCancel(BaseDialog dialog);
    }
}
