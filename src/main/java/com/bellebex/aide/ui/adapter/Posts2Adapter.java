/*
 * Binds a list of posts to two row layouts, chosen by each item's view type: a compact header row
 * with a title and a colored tag, and a full post row with author, counters, optional images, an
 * optional role badge and an optional topic link. Each bind sets views both ways, shown and
 * hidden, because holders are reused across items and would otherwise keep state from an earlier
 * post. Share, like and report taps are only registered as child clicks for the adapter's owner to
 * handle, while avatar and topic taps start activities here.
 */
package com.bellebex.aide.ui.adapter;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.TopicActivity;
import com.bellebex.aide.util.Util;

import java.util.List;

public class Posts2Adapter extends BaseMultiItemQuickAdapter<PostList2Result.CBean.ListsBean, BaseViewHolder> {


    public Posts2Adapter(List<PostList2Result.CBean.ListsBean> data) {
        super(data);
        // Type 5855 maps to the header layout and 5899 to the full post layout; each item's
        // reported type must be one of these, because convert has no branch for any other.
        addItemType(5855, R.layout.post2_head_item);
        addItemType(5899, R.layout.post2_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PostList2Result.CBean.ListsBean item) {
        switch (helper.getItemViewType()) {
            case 5855:
                helper.setText(R.id.tv_title, item.getTitle2());
                // A top value of "1" gets the first label with a #03A9F4 tint; any other value,
                // and null, fall back to the second label with a red tint, so a missing flag
                // renders like the non-"1" case.
                if (item.getTop() != null) {
                    if (item.getTop().equals("1")) {
                        helper.setText(R.id.tv_type, "置顶");
                        Util.setBackgroundTint(mContext, R.drawable.white_corner_5dp, helper.getView(R.id.tv_type), "#03A9F4");
                    } else {
                        helper.setText(R.id.tv_type, "公告");
                        Util.setBackgroundTint(mContext, R.drawable.white_corner_5dp, helper.getView(R.id.tv_type), "#ff0000");
                    }
                } else {
                    helper.setText(R.id.tv_type, "公告");
                    Util.setBackgroundTint(mContext, R.drawable.white_corner_5dp, helper.getView(R.id.tv_type), "#ff0000");
                }
                break;
            case 5899:
                // Counts are shown as the item's strings, unchanged; share, like and report taps
                // are only reported through the base adapter's child-click listener, not handled
                // here.
                helper.setText(R.id.tv_username, item.getUser_nicename())
                        .setText(R.id.tv_content, item.getContent())
                        .setText(R.id.tv_time, item.getCreatetime())
                        .setText(R.id.tv_see, item.getLook())
                        .setText(R.id.tv_comment, item.getTotal())
                        .setText(R.id.tv_set_good, item.getGood())
                        .addOnClickListener(R.id.tv_share)
                        .addOnClickListener(R.id.tv_set_good)
                        .addOnClickListener(R.id.iv_report);
                // The title view is shown whenever title2 is non-null, so an empty string still
                // shows an empty view, while null clears and hides it.
                if (item.getTitle2() != null) {
                    helper.setText(R.id.tv_title, item.getTitle2())
                            .setGone(R.id.tv_title, true);
                } else {
                    helper.setText(R.id.tv_title, "")
                            .setGone(R.id.tv_title, false);
                }
                // The avatar is circle-cropped, with the default logo used both while loading and
                // on failure.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.user_default_logo)
                        .error(R.mipmap.user_default_logo)
                        .circleCrop();
                Glide.with(mContext).load(item.getAvatar()).apply(options).into((ImageView) helper.getView(R.id.iv_user));



                // Images are skipped when the list is null or empty or when the first entry's URL
                // is the text "false"; only the first entry is checked for that marker.
                if (item.getPic() == null || item.getPic().size() == 0 || item.getPic().get(0).getUrl().equals("false")) {
                    helper.setGone(R.id.rv_img, false);
                } else {
                    LinearLayout linearLayout = helper.getView(R.id.rv_img);
                    // The row is recycled, so earlier thumbnails are removed first; without this
                    // they would pile up with every bind.
                    linearLayout.removeAllViews();
                    // At most three thumbnails are shown: five pictures give max 3, two pictures
                    // give max 2.
                    int max = item.getPic().size() > 3 ? 3 : item.getPic().size();
                    for (int i = 0; i < max; i++) {
                        addImg(linearLayout, item.getPic().get(i).getUrl());
                    }
                    helper.setGone(R.id.rv_img, true);
                }
                // A non-empty admin picture turns on the badge styling: the medal image and group
                // title are shown, the name turns red, and the title background is tinted with the
                // item's color string.
                if (item.getAdminpic() != null&& !item.getAdminpic().equals("")){
                    Glide.with(mContext).load(item.getAdminpic()).into((ImageView) helper.getView(R.id.user_medal));
                    helper.setGone(R.id.title_user, true)
                            .setGone(R.id.user_medal, true)
                            .setText(R.id.title_user,item.getGrouptitle());
                    ((TextView)helper.getView(R.id.tv_username)).setTextColor(mContext.getResources().getColor(R.color.colorRed));
                    Util.setBackgroundTint(mContext,R.drawable.white_corner_5dp,helper.getView(R.id.title_user),item.getColor());
                }else {
                    ((TextView)helper.getView(R.id.tv_username)).setTextColor(mContext.getResources().getColor(R.color.colorTitle));
                    // Resetting the name color and hiding both badges here undoes badge styling
                    // that a reused holder may still carry.
                    helper.setGone(R.id.title_user, false)
                            .setGone(R.id.user_medal, false);
                }
                // The topic row appears only for a non-empty title; tapping it opens TopicActivity
                // with a TopicResult.CBean holding that title and the topic id under the "data"
                // extra.
                if(item.getTitle()!=null && !item.getTitle().equals("")){
                    helper.setGone(R.id.ll_topic, true)
                            .setText(R.id.tv_topic, item.getTitle());
                    helper.setOnClickListener(R.id.tv_topic, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, TopicActivity.class);
                            TopicResult.CBean bean = new TopicResult.CBean();
                            bean.setTitle(item.getTitle());
                            bean.setId(item.getTopicid());
                            intent.putExtra("data",bean);
                            mContext.startActivity(intent);
                        }
                    });
                }else {
                    helper.setGone(R.id.ll_topic, false);
                }
                // Avatar taps open the author's profile with the full name and uid extras when
                // Util.isLogin returns true, and the login screen otherwise.
                helper.setOnClickListener(R.id.iv_user, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Util.isLogin(mContext)) {
                            Intent intent = new Intent(mContext, PersonActivity.class);
                            intent.putExtra("username", item.getFull_name());
                            intent.putExtra("uid", item.getUid());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Creates one thumbnail for url and appends it to parentView, sized 100dp square with a 10px
     * right margin.
     */
    private void addImg(ViewGroup parentView, String url) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.post_img_item, null);
        ImageView img = layout.findViewById(R.id.img);
        parentView.addView(img);
        Glide.with(mContext).load(url).into(img);
        // The cast expects LinearLayout params, matching the LinearLayout that convert passes in.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
        params.rightMargin = 10;
        // applyDimension turns 100dp into pixels for the current density, e.g. 300px at density
        // 3.0; the right margin stays in raw pixels.
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics());
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics());
        img.setLayoutParams(params);
    }

}
