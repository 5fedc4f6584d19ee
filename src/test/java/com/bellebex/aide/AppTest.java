package com.bellebex.aide;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.util.Util;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.Backend;
import server.Request;

/** Base of the app's tests: the backend stand-in runs for each test; the screens are driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
        context = RuntimeEnvironment.getApplication();
        // NetWork and GetDataImpl keep the first Context they are given: in a JVM that runs many tests that is an
        // earlier test's application, with another user store.
        for (Field f : new Field[]{NetWork.class.getDeclaredField("netWork"), GetDataImpl.class.getDeclaredField("getdataImpl")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // On a device Retrofit hands its replies to the main thread; it decides so when its Platform class loads,
        // from java.vm.name ("Dalvik"), which a JVM under Robolectric does not report.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Passing true runs Platform's static setup now, while the property still says Dalvik.
            // The finally block then restores the real name for the rest of the run.
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // FileProvider keeps the folders of the first test's application for the whole run.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Toasts and sticky EventBus events are static, so without this they would carry over from
        // one test into the next.
        ShadowToast.reset();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds (network replies arrive on it), failing after 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline uses the wall clock, not the looper's clock, because replies come from real
        // network threads. The 20 ms sleep gives those threads time to post.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The next request to path fails with HTTP 500, as when the network drops it; later ones are served again. */
    protected void failNext(String path) {
        failFirst(path, req -> true);
    }

    /** The first request to path for that page fails like failNext; the other pages, and later requests, are served. */
    protected void failPage(String path, int page) {
        failFirst(path, req -> pageOf(req) == page);
    }

    private void failFirst(String path, Predicate<Request> which) {
        // The trap puts the real handler back before it throws, so exactly one matching request
        // fails. Requests that do not match pass through and leave the trap in place.
        Backend.Handler real = server.handler(path);
        server.on(path, req -> {
            if (!which.test(req)) return real.handle(req);
            server.on(path, real);
            throw new IOException("dropped");
        });
    }

    /** The page a request asks for, read as the stand-in's lists read it: "p" (user-centre and post lists), else Request.page(). */
    private static int pageOf(Request req) {
        try {
            // Examples: p=" 3" → 3; "0" or "-2" → 1; "x" → 1. With no "p", the value is
            // Request.page().
            return Math.max(1, Integer.parseInt(req.get("p", String.valueOf(req.page())).trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Pulls the list down as a finger does: the layout shows it is refreshing, then its listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        // setRefreshing(true) does not call the listener, so the test reads SwipeRefreshLayout's
        // private mListener and calls it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Scrolls to the list's end until its footer offers a retry after a failed page, and taps the footer. */
    protected static void retryAtTheEnd(RecyclerView rv) {
        idleUntil(() -> {
            // The scroll is repeated on every pass, because rows may arrive after each idle and
            // move the footer.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            RecyclerView.ViewHolder footer = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
            return footer != null && texts(footer.itemView).contains("加载失败，请点我重试");
        });
        rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView.performClick();
    }

    /** retryAtTheEnd, then waits until the list holds the given number of rows. */
    protected static void retryThePage(RecyclerView rv, int rows) {
        retryAtTheEnd(rv);
        idleUntil(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == rows);
    }

    /** Logs a seed account in as LoginActivity stores it (uid, name, nickname). */
    protected void loginAs(String uid, String phone, String password) {
        // The avatar is left empty, and the phone number stands in for the nickname stored under
        // role.
        Util.saveUserInfo(context, phone, password, "", phone, uid, true);
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start, resume and visible. The idle then runs
        // the work those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // String.valueOf turns "no toast yet" into "null", so comparisons against it do not throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the latest toast says text. */
    protected static void toastIs(String text) {
        idleUntil(() -> text.equals(toast()));
    }

    /** Clicks the view and gives the toast that follows. */
    protected static String clickForToast(View v) {
        // Resetting first keeps a toast from before the click from being taken for its answer.
        ShadowToast.reset();
        v.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog now showing. */
    protected static Dialog latestDialog() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A list's row, once it is laid out. */
    protected static View row(RecyclerView rv, int i) {
        idleUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    protected Intent intent(Class<?> cls) {
        return new Intent(context, cls);
    }

    /** The next screen the given one started, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts that show on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are GONE or INVISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static String screenText(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }
}
