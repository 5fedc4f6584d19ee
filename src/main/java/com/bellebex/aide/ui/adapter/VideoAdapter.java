/*
 * Binds one video card per item: a like, comment and share column, an avatar hidden for admin
 * posts, and either a game card or an author caption, depending on whether the item carries game
 * info. Avatar and counter taps are reported as child clicks to the owner, while a game card with
 * a real game id opens the game's detail page here. Every bind sets visibility for both cards and
 * all three benefit lines, since recycled holders keep whatever the previous item left.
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
import com.bellebex.aide.domain.VideoResult;
import com.bellebex.aide.ui.activity.GameDetailActivity;

import java.util.List;

public class VideoAdapter extends BaseQuickAdapter<VideoResult.CBean.ListsBean, BaseViewHolder> {
    public VideoAdapter(int layoutResId, List<VideoResult.CBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final VideoResult.CBean.ListsBean item) {
        // A null item leaves the holder exactly as its previous bind left it.
        if (item == null) {
            return;
        }
        // Posts flagged admin "1" or from the account named "admin" show no avatar; all other
        // posts get the circle-cropped avatar with the default logo.
        if ("1".equals(item.getAdmin()) || "admin".equals(item.getUsername())) {
            helper.setGone(R.id.iv_user, false);
        } else {
            helper.setGone(R.id.iv_user, true);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.user_default_logo)
                    .error(R.mipmap.user_default_logo)
                    .circleCrop();
            Glide.with(mContext).load(item.getAvatar())
                    .apply(options)
                    .into((ImageView) helper.getView(R.id.iv_user));
        }
        helper.setText(R.id.tv_good, item.getNewgood())
                .setText(R.id.tv_comment, item.getTotal())
                .setText(R.id.tv_share, item.getShare())
                .addOnClickListener(R.id.iv_user)
                .addOnClickListener(R.id.tv_comment)
                .addOnClickListener(R.id.tv_share)
                .addOnClickListener(R.id.tv_good);
        ImageView imageView = helper.getView(R.id.buttom_bg);
        TextView like = helper.getView(R.id.tv_good);


        // The icon sits above the count as the top drawable; bounds are set first because
        // setCompoundDrawables uses them as given.
        if ("1".equals(item.getIs_good())) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.video_good_primary);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            like.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.video_good);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            like.setCompoundDrawables(null, drawable, null, null);
        }
        // With game info, the game card replaces the user caption and shows the game's picture,
        // name and box text.
        if (item.getGinfo() != null) {
            Glide.with(mContext).load(item.getGinfo().getPic1()).into((ImageView) helper.getView(R.id.iv_game));
            helper.setGone(R.id.cl_game, true)
                    .setGone(R.id.cl_user, false)
                    .setText(R.id.tv_game, item.getGinfo().getGamename())
                    .setText(R.id.tv_content, item.getGinfo().getBox_content());
            int len = item.getGinfo().getFuli().size();
            if (len != 0) {
                if (len == 1) {
                    helper.setGone(R.id.tv_benefit3, false)
                            .setGone(R.id.tv_benefit2, false)
                            .setGone(R.id.tv_benefit1, true)
                            .setText(R.id.tv_benefit1, item.getGinfo().getFuli().get(0));
                } else if (len == 2) {
                    helper.setGone(R.id.tv_benefit3, false)
                            .setGone(R.id.tv_benefit2, true)
                            .setText(R.id.tv_benefit2, item.getGinfo().getFuli().get(1))
                            .setGone(R.id.tv_benefit1, true)
                            .setText(R.id.tv_benefit1, item.getGinfo().getFuli().get(0));
                } else {
                    helper.setGone(R.id.tv_benefit3, true)
                            .setText(R.id.tv_benefit3, item.getGinfo().getFuli().get(2))
                            .setGone(R.id.tv_benefit2, true)
                            .setText(R.id.tv_benefit2, item.getGinfo().getFuli().get(1))
                            .setGone(R.id.tv_benefit1, true)
                            .setText(R.id.tv_benefit1, item.getGinfo().getFuli().get(0));
                }
            } else {
                helper.setGone(R.id.tv_benefit3, false)
                        .setGone(R.id.tv_benefit2, false)
                        .setGone(R.id.tv_benefit1, false);
            }
        } else {
            // Without game info, the caption shows the nickname after an "@" and the description.
            helper.setGone(R.id.cl_game, false)
                    .setGone(R.id.cl_user, true)
                    .setText(R.id.tv_username, "@" + item.getUser_nicename())
                    .setText(R.id.tv_describe, item.getDescription());
        }
        // Returning here for a null or "0" game id attaches no click handler, so only items naming
        // a game get a game card that opens details.
        if (item.getGameid()==null||"0".equals(item.getGameid()))return;
        helper.setOnClickListener(R.id.cl_game, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game id is passed unchanged as the "gid" extra.
                Intent intent = new Intent(mContext, GameDetailActivity.class);
                intent.putExtra("gid", item.getGameid());
                mContext.startActivity(intent);
            }
        });
    }


}
