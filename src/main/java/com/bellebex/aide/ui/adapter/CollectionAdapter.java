/*
 * Binds collected-game entries to collocation_item rows. Each row shows a cover image loaded with
 * Glide, the game name, a time and a collect/cancel label. Taps on tv_collect are routed to the
 * child-click listener that the adapter's owner sets.
 */
package com.bellebex.aide.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.CollectGameResult;

import java.util.List;

public class CollectionAdapter extends BaseQuickAdapter<CollectGameResult.CBean.ListsBean, BaseViewHolder> {

    public CollectionAdapter(List<CollectGameResult.CBean.ListsBean> data) {
        super(R.layout.collocation_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectGameResult.CBean.ListsBean listsBean) {
        // The no_png image serves both as the placeholder while loading and as the fallback when
        // the load fails.
        Glide.with(mContext)
                .load(listsBean.getPic())
                .apply(new RequestOptions().error(R.mipmap.no_png).placeholder(R.mipmap.no_png))
                .into((ImageView) helper.getView(R.id.iv_game));
        helper.setText(R.id.tv_game,listsBean.getGamename())
                .setText(R.id.tv_time,listsBean.getTime())
                .addOnClickListener(R.id.tv_collect);
        // True shows the collect string and false shows the cancel string. Both branches set the
        // text, so a recycled row never keeps the previous item's label.
        if (listsBean.isCollect()){
            helper.setText(R.id.tv_collect,R.string.collect);
        }else {
            helper.setText(R.id.tv_collect,R.string.cancel);
        }
    }
}
