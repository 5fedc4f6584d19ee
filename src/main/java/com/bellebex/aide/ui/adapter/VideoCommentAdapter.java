/*
 * Binds video comment rows with author, time, counters, a like icon, an optional rating and, when
 * the reply count is not "0", a nested list of replies drawn by SecondCommentsAdapter. Only the
 * like count is reported as a child click; the rest is display.
 */
package com.bellebex.aide.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoCommentResult;

import java.util.List;

public class VideoCommentAdapter extends BaseQuickAdapter<VideoCommentResult.CBean.ListsBean, BaseViewHolder> {


    public VideoCommentAdapter(int layoutResId, List<VideoCommentResult.CBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoCommentResult.CBean.ListsBean item) {
        helper.setText(R.id.tv_content, item.getContent())
                .setText(R.id.tv_username, item.getUser_nicename())
                .setText(R.id.tv_time, item.getCreatetime())
                .setText(R.id.tv_good, item.getGood())
                .setText(R.id.tv_comment, item.getTotal())
                .addOnClickListener(R.id.tv_good);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.user_default_logo)
                .error(R.mipmap.user_default_logo)
                .circleCrop();
        Glide.with(mContext).load(item.getAvatar()).apply(options).into((ImageView) helper.getView(R.id.iv_user));

        // The reply count string decides the nested list: exactly "0" hides it, and any other
        // value, null included, shows it.
        if ("0".equals(item.getTotal())) {
            helper.setGone(R.id.rv_comment, false);
        } else {

            helper.setGone(R.id.rv_comment, true);
            RecyclerView recyclerView = helper.getView(R.id.rv_comment);
            // A fresh layout manager and adapter are attached on every bind, so a reused holder
            // shows this comment's replies rather than the previous ones.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            SecondCommentsAdapter secondCommentsAdapter = new SecondCommentsAdapter(item.getListscomments());
            recyclerView.setAdapter(secondCommentsAdapter);
        }

        TextView like = helper.getView(R.id.tv_good);
        Drawable drawable;
        if ("1".equals(item.getIs_good())) {
            drawable = mContext.getResources().getDrawable(R.mipmap.game_good_primary);
        } else {
            drawable = mContext.getResources().getDrawable(R.mipmap.game_good);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon sits left of the count; its bounds are set first because setCompoundDrawables
        // draws with them.
        like.setCompoundDrawables(drawable, null, null, null);
        AppCompatRatingBar ratingBar = helper.getView(R.id.rating);
        // When present, score2 must be an integer string, since Integer.valueOf throws
        // NumberFormatException otherwise; "4" calls setRating(4), and null hides the bar.
        if (item.getScore2() != null) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(Integer.valueOf(item.getScore2()));
        } else {
            ratingBar.setVisibility(View.GONE);
        }

    }


}
