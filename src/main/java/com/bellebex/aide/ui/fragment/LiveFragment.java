/*
 * Lists live streams in a two-column grid, fetched one page at a time. The page field holds the
 * next page to ask for: each request passes it and post-increments it, a failure steps it back,
 * and a pull to refresh empties the list and starts again from page 1. Each response is appended
 * to data, the same list the adapter shows, and its page numbers decide whether load-more ends.
 * Tapping a stream opens WebActivity with its title, URL, id and a live flag.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.LiveResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.WebActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class LiveFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private SwipeRefreshLayout refresh;
    private RecyclerView rv;

    private List<LiveResult.ListsBean> data = new ArrayList<>();
    private LiveAdapter adapter;

    /**
     * Next page to request; it starts at 1, so the first load asks for page 1 and leaves 2.
     */
    private int page = 1;

    public static LiveFragment getInstance() {
        return new LiveFragment();
    }

    @Override
    protected void initView() {
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        rv = (RecyclerView) findViewById(R.id.rv);

        // Uses adapter, which initData creates, so it relies on initData having run before the
        // first pull.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the request removes the old rows at once;
                // getData(page++) then asks for page 1 and leaves 2.
                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new LiveAdapter(R.layout.live_item, data);
        GridLayoutManager manager = new GridLayoutManager(getAttachActivity(), 2);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);
        // The position indexes data directly, since the adapter was built on that same list.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getAttachActivity(), WebActivity.class);
                intent.putExtra("title", data.get(position).getLive_title());
                intent.putExtra("url", data.get(position).getLive_url());
                intent.putExtra("id", data.get(position).getId());
                intent.putExtra("live", true);
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The post-increment sends the current page and moves on to the next one; a failed
                // request steps it back.
                getData(page++);
            }
        }, rv);

        getData(page++);
    }

    /**
     * The parameter hides the field, so the error path names LiveFragment.this.page to step the
     * counter back.
     */
    private void getData(int page) {
        NetWork.getInstance(getAttachActivity()).getLiveList(page, new OkHttpClientManager.ResultCallback<LiveResult>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                refresh.setRefreshing(false);
                // Undoes the post-increment: if page 3 failed, the field goes from 4 back to 3, so
                // the next load-more asks for page 3 again.
                LiveFragment.this.page--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(LiveResult response) {
                refresh.setRefreshing(false);
                // A null body or list stops the spinner and returns without changing the load-more
                // state.
                if (response == null || response.getLists() == null) {
                    return;
                }

                data.addAll(response.getLists());
                adapter.notifyDataSetChanged();
                // Ends load-more once the returned page reaches the total; for example, page 5 of
                // 5 ends it, while page 4 of 5 lets another load run.
                if (response.getNow_page() >= response.getTotal_page()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_fragment;
    }

    @Override
    public void onClick(View view) {

    }

    class LiveAdapter extends BaseQuickAdapter<LiveResult.ListsBean, BaseViewHolder> {

        public LiveAdapter(int layoutResId, List<LiveResult.ListsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LiveResult.ListsBean item) {
            // The same image serves as the placeholder while loading and as the fallback on
            // failure; centerCrop fills the cell.
            RequestOptions error = new RequestOptions()
                    .error(R.mipmap.no_png)
                    .placeholder(R.mipmap.no_png)
                    .centerCrop();
            Glide.with(mContext).load(item.getLive_pic()).apply(error).into((ImageView) helper.getView(R.id.iv));
            helper.setText(R.id.tv_name, item.getLive_title())
                    .setText(R.id.tv_intro, item.getLive_info());
        }
    }
}
