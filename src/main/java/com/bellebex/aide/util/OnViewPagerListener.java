package com.bellebex.aide.util;

import android.view.View;

/**
 * Page events of a one-page-at-a-time RecyclerView layout manager.
 */
public interface OnViewPagerListener {

    /** The first page is laid out. */
    void onInitComplete(View view);

    /** A page left the screen; isNext tells the direction of the move. */
    void onPageRelease(boolean isNext, int position, View view);

    /** A page settled on screen; isBottom is true for the last page. */
    void onPageSelected(int position, boolean isBottom, View view);
}
