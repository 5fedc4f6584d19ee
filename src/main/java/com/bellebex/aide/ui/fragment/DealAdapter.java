/*
 * Binds hot-trade game entries into main_deal_item rows: an icon loaded with Glide, the name, the
 * type label, the download count with the game size, and the price.
 */
package com.bellebex.aide.ui.fragment;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.NewMainData;

import java.util.List;

class DealAdapter extends BaseQuickAdapter<NewMainData.TransactionhotBean, BaseViewHolder> {

    public DealAdapter( List<NewMainData.TransactionhotBean> data) {
        super(R.layout.main_deal_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewMainData.TransactionhotBean item) {
        ImageView img=helper.getView(R.id.icon);
        Glide.with(mContext).load(item.getPic1()).into(img);
       helper.setText(R.id.name,item.getGamename());
        helper.setText(R.id.type,item.getTypeword());
        // The download count string is parsed and divided by 10000, e.g. "25000" shows as 2.5
        // followed by the unit text, a separator and the game size.
        helper.setText(R.id.down_size,Double.parseDouble(item.getDownloadnum())/10000+"万人下载"+"|"+item.getGamesize());
        helper.setText(R.id.value,"￥"+item.getPrices());
    }
}
