/*
 * Shows one image, loaded from a URL, with a close button. Tapping the image dismisses the dialog
 * and reports onConfirm to the listener, while the close button only dismisses. The views are
 * bound in the constructor, so setImage and setListener can be chained right after it in either
 * order.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class MainImageDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener {

    private ImageView ivImage;
    private ImageView ivClose;
    private OnListener mListener;

    public MainImageDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.main_image_dialog);
        ivImage = this.findViewById(R.id.iv_image);
        ivClose = this.findViewById(R.id.iv_close);
        ivImage.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    public MainImageDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Glide loads the URL asynchronously and center-crops it to fill ivImage. The method returns
     * this builder before the image has arrived.
     */
    public MainImageDialog setImage(String url) {
        Glide.with(getContext())
                .load(url)
                .centerCrop()
                .into(ivImage);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_image:
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
                break;
            default:
                break;
        }
    }

    public interface OnListener {

        void onConfirm(BaseDialog dialog);
    }
}
