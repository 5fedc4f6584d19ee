/*
 * Shows one video comment passed in the "data" extra, with its author, text, time, like count and
 * optional rating, and lists the replies to it below, loaded page by page. Tapping a like control
 * toggles the like on the server; only after the server reports SUCCESS are the count and state
 * updated locally, for either the main comment or one reply. Tapping an avatar opens
 * PersonActivity for that user, and the bottom bar opens a dialog whose text is sent as a reply.
 * Paging is driven by the page field together with the adapter's load-more footer, and getData()
 * rolls the page number back when a page fails.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.VideoCommentResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.dialog.CommentDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class VideoCommentDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivUser;
    private TextView tvUsername,tvContent,tvTime,tvGood,tvComment;
    /**
     * The comment shown at the top; it must be present in the intent, since every view and request
     * here reads from it.
     */
    private VideoCommentResult.CBean.ListsBean data;
    private RecyclerView rv;
    /**
     * Next page to request; getData(page++) sends the current value and then advances it, so the
     * first call asks for page 1. A failed page takes it back.
     */
    private int page=1;
    private CommentAdapter commentAdapter;
    /**
     * Reply list behind commentAdapter; each page is appended here, and the positions from item
     * clicks index into it.
     */
    private List<VideoCommentResult.CBean.ListsBean>comments=new ArrayList<>();
    private LinearLayout llComment;
    private AppCompatRatingBar ratingBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_comment_detail_activity;
    }

    @Override
    protected void initView() {
        data=(VideoCommentResult.CBean.ListsBean)getIntent().getSerializableExtra("data");
        ivUser=findViewById(R.id.iv_user);
        llComment=findViewById(R.id.bottom);
        tvUsername=findViewById(R.id.tv_username);
        tvContent=findViewById(R.id.tv_content);
        tvTime=findViewById(R.id.tv_time);
        tvGood=findViewById(R.id.tv_good);
        tvComment=findViewById(R.id.tv_comment);
        rv=findViewById(R.id.rv);
        glide(data.getAvatar(),ivUser,new RequestOptions().error(R.mipmap.user_default_logo).circleCrop());
        tvUsername.setText(data.getUser_nicename());
        tvContent.setText(data.getContent());
        tvTime.setText(data.getCreatetime());
        tvGood.setText(data.getGood());
        tvComment.setText(data.getTotal());
        // Only the liked state changes the icon here; otherwise the layout's default icon stays.
        if(SUCCESS.equals(data.getIs_good())){
            Drawable goodDrawable=getResources().getDrawable(R.mipmap.game_good_primary);
            goodDrawable.setBounds(0,0,goodDrawable.getMinimumWidth(),goodDrawable.getMinimumHeight());
            tvGood.setCompoundDrawables(goodDrawable,null,null,null);
        }
        tvGood.setOnClickListener(this);
        llComment.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ratingBar=findViewById(R.id.rating);
        // A null score hides the rating bar; a present score is parsed with Integer.valueOf, so it
        // must be a whole-number string, e.g. "4" shows four stars.
        if(data.getScore2()!=null){
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(Integer.valueOf(data.getScore2()));
        }else{
            ratingBar.setVisibility(View.GONE);
        }
        initRV();
        // Runs after initRV() so that commentAdapter exists when the first page arrives; this call
        // requests page 1 and leaves page at 2.
        getData(page++);
    }

    private void initRV() {
        LinearLayoutManager manager=new LinearLayoutManager(mContext);
        manager.setOrientation(OrientationHelper.VERTICAL);
        rv.setLayoutManager(manager);
        commentAdapter=new CommentAdapter(R.layout.video_comment_second_item,comments);
        rv.setAdapter(commentAdapter);
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Fires when the footer is reached and requests the current page, then advances
                // the counter; e.g. after pages 1 and 2 have loaded, this asks for 3 and leaves
                // page at 4.
                getData(page++);
            }
        },rv);
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.iv_user:
                        Intent intent=new Intent(mContext,PersonActivity.class);
                        // Replies carry the same author fields as the top comment, so the same two
                        // extras open the person screen.
                        intent.putExtra("username",comments.get(position).getFull_name());
                        intent.putExtra("uid",comments.get(position).getUid());
                        startActivity(intent);
                        break;
                    case R.id.tv_good:
                        // Action 1 asks to like and 0 to unlike; a reply already marked SUCCESS is
                        // unliked.
                        int action=1;
                        if(SUCCESS.equals(comments.get(position).getIs_good())){
                            action=0;
                        }
                        videoCommentGood(comments.get(position).getId(),action,position);
                        break;
                }
            }
        });
    }
    private void getData(int page){
        NetWork.getInstance(mContext).getVideoCommentSecond(data.getId(), page, new OkHttpClientManager.ResultCallback<VideoCommentResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // Rolls back the increment made when this page was requested, so the next
                // load-more asks for the same page again.
                VideoCommentDetailActivity.this.page--;
                commentAdapter.loadMoreFail();
            }

            @Override
            public void onResponse(VideoCommentResult response) {
                // A failed or empty page takes the counter back and the footer offers a retry of it.
                if(response==null||response.getC()==null){
                    VideoCommentDetailActivity.this.page--;
                    commentAdapter.loadMoreFail();
                    return;
                }
                // Replies are appended, never replaced, so the list reads correctly only if pages
                // arrive in order.
                comments.addAll(response.getC().getLists());
                commentAdapter.notifyDataSetChanged();
                // For example, with nowpage 3 and totalpage 3 the footer shows the end and stops
                // asking; with 2 of 3 it completes, and the next scroll requests page 3.
                if(response.getC().getNowpage()>=response.getC().getTotalpage()){
                    commentAdapter.loadMoreEnd();
                }else{
                    commentAdapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * A position of -1 means the top comment held in data; any other value is the index of a reply
     * in comments.
     */
    private void videoCommentGood(String id, int action, int position) {
        NetWork.getInstance(mContext).setVideoCommentGood(id, action, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if(response==null){
                    return;
                }
                toast(response.getB());
                // Local state changes only when the server returns SUCCESS; on any other reply,
                // only its message is shown.
                if(SUCCESS.equals(response.getA())){
                    if(position!=-1){
                        // The count is a string parsed each time, e.g. "5" becomes "6" after a
                        // like or "4" after an unlike.
                        int good=Integer.valueOf(comments.get(position).getGood());
                        if(action==1){
                            comments.get(position).setIs_good(SUCCESS);
                            good++;
                        }else{
                            comments.get(position).setIs_good("0");
                            good--;
                        }
                        comments.get(position).setGood(String.valueOf(good));
                        commentAdapter.notifyItemChanged(position);
                    }else{
                        int good=Integer.valueOf(data.getGood());
                        if(action==1){
                            data.setIs_good(SUCCESS);
                            good++;
                        }else{
                            data.setIs_good("0");
                            good--;
                        }
                        data.setGood(String.valueOf(good));
                        tvGood.setText(data.getGood());
                        Drawable goodDrawable;
                        // The icon is picked from the state just written, so it matches the new
                        // count.
                        if("1".equals(data.getIs_good())){
                            goodDrawable=mContext.getResources().getDrawable(R.mipmap.game_good_primary);
                        }else{
                            goodDrawable=mContext.getResources().getDrawable(R.mipmap.game_good);
                        }
                        goodDrawable.setBounds(0,0,goodDrawable.getMinimumWidth(),goodDrawable.getMinimumHeight());
                        tvGood.setCompoundDrawables(goodDrawable,null,null,null);
                    }
                }
            }
        });
    }

    private void sendComment(String content){
        // Sends the top comment's id together with the video id from the "vid" extra; only the
        // server's message is shown, and the reply list stays as it was loaded.
        NetWork.getInstance(mContext).sendVideoComment(data.getId(),getIntent().getStringExtra("vid"), content, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if(response!=null){
                    toast(response.getB());
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user:
                Intent intent=new Intent(this,PersonActivity.class);
                intent.putExtra("username",data.getFull_name());
                intent.putExtra("uid",data.getUid());
                startActivity(intent);
                break;
            case R.id.tv_good:
                int action=1;
                if(SUCCESS.equals(data.getIs_good())){
                    action=0;
                }
                // A position of -1 routes the result to the top comment rather than to a reply.
                videoCommentGood(data.getId(),action,-1);
                break;
            case R.id.bottom:
                // The text confirmed in the dialog goes straight to sendComment() with no check
                // here.
                new CommentDialog(VideoCommentDetailActivity.this).setListener(new CommentDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String result) {
                        sendComment(result);
                    }
                }).show();
                break;
        }
    }
}
