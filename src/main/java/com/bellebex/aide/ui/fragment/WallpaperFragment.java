/*
 * Shows a two-column grid of wallpapers fetched page by page; tapping one opens ShowImageActivity
 * with that item's id, pic and iscollect values. initview builds the grid and adapter over datas,
 * wires the click and load-more listeners, resets paging, then fetches the first page. getdata
 * appends each response page and sets the footer state. pagecode and isOver carry paging between
 * the load-more listener and the callbacks, and every new view starts over from page 1.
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
import com.bellebex.aide.domain.WallpaperResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.ShowImageActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class WallpaperFragment extends Fragment {

    private View ContainerView;
    private RecyclerView list;
    private ListAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; the click listener reads extras from it by
     * position.
     */
    private List<WallpaperResult.ListsBean> datas = new ArrayList<>();
    /**
     * Page number for the next request, sent as text.
     */
    private int pagecode = 1;
    /**
     * Becomes true once a response's now_page equals its total_page; load-more then stops
     * fetching.
     */
    private boolean isOver = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ContainerView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        initview();
        return ContainerView;
    }

    private void initview() {
        list = ContainerView.findViewById(R.id.list);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        list.setLayoutManager(manager);
        adapter = new ListAdapter(datas);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getActivity(),ShowImageActivity.class);
                // No header is added, so the position indexes datas directly.
                intent.putExtra("id",datas.get(position).getId());
                intent.putExtra("pic",datas.get(position).getPic());
                intent.putExtra("iscollect",datas.get(position).getIscollect());
                startActivity(intent);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    // Incremented before the fetch; a failed request steps it back.
                    pagecode++;
                    getdata();
                }
            }
        }, list);
        // Clears any items and paging kept from an earlier view, so a recreated view starts again
        // from the first page.
        datas.clear();
        pagecode = 1;
        isOver = false;
        getdata();
    }

    public void getdata() {
        // Concatenating with an empty string turns the page number into text, for example 2 into
        // "2".
        NetWork.getInstance(getActivity()).getWallpaper(pagecode + "", new OkHttpClientManager.ResultCallback<WallpaperResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed load-more for page 3 steps back to 2, so the retry raises it to 3
                // again.
                pagecode--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(WallpaperResult response) {
                if (response != null) {
                    if (response.getLists() != null) {
                        // An empty lists array is treated like a missing one: nothing is appended
                        // and the footer state is not changed.
                        if (response.getLists().size()>0) {
                            datas.addAll(response.getLists());
                            // For example, now_page 5 of total_page 5 ends the footer and sets
                            // isOver, while 4 of 5 calls loadMoreComplete so the next scroll asks
                            // for page 5.
                            if (response.getNow_page() == response.getTotal_page()) {
                                adapter.loadMoreEnd();
                                isOver = true;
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
     * Binds one wallpaper per cell through the wallpaper_item layout.
     */
    class ListAdapter extends BaseQuickAdapter<WallpaperResult.ListsBean, BaseViewHolder> {

        public ListAdapter(List<WallpaperResult.ListsBean> data) {
            super(R.layout.wallpaper_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WallpaperResult.ListsBean item) {
            ImageView image = helper.getView(R.id.image);
            // Loads the pic URL with Glide; no error image is set here.
            Glide.with(mContext).load(item.getPic()).into(image);
            // The download count is shown after a fixed label.
            helper.setText(R.id.text_download, "下载次数:" + item.getDown());
        }
    }
}
