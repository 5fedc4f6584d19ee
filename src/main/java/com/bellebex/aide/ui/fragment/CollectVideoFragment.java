/*
 * Shows a user's collected videos in a three-column grid. The grid loads page by page from the
 * network and offers pull-to-refresh, tap-to-play and a button to uncollect. initView wires the
 * adapter and listeners, then initData requests the first page. getData appends each response to
 * the data list that the adapter also draws, and steps the page counter back on failure. videoGood
 * sends a collect or uncollect request and, when an uncollect succeeds, drops that item from the
 * same list.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.CollectVideoList;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CollectVideoFragment extends BaseLazyLoadFragment  implements View.OnClickListener{
    private String username = "";
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rv;
    private CollectVideoAdapter adapter;
    /**
     * The adapter is given this same list, so every change made here is followed by a notify call
     * to redraw it.
     */
    private List<CollectVideoList.CBean.ListsBean> data = new ArrayList<>();
    /**
     * Holds the next page to request. Each call site passes the current value and then increments
     * it, so after a request it is one ahead of the page in flight; a failed page takes it back.
     */
    private int page = 1;

    public CollectVideoFragment() {
    }

    /**
     * The username is also kept in the arguments, so a fragment the system recreates through the
     * no-arg constructor keeps it.
     */
    public CollectVideoFragment(String username) {
        this.username = username;
        Bundle args = new Bundle();
        args.putString("username", username);
        setArguments(args);
    }

    public static CollectVideoFragment getInstance() {
        return new CollectVideoFragment();
    }

    public static CollectVideoFragment getInstance(String username) {
        return new CollectVideoFragment(username);
    }

    @Override
    protected void initView() {
        // Arguments win over the field. After recreation the field is back to the empty string and
        // the stored "username" restores it. The field value is only the fallback when the key is
        // missing.
        if (getArguments() != null)
            username = getArguments().getString("username", username);
        rv = (RecyclerView) findViewById(R.id.rv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // The spinner covers the first load started by initData, and both getData callbacks turn
        // it off.
        refreshLayout.setRefreshing(true);

        adapter = new CollectVideoAdapter(R.layout.collect_video_item, data, username);
        rv.setLayoutManager(new GridLayoutManager(getAttachActivity(), 3));
        rv.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Post-increment sends the current page and advances the counter before the
                // response arrives. A failed page takes it back, so the retry asks for it again.
                getData(page++);
            }
        }, rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getAttachActivity(), VideoActivity.class);
                // Positions index the same list the adapter draws, so this is the tapped video's
                // url, passed to VideoActivity under the "url" extra.
                intent.putExtra("url", data.get(position).getUrl());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_good) {
                    // A null or "1" collect flag gives action 0 (uncollect). Any other value, such
                    // as "0", gives action 1 (collect).
                    boolean flag = (data.get(position).getCollectFlag() == null || data.get(position).getCollectFlag().equals("1"))? false : true;
                    videoGood(data.get(position).getCollect_id(), flag?1:0, position);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1. The list is emptied and redrawn first so old pages
                // are not mixed with the new first page. Then page 1 is requested and the counter
                // moves to 2.
                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }
        });


    }

    @Override
    protected void initData() {
        getData(page++);
    }

    /**
     * The parameter shadows the field, so the callbacks use CollectVideoFragment.this.page to step
     * the counter back.
     */
    private void getData(int page){
        NetWork.getInstance(getAttachActivity()).getCollectVideo(username, page, new OkHttpClientManager.ResultCallback<CollectVideoList>() {
            @Override
            public void onError(Request request, Exception e) {
                CollectVideoFragment.this.page--;
                adapter.loadMoreFail();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(CollectVideoList collectVideoList) {
                refreshLayout.setRefreshing(false);
                // A response with no body section is handled like a network error: the counter
                // goes back and the footer offers a retry.
                if (collectVideoList == null || collectVideoList.getC() == null){
                    CollectVideoFragment.this.page--;
                    adapter.loadMoreFail();
                    return;
                }
                data.addAll(collectVideoList.getC().getLists());
                adapter.notifyDataSetChanged();

                // Load-more stops when the server's current page reaches its total. For example,
                // nowpage 3 of totalpage 3 ends the list, while nowpage 2 of 3 keeps the footer
                // ready for page 3.
                if (collectVideoList.getC().getNowpage() >= collectVideoList.getC().getTotalpage()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                LogUtils.e(data.size() + "长度");
            }
        });
    }

    private void videoGood(String collect_id, final int action,final int positon){
        // The item is captured now rather than looked up by position in the callback, since a
        // refresh or another removal may shift the list before the response arrives.
        final CollectVideoList.CBean.ListsBean video = data.get(positon);
        NetWork.getInstance(getAttachActivity()).collectVideo(collect_id, action, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onResponse(ABResult abResult) {
                if(abResult == null){
                    return;
                }
                // The server's message is shown for success and failure alike; only a null result
                // shows nothing.
                toast(abResult.getB());
                if (SUCCESS.equals(abResult.getA())){
                    // Only an uncollect (action 0) changes the list. The item tapped is removed
                    // wherever it is now, and nothing if the list no longer holds it.
                    if(action == 0){
                        data.remove(video);
                        adapter.notifyDataSetChanged();
                        LogUtils.e(data.size() + "长度");
                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }



    @Override
    protected int getLayoutId() {
        return R.layout.rv_fragment;
    }


    @Override
    public void onClick(View v) {

    }

    class CollectVideoAdapter extends BaseQuickAdapter<CollectVideoList.CBean.ListsBean, BaseViewHolder> {

        /**
         * Decides for every cell whether the collect button is shown.
         */
        String username;

        public CollectVideoAdapter(int layoutResId, List<CollectVideoList.CBean.ListsBean> data, String username) {
            super(layoutResId, data);
            this.username = username;
        }

        @Override
        protected void convert(BaseViewHolder helper, CollectVideoList.CBean.ListsBean item) {
            Glide.with(mContext).load(item.getPic()).into((ImageView) helper.getView(R.id.iv_video));
            // BaseViewHolder.setGone takes a visibility flag, so the button is visible only when
            // the username is empty. With a username it is hidden, though its click listener is
            // still registered below. A flag of "0" picks one icon; any other value, null
            // included, picks the other.
            if(username.equals("")){
                helper.setGone(R.id.iv_good, true);
                if("0".equals(item.getCollectFlag())){
                    helper.setImageResource(R.id.iv_good, R.mipmap.video_good);
                }else {
                    helper.setImageResource(R.id.iv_good, R.mipmap.video_good_primary);
                }
            }else {
                helper.setGone(R.id.iv_good, false);
            }
            helper.addOnClickListener(R.id.iv_good);
        }

    }

}
