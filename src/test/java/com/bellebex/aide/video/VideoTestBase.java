package com.bellebex.aide.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoResult;
import com.bellebex.aide.ui.adapter.VideoAdapter;
import com.google.gson.JsonObject;

import org.junit.After;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;
import server.Backend;
import server.Request;
import server.Store;

/** What the video tests share: no target video left behind, and ways to read the feed pages. */
abstract class VideoTestBase extends AppTest {

    @After
    public void noTargetVideo() {
        // MyApplication.videoId is static and would carry into the next test; "0" means no target
        // video.
        MyApplication.videoId = "0";
    }

    /** The first fragment of the given type anywhere under the activity. */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        return find(a.getSupportFragmentManager(), type);
    }

    /**
     * Depth first through child fragment managers; null when no fragment of the type is found.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The feed's list in a VideoFragment-like page, once a video shows. */
    static RecyclerView feed(View page) {
        RecyclerView rv = page.findViewById(R.id.rv_video);
        // The adapter fills after a network reply, so this waits for data and a bound first row.
        idleUntil(() -> ((VideoAdapter) rv.getAdapter()).getData().size() > 0 && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    static List<String> ids(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (VideoResult.CBean.ListsBean v : ((VideoAdapter) rv.getAdapter()).getData()) {
            out.add(v.getId());
        }
        return out;
    }

    /** Swipes the feed up by one video, slowly (no fling), and lets it snap to the next one. */
    static void swipeUp(RecyclerView rv) {
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f;
        float from = rv.getHeight() * 0.8f;
        float to = rv.getHeight() * 0.2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, to, 0));
        // Three seconds on the main looper, for the snap and for the next video to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Adds n published videos of user uid (tag 攻略), newer than the seed's, as ids 501, 502, ... */
    protected void addVideos(int n, String uid) {
        for (int i = 1; i <= n; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", String.valueOf(500 + i));
            v.addProperty("uid", uid);
            v.addProperty("description", "视频" + i);
            // All share the picture of 401; only the video URL differs.
            v.addProperty("pic", server.store().root + "files/seed/video401.png");
            v.addProperty("url", server.store().root + "files/seed/video" + (500 + i) + ".mp4");
            v.addProperty("tag", "攻略");
            v.addProperty("good", "0");
            v.addProperty("share", "0");
            // Zero padding keeps string order the same as time order, so 511 is the newest.
            v.addProperty("time", String.format("2024-06-%02d 12:00", i));
            server.store().list("videos").add(v);
        }
    }

    /** Holds the stand-in's replies to the requests of path that hold picks until the returned task lets them go. */
    protected Runnable holdReplies(String path, Predicate<Request> hold) {
        Backend.Handler real = server.handler(path);
        Store store = server.store();
        // An array so that the lambdas can change it.
        boolean[] held = {true};
        server.on(path, req -> {
            // the stand-in answers under the store's lock; waiting on it lets the other requests through
            long end = System.currentTimeMillis() + 10000;
            while (held[0] && hold.test(req) && System.currentTimeMillis() < end) {
                // Checks every 100 ms, in case a wake-up comes before the wait starts.
                store.wait(100);
            }
            return real.handle(req);
        });
        return () -> {
            // notifyAll needs the store's lock, the same one the waiting handlers use.
            synchronized (store) {
                held[0] = false;
                store.notifyAll();
            }
        };
    }

    /** How many different ones the list holds. */
    static int distinct(List<?> items) {
        // Duplicates collapse into one; a null item makes Set.copyOf throw.
        return Set.copyOf(items).size();
    }

    static List<String> danmaku(View page) {
        List<String> out = new ArrayList<>();
        for (BaseDanmaku d : ((DanmakuView) page.findViewById(R.id.danmu)).getAllDanmakus().getItems()) {
            out.add(d.text.toString());
        }
        return out;
    }
}
