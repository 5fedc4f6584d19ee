package com.bellebex.aide.base;

import android.content.Context;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.bellebex.aide.myinterface.HandlerAction;

/**
 * The dialog that BaseDialogFragment.Builder builds and shows; listeners get it to dismiss it.
 */
public class BaseDialog extends AppCompatDialog implements HandlerAction {

    public BaseDialog(Context context) {
        super(context);
        // Must run before any content is set; show() sets the content only after construction.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void dismiss() {
        // Tasks posted through this dialog end with it.
        removeCallbacks();
        super.dismiss();
    }
}
