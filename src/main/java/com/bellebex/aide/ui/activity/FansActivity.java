/*
 * Lists either the user's fans or the accounts they follow, chosen by the "type" extra: TYPE_FANS
 * by default, and any other value gives the follow list. Pages come from getFansList, and page
 * always holds the next page to request: every call passes page++, so the current value is sent
 * and the counter advances, and onError steps it back. Pull-to-refresh clears the rows and
 * restarts at page 1, while load-more appends rows. The adapter's load-more ends once the current
 * page reaches the total. Tapping a row opens PersonActivity for that user.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.FansResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 粉丝与关注
 */
public class FansActivity extends BaseActivity {

    /**
     * Values for the type extra; any value other than TYPE_FANS is treated as the follow list for
     * the title, the empty view and row taps.
     */
    public static int TYPE_CARE = 666;
    public static int TYPE_FANS = 777;

    private RecyclerView rv;
    private SwipeRefreshLayout refreshLayout;
    private FansAdapter adapter;
    private int type;
    private int page = 1;
    private List<FansResult.CBean.ListsBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        rv = findViewById(R.id.rv);
        refreshLayout = findViewById(R.id.refresh);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new FansAdapter(R.layout.fans_item, data);
        rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more requests the next page and advances the counter; a failed request
                // moves it back, so a retry asks for the same page.
                getData(type, page++);
            }
        }, rv);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, PersonActivity.class);
                // Fan rows identify the other user by user_id, follow rows by collect_id.
                intent.putExtra("uid", type == TYPE_FANS ?
                        data.get(position).getUser_id() : data.get(position).getCollect_id());
                intent.putExtra("username", data.get(position).getUsername());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 first makes the refresh send page 1 and leave page at 2; clearing
                // first keeps old rows from mixing with the new first page.
                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData(type, page++);
            }
        });
        // The spinner shows during the first load and is stopped by either callback.
        refreshLayout.setRefreshing(true);

        // 获取类型
        type = getIntent().getIntExtra("type", TYPE_FANS);
        if (type == TYPE_FANS) {
            initTitle(R.string.user_fans);
            adapter.setEmptyView(R.layout.fans_empty);
        } else {
            initTitle(R.string.user_care);
            adapter.setEmptyView(R.layout.care_empty);
        }

        // The first request sends page 1 and leaves page at 2 for load-more.
        getData(type, page++);
    }

    /**
     * 获取粉丝或关注列表
     *
     * @param type 类型
     * @param page 页码
     */
    private void getData(int type, int page) {
        NetWork.getInstance(mContext).getFansList(type, page, new OkHttpClientManager.ResultCallback<FansResult>() {
            @Override
            public void onError(Request request, Exception e) {
                FansActivity.this.page--;
                adapter.loadMoreFail();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(FansResult response) {
                refreshLayout.setRefreshing(false);
                // A missing body stops the spinner but leaves the rows and the load-more state
                // unchanged.
                if (response == null || response.getC() == null) {
                    return;
                }
                data.addAll(response.getC().getLists());
                adapter.notifyDataSetChanged();
                // Paging stops when the server's current page reaches the total: nowpage 3 of
                // totalpage 3 calls loadMoreEnd, while 2 of 3 allows another load.
                if (response.getC().getNowpage() >= response.getC().getTotalpage()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fans_activity;
    }

    class FansAdapter extends BaseQuickAdapter<FansResult.CBean.ListsBean, BaseViewHolder> {
        public FansAdapter(int layoutResId, List<FansResult.CBean.ListsBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FansResult.CBean.ListsBean item) {
            helper.setText(R.id.tv_username, item.getUsername2());

            // Avatars are cropped to circles, and the default logo shows while loading and when
            // loading fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.user_default_logo)
                    .error(R.mipmap.user_default_logo)
                    .circleCrop();
            Glide.with(mContext).load(item.getPic())
                    .apply(options)
                    .into((ImageView) helper.getView(R.id.iv_user));
        }
    }
}
