/*
 * Lists events from NetWork.getGameNotice in a RecyclerView that supports pull-to-refresh and
 * load-more, and opens an item's URL in WebActivity on tap. The type argument picks both the
 * request filter and the row layout: type 1 uses event_item, and any other value uses event_item2
 * with the post date. page holds the next page to request, because getData is always called with
 * page++, and onError steps it back. data is shared with the adapter, so new rows appear by
 * appending to it and notifying.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.EventBean;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.WebActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 活动中心
 */
public class EventFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    public static EventFragment getInstance(int type) {
        return new EventFragment(type);
    }

    private SwipeRefreshLayout refresh;
    private RecyclerView rv;

    private List<EventBean.ListsBean> data = new ArrayList<>();
    private EventAdapter adapter;
    private int page = 1;
    private int type = 1;

    /**
     * The no-argument constructor is the one the system recreates this fragment with; the type
     * then comes back from the arguments the other constructor stores it in.
     */
    public EventFragment() {
    }

    public EventFragment(int type) {
        this.type = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        setArguments(bundle);
    }

    @Override
    protected void initView() {
        // Restores type from the arguments after recreation; the field's current value is the
        // fallback.
        if (getArguments() != null) type = getArguments().getInt("type", type);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        rv = (RecyclerView) findViewById(R.id.rv);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the rows and restarts at page 1, sending 1 and leaving page at
                // 2.
                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }
        });
    }

    @Override
    protected void initData() {
        // Type 1 uses the two-argument constructor, so EventAdapter.type stays 1 and no date is
        // bound.
        if (type == 1) {
            adapter = new EventAdapter(R.layout.event_item, data);
        } else {
            adapter = new EventAdapter(R.layout.event_item2, data, 2);
        }
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                // The position indexes data directly, which matches the rows because the adapter
                // was built on this same list.
                intent.putExtra("title",data.get(position).getPost_title());
                intent.putExtra("url",data.get(position).getOpenurl());
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Post-increment sends the current page and moves the counter on; a failed request
                // moves it back.
                getData(page++);
            }
        }, rv);
        getData(page++);
    }

    private void getData(int page) {
        NetWork.getInstance(getContext()).getGameNotice(page, type, new OkHttpClientManager.ResultCallback<EventBean>() {
            @Override
            public void onError(Request request, Exception e) {
                refresh.setRefreshing(false);
                // The parameter page shadows the field, so the qualified name is needed to roll
                // the field back.
                EventFragment.this.page--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(EventBean response) {
                refresh.setRefreshing(false);
                if (response != null && response.getLists() != null) {
                    // Rows are appended, not replaced; a refresh relies on data having been
                    // cleared first.
                    data.addAll(response.getLists());
                    adapter.notifyDataSetChanged();
                    // Reaching or passing the total page ends loading, e.g. now_page 3 with
                    // total_page 3 calls loadMoreEnd.
                    if (response.getNow_page() >= response.getTotal_page()) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                } else {
                    // A null response or list still finishes the current load-more without ending
                    // paging.
                    adapter.loadMoreComplete();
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

    class EventAdapter extends BaseQuickAdapter<EventBean.ListsBean, BaseViewHolder> {
        int type = 1;

        public EventAdapter(int layoutResId, List<EventBean.ListsBean> data) {
            super(layoutResId, data);
        }

        public EventAdapter(int layoutResId, List<EventBean.ListsBean> data, int type) {
            super(layoutResId, data);
            this.type = type;
        }

        @Override
        protected void convert(BaseViewHolder helper, EventBean.ListsBean item) {
            ImageView imageView = helper.getView(R.id.event_image);
            Glide.with(mContext).load(item.getPic1()).into(imageView);
            helper.setText(R.id.event_title, item.getPost_title());
            // Only types other than 1 bind the post date.
            if (type != 1) {
                helper.setText(R.id.event_time, item.getPost_date());
            }
        }
    }
}
