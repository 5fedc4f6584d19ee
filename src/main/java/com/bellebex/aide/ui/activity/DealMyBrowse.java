/*
 * Shows the user's browsed deals page by page. The user can clear the whole history, delete single
 * entries through a confirmation dialog, and open a listed deal. getdata fetches the page held in
 * pagecode: page 1 replaces the adapter's data and later pages are appended. isOver records that
 * the last page has arrived, after which load-more requests just end. The load-more listener
 * advances pagecode before each fetch, and getdata's error path steps it back.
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

public class DealMyBrowse extends AppCompatActivity {

    private RecyclerView list;
    private ListAdapter adapter;
    /**
     * Set once the server reports the current page equal to the total page count; nothing here
     * resets it.
     */
    private boolean isOver = false;
    /**
     * Page requested by getdata, starting at 1. The first fetch in onCreate uses it unchanged.
     */
    private int pagecode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_my_browse);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWork.getInstance(DealMyBrowse.this).DealClearBrowse(new OkHttpClientManager.ResultCallback<ABCResult>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(ABCResult response) {
                        // Local rows are cleared only when A is "1", and B is shown as a toast
                        // either way. A failed request shows nothing.
                        if(response.getA().equals("1")){
                            if(adapter.getData() != null && adapter.getData().size()>0) {
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                        Toast.makeText(DealMyBrowse.this,response.getB(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        list = (RecyclerView)findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        // Starts with no data; the first page arrives through setNewData in getdata.
        adapter = new ListAdapter(null);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(isOver) {
                    adapter.loadMoreEnd();
                }else{
                    // The page is advanced before the request; a failed request steps it back and
                    // the load-more footer offers a retry.
                    pagecode++;
                    getdata();
                }
            }
        },list);

        list.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if(view.getId() == R.id.delete){
                    // The dialog receives the row position, the item's id and 2. The callback it
                    // invokes removes the row at the position it passes back and redraws the list.
                    DealDeletaDialog dealDeletaDialog = new DealDeletaDialog(DealMyBrowse.this, new DealMyOrder.DeleteLinener() {
                        @Override
                        public void delete(int position) {

                            DealMyBrowse.this.adapter.getData().remove(position);
                            DealMyBrowse.this.adapter.notifyDataSetChanged();
                        }
                    },position,DealMyBrowse.this.adapter.getData().get(position).getId(),2);
                    dealDeletaDialog.show();
                    dealDeletaDialog.setCancelable(false);
                    dealDeletaDialog.setCanceledOnTouchOutside(false);
                }

                if (view.getId() == R.id.buy){
                    Intent intent = new Intent(DealMyBrowse.this,DealDetalisActivity.class);
                    // The detail screen gets collect_id rather than id. This screen finishes, so
                    // going back from the details skips the history.
                    intent.putExtra("id",DealMyBrowse.this.adapter.getData().get(position).getCollect_id());
                    startActivity(intent);
                    finish();
                }
            }
        });
        getdata();
    }

    private void getdata(){
        NetWork.getInstance(this).DealMyBrowse(pagecode+"", new OkHttpClientManager.ResultCallback<DealMyCollectionResult>() {
            @Override
            public void onError(Request request, Exception e) {
                pagecode--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(DealMyCollectionResult response) {
                // A null response or an empty list changes neither the data nor the load-more
                // state.
                if(response != null && response.getC() != null && response.getC().getLists() != null && response.getC().getLists().size()>0){
                    if(pagecode == 1) {
                        DealMyBrowse.this.adapter.setNewData(response.getC().getLists());
                    }else{
                        DealMyBrowse.this.adapter.getData().addAll(response.getC().getLists());
                    }

                    // Equal page numbers mark the end, e.g. nowpage 3 of totalpage 3 sets isOver
                    // and shows the end footer.
                    if(response.getC().getNowpage() == response.getC().getTotalpage()){
                        isOver = true;
                        adapter.loadMoreEnd();
                    }else{
                        adapter.loadMoreComplete();
                    }
                    DealMyBrowse.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }



    class ListAdapter extends BaseQuickAdapter<DealMyCollectionResult.CBean.ListsBean,BaseViewHolder>{

        public ListAdapter(List<DealMyCollectionResult.CBean.ListsBean> data) {
            super(R.layout.deal_my_collection_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealMyCollectionResult.CBean.ListsBean item) {
            helper.setText(R.id.status,item.getStr_status());
            helper.setText(R.id.deal_name,item.getGamename());
            helper.setText(R.id.server,"区服:" + item.getServer());
            helper.setText(R.id.value_number,item.getPrices());
            ImageView imageView = helper.getView(R.id.deal_icon);
            Glide.with(mContext).load(item.getPic1()).error(R.mipmap.no_png).into(imageView);

            // The delete button is shown and clickable on every row.
            helper.setGone(R.id.delete,true);
            helper.setText(R.id.number,item.getCollect()+"人收藏  |  "+item.getRecording()+"人浏览");
            helper.addOnClickListener(R.id.delete);
            // Only status "1" rows show and register the buy button, so the buy branch in the
            // click handler fires only for them.
            if(item.getStatus().equals("1")){
                helper.setGone(R.id.buy,true);
                helper.addOnClickListener(R.id.buy);
            }else{
                helper.setGone(R.id.buy,false);
            }



        }
    }
}
