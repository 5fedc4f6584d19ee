/*
 * Lists the user's collected games in a pull-to-refresh list that pages on scroll. initView wires
 * the refresh layout, the recycler view and the adapter's listeners, and initData fetches the
 * first page. Every fetch passes page++ to getData, so page always holds the next page to ask for.
 * The response callback clears the rows for page 1 and appends them otherwise. Tapping a row opens
 * its game detail; tapping the collect button sends a toggle request and flips that row's flag
 * once the server reports success.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.CollectGameResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.adapter.CollectionAdapter;

import java.util.ArrayList;

import okhttp3.Request;

/**
 * 收藏游戏
 */

public class CollectGameFragment extends BaseLazyLoadFragment implements
        View.OnClickListener{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rv;
    private CollectionAdapter collectionAdapter;

    /**
     * Next page to request; after initData's first call, getData(1) is in flight and page is 2.
     */
    private int page =1;

    public static CollectGameFragment getInstance() {
        CollectGameFragment fragment = new CollectGameFragment();
        return fragment;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and turns off load-more until the page-1 response
                // turns it back on; afterward page is 2 again.
                page = 1;
                collectionAdapter.setEnableLoadMore(false);
                getData(page++);
            }
        });
        // The spinner shows from the start and is cleared by the first response or error.
        refreshLayout.setRefreshing(true);

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        collectionAdapter = new CollectionAdapter(new ArrayList<CollectGameResult.CBean.ListsBean>());
        rv.setAdapter(collectionAdapter);

        collectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_collect:
                        CollectGameResult.CBean.ListsBean listsBean =
                                collectionAdapter.getData().get(position);
                        // Sends 0 for a row that is not collected and 1 for one that is; the row's
                        // flag changes only in the callback.
                        if (!listsBean.isCollect()) {
                            collectGame(0, listsBean.getCollect_id(), position);
                        } else {
                            collectGame(1, listsBean.getCollect_id(), position);
                        }
                        break;
                }
            }
        });

        collectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CollectGameResult.CBean.ListsBean listsBean =
                        (CollectGameResult.CBean.ListsBean) adapter.getData().get(position);
                // The row's collect_id is passed to the detail screen as "gid".
                startActivity(new Intent(getAttachActivity(), GameDetailActivity.class).putExtra("gid", listsBean.getCollect_id()));
            }
        });

        collectionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(page++);
            }
        }, rv);
    }

    @Override
    protected void initData() {
        getData(page++);
    }

    /**
     * Fetches page p; p == 1 means the rows are replaced, any other page is appended, and the
     * footer state is set from nowpage and totalpage.
     */
    private void getData(final int p) {
        NetWork.getInstance(getAttachActivity()).getCollectGameList(p, new OkHttpClientManager.ResultCallback<CollectGameResult>() {

            @Override
            public void onError(Request request, Exception e) {
                // On failure, hide the spinner and show the load-more retry state; page keeps its
                // advanced value.
                refreshLayout.setRefreshing(false);
                Log(e.toString());
                collectionAdapter.loadMoreFail();
            }

            @Override
            public void onResponse(CollectGameResult response) {
                refreshLayout.setRefreshing(false);
                // A missing body or missing C payload shows message B, if any, and marks the load
                // as failed without touching the rows.
                if (response == null || response.getC() == null) {
                    if (response != null && response.getB() != null) toast(response.getB());
                    collectionAdapter.loadMoreFail();
                    return;
                }
                // Page 1, from the first load or a refresh, clears the old rows and re-enables
                // paging.
                if (p == 1) {
                    collectionAdapter.getData().clear();
                    collectionAdapter.setEnableLoadMore(true);
                }
                if (response.getC().getLists() != null)
                    collectionAdapter.addData(response.getC().getLists());
                // Example: nowpage 2 with totalpage "5" keeps paging open; nowpage 5, or an empty
                // totalpage, ends it. A non-numeric totalpage makes Integer.valueOf throw.
                if (!response.getC().getTotalpage().equals("") && response.getC().getNowpage() <
                        Integer.valueOf(response.getC().getTotalpage()))
                    collectionAdapter.loadMoreComplete();
                else
                    collectionAdapter.loadMoreEnd();
            }
        });
    }

    /**
     * i selects collect or uncollect for gid; on success, only the row at position has its collect
     * flag flipped and redrawn.
     */
    private void collectGame(final int i, String gid, final int position) {
        NetWork.getInstance(getContext()).collectGame(i, gid, new OkHttpClientManager.ResultCallback<ABResult>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) {
                    return;
                }

                // Message B is shown for any non-null response, whether or not it reports success.
                toast(response.getB());

                // SUCCESS is inherited from BaseLazyLoadFragment; only a matching code A changes
                // the row.
                if (response.getA().equals(SUCCESS)) {
                    CollectGameResult.CBean.ListsBean listsBean =
                            collectionAdapter.getData().get(position);
                    if (listsBean.isCollect()) {
                        listsBean.setCollect(false);
                    } else {
                        listsBean.setCollect(true);
                    }
                    collectionAdapter.notifyItemChanged(position);
                }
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
}
