/*
 * Lets the user pick a video source, camera or album, dismissing first and then calling the
 * matching listener method. Cancel dismisses without a callback.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

public class VideoChooseDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> implements View.OnClickListener {

    private boolean mAutoDismiss = true;
    private TextView tvCamera;
    private TextView tvAlbum;
    private TextView tvCancel;
    private VideoChooseDialog.OnListener mListener;

    public VideoChooseDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.upload_video_choose_dialog);

        tvCamera = findViewById(R.id.tv_camera);
        tvAlbum = findViewById(R.id.tv_album);
        tvCancel = findViewById(R.id.tv_cancel);

        tvCamera.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Returns this for chaining; with a null listener, each choice only closes the dialog.
     */
    public VideoChooseDialog setListener(VideoChooseDialog.OnListener mListener) {
        this.mListener = mListener;
        return this;
    }

    public interface OnListener {
        void onAlbum(BaseDialog dialog);

        void onCamera(BaseDialog dialog);
    }

    @Override
    public void onClick(View view) {
        // Album and camera dismiss before calling back and pass getDialog(), the same dialog that
        // was just dismissed.
        switch (view.getId()) {
            case R.id.tv_album: {
                dismiss();
                if (mListener != null) {
                    mListener.onAlbum(getDialog());
                }
                break;
            }
            case R.id.tv_camera: {
                dismiss();
                if (mListener != null) {
                    mListener.onCamera(getDialog());
                }
                break;
            }
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
