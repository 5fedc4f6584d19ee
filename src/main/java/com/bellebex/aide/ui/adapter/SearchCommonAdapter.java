/*
 * Shows each video tag as a single text row in the fixed search_common_item layout, binding only
 * the tag string to tv_name, with no click handling of its own.
 */
package com.bellebex.aide.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoTagResult;

import java.util.List;

public class SearchCommonAdapter extends BaseQuickAdapter<VideoTagResult.CBean, BaseViewHolder> {
    public SearchCommonAdapter(List<VideoTagResult.CBean> data) {
        super(R.layout.search_common_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoTagResult.CBean item) {
        helper.setText(R.id.tv_name, item.getTag());
    }
}
