/*
 * Posts work to one main-thread Handler; as an interface field it is static and final, so every
 * implementer shares it. Each Runnable is posted with the implementer as its token, so
 * removeCallbacks() cancels only that object's pending work, and post and postDelayed both funnel
 * into postAtTime.
 */
package com.bellebex.aide.myinterface;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 任务延迟相关接口
 */
public interface HandlerAction {

    /**
     * 全局共享的 Handler 对象
     */
    Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 获取 Handler
     */
    default Handler getHandler() {
        return HANDLER;
    }

    /**
     * 提交一个 Runnable
     */
    default boolean post(Runnable r) {
        return postDelayed(r, 0);
    }

    /**
     * 延迟执行一个 Runnable
     */
    default boolean postDelayed(Runnable r, long delayMillis) {
        // A negative delay is clamped, e.g. -50 becomes 0, so the task runs as soon as possible.
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        return postAtTime(r, SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * 在指定的时间执行一个 Runnable
     */
    default boolean postAtTime(Runnable r, long uptimeMillis) {
        return HANDLER.postAtTime(r, this, uptimeMillis);
    }

    /**
     * 移除 Callback 和 Message
     */
    default void removeCallbacks() {
        HANDLER.removeCallbacksAndMessages(this);
    }
}
