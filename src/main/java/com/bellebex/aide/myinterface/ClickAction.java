/*
 * Lets an implementer register itself as click listener for several view ids in one call; the
 * default onClick does nothing.
 */
package com.bellebex.aide.myinterface;

import android.view.View;

public interface ClickAction extends View.OnClickListener {

    default void onClick(View view) {

    }

    /**
     * 给控件设置点击监听
     */
    default void setOnClickListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    <V extends View> V findViewById(int id);
}
