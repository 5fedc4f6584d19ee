/*
 * Binds new-list entries to a game card: icon, name, type text, up to three label texts and an
 * optional discount. Every call sets the visibility of all three labels and of the discount view.
 * BaseQuickAdapter hands convert recycled holders that may still show the previous entry's state.
 * Unlike GameHotAdapter it has no banner branch, so slide_pic is never read.
 */
package com.bellebex.aide.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.GameHotResult;

import java.util.List;

public class GameNewAdapter extends BaseQuickAdapter<GameHotResult.ListsBean, BaseViewHolder> {

    public GameNewAdapter(int layoutResId, List<GameHotResult.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GameHotResult.ListsBean bean) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.no_png);
        // no_png serves as the placeholder during the load and as the error image when the load
        // fails.
        Glide.with(mContext).load(bean.getPic1()).apply(requestOptions.error(R.mipmap.no_png)).into((ImageView) holder.getView(R.id.iv_game));
        holder.setText(R.id.tv_game, bean.getGamename())
                .setText(R.id.tv_intro, (bean.getTypeword()) == null ? "" : (bean.getTypeword()));
        if (bean.getFuli() != null) {
            // The list size picks how many labels show. Size 3 sets all three, and size 1 shows
            // only label1. Zero or more than three items hides every label and ignores the items.
            switch (bean.getFuli().size()) {

                case 1:
                    holder.setText(R.id.game_item_label1, bean.getFuli().get(0))
                            .setGone(R.id.game_item_label1, true)
                            .setGone(R.id.game_item_label2, false)
                            .setGone(R.id.game_item_label3, false);
                    break;
                case 2:
                    holder.setText(R.id.game_item_label1, bean.getFuli().get(0))
                            .setText(R.id.game_item_label2, bean.getFuli().get(1))
                            .setGone(R.id.game_item_label1, true)
                            .setGone(R.id.game_item_label2, true)
                            .setGone(R.id.game_item_label3, false);
                    break;
                case 3:
                    holder.setText(R.id.game_item_label1, bean.getFuli().get(0))
                            .setText(R.id.game_item_label2, bean.getFuli().get(1))
                            .setText(R.id.game_item_label3, bean.getFuli().get(2))
                            .setGone(R.id.game_item_label1, true)
                            .setGone(R.id.game_item_label2, true)
                            .setGone(R.id.game_item_label3, true);
                    break;

                default:
                    holder.setGone(R.id.game_item_label1, false)
                            .setGone(R.id.game_item_label2, false)
                            .setGone(R.id.game_item_label3, false);
                    break;
            }
        } else {
            holder.setGone(R.id.game_item_label1, false)
                    .setGone(R.id.game_item_label2, false)
                    .setGone(R.id.game_item_label3, false);
        }

        // An empty discount string is treated like null and hides the view. Any other text is
        // shown and made visible.
        if (bean.getBox_discount() != null && !bean.getBox_discount().equals("")) {
            holder.setGone(R.id.game_item_discount, true).setText(R.id.game_item_discount, bean.getBox_discount());

        } else {
            holder.setGone(R.id.game_item_discount, false);
        }


    }

}
