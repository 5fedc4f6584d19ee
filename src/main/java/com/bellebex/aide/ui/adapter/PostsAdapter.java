/*
 * Binds single-layout post rows: author, time, counters, one optional picture, a like icon
 * reflecting the item's like state, and a content text that is flattened, shortened and prefixed
 * by a clickable topic title. The styled text is built with spans, and the topic link responds to
 * taps only because the content view gets a LinkMovementMethod. Content, share, like and report
 * taps are reported as child clicks to the adapter's owner; avatar taps open the author's profile
 * directly.
 */
package com.bellebex.aide.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.TopicActivity;

import java.util.List;

public class PostsAdapter extends BaseQuickAdapter<PostListResult.CBean.ListsBean, BaseViewHolder> {


    public PostsAdapter(int layoutResId, List<PostListResult.CBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PostListResult.CBean.ListsBean item) {
        // The plain content set here is replaced further down by the flattened, possibly shortened
        // version.
        helper.setText(R.id.tv_username, item.getUser_nicename())
                .setText(R.id.tv_content, item.getContent())
                .setText(R.id.tv_time, item.getCreatetime())
                .setText(R.id.tv_set_good, item.getGood())
                .setText(R.id.tv_comment, item.getTotal())
                .setText(R.id.tv_share, item.getShare())
                .addOnClickListener(R.id.tv_content)
                .addOnClickListener(R.id.tv_share)
                .addOnClickListener(R.id.tv_set_good)
                .addOnClickListener(R.id.iv_report);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.user_default_logo)
                .error(R.mipmap.user_default_logo)
                .circleCrop();
        Glide.with(mContext).load(item.getAvatar()).apply(options).into((ImageView) helper.getView(R.id.iv_user));
        // The picture is requested at the width and height the item reports, so Glide sizes it to
        // those values rather than to the view.
        if (item.getPic() != null) {
            Glide.with(mContext).load(item.getPic().getUrl())
                    .apply(new RequestOptions().override(item.getPic().getWidth(),item.getPic().getHeight()))
                    .into((ImageView) helper.getView(R.id.rv_img));
            helper.setGone(R.id.rv_img, true);
        } else {
            helper.setGone(R.id.rv_img, false);
        }

        // getContent must not be null here; newlines become two spaces so the text reads as one
        // paragraph before truncation.
        String content = item.getContent().replace("\n", "  ");
        // Content longer than 75 characters keeps its first 75 and gets the suffix, so a
        // 100-character post becomes 82 characters; afterwards a length above 75 means exactly
        // that it was shortened.
        if (content.length() > 75) {
            content = content.substring(0, 75) + "...查看全文";
        }
        String text;
        if (item.getTitle() != null) {
            // The title is joined with no separator, so the title's spans run from 0 to the
            // title's length.
            text = item.getTitle() + content;
        } else {
            text = content;
        }
        final SpannableStringBuilder style = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));
        if (item.getTitle() != null && item.getTitle().length() != 0) {
            // Only the title range is clickable; it opens TopicActivity with a TopicResult.CBean
            // carrying the title and topic id.
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, TopicActivity.class);
                    TopicResult.CBean bean = new TopicResult.CBean();
                    bean.setTitle(item.getTitle());
                    bean.setId(item.getTopicid());
                    intent.putExtra("data",bean);
                    mContext.startActivity(intent);
                }
            }, 0, item.getTitle().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (content.length() > 75){
                // A new span object is used for the suffix because setting the same span twice on
                // one text moves it rather than adding a second range; the range is the last four
                // characters. Example: a 5-character title and 82-character content give text of
                // 87, colored at [0,5) and [83,87).
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)), text.length() - 4, text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            style.setSpan(foregroundColorSpan, 0, item.getTitle().length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.tv_content, style);
            ((TextView) helper.getView(R.id.tv_content)).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            if (content.length() > 75){
                // Without a title the shared span is still free to color the suffix; short content
                // gets no spans and is set as plain text.
                style.setSpan(foregroundColorSpan, text.length() - 4, text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.tv_content, style);
            }else {
                helper.setText(R.id.tv_content, content);
            }
        }
        TextView button = helper.getView(R.id.tv_set_good);
        if ("1".equals(item.getIs_good())) {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.post_good_primary);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first, or the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.mipmap.post_good);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(drawable, null, null, null);
        }
        helper.setOnClickListener(R.id.iv_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens without any login check.
                Intent intent = new Intent(mContext, PersonActivity.class);
                intent.putExtra("username", item.getFull_name());
                intent.putExtra("uid", item.getUid());
                mContext.startActivity(intent);
            }
        });
    }


}
