/*
 * Binds comment rows: the name, like count, content, time, a round avatar and a like icon that
 * shows whether the item is marked as liked. Taps on tv_set_good go to the owner's child-click
 * listener. Tapping the avatar opens PersonActivity for that commenter.
 */
package com.bellebex.aide.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.ui.activity.PersonActivity;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<PostListResult.CBean.ListsBean, BaseViewHolder> {

    public CommentAdapter(int layoutResId,List<PostListResult.CBean.ListsBean> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PostListResult.CBean.ListsBean listsBean) {
        helper.setText(R.id.tv_username,listsBean.getUser_nicename())
                .setText(R.id.tv_set_good,listsBean.getGood())
                .setText(R.id.tv_content,listsBean.getContent())
                .setText(R.id.tv_time,listsBean.getCreatetime())
                .addOnClickListener(R.id.tv_set_good);
        RequestOptions options=new RequestOptions()
                .placeholder(R.mipmap.user_default_logo)
                .error(R.mipmap.user_default_logo)
                .circleCrop();
        Glide.with(mContext).load(listsBean.getAvatar()).apply(options).into((ImageView) helper.getView(R.id.iv_user));
        TextView tv_set_good=helper.getView(R.id.tv_set_good);
        // Only an Is_good of "1" shows the filled icon; any other value, null included, shows the
        // outline. Putting the literal first avoids calling equals on null.
        if ("1".equals(listsBean.getIs_good())){
            Drawable drawable=mContext.getResources().getDrawable(R.mipmap.post_good_primary);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size. The icon goes in the end slot, the third argument.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_set_good.setCompoundDrawables(null,null,drawable,null);
        }else {
            Drawable drawable=mContext.getResources().getDrawable(R.mipmap.post_good);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_set_good.setCompoundDrawables(null,null,drawable,null);
        }

        // The listener is rebound on every call, so each recycled row opens the profile of the
        // item it currently shows.
        helper.setOnClickListener(R.id.iv_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,PersonActivity.class);
                intent.putExtra("username",listsBean.getFull_name());
                intent.putExtra("uid",listsBean.getUid());
                mContext.startActivity(intent);
            }
        });
    }
}
