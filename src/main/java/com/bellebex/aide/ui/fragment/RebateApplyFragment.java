/*
 * Shows a pull-to-refresh list of posts and opens a detail screen when a post that has content is
 * tapped. initView wires the refresh layout, the RecyclerView and a PostsAdapter. The adapter is
 * built on the fragment's own data list, so clearing or filling that list and then notifying the
 * adapter keeps the screen in step. The page field holds the next page number to request. A
 * refresh resets it before fetching.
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
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.ui.activity.PostDetailActivity;
import com.bellebex.aide.ui.adapter.PostsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 返利申请
 */
public class RebateApplyFragment extends BaseLazyLoadFragment implements View.OnClickListener {
    private List<PostListResult.CBean.ListsBean> data = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private PostsAdapter adapter;
    private RecyclerView rv;
    /**
     * Next page number to request, starting at 1.
     */
    private int page = 1;

    /**
     * Creates the fragment without any arguments.
     */
    public static RebateApplyFragment getInstance() {
        RebateApplyFragment fragment = new RebateApplyFragment();
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.rv_fragment;
    }


    @Override
    protected void initView() {

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging first: the list is emptied and the adapter notified so old rows
                // disappear before new data arrives. getData(page++) then passes 1 and leaves page
                // at 2.
                page = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }
        });
        // Shows the refresh spinner as soon as the view is built.
        refreshLayout.setRefreshing(true);



        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        // The adapter holds the same data list, so changes to data appear after a notify call.
        adapter = new PostsAdapter(R.layout.post_item, data);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Posts with null or empty content are ignored and open nothing.
                if(data.get(position).getContent()==null||data.get(position).getContent().equals(""))
                    return;
                Intent i = new Intent(getAttachActivity(), PostDetailActivity.class);
                // Passes the post's comments id to the detail screen under the "pid" key.
                i.putExtra("pid",data.get(position).getComments_id());
                startActivity(i);
            }
        });
    }
    private void getData(final int page) {
    }



    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
    }
}
