/*
 * Offers reply, examine and cancel actions from the message_dialog layout. Every tap dismisses
 * first. Reply and examine then call the matching listener method with getDialog(), while cancel
 * ends there because the listener interface has no cancel callback. Without a listener, reply and
 * examine are plain dismisses too.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class MessageDialog
        extends BaseDialogFragment.Builder<BaseDialogFragment.Builder>
        implements View.OnClickListener {

    private TextView tvReply;
    private TextView tvExamine;
    private TextView tvCancel;
    private OnListener mListener;

    public MessageDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.message_dialog);

        tvReply = findViewById(R.id.tv_reply);
        tvExamine = findViewById(R.id.tv_examine);
        tvCancel = findViewById(R.id.tv_cancel);

        tvReply.setOnClickListener(this);
        tvExamine.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Chainable. The listener is read at click time, so it may be set any time after construction
     * and before the user taps.
     */
    public MessageDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Ids not handled below do nothing and leave the dialog open.
        switch (v.getId()) {
            case R.id.tv_reply:
                dismiss();
                if (mListener != null) {
                    mListener.onReply(getDialog());
                }
                break;
            case R.id.tv_examine:
                dismiss();
                if (mListener != null) {
                    mListener.onExamine(getDialog());
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnListener {

        void onReply(BaseDialog dialog);

        void onExamine(BaseDialog dialog);
    }
}
