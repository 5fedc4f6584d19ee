/*
 * Helpers for the user-centre tests, built on AppTest. They find the first RecyclerView under a
 * view, wait for its BaseQuickAdapter to hold data, and hand back the on-screen row for an adapter
 * position.
 */
package com.bellebex.aide.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/** Base of the account and user-centre tests: typing, clicking for a toast, reading lists. */
public abstract class UserAppTest extends AppTest {

    /**
     * Looks up the view by id in the activity and passes it to the View overload of clickForToast.
     */
    protected static String clickForToast(Activity a, int id) {
        return clickForToast(a.findViewById(id));
    }

    /**
     * Walks the tree depth-first in pre-order, so a parent RecyclerView is added before any list
     * nested inside it.
     */
    private static void recyclers(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) recyclers(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first list in the view tree, once it has rows. */
    protected static BaseQuickAdapter<?, ?> listOf(View root) {
        // The first RecyclerView found is used; a tree without one makes rvs.get(0) throw
        // IndexOutOfBoundsException.
        List<RecyclerView> rvs = new ArrayList<>();
        recyclers(root, rvs);
        RecyclerView rv = rvs.get(0);
        idleUntil(() -> !((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().isEmpty());
        // Runs the main looper once more after data arrives so the rows get view holders before
        // row() is called.
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    /**
     * Works only for rows that are laid out, because findViewHolderForAdapterPosition gives null
     * for others.
     */
    protected static View row(BaseQuickAdapter<?, ?> adapter, int position) {
        return adapter.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }
}
