package com.bellebex.aide.util;

/**
 * Click on a list row, by adapter position.
 */
public interface OnItemClickListenerImp {
    /**
     * position is the row's adapter position.
     */
    void onItemClick(int position);
}
