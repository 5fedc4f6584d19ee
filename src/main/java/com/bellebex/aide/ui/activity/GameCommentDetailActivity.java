/*
 * Shows one game comment at the top with its replies in a load-more list, and sends new replies.
 * page holds the next page to fetch: every getData call takes it and then increments it. A
 * successful send clears the list and resets page to 1. A reply to the comment uses the comment's
 * id as its parent, a reply to a reply uses that reply's id, and both are sent with the game's
 * gid.
 */
package com.bellebex.aide.ui.activity;

import android.os.AsyncTask;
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
import com.bellebex.aide.domain.CommentTwoListResult;
import com.bellebex.aide.domain.CommentsResult;
import com.bellebex.aide.domain.WriteCommentResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.dialog.CommentDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * One game comment (passed as "data", with the game's "gid") and its paged replies; the bottom
 * bar replies to the comment, a reply's own button replies to that reply.
 */
public class GameCommentDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivUser;
    private TextView tvUsername, tvContent, tvTime;
    private RecyclerView rv;
    private CommentsResult.CBean.ListsBean data;
    private String gid;
    private SecondCommentAdapter adapter;
    /**
     * Backs the adapter directly. New pages are added here and it is cleared on refresh, so it has
     * to stay the same instance the adapter was built with.
     */
    private List<CommentTwoListResult.CBean.ListsBean> comments = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it is 2 after the first load.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_comment_detail_activity;
    }

    @Override
    protected void initView() {
        // data is read below without a null check, so the starting intent has to carry "data".
        data = (CommentsResult.CBean.ListsBean) getIntent().getSerializableExtra("data");
        gid = getIntent().getStringExtra("gid");
        ivUser = findViewById(R.id.iv_user);
        tvUsername = findViewById(R.id.tv_username);
        tvContent = findViewById(R.id.tv_content);
        tvTime = findViewById(R.id.tv_time);
        rv = findViewById(R.id.rv);
        glide(data.getAvatar(), ivUser, new RequestOptions().error(R.mipmap.user_default_logo).circleCrop());
        tvUsername.setText(data.getFull_name());
        tvContent.setText(data.getContent());
        tvTime.setText(data.getCreatetime());
        findViewById(R.id.bottom).setOnClickListener(this);

        rv.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets the shared list together with gid.
        adapter = new SecondCommentAdapter(comments, gid);
        rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Passes the current page and then advances it, so the first scroll asks for page
                // 2.
                getData(page++);
            }
        }, rv);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.show_dialog) {
                    // The reply's own id becomes the parent of the new reply. position indexes
                    // comments, which is the adapter's data.
                    showCommentDialog(comments.get(position).getId());
                }
            }
        });
        getData(page++);
    }

    private void getData(int p) {
        // Replies are always listed under data's id; only the page number p varies.
        NetWork.getInstance(mContext).getCommentTwo(p, data.getId(), new OkHttpClientManager.ResultCallback<CommentTwoListResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request marks load-more as failed.
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(CommentTwoListResult response) {
                // A page with no replies ends the list.
                if (response == null || response.getC() == null || response.getC().getLists() == null
                        || response.getC().getLists().size() == 0) {
                    adapter.loadMoreEnd();
                    return;
                }
                // Pages are appended in arrival order, and loadMoreComplete lets the next scroll
                // ask for the following page.
                comments.addAll(response.getC().getLists());
                adapter.notifyDataSetChanged();
                adapter.loadMoreComplete();
            }
        });
    }

    /**
     * pid is the parent id: data's id from the bottom bar, or a reply's id from a row's
     * show_dialog button.
     */
    private void showCommentDialog(final String pid) {
        new CommentDialog(GameCommentDetailActivity.this).setListener(new CommentDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog, String content) {
                sendComment(pid, content);
            }
        }).show();
    }

    /**
     * Replies go through the blocking GetDataImpl call on an AsyncTask thread, as MessageFragment
     * sends its game-comment replies.
     */
    private void sendComment(final String pid, final String content) {
        new AsyncTask<Void, Void, WriteCommentResult>() {
            @Override
            protected WriteCommentResult doInBackground(Void... voids) {
                // Runs off the main thread because sendCommentUrl hands back its result directly.
                // gid, pid and content are captured from the enclosing call.
                return GetDataImpl.getInstance(mContext).sendCommentUrl(gid, pid, content);
            }

            @Override
            protected void onPostExecute(WriteCommentResult writeCommentResult) {
                // A null result shows no message and keeps the list as it is.
                if (writeCommentResult == null) {
                    return;
                }
                toast(writeCommentResult.getB());
                // On success the list is emptied, page goes back to 1 and page 1 is fetched again,
                // so the new reply can appear; page ends at 2.
                if (SUCCESS.equals(writeCommentResult.getA())) {
                    comments.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    getData(page++);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom:
                // A reply from the bottom bar goes under the comment itself.
                showCommentDialog(data.getId());
                break;
        }
    }
}
