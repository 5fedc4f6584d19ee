/*
 * Shows the user's collected deals as a paged list. onCreate wires the back and clear buttons, the
 * load-more listener and the row buttons, then requests page 1 through getdata(). getdata() and
 * the load-more listener share pagecode and isOver: each load-more step raises pagecode before
 * fetching, a failure steps it back, and isOver stops further fetches once the server reports the
 * last page. Clearing and per-row deletion edit the adapter's list in place and redraw it. The buy
 * button passes the row's collect id to DealDetalisActivity.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.DealMyCollectionResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.dialog.DealDeletaDialog;

import java.util.List;

import okhttp3.Request;

public class DealMyCollection extends AppCompatActivity {
    private RecyclerView list;
    private ListAdapter adapter;
    /**
     * Set true once a response's getNowpage() equals getTotalpage(). Nothing here resets it, so
     * after that every load-more request ends at once without a network call.
     */
    private boolean isOver = false;
    /**
     * Page number sent to the server, starting at 1. A value of 1 makes getdata() replace the list
     * instead of appending to it.
     */
    private int pagecode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_my_collection);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the whole collection on the server; if the request fails, nothing is
                // shown or changed.
                NetWork.getInstance(DealMyCollection.this).DealClearColltion(new OkHttpClientManager.ResultCallback<ABCResult>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(ABCResult response) {
                        // Only a getA() of "1" empties the local list, but the getB() message is
                        // toasted on every response, including for any other getA() value.
                        if (response.getA().equals("1")) {
                            if (adapter.getData() != null && adapter.getData().size() > 0) {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        Toast.makeText(DealMyCollection.this, response.getB(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ListAdapter(null);
        // Paging example with getTotalpage() of 3: the first scroll to the end makes pagecode 2
        // and fetches. The next makes it 3, and that response sets isOver, so a further scroll
        // only calls loadMoreEnd().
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
        list.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete) {
                    // The row's collect id and position go to the dialog with a trailing 1, where
                    // the order screens pass 0. When the dialog calls delete(position), that row
                    // is dropped from the local list and the whole list is redrawn.
                    DealDeletaDialog dealDeletaDialog = new DealDeletaDialog(DealMyCollection.this, new DealMyOrder.DeleteLinener() {
                        @Override
                        public void delete(int position) {
                            DealMyCollection.this.adapter.getData().remove(position);
                            DealMyCollection.this.adapter.notifyDataSetChanged();
                        }
                    }, position, DealMyCollection.this.adapter.getData().get(position).getCollect_id(), 1);
                    dealDeletaDialog.show();
                    dealDeletaDialog.setCancelable(false);
                    dealDeletaDialog.setCanceledOnTouchOutside(false);
                }
                // convert wires the buy button only for rows whose status is "1", so only those
                // rows reach this branch. finish() then closes this list.
                if (view.getId() == R.id.buy) {
                    Intent intent = new Intent(DealMyCollection.this, DealDetalisActivity.class);
                    intent.putExtra("id", DealMyCollection.this.adapter.getData().get(position).getCollect_id());
                    startActivity(intent);
                    finish();
                }
            }
        });
        getdata();
    }

    private void getdata() {
        NetWork.getInstance(this).DealMyCollection("" + pagecode, new OkHttpClientManager.ResultCallback<DealMyCollectionResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // Stepping back undoes the load-more increment, so the retry after loadMoreFail()
                // asks for the same page again.
                pagecode--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(DealMyCollectionResult response) {
                if (response != null) {
                    // A null body, a null C or an empty list changes nothing, not even the
                    // load-more state.
                    if (response.getC() != null && response.getC().getLists() != null && response.getC().getLists().size() > 0) {
                        if (pagecode == 1) {
                            adapter.setNewData(response.getC().getLists());
                        } else {
                            adapter.getData().addAll(response.getC().getLists());
                        }
                        if (response.getC().getNowpage() == response.getC().getTotalpage()) {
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


    class ListAdapter extends BaseQuickAdapter<DealMyCollectionResult.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter(List<DealMyCollectionResult.CBean.ListsBean> data) {
            super(R.layout.deal_my_collection_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealMyCollectionResult.CBean.ListsBean item) {
            helper.setText(R.id.status, item.getStr_status());
            helper.setText(R.id.deal_name, item.getGamename());
            helper.setText(R.id.server, "区服:" + item.getServer());
            helper.setText(R.id.value_number, item.getPrices());
            ImageView imageView = helper.getView(R.id.deal_icon);
            Glide.with(mContext).load(item.getPic1()).error(R.mipmap.no_png).into(imageView);
            helper.setGone(R.id.delete, true);
            // Joins the getCollect() and getRecording() counts into one line.
            helper.setText(R.id.number, item.getCollect() + "人收藏  |  " + item.getRecording() + "人浏览");
            helper.addOnClickListener(R.id.delete);
            if (item.getStatus().equals("1")) {
                helper.setGone(R.id.buy, true);
                helper.addOnClickListener(R.id.buy);
            } else {
                helper.setGone(R.id.buy, false);
            }
        }
    }

}
