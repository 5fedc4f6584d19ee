// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): the item interface of multi-type lists.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
