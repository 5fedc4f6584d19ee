/*
 * Renders the nested replies under one video comment as plain rows of author name and text in a
 * fixed layout; VideoCommentAdapter creates one for each comment row that shows replies.
 */
package com.bellebex.aide.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoCommentResult;

import java.util.List;

/**
 * Package-private, so only classes in this package can create it.
 */
class SecondCommentsAdapter extends BaseQuickAdapter<VideoCommentResult.CBean.ListsBean.ListscommentsBean, BaseViewHolder> {
    public SecondCommentsAdapter( List<VideoCommentResult.CBean.ListsBean.ListscommentsBean> data) {
        super(R.layout.video_second_comment_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoCommentResult.CBean.ListsBean.ListscommentsBean item) {
        helper.setText(R.id.tv_name,item.getFull_name())
                .setText(R.id.tv_content,item.getContent());
    }
}
