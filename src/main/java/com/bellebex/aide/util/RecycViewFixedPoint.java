package com.bellebex.aide.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a RecyclerView with a LinearLayoutManager stop with an item's leading edge on a fixed point
 * (offset px from the list's start). When the list comes to rest on a new item, listener.jump gets
 * that item's position.
 */
public class RecycViewFixedPoint {

    private RecyclerView recyclerView;
    private int offset;
    private Listener listener;
    private int lastPosition = -1;

    public RecycViewFixedPoint(RecyclerView recyclerView, int offset, Listener listener) {
        this.recyclerView = recyclerView;
        this.offset = offset;
        this.listener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fix();
                }
            }
        });
    }

    private void fix() {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        View firstView = manager.findViewByPosition(first);
        if (firstView == null) {
            return;
        }
        boolean horizontal = manager.getOrientation() == RecyclerView.HORIZONTAL;
        int start = horizontal ? firstView.getLeft() : firstView.getTop();
        int size = horizontal ? firstView.getWidth() : firstView.getHeight();
        int target = first;
        // Example with offset 0: an item at top -70 with height 100 gives distance -70. Since 70 >
        // 50, the next item is snapped to instead.
        int distance = start - offset;
        // More than half of the first item is out of view: the next one takes the point.
        View next = manager.findViewByPosition(first + 1);
        if (next != null && -distance > size / 2) {
            target = first + 1;
            distance = (horizontal ? next.getLeft() : next.getTop()) - offset;
        }
        // At either end of the list no move is possible, so the list stays where it is and that
        // item is reported.
        boolean canMove = horizontal ? recyclerView.canScrollHorizontally(distance) : recyclerView.canScrollVertically(distance);
        if (distance != 0 && canMove) {
            // jump is called when this scroll comes to rest.
            if (horizontal) {
                recyclerView.smoothScrollBy(distance, 0);
            } else {
                recyclerView.smoothScrollBy(0, distance);
            }
            return;
        }
        // Only a change of item is reported; resting again on the same item calls nothing.
        if (target != lastPosition) {
            lastPosition = target;
            listener.jump(target);
        }
    }

    public interface Listener {
        void jump(int position);
    }
}
