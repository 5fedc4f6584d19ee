/*
 * Binds video comment entries to rows: text fields, a round avatar loaded by Glide, and a like
 * icon chosen by the entry's is_good flag. Clicks on the like count and on the avatar are
 * registered as child clicks, so the owning screen receives them through the adapter's item child
 * click listener rather than the row click.
 */
package com.bellebex.aide.ui.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoCommentResult;

import java.util.List;

class CommentAdapter extends BaseQuickAdapter<VideoCommentResult.CBean.ListsBean, BaseViewHolder> {

    public CommentAdapter(int layoutResId, List<VideoCommentResult.CBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoCommentResult.CBean.ListsBean listsBean) {
        holder.setText(R.id.tv_content, listsBean.getContent())
                .setText(R.id.tv_username, listsBean.getUser_nicename())
                .setText(R.id.tv_time, listsBean.getCreatetime())
                .setText(R.id.tv_good, listsBean.getGood())
                .addOnClickListener(R.id.tv_good)
                .addOnClickListener(R.id.iv_user);
        // The default user logo is shown both while loading and when loading fails, and circleCrop
        // makes the avatar round.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.user_default_logo)
                .error(R.mipmap.user_default_logo)
                .circleCrop();
        Glide.with(mContext)
                .load(listsBean.getAvatar())
                .apply(options)
                .into((ImageView) holder.getView(R.id.iv_user));
        TextView tv_good = holder.getView(R.id.tv_good);
        Drawable drawable;
        // Only the exact string "1" selects the highlighted icon; any other value, including null,
        // gives the plain one.
        if ("1".equals(listsBean.getIs_good())) {
            drawable = mContext.getResources().getDrawable(R.mipmap.game_good_primary);
        } else {
            drawable = mContext.getResources().getDrawable(R.mipmap.game_good);
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_good.setCompoundDrawables(drawable,null, null, null);
    }
}
