/*
 * Builds a dialog where the user picks a star rating and types text, then reports both to an
 * optional listener when the send view is tapped. The constructor sets the layout first and then
 * finds the rating bar, text field and send view in it.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialogFragment;

public class CommentStarDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder>
        implements View.OnClickListener {

    private AppCompatRatingBar ratingBar;
    private EditText etContent;
    private TextView tvSend;
    private OnListener mListener;

    public CommentStarDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.comment_star_dialog);
        ratingBar = findViewById(R.id.rating);
        etContent = findViewById(R.id.et_content);
        tvSend = findViewById(R.id.tv_send);

        tvSend.setOnClickListener(this);
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public CommentStarDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_send:
                // The dialog closes before the callback runs. The rating is cast to int, so 3.5
                // stars is reported as 3, and with no listener set the input is dropped.
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm((int)ratingBar.getRating(), etContent.getText().toString());
                }

                break;

            default:
                break;
        }

    }

    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(int rating, String content);
    }
}
