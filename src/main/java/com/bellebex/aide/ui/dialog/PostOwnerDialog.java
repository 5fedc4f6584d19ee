/*
 * Shows an action sheet for a post's owner with delete, edit, pin-to-top and cancel entries, and
 * routes every tap through one click handler to an optional OnListener. Each action entry closes
 * the dialog before calling back, so a callback that opens another screen or dialog runs with this
 * one already dismissed.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialogFragment;

public class PostOwnerDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener {

    private TextView tvDelete, tvEdit, tvLock, tvTop, tvCancel;

    /**
     * Optional; when null, every entry still dismisses the dialog but no callback runs.
     */
    private PostOwnerDialog.OnListener mListener;

    public PostOwnerDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.post_manager_dialog);

        tvDelete = findViewById(R.id.tv_delete);
        tvEdit = findViewById(R.id.tv_edit);
        tvLock = findViewById(R.id.tv_lock);
        tvTop = findViewById(R.id.tv_top);
        tvCancel = findViewById(R.id.tv_cancel);

        tvDelete.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvLock.setOnClickListener(this);
        tvTop.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // 隐藏锁贴
        tvLock.setVisibility(View.GONE);
    }

    /**
     * Returns this so it can be chained after the constructor; calling it again replaces the
     * earlier listener.
     */
    public PostOwnerDialog setListener(OnListener mListener) {
        this.mListener = mListener;
        return this;
    }

    public interface OnListener {
        void onDelete();

        void onEdit();

        void onTop();
    }

    @Override
    public void onClick(View view) {
        // Cancel only dismisses; the three action cases dismiss first and then call the matching
        // listener method.
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_delete: {
                dismiss();
                if (mListener != null) {
                    mListener.onDelete();
                }
                break;
            }
            case R.id.tv_edit: {
                dismiss();
                if (mListener != null) {
                    mListener.onEdit();
                }
                break;
            }
            case R.id.tv_top: {
                dismiss();
                if (mListener != null) {
                    mListener.onTop();
                }
                break;
            }

        }
    }

}
