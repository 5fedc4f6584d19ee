/*
 * Shows the user's gift codes as a paged list fetched from the server, with pull-to-refresh and
 * load-more. initView wires the adapter, starts the first request and shows the refresh spinner.
 * getData appends each page's items to the shared data list and tells the adapter whether more
 * pages remain. The page counter is post-incremented at every call, so it always holds the next
 * page to ask for.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.GiftBoxResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.GiftBoxAdapter;
import com.bellebex.aide.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class GiftBoxActivity extends BaseActivity {
    private RecyclerView rv;
    /**
     * Backing list handed to the adapter at construction. Responses append to it and only a
     * refresh clears it, so the adapter keeps seeing this same instance.
     */
    private List<GiftBoxResult.CBean.ListsBean> data = new ArrayList<>();
    private GiftBoxAdapter adapter;
    /**
     * Next page number to request. It starts at 1 and each getData(page++) call advances it.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.gift_box_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.user_gift_box);
    }

    @Override
    protected void initView() {
        rv = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        adapter = new GiftBoxAdapter(R.layout.gift_box_item, data);
        rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Passes the current value and then advances it. For example, after the first load
                // page is 2, so this call asks for page 2 and leaves page at 3.
                getData(page++);
            }
        }, rv);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Copies the tapped row's card info to the clipboard. position indexes the same
                // data list that the adapter shows.
                Util.copy(mContext, data.get(position).getCard_info());
                toast("已复制");
            }
        });
        adapter.setEmptyView(R.layout.gift_box_empty);

        getData(page++);

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                refreshLayout.setRefreshing(true);
                // The list is cleared and the adapter notified before the request, so old rows
                // vanish while page 1 loads and new rows are not appended after them.
                data.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }
        });
        // Shows the spinner for the first load started above; both callbacks in getData turn it
        // off.
        refreshLayout.setRefreshing(true);
    }

    private void getData(int page) {
        NetWork.getInstance(mContext).getGiftList(page, new OkHttpClientManager.ResultCallback<GiftBoxResult>() {
            @Override
            public void onError(Request request, Exception e) {
                adapter.loadMoreFail();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(GiftBoxResult response) {
                refreshLayout.setRefreshing(false);
                if (null == response || null == response.getC()) {
                    adapter.loadMoreFail();
                }else {
                    data.addAll(response.getC().getLists());
                    adapter.notifyDataSetChanged();

                    // For example, now_page 3 of total_page 3 ends paging, so no more load-more
                    // calls come. now_page 2 of 3 lets the next scroll request page 3.
                    if ((response.getC().getNow_page() >= response.getC().getTotal_page())) {
                        adapter.loadMoreEnd();
                    }else {
                        adapter.loadMoreComplete();
                    }
                }
            }
        });
    }
}
