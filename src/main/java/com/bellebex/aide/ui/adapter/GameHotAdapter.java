/*
 * Binds hot-list entries to a row that is either an image banner or a game card, chosen by whether
 * the entry carries slide_pic. BaseQuickAdapter calls convert for each bound position with a
 * holder that may be recycled. Because of that, each branch sets the visibility of the views it
 * relies on instead of assuming a fresh layout. Images load through Glide into views looked up on
 * the holder.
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

public class GameHotAdapter extends BaseQuickAdapter<GameHotResult.ListsBean, BaseViewHolder> {

    public GameHotAdapter(int layoutResId, List<GameHotResult.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, GameHotResult.ListsBean bean) {
        if (bean.getSlide_pic() != null) {
            // Slide entries are shown as an image banner instead of a game row
            if ("".equals(bean.getGid())) {
                // An empty gid hides both the game card and the banner, so the row shows neither.
                // A null gid takes the else branch, because equals is called on the literal and
                // returns false rather than throwing.
                holder.setGone(R.id.cl_game, false)
                        .setGone(R.id.game_item_img, false);

            } else {
                // Any other gid, null included, shows the banner with the slide image and the
                // excerpt text.
                holder.setGone(R.id.cl_game, false)
                        .setGone(R.id.game_item_img, true);
                Glide.with(mContext).load(bean.getSlide_pic()).into((ImageView) holder.getView(R.id.game_item_adv));
                holder.setText(R.id.game_item_img_excerpt, bean.getExcerpt());


            }

        } else {
            // A recycled holder may have shown a banner: show the game row and hide the banner.
            holder.setGone(R.id.cl_game, true)
                    .setGone(R.id.game_item_img, false);
            // no_png shows while the icon loads and is also set as the error image, so a failed
            // load still fills the view.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.no_png);
            Glide.with(mContext).load(bean.getPic1()).apply(requestOptions.error(R.mipmap.no_png)).into((ImageView) holder.getView(R.id.iv_game));

            // A null typeword is passed as empty text, so the intro view is set on every bind.
            holder.setText(R.id.tv_game, bean.getGamename())
                    .setText(R.id.tv_intro, (bean.getTypeword()) == null ? "" : (bean.getTypeword()));
            if (bean.getFuli() != null) {
                // Labels fill in order from fuli. For example, a two-item list sets label1 and
                // label2 and hides label3. A list of zero or more than three items falls to
                // default and hides all three, so its items are never shown.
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

            // Checking null first keeps equals from being called on null. An empty string counts
            // as no discount and hides the view.
            if (bean.getBox_discount() != null && !bean.getBox_discount().equals("")) {
                holder.setGone(R.id.game_item_discount, true).setText(R.id.game_item_discount, bean.getBox_discount());

            } else {
                holder.setGone(R.id.game_item_discount, false);
            }

        }


    }

}
