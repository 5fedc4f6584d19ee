/*
 * Shows update text with a single button that starts the update through the listener. The dialog
 * then stays on screen, because it is not cancelable and the button never dismisses it.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class UpdateDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener {

    private TextView tvContent;
    private TextView tvKnow;

    private OnListener mListener;

    public UpdateDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.update_dialog);

        tvContent = findViewById(R.id.tv_content);
        tvKnow = findViewById(R.id.tv_know);

        tvKnow.setOnClickListener(this);
        // The back key and taps outside cannot close it, so the dialog stays until the caller
        // dismisses it.
        this.setCancelable(false);
    }

    public UpdateDialog setListener(OnListener mListener) {
        this.mListener = mListener;
        return this;
    }

    public UpdateDialog setText(String text){
        tvContent.setText(text);
        return this;
    }

    public interface OnListener {
        void onConfirm(BaseDialog dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_know: {
                // With no listener set, the tap does nothing. After the first confirmed tap the
                // label changes to a waiting message and the click listener is removed, so
                // onConfirm runs at most once per dialog.
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                    tvKnow.setText("正在下载中，请稍候");
                    tvKnow.setOnClickListener(null);
                }
                break;
            }
        }
    }
}
