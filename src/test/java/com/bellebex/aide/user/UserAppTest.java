package com.bellebex.aide.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.aide.AppTest;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.Backend;

/** Base of the account and user-centre tests: typing, clicking for a toast, reading lists. */
public abstract class UserAppTest extends AppTest {

    /** Clicks the view and gives the toast that follows. */
    protected static String clickForToast(View v) {
        ShadowToast.reset();
        v.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String clickForToast(Activity a, int id) {
        return clickForToast(a.findViewById(id));
    }

    private static void recyclers(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) recyclers(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first list in the view tree, once it has rows. */
    protected static BaseQuickAdapter<?, ?> listOf(View root) {
        List<RecyclerView> rvs = new ArrayList<>();
        recyclers(root, rvs);
        RecyclerView rv = rvs.get(0);
        idleUntil(() -> !((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    /** Pulls the list down as a user does; its listener asks for page 1 again. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first request to path for page 2 fails, as when the network drops it; later ones are served again. */
    protected void failPageTwo(String path) {
        Backend.Handler real = server.handler(path);
        server.on(path, req -> {
            if (!"2".equals(req.get("p", req.get("pagecode", "")))) return real.handle(req);
            server.on(path, real);
            throw new IOException("dropped");
        });
    }

    /** Scrolls to the list's end until its footer offers a retry after a failed page, taps it; waits for rows. */
    protected static void retryThePage(RecyclerView rv, int rows) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        idleUntil(() -> {
            rv.scrollToPosition(adapter.getItemCount() - 1);
            return texts(rv).contains("加载失败，请点我重试");
        });
        row(rv, adapter.getData().size()).performClick();
        idleUntil(() -> adapter.getData().size() == rows);
    }

    protected static View row(BaseQuickAdapter<?, ?> adapter, int position) {
        return adapter.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }
}
