/*
 * Shows the user's deal orders in four tabs. Each tab maps to a model value from "0" to "3", which
 * is sent with every page request and also read when rows are bound. onCreate styles the status
 * bar, wires back, tab changes, load-more and the delete button, then loads page 1 of tab "0".
 * Switching tabs resets pagecode, isOver and the list before refetching, so pages from different
 * tabs are not mixed. DeleteLinener is the callback type the delete dialog uses here and in the
 * other deal lists.
 */
package com.bellebex.aide.ui.activity;

import android.graphics.Color;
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
import com.bellebex.aide.domain.DealOrderResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.dialog.DealDeletaDialog;

import java.util.List;

import okhttp3.Request;

public class DealMyOrder extends AppCompatActivity {
    private RecyclerView list;
    private RadioGroup rad_group;
    /**
     * Current tab code: rad1 to rad4 map to "0" through "3". It starts at "0" to match the first
     * request made in onCreate.
     */
    private String model = "0";
    private ListAdapter adapter;
    private boolean isOver = false;
    private int pagecode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_my_order);
        // There are two ImmersionBar calls: the first asks for dark status bar icons, and the
        // second for a white status bar color.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .init();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rad_group = findViewById(R.id.rad_group);
        // This callback runs on a later checked change, after onCreate below has assigned adapter.
        rad_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rad1:
                        model = "0";
                        break;
                    case R.id.rad2:
                        model = "1";
                        break;
                    case R.id.rad3:
                        model = "2";
                        break;
                    case R.id.rad4:
                        model = "3";
                        break;
                }
                // These resets must come before the fetch. With pagecode 1, getdata() replaces the
                // list rather than appending. Clearing isOver lets the new tab page again after an
                // earlier tab reached its last page.
                pagecode = 1;
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                isOver = false;
                getdata();
            }
        });

        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    pagecode++;
                    getdata();
                }
            }
        }, list);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete) {
                    // Passes the order id and 0 to the dialog. When the dialog calls
                    // delete(position), the row at that position is removed locally and the list
                    // redrawn. Only tab "0" rows make the delete button clickable.
                    DealDeletaDialog dealDeletaDialog = new DealDeletaDialog(DealMyOrder.this, new DeleteLinener() {
                        @Override
                        public void delete(int position) {
                            DealMyOrder.this.adapter.getData().remove(position);
                            DealMyOrder.this.adapter.notifyDataSetChanged();
                        }
                    }, position, DealMyOrder.this.adapter.getData().get(position).getId(), 0);
                    dealDeletaDialog.show();
                    dealDeletaDialog.setCancelable(false);
                    dealDeletaDialog.setCanceledOnTouchOutside(false);
                }
            }
        });
        getdata();
    }

    private void getdata() {
        NetWork.getInstance(this).DealMyOrder("" + pagecode, model, new OkHttpClientManager.ResultCallback<DealOrderResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // Undoes the load-more increment so the retry after loadMoreFail() requests the
                // same page.
                pagecode--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(DealOrderResult response) {
                if (response != null) {
                    if (response.getC() != null && response.getC().getLists() != null && response.getC().getLists().size() > 0) {
                        // Page 1 replaces the adapter data and later pages append. For example,
                        // when a response has getNow_page() equal to getTotal_page(), isOver turns
                        // true and load-more ends.
                        if (pagecode == 1) {
                            adapter.setNewData(response.getC().getLists());
                        } else {
                            adapter.getData().addAll(response.getC().getLists());
                        }
                        if (response.getC().getNow_page() == response.getC().getTotal_page()) {
                            isOver = true;
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    class ListAdapter extends BaseQuickAdapter<DealOrderResult.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter(List<DealOrderResult.CBean.ListsBean> data) {
            super(R.layout.deal_my_order_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealOrderResult.CBean.ListsBean item) {
            helper.setText(R.id.status, item.getStr_status());
            helper.setText(R.id.deal_name, item.getGamename());
            helper.setText(R.id.server, "区服:" + item.getServer());
            helper.setText(R.id.value_number, item.getPrices());
            ImageView imageView = helper.getView(R.id.deal_icon);
            Glide.with(mContext).load(item.getPic1()).error(R.mipmap.no_png).into(imageView);
            switch (model) {
                case "0":
                    helper.setText(R.id.time, "交易时间:" + item.getDatetime());
                    helper.setTextColor(R.id.status, Color.parseColor("#565656"));
                    helper.setGone(R.id.delete, true);
                    helper.addOnClickListener(R.id.delete);
                    break;
                case "1":
                    helper.setText(R.id.time, "商品会在2小时内完成审核");
                    helper.setTextColor(R.id.status, Color.parseColor("#FF2F57"));
                    helper.setGone(R.id.delete, false);
                    break;
                case "2":
                    helper.setTextColor(R.id.status, Color.parseColor("#6361D9"));
                    helper.setText(R.id.time, "已完成审核");
                    helper.setGone(R.id.delete, false);
                    break;
                case "3":
                    helper.setTextColor(R.id.status, Color.parseColor("#4491FF"));
                    helper.setText(R.id.time, "已完成审核");
                    helper.setGone(R.id.delete, false);
                    break;
            }
        }
    }

    /**
     * Callback given to the delete dialog. The position it receives is the adapter index that each
     * list screen removes.
     */
    public interface DeleteLinener {
        void delete(int position);
    }
}
