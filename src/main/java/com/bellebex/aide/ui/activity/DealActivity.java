/*
 * Trading home screen: a paged list of listings fetched with DealList, plus buttons that open the
 * user's own trades, the user and equipment trade lists, and the consignment game picker. Listings
 * collect in the datas list, which ListAdapter shares, so each successful page is appended there
 * before the adapter is refreshed. pagecode and isOver coordinate the load-more listener with the
 * network callbacks. Tapping a row opens DealDetalisActivity with that listing's id.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealListDataResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 交易首页
 */
public class DealActivity extends AppCompatActivity {

    private RecyclerView list;
    private ListAdapter adapter;
    private int pagecode = 1;
    /**
     * Backing list handed to the adapter; getdata appends to it and the item click reads from it,
     * so both work on the same rows.
     */
    private List<DealListDataResult.CBean.ListsBean> datas = new ArrayList<>();
    /**
     * Set when the returned page equals the total page count; after that, load-more only ends the
     * footer and makes no request.
     */
    private boolean isOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
        ImmersionBar.with(this)
                .statusBarColor(R.color.colortitle)
                .init();
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(DealActivity.this, RecyclerView.VERTICAL, false));
        // Because the adapter holds datas itself, rows appended to it appear after
        // notifyDataSetChanged without any setNewData call.
        adapter = new ListAdapter(datas);
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    // The page number is raised before the request; onError lowers it again.
                    pagecode++;
                    getdata();
                }
            }
        }, list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(DealActivity.this, DealDetalisActivity.class);
                // The clicked position indexes datas, the adapter's own list, so it picks the
                // tapped listing; type "1" is passed on as well.
                intent.putExtra("id", datas.get(position).getId());
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        findViewById(R.id.my_deal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivityIsLogin(DealActivity.this, DealMyHome.class);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.user_deal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both trade buttons open DealUserActivity and differ only in the "type" extra,
                // "1" here and "2" for equipment.
                startActivity(new Intent(DealActivity.this, DealUserActivity.class).putExtra("type", "1"));
            }
        });
        findViewById(R.id.equipment_deal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DealActivity.this, DealUserActivity.class).putExtra("type", "2"));
            }
        });
        findViewById(R.id.consignment_deal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivityIsLogin(DealActivity.this, DealSelectGameActivity.class);
            }
        });
        // Requests page 1; the load-more listener requests every later page.
        getdata();
    }

    public void getdata() {
        // Only the page argument varies; the other filter arguments stay fixed at "0", "0" and
        // empty strings.
        NetWork.getInstance(DealActivity.this).DealList("0", "0", "", "" + pagecode, "", "", "", new OkHttpClientManager.ResultCallback<DealListDataResult>() {
            @Override
            public void onResponse(DealListDataResult result) {
                // A null result, body or list leaves both the data and the load-more footer
                // unchanged.
                if (result != null && result.getC() != null && result.getC().getLists() != null) {
                    // Every page, page 1 included, is appended, and the list is never cleared
                    // here.
                    datas.addAll(result.getC().getLists());
                    // Example: with total_page 2, page 1 completes the load and page 2 ends it,
                    // setting isOver so no page 3 is requested.
                    if (result.getC().getNow_page() == result.getC().getTotal_page()) {
                        adapter.loadMoreEnd();
                        isOver = true;
                    } else {
                        adapter.loadMoreComplete();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // If page 1 fails, pagecode becomes 0, so the next load-more request increments it
                // back to 1 and asks for page 1 again.
                pagecode--;
                adapter.loadMoreFail();
            }
        });
    }


    /**
     * Binds a listing to deal_main_item: the first picture through Glide, then the game name,
     * title, server and price as text.
     */
    class ListAdapter extends BaseQuickAdapter<DealListDataResult.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter(List<DealListDataResult.CBean.ListsBean> data) {
            super(R.layout.deal_main_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealListDataResult.CBean.ListsBean item) {
            ImageView imageView = helper.getView(R.id.deal_icon);
            Glide.with(mContext).load(item.getPic1()).into(imageView);
            helper.setText(R.id.deal_name, item.getGamename());
            helper.setText(R.id.title_deal, item.getTitle());
            helper.setText(R.id.server_deal, item.getServer());
            helper.setText(R.id.value_number, item.getPrices());
        }
    }
}
