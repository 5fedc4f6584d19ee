package com.bellebex.aide.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.myinterface.AnimAction;
import com.bellebex.aide.myinterface.ClickAction;
import com.bellebex.aide.myinterface.ContextAction;

/**
 * DialogFragment that shows the BaseDialog its Builder built, so the dialog follows the
 * activity's lifecycle.
 */
public class BaseDialogFragment extends DialogFragment {

    private BaseDialog mDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment recreated by the system has no builder behind it: it gets an empty dialog
        // and closes at once.
        if (mDialog == null) {
            mDialog = new BaseDialog(requireActivity());
            // Allowing state loss, so closing does not throw when the activity's state is already
            // saved.
            dismissAllowingStateLoss();
        }
        return mDialog;
    }

    /**
     * Builds the dialog: subclasses set the content view in their constructor, look up its views
     * and call show().
     */
    public static class Builder<B extends Builder> implements ClickAction, ContextAction, AnimAction {

        private final FragmentActivity mActivity;
        private View mContentView;
        private BaseDialog mDialog;
        private BaseDialogFragment mDialogFragment;
        private boolean mCancelable = true;
        private int mAnimations = AnimAction.DEFAULT;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        public B setContentView(int layoutId) {
            // Inflated against a throwaway FrameLayout without attaching, so the layout's root
            // keeps its own layout params.
            mContentView = LayoutInflater.from(mActivity).inflate(layoutId, new FrameLayout(mActivity), false);
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            // Stored for a dialog not yet built and applied at once to one already built.
            mCancelable = cancelable;
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        @Override
        public <V extends View> V findViewById(int id) {
            // Call setContentView first; before it mContentView is null and this throws.
            return (V) mContentView.findViewById(id);
        }

        /**
         * Creates the dialog and shows it through a BaseDialogFragment.
         */
        public BaseDialog show() {
            // The dialog is built only once; a later show() reuses it under a new fragment.
            if (mDialog == null) {
                mDialog = new BaseDialog(mActivity);
                mDialog.setContentView(mContentView);
                Window window = mDialog.getWindow();
                if (window != null) {
                    // Transparent, so the content layout draws the whole visible dialog instead of
                    // the default frame.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setWindowAnimations(mAnimations);
                }
                mDialog.setCancelable(mCancelable);
                // Touching outside cancels only when the dialog is cancelable.
                mDialog.setCanceledOnTouchOutside(mCancelable);
            }
            mDialogFragment = new BaseDialogFragment();
            // Handed over directly, not through arguments, so a recreated fragment lacks it; see
            // onCreateDialog.
            mDialogFragment.mDialog = mDialog;
            // DialogFragment applies its own flag to the dialog, so it gets the builder's.
            mDialogFragment.setCancelable(mCancelable);
            // Tagged with the builder subclass's class name.
            mDialogFragment.show(mActivity.getSupportFragmentManager(), getClass().getName());
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        /**
         * The dialog, or null before show().
         */
        public BaseDialog getDialog() {
            return mDialog;
        }

        @Override
        public Context getContext() {
            return mActivity;
        }

        public FragmentActivity getActivity() {
            return mActivity;
        }
    }
}
