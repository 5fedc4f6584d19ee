package com.bellebex.aide.post;

import android.app.Dialog;
import android.widget.EditText;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the post tests share: the dialogs, texts and rows they read. */
abstract class PostAppTest extends AppTest {

    /** The dialog now showing that holds the view id. */
    static Dialog dialogWith(int id) {
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.et_content)).setText(text);
    }

    static void toastIs(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

}
