/*
 * Shows box messages in a paged vertical list. The first page is fetched as soon as the view is
 * built, and later pages are fetched when the adapter asks for more. Tapping a row hands its title
 * and openurl to Util.openWeb. The page counter and the end flag are shared between the load-more
 * listener and the response callback in getdata, which decides whether a page replaces or extends
 * the rows.
 */
package com.bellebex.aide.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.BoxMessgaeResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.util.Util;

import java.util.List;

import okhttp3.Request;

/**
 * 盒子消息
 */

public class BoxMessageFragment extends Fragment {

    private View containerView;
    private RecyclerView list;
    private  ListAdapter adapter;
    /**
     * Number of the page last requested; page 1 replaces the adapter's rows, any higher page is
     * appended to them.
     */
    private int pagecode=1;
    /**
     * Set once the server reports the last page; from then on load-more requests end at once
     * instead of fetching.
     */
    private boolean isOver = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.fragment_box_message, container, false);
        list = (RecyclerView) containerView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Starts without rows; the first successful response fills it through setNewData.
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(isOver){
                    adapter.loadMoreEnd();
                }else{
                    // The counter moves forward before the request, so getdata sends the new page
                    // number: after the first load, the first scroll-triggered load asks for page
                    // 2.
                    pagecode=pagecode+1;
                    getdata();
                }

            }
        },list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Title and URL are read from the fragment's own adapter data at the tapped
                // position.
                Util.openWeb(getActivity(),BoxMessageFragment.this.adapter.getData().get(position).getPost_title(),BoxMessageFragment.this.adapter.getData().get(position).getOpenurl());
            }
        });
        getdata();
        return containerView;
    }

    class ListAdapter extends BaseQuickAdapter<BoxMessgaeResult.ListsBean, BaseViewHolder> {


        public ListAdapter(List<BoxMessgaeResult.ListsBean> data) {
            super(R.layout.box_message_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BoxMessgaeResult.ListsBean item) {
            helper.setText(R.id.title,item.getPost_title());
            helper.setText(R.id.time,item.getPost_date());
            ImageView img = helper.getView(R.id.biao);
            // Every row gets the same bundled eye icon, whatever the item holds.
            Glide.with(mContext).load(R.mipmap.box_message_black_eye).into(img);
        }
    }
    /**
     * Sends the current pagecode as a string; errors are ignored, and a null response or an empty
     * list leaves the adapter unchanged.
     */
    public void getdata(){
        NetWork.getInstance(getActivity()).getBoxMessage(pagecode+"", new OkHttpClientManager.ResultCallback<BoxMessgaeResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BoxMessgaeResult response) {
                if(response!=null){
                    if(response.getLists()!=null&&response.getLists().size()>0){
                        if(pagecode==1){
                            adapter.setNewData(response.getLists());
                        }else{
                            // Later pages go straight into the backing list; notifyDataSetChanged
                            // below redraws them.
                            adapter.getData().addAll(response.getLists());
                        }
                        // Reset the loading footer first, so the end check below can switch it to
                        // the finished state.
                        adapter.loadMoreComplete();

                        // Example: now_page 3 with total_page 3 ends paging and sets isOver;
                        // now_page 2 of 3 leaves paging open.
                        if(response.getNow_page() == response.getTotal_page()){
                            adapter.loadMoreEnd();
                            isOver = true;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
