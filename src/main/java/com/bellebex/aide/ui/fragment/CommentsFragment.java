/*
 * Lists the comments for one game in a vertical list paged from the network, with a like and a
 * downvote per comment and a tap that opens the comment's detail screen. onCreateView inflates the
 * layout, reads the game id and finds the list view. initData then builds the list, the adapter
 * and the listeners and asks for page 1. getCommentsData appends each page and sets isEnd once the
 * server has no more, which load-more checks before asking again. The vote handlers change an
 * item's own flag and count only after the server reports success, then redraw that one row.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.CommentsResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.GameCommentDetailActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.adapter.GameDetailsCommentsAdapter;
import com.bellebex.aide.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Description: 评论
 */

public class CommentsFragment extends BaseFragment{

    private GameDetailsCommentsAdapter adapter;
    private RecyclerView rvComments;
    private List<CommentsResult.CBean.ListsBean> mCommentsDatas;
    /**
     * Set once a short page, a failed status or a null result shows there are no more pages.
     * Load-more then ends the footer without sending a request. It is reset only in initData.
     */
    private boolean isEnd = false;
    /**
     * Each instance keeps its own game id, read from the "gid" argument when its view is made, so
     * a recreated fragment has it too.
     */
    private String gid;
    /**
     * The page last requested. Load-more advances it before the call, and a failed call takes it
     * back.
     */
    private int pagecode = 1;


    public static Fragment getInstance(String gameID) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gameID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_comments, container, false);
        context = getActivity();
        // The fragment must be built through getInstance. getArguments() is used without a null
        // check, so an instance with no arguments fails here.
        gid = getArguments().getString("gid");
        // initView must run first, since initData configures rvComments.
        initView();
        initData();
        return fragment_view;
    }

    private void initData() {
        mCommentsDatas = new ArrayList<>();
        // A new list starts again from page 1.
        pagecode = 1;
        isEnd = false;
        getCommentsData(pagecode);
        adapter = new GameDetailsCommentsAdapter(mCommentsDatas, gid);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvComments.setHasFixedSize(true);
        // With no item animator, notifyItemChanged after a vote redraws the row at once, without a
        // change animation.
        rvComments.setItemAnimator(null);
        rvComments.setLayoutManager(layoutManager);
        rvComments.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), GameCommentDetailActivity.class);
                intent.putExtra("gid", gid);
                // The cast means the comment item class must implement Serializable to go into the
                // intent. The detail screen receives the whole comment plus the game id.
                intent.putExtra("data", (Serializable) mCommentsDatas.get(position));
                startActivity(intent);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.good_image://点赞
                        setCommentGood(position, mCommentsDatas.get(position).getId());
                        break;
                    case R.id.bad_image:
                        setCommentbad(position, mCommentsDatas.get(position).getId());
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Once isEnd is set, no more pages are requested. For example, after page 3
                // returns 2 comments, the next scroll to the bottom just ends the footer.
                if (isEnd) {
                    adapter.loadMoreEnd();
                } else {
                    pagecode++;
                    getCommentsData(pagecode);
                }

            }
        }, rvComments);
    }

    private void setCommentGood(final int position, String commentid) {
        // Voting needs a login. Without one, the login screen opens and no request is sent.
        if (!Util.isLogin(context)){
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        // Action "1" adds a like, while "0" takes back a like already given (isgood 1).
        String action = "1";
        if(mCommentsDatas.get(position).getIsgood() == 1){
            action = "0";
        }
        NetWork.getInstance(getActivity()).getCommentGood(action, mCommentsDatas.get(position).getId(), new OkHttpClientManager.ResultCallback<ABCResult>() {
            @Override
            public void onResponse(ABCResult abcResult) {
                if (abcResult != null) {
                    // Local state changes only on status "1" and mirrors what was sent. With
                    // isgood 1 and good "5" the row becomes isgood 0 and good "4"; otherwise it
                    // becomes 1 and "6". The count is kept as a string, so it is parsed, changed
                    // and written back.
                    if (abcResult.getA().equals("1")) {
                        if(mCommentsDatas.get(position).getIsgood() == 1){
                            mCommentsDatas.get(position).setIsgood(0);
                            mCommentsDatas.get(position).setGood((Integer.parseInt(mCommentsDatas.get(position).getGood())-1)+"");
                        }else {
                            mCommentsDatas.get(position).setIsgood(1);
                            mCommentsDatas.get(position).setGood((Integer.parseInt(mCommentsDatas.get(position).getGood())+1)+"");
                        }

                        adapter.notifyItemChanged(position);
                    }
                    // The server's message is shown whether or not the vote succeeded.
                    Toast.makeText(context, abcResult.getB(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    /**
     * Follows the same flow as setCommentGood, but on the downvote flag and count; action "0"
     * withdraws an existing downvote.
     */
    private void setCommentbad(final int position, String commentid) {
        if (!Util.isLogin(context)){
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        String action = "1";
        if(mCommentsDatas.get(position).getIsdownvote() == 1){
            action = "0";
        }
        NetWork.getInstance(getActivity()).getCommentbad(action, mCommentsDatas.get(position).getId(), new OkHttpClientManager.ResultCallback<ABCResult>() {
            @Override
            public void onResponse(ABCResult abcResult) {
                if (abcResult != null) {
                    if (abcResult.getA().equals("1")) {
                        if(mCommentsDatas.get(position).getIsdownvote() == 1){
                            mCommentsDatas.get(position).setIsdownvote(0);
                            mCommentsDatas.get(position).setDownvote((Integer.parseInt(mCommentsDatas.get(position).getDownvote())-1)+"");
                        }else {
                            mCommentsDatas.get(position).setIsdownvote(1);
                            mCommentsDatas.get(position).setDownvote((Integer.parseInt(mCommentsDatas.get(position).getDownvote())+1)+"");
                        }
                        adapter.notifyItemChanged(position);
                    }
                    Toast.makeText(context, abcResult.getB(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }


    private void initView() {
        rvComments = (RecyclerView) fragment_view.findViewById(R.id.fragment_comments);
    }


    /**
     * Appends one page to the list and chooses the footer state.
     */
    private void getCommentsData(final int pagecode) {
        NetWork.getInstance(getActivity()).getCommentUrl(gid, pagecode, new OkHttpClientManager.ResultCallback<CommentsResult>() {
            @Override
            public void onResponse(CommentsResult commentsResult) {
                if (commentsResult != null) {
                    if (commentsResult.getA() != null) {
                        if (commentsResult.getA().equals(SUCCED)) {
                            // A page with fewer than 4 comments is taken as the last. So 3
                            // comments end the list, while 4 or more leave room for another
                            // request. The footer state is set before the new items are added and
                            // drawn.
                            if (commentsResult.getC().getLists().size()< 4) {
                                isEnd = true;
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }
                            mCommentsDatas.addAll(commentsResult.getC().getLists());
                            adapter.notifyDataSetChanged();

                        }else {
                            // A status other than SUCCED also ends paging, so a server-side
                            // failure is not retried by scrolling.
                            isEnd = true;
                            adapter.loadMoreEnd();
                        }
                    }
                }else {
                    isEnd = true;
                    adapter.loadMoreEnd();
                }
            }

            // A failed page is asked for again: the counter goes back and the footer offers a
            // retry.
            @Override
            public void onError(Request request, Exception e) {
                CommentsFragment.this.pagecode--;
                adapter.loadMoreFail();
            }
        });
    }
}
