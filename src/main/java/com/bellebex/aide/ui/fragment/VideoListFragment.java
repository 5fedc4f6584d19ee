/*
 * Shows a two-column grid of video entries fetched page by page, and opens VideoActivity with an
 * entry's url when one is tapped. initview builds the grid and adapter over the datas list, wires
 * the load-more and click listeners, then asks for the first page. getdata appends each response
 * page to datas and sets the adapter's footer state. pagecode and isOver are the paging state
 * shared between the load-more listener and the response callbacks.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.VideoActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class VideoListFragment extends Fragment {

    private View ContainerView;
    private RecyclerView list;
    private ListAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; getdata appends to it and the click
     * listener indexes it, so both see the same order.
     */
    private List<VideoResult.CBean.ListsBean> datas = new ArrayList<>();
    /**
     * Page number sent with the next request, starting at 1.
     */
    private int pagecode = 1;
    /**
     * Set once a response reports its current page equal to the total; after that a load-more
     * request only ends the footer and fetches nothing.
     */
    private boolean isOver = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ContainerView = inflater.inflate(R.layout.fragment_video_list, container, false);
        // initview looks up the list inside ContainerView, so the inflate must come first.
        initview();
        return ContainerView;
    }

    private void initview() {
        list = ContainerView.findViewById(R.id.list);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        list.setLayoutManager(manager);
        adapter = new ListAdapter(datas);
        list.setAdapter(adapter);
        // Bound to list, so BaseQuickAdapter calls this when scrolling reaches the footer.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    // Incremented before the fetch; a failed request takes it back, so the retry
                    // asks for that page again.
                    pagecode++;
                    getdata();
                }
            }
        }, list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // No header is added to the adapter, so the clicked position is also the index
                // into datas.
                intent.putExtra("url", datas.get(position).getUrl());
                startActivity(intent);
            }
        });
        // First page request; a recreated view shows the pages the list already holds instead.
        if (datas.size() == 0)
            getdata();
    }


    /**
     * Requests page pagecode with the fixed second argument "0". On an error the footer offers a
     * retry of the same page.
     */
    public void getdata() {
        NetWork.getInstance(getActivity()).getVideoList(pagecode, "0", new OkHttpClientManager.ResultCallback<VideoResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // Only a load-more advanced the counter; the first page is asked for at 1.
                if (pagecode > 1)
                    pagecode--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(VideoResult response) {
                // A null response, null c or null lists leaves datas and the footer as they were.
                // For example, nowpage 2 of totalpage 3 calls loadMoreComplete, and the next
                // scroll raises pagecode to 3; nowpage 3 of 3 sets isOver and ends the footer.
                if (response != null) {
                    if (response.getC() != null) {
                        if (response.getC().getLists() != null) {
                            datas.addAll(response.getC().getLists());
                            if (response.getC().getNowpage() == response.getC().getTotalpage()) {
                                isOver = true;
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }
                            // Redraws the whole grid after the append.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds one entry per cell through the video_list_item layout.
     */
    class ListAdapter extends BaseQuickAdapter<VideoResult.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter(List<VideoResult.CBean.ListsBean> data) {
            super(R.layout.video_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VideoResult.CBean.ListsBean item) {
            ImageView image = helper.getView(R.id.image);
            // Loads the entry's avatar with Glide and shows no_png if the load fails.
            Glide.with(mContext).load(item.getAvatar()).error(R.mipmap.no_png).into(image);
            helper.setText(R.id.title, item.getDescription());
            // The time is shown after a fixed label.
            helper.setText(R.id.time, "上传时间:" + item.getTime());
        }
    }
}
