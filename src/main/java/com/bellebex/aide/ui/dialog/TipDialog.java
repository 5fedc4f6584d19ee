/*
 * Shows a message with a single acknowledge button. The button dismisses the dialog and then calls
 * onConfirm with it. The text comes from setText, which writes straight into the view found in the
 * constructor.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class TipDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener {

    private TextView tvContent;
    private TextView tvKnow;

    private OnListener mListener;

    public TipDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.tip_dialog);

        tvContent = findViewById(R.id.tv_content);
        tvKnow = findViewById(R.id.tv_know);

        tvKnow.setOnClickListener(this);
    }

    /**
     * Optional; without a listener the button still closes the dialog.
     */
    public TipDialog setListener(OnListener mListener) {
        this.mListener = mListener;
        return this;
    }

    public TipDialog setText(String text){
        tvContent.setText(text);
        return this;
    }

    public interface OnListener {
        void onConfirm(BaseDialog dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // tv_know is the only view given this click listener, so this is the only case.
            case R.id.tv_know: {
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
                break;
            }
        }
    }
}
