/*
 * Binds each server entry to one server_item row: it loads the entry's picture with Glide and sets
 * the start time, game name and server name texts.
 */
package com.bellebex.aide.ui.fragment;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ServerResult;

import java.util.List;

class ServerAdapter extends BaseQuickAdapter<ServerResult.ServerBean,BaseViewHolder> {
    public ServerAdapter(int layoutResId, List<ServerResult.ServerBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServerResult.ServerBean item) {
        // no_png is shown while the picture loads and again if it fails to load.
        Glide.with(mContext).load(item.getPic()).apply(new RequestOptions().error(R.mipmap.no_png).placeholder(R.mipmap.no_png)).into((ImageView) helper.getView(R.id.iv_game));
        helper.setText(R.id.tv_time,item.getStart_time())
                .setText(R.id.tv_game,item.getGamename())
                .setText(R.id.tv_name,item.getServername());
    }
}
