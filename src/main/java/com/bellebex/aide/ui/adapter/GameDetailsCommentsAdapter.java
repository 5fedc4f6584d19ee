/*
 * Binds one comment row of a game-details list: avatar, name, time, text, vote counts and icons,
 * an expandable text body, up to three picture thumbnails in a nested grid and a nested list of
 * replies. Vote-icon taps go to the owning list's child-click listener, while the text toggle,
 * thumbnail taps and the "show all pictures" cell are handled here. The grid width read while
 * binding row 0 is kept in a field and passed to every thumbnail adapter created afterwards.
 * Tapping a thumbnail opens ImageActivity with all of that comment's pictures and the tapped
 * index.
 */
package com.bellebex.aide.ui.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.CommentsResult;
import com.bellebex.aide.ui.activity.ImageActivity;

import java.util.ArrayList;
import java.util.List;

public class GameDetailsCommentsAdapter extends BaseQuickAdapter<CommentsResult.CBean.ListsBean,BaseViewHolder> {
    private String gid;
    /**
     * Width in pixels of the picture grid, taken from row 0 and shared by all later rows; it is 0
     * until read.
     */
    private int imageWidth;
    public GameDetailsCommentsAdapter(List<CommentsResult.CBean.ListsBean> datas,String gid) {
        super(R.layout.rv_comments_item,datas);
        this.gid=gid;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentsResult.CBean.ListsBean item) {
        RequestOptions options = new RequestOptions();
        // The avatar gets 100 px rounded corners, and a failed load falls back to the default user
        // logo.
        options.transform(new RoundedCorners(100));
        ImageView user_icon = helper.getView(R.id.user_icon);
        Glide.with(mContext).load(item.getAvatar()).apply(options).error(R.mipmap.user_default_logo).into(user_icon);
        helper.setText(R.id.user_name,item.getFull_name());
        helper.setText(R.id.time,item.getCreatetime());
        final TextView content = helper.getView(R.id.content);
        content.setText(item.getContent());
        helper.setText(R.id.good_numer,item.getGood());
        helper.setText(R.id.bad_numer,item.getDownvote());
        helper.setText(R.id.comment_numer,item.getNumber_reply());
        // A vote flag of 1 means the current user has voted; any other value shows the unfilled
        // icon. Both branches set the icon, so a recycled row never keeps the previous comment's
        // state.
        if(item.getIsgood()==1){
            helper.setImageResource(R.id.good_image,R.mipmap.game_comment_good2);
        }else {
            helper.setImageResource(R.id.good_image,R.mipmap.game_comment_good1);
        }
        if(item.getIsdownvote()==1){
            helper.setImageResource(R.id.bad_image,R.mipmap.game_comment_bad2);
        }else {
            helper.setImageResource(R.id.bad_image,R.mipmap.game_comment_bad1);
        }
        // Vote taps are reported through the adapter's child-click listener, so the owner decides
        // what a vote does.
        helper.addOnClickListener(R.id.good_image).addOnClickListener(R.id.bad_image);
        final TextView show_content = helper.getView(R.id.show_content);
        show_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text itself is the toggle state: "查看全文" means collapsed, so a tap
                // expands to 100 lines; any other label collapses back to 4.
                if(show_content.getText().toString().equals("查看全文")){
                    show_content.setText("收起");
                    content.setMaxLines(100);
                }else {
                    show_content.setText("查看全文");
                    content.setMaxLines(4);
                }
            }
        });
        // Only text longer than four lines gets the toggle and is cut to four lines; shorter text
        // hides the toggle.
        if(content.getLineCount()<=4){
            show_content.setVisibility(View.GONE);
        }else {
            show_content.setVisibility(View.VISIBLE);
            content.setMaxLines(4);
        }
        //图片
        RecyclerView list_image = helper.getView(R.id.list_image);
        list_image.setLayoutManager(new GridLayoutManager(mContext,3));
        // datas keeps every picture URL for the viewer and for the expand action, while list holds
        // at most the first three for the grid; for example, 5 URLs give a 3-item grid.
        final List<String> datas=new ArrayList<>();
        datas.addAll(item.getPic());
        List<String> list=new ArrayList<>();
        for(int i=0;i<3&&i<datas.size();i++){
            list.add(datas.get(i));
        }
        // The grid width is read only while binding row 0 and reused for later rows, so it stays 0
        // if row 0 binds before layout, and the thumbnails then keep their layout size.
        if(helper.getAdapterPosition()==0){
            imageWidth=list_image.getWidth();
        }
        // A fresh thumbnail adapter is made on each bind, so a grid that was expanded returns to
        // three items when the row is bound again.
        ImageAdapter imageAdapter = new ImageAdapter(list,imageWidth,datas);
        list_image.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The full picture list, not just the visible thumbnails, is copied into the
                // array, and position indexes it; the indexes line up because the grid shows the
                // first pictures in order. NEW_TASK lets startActivity work even when mContext is
                // not an Activity.
                Intent intent=new Intent(mContext,ImageActivity.class);
                String[] strings=new String[datas.size()];
                for(int i=0;i<datas.size();i++){
                    strings[i]=datas.get(i);
                }
                intent.putExtra("imgurl",strings);
                intent.putExtra("index",position);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        RecyclerView replyList = helper.getView(R.id.list_tow);
        replyList.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        // The reply adapter is rebuilt from the comment's own nested list on every bind.
        TextAdapter textAdapter=new TextAdapter(item.getListscomments());
        replyList.setAdapter(textAdapter);
        // The header uses the server's reply count, which can be larger than the number of replies
        // in the nested list.
        helper.setText(R.id.show_list,"查看全部"+item.getNumber_reply()+"条回复");

        // setGone(id, true) shows a view and false hides it, so the reply block is hidden when the
        // nested list is null or empty.
        if(item.getListscomments()==null||item.getListscomments().size()==0){
            helper.setGone(R.id.lin_two,false);
        }else {
            helper.setGone(R.id.lin_two,true);
        }
        //查看更多
        if(Integer.parseInt(item.getNumber_reply())<=2){
            helper.setGone(R.id.show_list,false);
        }else {
            helper.setGone(R.id.show_list,true);
        }

    }

    /**
     * Thumbnail grid for one comment: the adapter data is what the grid shows now, datasum is
     * every picture of the comment, and width is the parent grid width or 0.
     */
    class ImageAdapter extends BaseQuickAdapter<String,BaseViewHolder>{
        private int width;
        private List<String> datasum;
        public ImageAdapter(List<String> datas,int width,List<String> datasum){
            super(R.layout.comment_image_item,datas);
            this.width=width;
            this.datasum=datasum;
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView imageView = helper.getView(R.id.image);
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Three per row, each width/3 minus 20 px of gap; a width of 0 (the grid not yet laid
            // out) keeps the layout's own size.
            if(width>0){
                params.width=width/3-20;
                params.height=width/3-20;
            }
            // The third cell carries a total-count overlay when the comment has more than three
            // pictures and the grid still shows at most three. For example, 5 pictures show "5图"
            // on cell 2; a tap swaps in all 5, after which getData().size() is 5 and the overlay
            // stays hidden.
            if(helper.getAdapterPosition()==2&&datasum.size()>3&&this.getData().size()<=3){
               helper.setGone(R.id.show_all,true);
               helper.setText(R.id.show_all,datasum.size()+"图");
               helper.getView(R.id.show_all).setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       setNewData(datasum);
                       notifyDataSetChanged();
                   }
               });
            }else {
                helper.setGone(R.id.show_all,false);
            }
            // Column alignment follows position: 0 gives (0+1)%3 = 1, left; 1 gives 2, centered; 2
            // gives 0, right; and the pattern repeats for each later row.
            switch ((helper.getAdapterPosition()+1)%3){
                case 0:
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 1:
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 2:
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    break;
            }
            imageView.setLayoutParams(params);
            RequestOptions options = new RequestOptions();
            // Thumbnails get 30 px rounded corners.
            options.transform(new RoundedCorners(30));
            Glide.with(mContext).load(item).apply(options).into(imageView);
        }
    }
    /**
     * Reply list, where each row reads "name: content".
     */
    class TextAdapter extends BaseQuickAdapter<CommentsResult.CBean.ListsBean.listscommentsBean,BaseViewHolder>{

        public TextAdapter(List<CommentsResult.CBean.ListsBean.listscommentsBean> data) {
            super(R.layout.comment_tow_text_item,data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommentsResult.CBean.ListsBean.listscommentsBean item) {
            TextView content=helper.getView(R.id.content);
            String text=item.getFull_name()+": "+item.getContent();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#6961F4"));
            // The span runs from 0 to the name length plus one, so it colors the name and the
            // colon; for "Ann: hi" it covers indices 0 to 4, that is "Ann:".
            builder.setSpan(foregroundColorSpan,0,item.getFull_name().length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            content.setText(builder);

        }
    }
}
