/*
 * Shows a paged, pull-to-refresh list of one topic's posts and opens Post2DetailActivity for a
 * tapped post. The topic comes from the "data" extra in initView; onCreate then uses its title.
 * The page field holds the next page to request. The initial load, load-more and refresh all call
 * getData(page++), which appends rows to the shared data list and tells the adapter whether more
 * pages remain.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.Posts2Adapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * The posts of one topic (the TopicResult.CBean passed as "data").
 */
public class TopicActivity extends BaseActivity {
    private TopicResult.CBean topic;
    private List<PostList2Result.CBean.ListsBean> data = new ArrayList<>();
    private Posts2Adapter adapter;
    private RecyclerView rv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The next page to fetch. getData(page++) sends the current value and then advances it: the
     * first load sends 1 and leaves 2, the next load-more sends 2 and leaves 3.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // topic is only assigned in initView, so this line relies on initView having run inside
        // super.onCreate.
        initTitle("#" + topic.getTitle() + "#");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_activity;
    }

    @Override
    protected void initView() {
        // The whole topic bean is passed as a Serializable extra; its id selects the posts and its
        // title becomes the screen title.
        topic = (TopicResult.CBean) getIntent().getSerializableExtra("data");
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new Posts2Adapter(data);
        rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(page++);
            }
        }, rv);
        // post_empty is shown while the data list has no rows.
        adapter.setEmptyView(R.layout.post_empty);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, Post2DetailActivity.class);
                // The detail screen gets only the post id, under "pid".
                intent.putExtra("pid", data.get(position).getId());
                startActivity(intent);
            }
        });
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with an emptied list, so getData's appended rows
                // replace the old ones rather than add to them.
                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }
        });
        // The spinner is shown for the first load and is turned off in both getData callbacks.
        refreshLayout.setRefreshing(true);
        getData(page++);
    }

    private void getData(int page) {
        // Each call fetches one page of this topic's posts and appends them; nothing is removed
        // here.
        NetWork.getInstance(mContext).getPostList2(page, topic.getId(), 1, new OkHttpClientManager.ResultCallback<PostList2Result>() {
            @Override
            public void onError(Request request, Exception e) {
                // The spinner is stopped and load-more is marked failed, so a failed page does not
                // leave the list waiting.
                refreshLayout.setRefreshing(false);
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(PostList2Result response) {
                refreshLayout.setRefreshing(false);
                // A reply without a body is handled like an error.
                if (response == null || response.getC() == null) {
                    adapter.loadMoreFail();
                    return;
                }
                for (PostList2Result.CBean.ListsBean listsBean : response.getC().getLists()) {
                    // Every row from this request gets the same item type before it is added.
                    listsBean.setItemType(5899);
                    data.add(listsBean);
                }
                adapter.notifyDataSetChanged();
                // Load-more ends when the total page count is empty or the current page has
                // reached it: nowpage 3 with totalpage "3" ends it, while nowpage 2 lets the next
                // scroll request page 3.
                if (response.getC().getTotalpage().equals("") || response.getC().getNowpage() >= Integer.valueOf(response.getC().getTotalpage())) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }
}
