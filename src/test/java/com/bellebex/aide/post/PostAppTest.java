package com.bellebex.aide.post;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** What the post tests share: each test's own NetWork/GetDataImpl (their singletons keep the first Context they get). */
abstract class PostAppTest extends AppTest {

    @Before
    public void freshNetwork() throws Exception {
        for (Field f : new Field[]{NetWork.class.getDeclaredField("netWork"), GetDataImpl.class.getDeclaredField("getdataImpl")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowToast.reset();
    }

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

    static View row(RecyclerView rv, int i) {
        idleUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }
}
