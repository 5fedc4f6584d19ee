/*
 * Shows a topic management menu with top, lock, delete, edit and cancel actions. setHasLocked and
 * setHasTop only change the labels of the lock and top entries to match the caller's current
 * state. onClick does not pass that state on, so the listener must already know whether onLock
 * means lock or unlock. Every tap dismisses first, then the four action taps call their listener
 * method, and cancel reports nothing.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialogFragment;

public class PostManagerDialog
        extends BaseDialogFragment.Builder<BaseDialogFragment.Builder>
        implements View.OnClickListener {

    public static int LEVEL_EDITOR = 4;
    public static int LEVEL_MANAGER = 5;

    private TextView tvDelete;
    private TextView tvEdit;
    private TextView tvLock;
    private TextView tvTop;
    private TextView tvCancel;
    private OnListener mListener;

    public PostManagerDialog(FragmentActivity activity) {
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

    }

    /**
     * Chainable with setHasLocked and setHasTop in any order, since every view is bound in the
     * constructor.
     */
    public PostManagerDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * true shows the unlock label and false the lock label. If this is never called, the label
     * from the layout stays.
     */
    public PostManagerDialog setHasLocked(boolean hasLocked) {
        if (hasLocked) {
            tvLock.setText("解锁主题");
        } else {
            tvLock.setText("锁定主题");
        }
        return this;
    }

    /**
     * Same pattern for pinning: true shows the unpin label and false the pin label.
     */
    public PostManagerDialog setHasTop(boolean hasTop) {
        if (hasTop) {
            tvTop.setText("取消置顶");
        } else {
            tvTop.setText("置顶主题");
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Ids not handled below do nothing and leave the menu open.
        switch (v.getId()) {
            case R.id.tv_top:
                dismiss();
                if (mListener != null) {
                    mListener.onTop();
                }
                break;
            case R.id.tv_lock:
                dismiss();
                if (mListener != null) {
                    mListener.onLock();
                }
                break;
            case R.id.tv_delete:
                dismiss();
                if (mListener != null) {
                    mListener.onDelete();
                }
                break;
            case R.id.tv_edit:
                dismiss();
                if (mListener != null) {
                    mListener.onEdit();
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnListener
    {
        void onTop();

        void onLock();

        void onDelete();

        void onEdit();
    }
}
