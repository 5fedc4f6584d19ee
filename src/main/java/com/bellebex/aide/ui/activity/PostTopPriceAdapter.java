/*
 * Binds price options to list rows, each showing a day count and an amount as text such as
 * "30天/12元", with a different background for the selected option.
 */
package com.bellebex.aide.ui.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.PostTopPriceBean;

import java.util.List;

class PostTopPriceAdapter extends BaseQuickAdapter<PostTopPriceBean.CBean, BaseViewHolder> {

    public PostTopPriceAdapter(List<PostTopPriceBean.CBean> data) {
        super(R.layout.post_buy_price_item, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, PostTopPriceBean.CBean item) {
        viewHolder.setText(R.id.tv, item.getDay() + "天/" + item.getAmount() + "元");
        // Both branches set a background because a recycled holder would otherwise keep the
        // previous row's background.
        if (item.isSelected()) {
            viewHolder.setBackgroundRes(R.id.tv, R.drawable.price_select_bg);
        } else {
            viewHolder.setBackgroundRes(R.id.tv, R.drawable.price_unselect_bg);
        }
    }
}
