/*
 * Renders second-level comments in a list, one item per comment with a rounded avatar, name, time
 * and text. Each item holds its own nested RecyclerView, and the inner TextAdapter fills it with
 * that comment's replies. Taps on the show_dialog view are reported through the adapter's
 * child-click mechanism and not handled here.
 */
package com.bellebex.aide.ui.activity;

import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.CommentTwoListResult;

import java.util.List;

class SecondCommentAdapter extends BaseQuickAdapter<CommentTwoListResult.CBean.ListsBean, BaseViewHolder> {
    private String gid;

    public SecondCommentAdapter(List<CommentTwoListResult.CBean.ListsBean> data, String gid) {
        super(R.layout.item_second_comments, data);
        this.gid=gid;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentTwoListResult.CBean.ListsBean item) {
        RequestOptions options = new RequestOptions();
        // A 100 px corner radius turns any avatar view up to 200 px across into a circle.
        options.transform(new RoundedCorners(100));
        ImageView imageView = helper.getView(R.id.user_icon);
        Glide.with(mContext)
                .load(item.getAvatar())
                .apply(options)
                .error(R.mipmap.user_default_logo)
                .into(imageView);
        helper.setText(R.id.user_name, item.getFull_name());
        helper.setText(R.id.time, item.getCreatetime());
        helper.setText(R.id.content, item.getContent());

        RecyclerView listTow = helper.getView(R.id.list_tow);
        // The row's view holder is reused, so every bind builds a fresh layout manager and inner
        // adapter for the current item's replies rather than reusing the previous item's.
        listTow.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        TextAdapter textAdapter = new TextAdapter(item.getListscomments());
        listTow.setAdapter(textAdapter);
        // setGone(id, false) sets the reply block to GONE and true makes it visible, so lin_two
        // shows only when there is at least one reply.
        if (item.getListscomments() == null || item.getListscomments().size() == 0) {
            helper.setGone(R.id.lin_two, false);
        } else {
            helper.setGone(R.id.lin_two, true);
        }
        helper.addOnClickListener(R.id.show_dialog);
    }

    /**
     * Renders each reply as one line of "name: content" with the name part colored.
     */
    class TextAdapter extends BaseQuickAdapter<CommentTwoListResult.CBean.ListsBean.ListscommentsBean, BaseViewHolder> {

        public TextAdapter(List<CommentTwoListResult.CBean.ListsBean.ListscommentsBean> data) {
            super(R.layout.comment_tow_text_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommentTwoListResult.CBean.ListsBean.ListscommentsBean item) {
            TextView textView = helper.getView(R.id.content);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(item.getFull_name() + ": " + item.getContent());
            // The span covers the name plus the colon. For example, "Li" and "hi" give "Li: hi",
            // and the span 0..3 colors "Li:".
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#6961F4")), 0, item.getFull_name().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(spannableStringBuilder);
        }
    }

}
