/*
 * Fragment-backed yes/no dialog. The constructor inflates the layout and routes both buttons to
 * onClick, setText fills the message from a string or a resource id, and setListener attaches the
 * callback. Each setter returns this so calls can be chained after construction.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

/**
 自定义确定对话框
 所在包	com.bellebex.aide.ui.dialog.ConfirmDialog
 */
public class ConfirmDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener{

    private TextView tvContent;
    private TextView tvConfirm;
    private TextView tvCancel;

    private OnListener mListener;
    /**
     * Nothing in this class changes it, so every click dismisses first.
     */
    private boolean mAutoDismiss = true;
    public ConfirmDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.confirm_dialog);
        tvContent = findViewById(R.id.tv_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }
    public ConfirmDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    public ConfirmDialog setText(String s) {
        tvContent.setText(s);
        return this;
    }

    /**
     * Goes to TextView.setText(int), which treats id as a string resource id rather than a number
     * to display.
     */
    public ConfirmDialog setText(int id) {
        tvContent.setText(id);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the listener call, so either callback runs on a dialog that is
        // already dismissed.
        if (mAutoDismiss) {
            dismiss();
        }
        int viewId = v.getId();
        if (viewId == R.id.tv_cancel) {
            if (mListener != null) {
                mListener.onCancel(getDialog());
            }
        } else if (viewId == R.id.tv_confirm) {
            if (mListener != null) {
                mListener.onConfirm(getDialog());
            }
        }
    }
    public interface OnListener {
        void onCancel(BaseDialog dialog);

        void onConfirm(BaseDialog dialog);
    }
}
