/*
 * Gives any implementer that can supply a Context shortcuts for reading resources, launching
 * activities and getting system services; every default method goes through getContext(), so that
 * is the only method a class must provide.
 */
package com.bellebex.aide.myinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public interface ContextAction {

    /**
     * 获取 Context
     */
    Context getContext();

    /**
     * 获取资源对象
     */
    default Resources getResources() {
        return getContext().getResources();
    }

    /**
     * 获取字符串
     */
    default String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    /**
     * 获取格式化字符串
     */
    default String getString(@StringRes int id, Object... formatArgs) {
        // The formatted variant goes through getResources(), so overriding getResources() changes
        // its result, while the plain getString above asks the Context directly.
        return getResources().getString(id, formatArgs);
    }

    /**
     * 获取 Drawable
     */
    default Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    /**
     * 获取颜色
     */
    default int getColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    /**
     * 跳转页面
     */
    default void startActivity(@NonNull Class<? extends Activity> clazz) {
        // Builds an explicit Intent for the class and hands it to the Intent overload, so the
        // new-task flag check there applies here too.
        startActivity(new Intent(getContext(), clazz));
    }

    /**
     * 跳转页面
     */
    default void startActivity(@NonNull Intent intent) {
        if (!(getContext() instanceof Activity)) {
            // 如果这个 Context 不是 Activity 的实例，必须要加 newTask 任务栈的模式启动，否则会报错
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }

    /**
     * 获取系统服务
     */
    default <S> S getSystemService(@NonNull Class<S> serviceClass) {
        return ContextCompat.getSystemService(getContext(), serviceClass);
    }
}
