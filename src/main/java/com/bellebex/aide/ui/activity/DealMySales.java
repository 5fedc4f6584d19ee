/*
 * Shows the user's deals for sale as a paged list, reusing the order item layout and the
 * DealOrderResult rows. onCreate styles the status bar, wires the back button, load-more and
 * per-row delete, then loads page 1 through getdata(). The load-more listener and getdata() share
 * pagecode and isOver. Load-more raises the page before fetching, a failed request steps it back,
 * and reaching the server's last page sets isOver so later scrolls stop without a request.
 */
package com.bellebex.aide.ui.activity;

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
import com.bellebex.aide.domain.DealOrderResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.dialog.DealDeletaDialog;

import java.util.List;

import okhttp3.Request;

public class DealMySales extends AppCompatActivity {
    private RecyclerView list;
    /**
     * Set once getNow_page() equals getTotal_page(). Nothing here clears it, so later load-more
     * calls just end.
     */
    private boolean isOver = false;
    private int pagecode = 1;
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_my_sales);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // After the first call requests dark icons, this second ImmersionBar call sets the white
        // status bar color.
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
                    // Sends the row id and 0 to the dialog, as the order screen does. Its
                    // delete(position) callback removes that row locally and redraws the list.
                    DealDeletaDialog dealDeletaDialog = new DealDeletaDialog(DealMySales.this, new DealMyOrder.DeleteLinener() {
                        @Override
                        public void delete(int position) {
                            DealMySales.this.adapter.getData().remove(position);
                            DealMySales.this.adapter.notifyDataSetChanged();
                        }
                    }, position, DealMySales.this.adapter.getData().get(position).getId(), 0);
                    dealDeletaDialog.show();
                    dealDeletaDialog.setCancelable(false);
                    dealDeletaDialog.setCanceledOnTouchOutside(false);
                }
            }
        });
        getdata();
    }

    private void getdata() {
        NetWork.getInstance(this).DealMySales("" + pagecode, new OkHttpClientManager.ResultCallback<DealOrderResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // Reverting the increment makes the retry after loadMoreFail() fetch the same
                // page.
                pagecode--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(DealOrderResult response) {
                if (response != null) {
                    // Example with getTotal_page() of 2: page 1 replaces the data and completes
                    // loading, and page 2 is appended and sets isOver. An empty or missing list
                    // leaves everything unchanged.
                    if (response.getC() != null && response.getC().getLists() != null && response.getC().getLists().size() > 0) {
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
            helper.setText(R.id.time, item.getTitle());
            helper.addOnClickListener(R.id.delete);

        }
    }
}
