/*
 * Shows one post comment with its replies in a load-more list, and posts new replies under it. The
 * header accepts either of two comment types from the intent and reduces both to commentId,
 * avatar, names, text and time. getData appends pages and stops at the server's total page. A sent
 * reply clears the list and loads again from page 1. page is the next page number, advanced by
 * each getData(page++) call.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.Comment2Adapter;
import com.bellebex.aide.ui.dialog.CommentDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * One post comment (passed as "data") with its paged replies; the bottom bar replies to it.
 */
public class PostCommentDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivUser;
    private TextView tvUsername, tvContent, tvTime;
    private RecyclerView rv;
    private Comment2Adapter adapter;
    /**
     * Backs the adapter directly, so pages are added here and the adapter is only told to redraw.
     */
    private List<PostList2Result.CBean.ListsBean> comments = new ArrayList<>();
    /**
     * Id of the comment shown; its replies are the comments listed under this id.
     */
    private String commentId;
    /**
     * Next page to ask for; it is 2 after the first load.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.post_comment_detail_activity;
    }

    @Override
    protected void initView() {
        ivUser = findViewById(R.id.iv_user);
        tvUsername = findViewById(R.id.tv_username);
        tvContent = findViewById(R.id.tv_content);
        tvTime = findViewById(R.id.tv_time);
        rv = findViewById(R.id.rv);
        findViewById(R.id.bottom).setOnClickListener(this);

        // Post2DetailActivity passes a PostList2Result comment, the older post screens a
        // PostListResult one.
        Serializable extra = getIntent().getSerializableExtra("data");
        // Filled by either branch below, so the rest of initView needs no type check.
        String avatar, name, fullName;
        if (extra instanceof PostListResult.CBean.ListsBean) {
            PostListResult.CBean.ListsBean data = (PostListResult.CBean.ListsBean) extra;
            commentId = data.getId();
            avatar = data.getAvatar();
            name = data.getUser_nicename();
            fullName = data.getFull_name();
            tvContent.setText(data.getContent());
            tvTime.setText(data.getCreatetime());
        } else {
            // Anything that is not a PostListResult comment is cast to the PostList2Result type.
            // The extra has to be present and of one of the two types for the reads here to work.
            PostList2Result.CBean.ListsBean data = (PostList2Result.CBean.ListsBean) extra;
            commentId = data.getId();
            avatar = data.getAvatar();
            name = data.getUser_nicename();
            fullName = data.getFull_name();
            tvContent.setText(data.getContent());
            tvTime.setText(data.getCreatetime());
        }
        // A failed avatar load shows the default user logo, and the image is cropped to a circle.
        glide(avatar, ivUser, new RequestOptions().error(R.mipmap.user_default_logo).circleCrop());
        // The post author's own comment is marked with 楼主.
        if (fullName != null && fullName.equals(getIntent().getStringExtra("louzhu"))) {
            // The mark goes on the nickname, but the match is made on full_name against the
            // "louzhu" extra; a null full_name never matches.
            name = name + " (楼主)";
        }
        tvUsername.setText(name);

        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // Rows use post2_comment_item and read from the shared comments list.
        adapter = new Comment2Adapter(R.layout.post2_comment_item, comments);
        rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the current page, then advances it.
                getData(page++);
            }
        }, rv);
        getData(page++);
    }

    private void getData(int pageNum) {
        // Replies are always fetched by commentId, for whichever page pageNum names.
        NetWork.getInstance(mContext).getPostComments(pageNum, commentId, new OkHttpClientManager.ResultCallback<PostList2Result>() {
            @Override
            public void onError(Request request, Exception e) {
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(PostList2Result response) {
                if (response == null || response.getC() == null) {
                    // A missing reply or c marks load-more as failed, as a network error does.
                    adapter.loadMoreFail();
                    return;
                }
                comments.addAll(response.getC().getLists());
                adapter.notifyDataSetChanged();
                // nowpage is a number and totalpage is text. For example, nowpage 3 with totalpage
                // "3" ends the list, while nowpage 2 keeps it open; a blank total also ends it.
                if (response.getC().getTotalpage().equals("") || response.getC().getNowpage() >= Integer.valueOf(response.getC().getTotalpage())) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    private void sendComment(String content) {
        // commitPost gets the typed text and commentId, plus two empty strings.
        NetWork.getInstance(mContext).commitPost(content, commentId, "", "", new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {
                toast("提交失败");
            }

            @Override
            public void onResponse(ABResult response) {
                // Without a parsed reply no message is shown and the list is kept.
                if (response == null) return;
                toast(response.getB());
                // A sent reply is shown by listing the replies again from the first page.
                if (SUCCESS.equals(response.getA())) {
                    comments.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    getData(page++);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom:
                // The dialog's confirm hands its text to sendComment, which posts it under
                // commentId.
                new CommentDialog(PostCommentDetailActivity.this).setListener(new CommentDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String content) {
                        sendComment(content);
                    }
                }).show();
                break;
        }
    }
}
