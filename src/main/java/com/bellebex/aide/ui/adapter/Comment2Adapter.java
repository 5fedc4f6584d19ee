/*
 * Binds numbered reply rows: the name, content, time, a floor label, a round avatar and, for users
 * with an admin picture, a medal and group title. Tapping the avatar opens PersonActivity for that
 * reply's user. Taps on iv_menu go to the owner's child-click listener.
 */
package com.bellebex.aide.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.util.Util;

import java.util.List;

public class Comment2Adapter extends BaseQuickAdapter<PostList2Result.CBean.ListsBean, BaseViewHolder> {

    public Comment2Adapter(int layoutResId,List<PostList2Result.CBean.ListsBean> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PostList2Result.CBean.ListsBean listsBean) {
        helper.setText(R.id.tv_username,listsBean.getUser_nicename())
                .setText(R.id.tv_content,listsBean.getContent())
                .setText(R.id.tv_time,listsBean.getCreatetime())
                .setText(R.id.tv_floor,listsBean.getLou()+"楼")
                .addOnClickListener(R.id.iv_menu);
        // The default avatar covers both loading and failure, and circleCrop makes the picture
        // round.
        RequestOptions options=new RequestOptions()
                .placeholder(R.mipmap.user_default_logo)
                .error(R.mipmap.user_default_logo)
                .circleCrop();
        Glide.with(mContext).load(listsBean.getAvatar()).apply(options).into((ImageView) helper.getView(R.id.iv_user));
        // The listener is set again on every bind, so a recycled row opens the profile of its
        // current item, captured through the final listsBean.
        helper.setOnClickListener(R.id.iv_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,PersonActivity.class);
                intent.putExtra("username",listsBean.getFull_name());
                intent.putExtra("uid",listsBean.getUid());
                mContext.startActivity(intent);
            }
        });

        // A non-empty admin picture shows the medal and group title, colours the name red and
        // tints the title background with the item's colour. Otherwise both are hidden and the
        // name goes back to the title colour. That reset is needed because recycled rows keep
        // their last state.
        if (listsBean.getAdminpic() != null && !listsBean.getAdminpic().equals("")) {
            helper.setGone(R.id.user_medal, true).setGone(R.id.title_user, true).setText(R.id.title_user, listsBean.getGrouptitle());
            helper.setTextColor(R.id.tv_username, mContext.getResources().getColor(R.color.colorRed));
            Glide.with(mContext).load(listsBean.getAdminpic()).into((ImageView) helper.getView(R.id.user_medal));
            Util.setBackgroundTint(mContext, R.drawable.white_corner_5dp, helper.getView(R.id.title_user), listsBean.getColor());
        } else {
            helper.setGone(R.id.user_medal, false).setGone(R.id.title_user, false);
            helper.setTextColor(R.id.tv_username, mContext.getResources().getColor(R.color.colorTitle));
        }
    }
}
