/*
 * Builds a three-choice menu from the head_modify_dialog layout: camera, album and cancel. The
 * constructor binds the views and sends all three taps to this builder's onClick, which dismisses
 * the dialog and then passes the choice to the listener from setListener, together with the dialog
 * from getDialog(). With no listener set, each tap only dismisses.
 */
package com.bellebex.aide.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseDialogFragment;

/**
 * 头像编辑菜单
 */
public class HeadDialog
        extends BaseDialogFragment.Builder<BaseDialogFragment.Builder>
        implements View.OnClickListener {

    private TextView tvCamera;
    private TextView tvAlbum;
    private TextView tvCancel;
    private OnListener mListener;
    private boolean mAutoDismiss = true;

    public HeadDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.head_modify_dialog);

        tvCamera = findViewById(R.id.tv_camera);
        tvAlbum = findViewById(R.id.tv_album);
        tvCancel = findViewById(R.id.tv_cancel);

        tvCamera.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Returns this builder so the call can be chained before the dialog is shown. Passing null is
     * allowed and turns every tap into a plain dismiss.
     */
    public HeadDialog setListener(OnListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids other than the three wired in the constructor
        // fall to default, which does nothing and leaves the dialog open.
        switch (v.getId()) {
            case R.id.tv_camera:
                dismiss();
                if (mListener != null) {
                    mListener.onCamera(getDialog());
                }
                break;
            case R.id.tv_album:
                dismiss();
                if (mListener != null) {
                    mListener.onAlbum(getDialog());
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
                break;
            default:
                break;
        }
    }

    public interface OnListener {

        void onCamera(BaseDialog dialog);

        void onAlbum(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }
}
