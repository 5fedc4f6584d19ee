/*
 * Shows complaint records in a vertical list, loading pages from NetWork.getCheatRecordList as the
 * user scrolls to the end. onCreateView inflates the layout, initView wires the adapter and the
 * load-more listener, and getdata fetches the page held in pagecode. Its response replaces the
 * list for page 1 and appends to it for later pages.
 */
package com.bellebex.aide.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ComplaintRecord;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.List;

import okhttp3.Request;

/**
 * Paged list of the user's complaints. pagecode is the page last requested (moved back when that
 * request fails), and isOver blocks further paging once the server reports the last page.
 */
public class ComplaintRecordFragment extends Fragment {

    private View containerView;
    private RecyclerView list;
    private ListAdapter adapter;
    private int pagecode=1;
    private boolean isOver=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.fragment_complaint_record, container, false);
        initView();
        getdata();
        return containerView;
    }

    private void initView() {
        // Paging state is reset here so a recreated view starts again from page 1.
        pagecode=1;
        isOver=false;
        list=containerView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        // Created empty; the first successful getdata response fills it with setNewData.
        adapter=new ListAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    // The page number is advanced before the request and rolled back if the
                    // request fails; an empty page is skipped on the next scroll.
                    ++pagecode;
                    getdata();
                }
            }
        }, list);
    }

    private void getdata(){
        NetWork.getInstance(getActivity()).getCheatRecordList(""+pagecode, new OkHttpClientManager.ResultCallback<ComplaintRecord>() {
            @Override
            public void onError(Request request, Exception e) {
                // Undoes the increment made by the load-more listener so the same page is asked
                // for next time.
                pagecode--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(ComplaintRecord response) {
                // A response that is null, has no body or has no rows changes neither the list nor
                // the load-more state.
                if(response!=null&&response.getC()!=null&&response.getC().getLists()!=null&&response.getC().getLists().size()>0) {
                    // Page 1 replaces whatever the adapter holds; later pages are added straight
                    // into the adapter's own list, which is why notifyDataSetChanged is called
                    // below.
                    if (pagecode == 1) {
                        adapter.setNewData(response.getC().getLists());
                    } else {
                        adapter.getData().addAll(response.getC().getLists());
                    }
                    adapter.loadMoreComplete();
                    // Exact equality of current and total page marks the end, after which the
                    // listener only calls loadMoreEnd.
                    if (response.getC().getNow_page() == response.getC().getTotal_page()) {
                        isOver = true;
                        adapter.loadMoreEnd();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    class ListAdapter extends BaseQuickAdapter<ComplaintRecord.CBean.ListsBean, BaseViewHolder> {
        public ListAdapter(List<ComplaintRecord.CBean.ListsBean> data) {
            super(R.layout.complaint_record_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ComplaintRecord.CBean.ListsBean item) {
          helper.setText(R.id.complaint_name,item.getGamename());
          helper.setText(R.id.complaint_time,item.getDisabletime());
          helper.setText(R.id.complaint_people,item.getRole());
          // An empty or missing admin reply shows a fixed pending label instead.
          if(item.getAdmincontent()!=null&&!item.getAdmincontent().equals("")){
              helper.setText(R.id.complaint_result,item.getAdmincontent());
          }else{
              helper.setText(R.id.complaint_result,"审核中");
          }
            View line=helper.getView(R.id.view);
            // The divider view shows only under the last row, checked against the outer adapter's
            // data size.
            if(helper.getAdapterPosition()+1==adapter.getData().size()){
                line.setVisibility(View.VISIBLE);
            }else{
                line.setVisibility(View.GONE);
            }

        }



    }
}
