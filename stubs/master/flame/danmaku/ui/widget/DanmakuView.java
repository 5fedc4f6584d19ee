// Stand-in for DanmakuFlameMaster (master.flame.danmaku): the danmaku view. It keeps the items the code adds, a clock
// that runs while started and not paused, the show/hide state, and draws the items that are due as lines of text.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    /** How long an item stays on screen after its time, before the scroll speed factor. */
    private static final long DURATION = 4000;

    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final SpannedCacheStuffer defaultStuffer = new SpannedCacheStuffer();

    private DanmakuContext config;
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;

    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    private boolean showFps;
    private boolean drawingCache;

    /** Clock: time accumulated before the current run, and when the current run began. */
    private long elapsedBefore;
    private long runStart;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
    }

    /** Takes the parser's items and the settings; reports prepared() to the callback on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        danmakus.clear();
        IDanmakus initial = parser == null ? null : parser.getDanmakus();
        if (initial != null) {
            danmakus.addAll(initial.getItems());
        }
        prepared = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (prepared && callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (!prepared) {
            return;
        }
        started = true;
        paused = false;
        elapsedBefore = 0;
        runStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            elapsedBefore += SystemClock.uptimeMillis() - runStart;
        }
        paused = true;
    }

    public void resume() {
        if (!prepared) {
            return;
        }
        if (!started) {
            start();
            return;
        }
        if (paused) {
            paused = false;
            runStart = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void show() {
        shown = true;
        setVisibility(VISIBLE);
    }

    public void hide() {
        shown = false;
        setVisibility(INVISIBLE);
    }

    public void release() {
        prepared = false;
        started = false;
        paused = false;
        elapsedBefore = 0;
        danmakus.clear();
        invalidate();
    }

    /** Milliseconds the danmaku clock has run (0 before start). */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        if (paused) {
            return elapsedBefore;
        }
        return elapsedBefore + SystemClock.uptimeMillis() - runStart;
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.add(item);
        invalidate();
    }

    /**
     * The flag is ignored and every item goes; in the library, false leaves the items already on
     * screen until they run out.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        danmakus.clear();
        invalidate();
    }

    public void removeAllLiveDanmakus() {
        Iterator<BaseDanmaku> it = danmakus.iterator();
        while (it.hasNext()) {
            if (it.next().isLive) {
                it.remove();
            }
        }
        invalidate();
    }

    /** Every item the view keeps, due or not. */
    public IDanmakus getAllDanmakus() {
        Danmakus all = new Danmakus();
        for (BaseDanmaku item : danmakus) {
            all.addItem(item);
        }
        return all;
    }

    /** The items that are on screen now: due and not yet run out. */
    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        if (!started || !shown) {
            return visible;
        }
        long now = getCurrentTime();
        float speed = config == null || config.scrollSpeedFactor <= 0 ? 1f : config.scrollSpeedFactor;
        long duration = (long) (DURATION * speed);
        for (BaseDanmaku item : danmakus) {
            if (item.getTime() <= now && now < item.getTime() + duration) {
                visible.addItem(item);
            }
        }
        return visible;
    }

    /**
     * Only stores the flag, and nothing here reads it; the library draws a frame-rate counter on
     * the view when it is on.
     */
    public void showFPS(boolean show) {
        showFps = show;
    }

    /**
     * Only stores the flag; the library uses it to turn its bitmap drawing cache on or off.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    /**
     * Draws the due items stacked from the top at the left edge, one row each, and nothing moves
     * between frames unless something invalidates the view; the library scrolls items across the
     * view and redraws every frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<BaseDanmaku> visible = getCurrentVisibleDanmakus().getItems();
        float top = 0;
        for (BaseDanmaku item : visible) {
            float scale = config == null ? 1f : config.scaleTextSize;
            paint.setTextSize((item.textSize > 0 ? item.textSize : 25f) * scale);
            paint.setColor(item.textColor);
            String text = item.text == null ? "" : item.text.toString();
            if (config != null && config.cacheStuffer instanceof SpannedCacheStuffer) {
                SpannedCacheStuffer stuffer = (SpannedCacheStuffer) config.cacheStuffer;
                stuffer.measure(item, paint, false);
                stuffer.drawBackground(item, canvas, 0, top);
                stuffer.drawText(item, text, canvas, 0, top, paint);
            } else {
                defaultStuffer.measure(item, paint, false);
                defaultStuffer.drawText(item, text, canvas, 0, top, paint);
            }
            if (callback != null) {
                callback.danmakuShown(item);
            }
            top += item.paintHeight + (config == null ? 0 : config.danmakuMargin);
            if (top > getHeight()) {
                break;
            }
        }
    }

    /**
     * Hands the listener every visible item whatever the touch point; the library passes only the
     * items under the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return super.onTouchEvent(event);
        }
        IDanmakus visible = getCurrentVisibleDanmakus();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return visible.size() > 0 || super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && visible.size() > 0) {
            return clickListener.onDanmakuClick(visible);
        }
        return super.onTouchEvent(event);
    }
}
