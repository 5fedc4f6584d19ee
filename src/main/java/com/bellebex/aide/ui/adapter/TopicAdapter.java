/*
 * Binds topic tiles of a title and a picture, with a fallback label for an entry that has no
 * title.
 */
package com.bellebex.aide.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.TopicResult;

import java.util.List;

public class TopicAdapter extends BaseQuickAdapter<TopicResult.CBean, BaseViewHolder> {
    public TopicAdapter(int layoutResId, List<TopicResult.CBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicResult.CBean item) {
        helper.setText(R.id.tv_topic, item.getTitle());
        // A null title gets the fallback label text instead of an empty view.
        if (item.getTitle() == null){
            helper.setText(R.id.tv_topic,"更多");
        }
        // If the picture fails to load, the post_more image is shown in its place.
        Glide.with(mContext).load(item.getPic()).apply(new RequestOptions().error(R.mipmap.post_more))
                .into((ImageView) helper.getView(R.id.iv_topic));
    }
}
