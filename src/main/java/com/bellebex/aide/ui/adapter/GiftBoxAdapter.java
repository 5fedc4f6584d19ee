/*
 * Binds one gift-code row: the gift name, its redemption code after a "兑换码：" label, the time and
 * the logo. Taps on the copy button are reported through the list's child-click listener, so the
 * owner does the copying.
 */
package com.bellebex.aide.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.GiftBoxResult;

import java.util.List;

public class GiftBoxAdapter extends BaseQuickAdapter<GiftBoxResult.CBean.ListsBean,BaseViewHolder> {

    public GiftBoxAdapter(int layoutResId, @Nullable List<GiftBoxResult.CBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftBoxResult.CBean.ListsBean item) {
        helper.setText(R.id.gift_name,item.getName()).setText(R.id.gift_cdkey,"兑换码："+item.getCard_info())
                .setText(R.id.gift_time,item.getTime())
                .addOnClickListener(R.id.gift_copy);
        // The no_png image shows while the logo loads and also when the load fails.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.no_png).error(R.mipmap.no_png);
        ImageView gift_logo = helper.getView(R.id.gift_logo);
        Glide.with(mContext).load(item.getCard_image()).apply(options).into(gift_logo);
    }
}
