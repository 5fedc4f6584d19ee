/*
 * Shows a per-comment menu with delete, report and cancel entries, where delete is hidden for
 * visitors. Each tap dismisses first. Delete and report then call the listener with no arguments,
 * and cancel reports nothing.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialogFragment;

public class PostCommentMenu
        extends BaseDialogFragment.Builder<BaseDialogFragment.Builder>
        implements View.OnClickListener {

    /**
     * Level values to pass as the constructor's level argument.
     */
    public static int LEVEL_VISITOR = 1;
    public static int LEVEL_EDITOR = 4;
    public static int LEVEL_MANAGER = 5;

    private TextView tvDelete;
    private TextView tvReport;
    private TextView tvCancel;
    private OnListener mListener;

    public PostCommentMenu(FragmentActivity activity, int level) {
        super(activity);
        setContentView(R.layout.post_comment_menu);
        tvDelete = findViewById(R.id.tv_delete);
        // The report entry is bound to the tv_edit id, so it is the tv_edit case in onClick that
        // triggers onReport.
        tvReport = findViewById(R.id.tv_edit);
        tvCancel = findViewById(R.id.tv_cancel);

        tvDelete.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // Only an exact match with LEVEL_VISITOR hides delete. Level 1 hides it, while 4, 5 or any
        // other value, such as 2, shows it.
        if (level == LEVEL_VISITOR) {
            tvDelete.setVisibility(View.GONE);
        }else {
            tvDelete.setVisibility(View.VISIBLE);
        }
    }

    public PostCommentMenu setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                dismiss();
                if (mListener != null) {
                    mListener.onDelete();
                }
                break;
            case R.id.tv_edit:
                dismiss();
                if (mListener != null) {
                    mListener.onReport();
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
        void onDelete();

        void onReport();
    }
}
