/*
 * Shows a spinning image with a message while the app is busy. It has no buttons, so callers close
 * it through dismiss.
 */
package com.bellebex.aide.ui.dialog;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialogFragment;

public class WaitDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> {

    private TextView tvWait;
    private ImageView ivWait;

    public WaitDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.wait_dialog);

        tvWait = findViewById(R.id.tv_wait);
        ivWait = findViewById(R.id.iv_wait);

        // anim_rotate is set on the image when the dialog is built, so the spinner runs as soon as
        // the dialog is shown.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_rotate);
        ivWait.setAnimation(animation);
    }

    public WaitDialog setMessage(String message) {
        tvWait.setText(message);
        return this;
    }


    /**
     * dismiss and isShowing act directly on the dialog from getDialog() rather than using the
     * builder's own versions.
     */
    @Override
    public void dismiss() {
        getDialog().dismiss();
    }

    @Override
    public boolean isShowing() {
        return getDialog().isShowing();
    }
}
