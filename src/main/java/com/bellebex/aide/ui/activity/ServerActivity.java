/*
 * Shows game server openings in two tabs that share one RecyclerView. The first tab uses
 * ListAdapter, filled by getData; the second uses ListAdapter2, filled by getdata. Both tabs share
 * the page and isOver fields. Switching tabs resets them, swaps the list's adapter and reloads
 * from page 1. Each adapter's load-more callback advances page and calls its own loader, and a
 * failed request rolls page back. Tapping an item opens game details in the first tab and a web
 * page in the second.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.BoxMessgaeResult;
import com.bellebex.aide.domain.ServerResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.util.Util;

import java.util.List;

import okhttp3.Request;

public class ServerActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rad_group;
    private RecyclerView list;
    private ListAdapter adapter;
    private ListAdapter2 adapter2;
    /**
     * Set once the last page has arrived so load-more stops. It is reset on every tab switch
     * because both tabs use it.
     */
    private boolean isOver = false;
    /**
     * One-based page to request next. It is incremented before a load-more request and decremented
     * if that request fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rad_group = (RadioGroup) findViewById(R.id.rad_group);
        rad_group.setOnCheckedChangeListener(this);
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        // Each load-more request increments page before fetching, so onError must undo it for a
        // retry to ask for the same page.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    page++;
                    getData();
                }
            }
        }, list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ServerActivity.this, GameDetailActivity.class);
                // The listener's adapter parameter shadows the field, so
                // ServerActivity.this.adapter is used to reach ListAdapter's rows.
                intent.putExtra("gid", ServerActivity.this.adapter.getData().get(position).getGid());
                startActivity(intent);
            }
        });
        // Loads the first tab right away with page 1, before adapter2 is even built.
        getData();
        adapter2 = new ListAdapter2(null);
        // This listener uses the same page and isOver as the first tab, which stays correct only
        // because a tab switch resets both.
        adapter2.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter2.loadMoreEnd();
                } else {
                    page++;
                    getdata();
                }
            }
        }, list);
        adapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the row's URL, using its post title as the page title.
                Util.openWeb(ServerActivity.this, adapter2.getData().get(position).getPost_title(),adapter2.getData().get(position).getOpenurl());
            }
        });
    }

    private void getData() {
        NetWork.getInstance(this).getServerList(page, 3, new OkHttpClientManager.ResultCallback<ServerResult>() {

            @Override
            public void onError(Request request, Exception e) {
                // Undoing the increment made in onLoadMoreRequested lets the next load-more
                // attempt ask for the same page again.
                page--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(ServerResult result) {
                // On an empty reply the footer keeps its loading state and page stays advanced.
                if (result == null || result.getServer() == null) {
                    return;
                }
                // Page 1 means a fresh load or a tab switch, so the list is replaced; later pages
                // are appended.
                if (page == 1) {
                    adapter.setNewData(result.getServer());
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getData().addAll(result.getServer());
                }
                adapter.notifyDataSetChanged();
                // Uses >=, so for example now_page 3 of total_page 3 ends paging, as would a
                // now_page past the total.
                if (result.getNow_page() >= result.getTotal_page()) {
                    adapter.loadMoreEnd();
                    isOver = true;
                } else {
                    adapter.loadMoreComplete();
                }

            }
        });
    }

    public void getdata() {
        NetWork.getInstance(this).getBoxMessage2(page + "", new OkHttpClientManager.ResultCallback<BoxMessgaeResult>() {

            @Override
            public void onError(Request request, Exception e) {
                page--;
                adapter2.loadMoreFail();
            }

            @Override
            public void onResponse(BoxMessgaeResult result) {
                // Unlike getData, an empty list also returns here, leaving page advanced and the
                // footer untouched.
                if (result == null || result.getLists() == null || result.getLists().size() <= 0) {
                    return;
                }
                if (page==1){
                    adapter2.setNewData(result.getLists());
                }else {
                    adapter2.getData().addAll(result.getLists());
                }
                // Marks this page done first; loadMoreEnd below then switches the footer to its
                // end state when this was the last page.
                adapter2.loadMoreComplete();

                // Paging ends only when now_page equals total_page exactly; for example, 5 of 5
                // ends it.
                if (result.getNow_page() == result.getTotal_page()) {
                    adapter2.loadMoreEnd();
                    isOver = true;
                }
                adapter2.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.server1:
                list.setAdapter(adapter);
                isOver = false;
                page = 1;
                getData();
                break;
            case R.id.server2:
                list.setAdapter(adapter2);
                isOver = false;
                page = 1;
                getdata();
                break;
        }
    }

    class ListAdapter extends BaseQuickAdapter<ServerResult.ServerBean, BaseViewHolder> {

        public ListAdapter(List<ServerResult.ServerBean> data) {
            super(R.layout.activity_server_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ServerResult.ServerBean item) {
            helper.setText(R.id.game_name, item.getGamename());
            // Appends a fixed suffix to the server name.
            helper.setText(R.id.server_said, item.getServername() + " 正式开区");
            ImageView imageView = helper.getView(R.id.game_icon);
            Glide.with(mContext)
                    .load(item.getPic())
                    .error(R.mipmap.no_png)
                    .into(imageView);
            helper.setText(R.id.server_time, item.getStart_time());
        }
    }

    class ListAdapter2 extends BaseQuickAdapter<BoxMessgaeResult.ListsBean, BaseViewHolder> {
        public ListAdapter2(List<BoxMessgaeResult.ListsBean> data) {
            super(R.layout.activity_server_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BoxMessgaeResult.ListsBean item) {
            // Name and icon come from the nested ginfo object, and the post title stands in for
            // the server name.
            helper.setText(R.id.game_name, item.getGinfo().getGamename());
            helper.setText(R.id.server_said, item.getPost_title() + " 正式开区");
            ImageView imageView = helper.getView(R.id.game_icon);
            Glide.with(mContext)
                    .load(item.getGinfo().getPic1())
                    .error(R.mipmap.no_png)
                    .into(imageView);
            helper.setText(R.id.server_time, item.getPost_date());
        }
    }
}
