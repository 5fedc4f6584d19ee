/*
 * Maps short names to window animation style resource ids; NO_ANIM is zero, DEFAULT and SCALE
 * share one style, and TOAST reuses the platform's toast animation.
 */
package com.bellebex.aide.myinterface;

import com.bellebex.aide.R;

/**
 * 动画相关接口
 */
public interface AnimAction {

    /**
     * 无动画
     */
    int NO_ANIM = 0;

    /**
     * 默认动画
     */
    int DEFAULT = com.bellebex.aide.R.style.ScaleAnimStyle;
    /**
     * 缩放动画
     */
    int SCALE = com.bellebex.aide.R.style.ScaleAnimStyle;
    /**
     * 上下动画
     */
    int TOP = com.bellebex.aide.R.style.TopAnimStyle;
    /**
     * Paired with TOP as the other vertical style.
     */
    int BOTTOM = com.bellebex.aide.R.style.BottomAnimStyle;
    /**
     * 左右动画
     */
    int LEFT = com.bellebex.aide.R.style.LeftAnimStyle;
    int RIGHT = com.bellebex.aide.R.style.RightAnimStyle;
    /**
     * iOS底部弹出动画
     */
    int IOS = com.bellebex.aide.R.style.IOSAnimStyle;

    /**
     * Toast 动画
     */
    int TOAST = android.R.style.Animation_Toast;
}
