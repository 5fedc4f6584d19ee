/*
 * Builds a fragment-backed dialog with one text field and a send button. The constructor inflates
 * the layout, looks up both views and registers the dialog itself as their click handler, and
 * setListener is chained on after it. Pressing send dismisses the dialog and then hands the typed
 * text to that listener.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class CommentDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener{
    private TextView tvSend;
    private OnListener mListener;
    private EditText etContent;
    public CommentDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.comment_dialog);
        etContent = findViewById(R.id.et_content);
        tvSend = findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
    }
    /**
     * Returns this so it can be chained onto the constructor; with no listener set, send only
     * dismisses.
     */
    public CommentDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Dismisses before calling the listener, so onConfirm gets the dialog from getDialog() after
     * dismiss has run; the text is passed as typed, including an empty string.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_send) {
            dismiss();
            if (mListener != null) {
                mListener.onConfirm(getDialog(), etContent.getText().toString());
            }
        }
    }
    public interface OnListener {

        void onConfirm(BaseDialog dialog, String content);
    }
}
