/*
 * Binds each hot game entry to an item_game_recommend row: its pic1 image is loaded with Glide
 * into iv_game and its game name is set in tv_name.
 */
package com.bellebex.aide.ui.fragment;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.NewMainData;

import java.util.List;

class HotGameAdapter extends BaseQuickAdapter<NewMainData.HotgameBean, BaseViewHolder> {
    public HotGameAdapter(List<NewMainData.HotgameBean> data) {
        // The given list becomes the adapter's data; GameFragment builds a new adapter over each
        // non-empty response list.
        super(R.layout.item_game_recommend, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewMainData.HotgameBean item) {
        final ImageView view = helper.getView(R.id.iv_game);
        Glide.with(mContext).load(item.getPic1()).into(view);
        helper.setText(R.id.tv_name, item.getGamename());
    }
}
