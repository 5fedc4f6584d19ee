/*
 * Binds GameRecommendBean items to a plain row showing only the game icon and name, with no labels
 * or discount.
 */
package com.bellebex.aide.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.GameRecommendBean;

import java.util.List;

public class GameRecommendAdapter extends BaseQuickAdapter<GameRecommendBean, BaseViewHolder> {


    public GameRecommendAdapter(int layoutResId, List<GameRecommendBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GameRecommendBean bean) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.no_png);
        // no_png is set as both the placeholder and the error image, so a failed request still
        // leaves an image in the row.
        Glide.with(mContext).load(bean.getPic1()).apply(requestOptions.error(R.mipmap.no_png)).into((ImageView) holder.getView(R.id.iv_game));
        holder.setText(R.id.tv_game, bean.getGamename());

    }

}
