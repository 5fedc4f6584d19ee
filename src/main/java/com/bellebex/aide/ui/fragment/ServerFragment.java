/*
 * Shows a paged list of game servers under three tabs, each sending a different time code with the
 * request. getData fetches one page and shows the spinner for every request; page holds the next
 * page to ask for and goes back by one on failure. A reply for page 1 replaces the rows, so a pull
 * refresh keeps the old list until new data arrives, while a tab switch clears it at once. Tapping
 * a row opens the game's detail screen with its gid.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ServerResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.GameDetailActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 开服列表
 */
public class ServerFragment extends BaseLazyLoadFragment implements View.OnClickListener {
    /**
     * These three values are sent as the time argument of getServerList; tabs 0, 1 and 2 map to
     * TODAY, YESTERDAY and HISTORY in that order.
     */
    public static final int TODAY = 3;  //今日
    public static final int YESTERDAY = 2;
    public static final int HISTORY = 4;    //历史
    private TabLayout tab;
    private SwipeRefreshLayout refresh;
    private RecyclerView rv;

    /**
     * Next page to request; each getData(page++) sends the current value and advances it.
     */
    private int page=1;
    private ServerAdapter adapter;
    private List<ServerResult.ServerBean> data = new ArrayList<>();
    private int time = TODAY;

    public static ServerFragment getInstance(){
        return new ServerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.server_fragment;
    }

    @Override
    protected void initView() {
        tab = (TabLayout) findViewById(R.id.tab);
        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        rv = (RecyclerView) findViewById(R.id.rv);

        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                // Load-more is switched off during a pull refresh so it cannot fire alongside page
                // 1, and on again when the reply arrives; getData's page-1 branch clears the old
                // rows when the response arrives.
                adapter.setEnableLoadMore(false);
                getData(page++);
            }
        });

        // The spinner is shown as soon as the view is built, before initData starts the first
        // request.
        refresh.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        // The adapter is created here rather than in initView; the refresh listener set there uses
        // it, so initData must have run before a refresh fires.
        adapter = new ServerAdapter(R.layout.server_item,data);
        rv.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getContext(),GameDetailActivity.class);
                intent.putExtra("gid",data.get(position).getGid());
                startActivity(intent);
            }
        });
        
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(page++);
            }
        },rv);

        // Registered after the adapter exists, because the tab listener clears and notifies it.
        initTab();
        getData(page++);
    }

    private void initTab(){
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        time=TODAY;
                        break;
                    case 1:
                        time=YESTERDAY;
                        break;
                    case 2:
                        time=HISTORY;
                        break;
                }
                // Unlike a pull refresh, a tab switch clears the rows at once.
                page=1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //获取开服列表
    private void getData(final int page){
        // The spinner is shown for every request, load-more included, and hidden by either
        // callback.
        refresh.setRefreshing(true);
        NetWork.getInstance(getAttachActivity()).getServerList(page,time,new OkHttpClientManager.ResultCallback<ServerResult>() {
            @Override
            public void onError(Request request, Exception e) {
                refresh.setRefreshing(false);
                adapter.setEnableLoadMore(true);
                // Moves the field back while the parameter keeps the page that was sent: sending 2
                // left the field at 3, and this sets it back to 2 for the retry.
                ServerFragment.this.page--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(ServerResult response) {
                refresh.setRefreshing(false);
                adapter.setEnableLoadMore(true);
                // A null reply marks load-more as failed but, unlike onError, keeps page advanced.
                if(response==null||response.getServer()==null){
                    adapter.loadMoreFail();
                    return;
                }
                // This is the parameter, the page this reply answers, so only a page-1 reply
                // replaces the old rows.
                if(page==1){
                    data.clear();
                    adapter.notifyDataSetChanged();
                }
                data.addAll(response.getServer());
                adapter.notifyDataSetChanged();

                // When now_page has reached total_page, for example 5 of 5, load-more ends;
                // otherwise the next scroll to the bottom asks for page.
                if(response.getNow_page()>=response.getTotal_page()){
                    adapter.loadMoreEnd();
                }else{
                    adapter.loadMoreComplete();
                }
            }
        });
    }
}
