/*
 * Shows a paged list of posts from NetWork.getopinion: page 1 is requested when the view is built,
 * and later pages are appended as the list scrolls to its end. initView wires the adapter's
 * load-more and item-click listeners and makes the first request. The callback in getdata replaces
 * the rows for page 1 or appends them for later pages, then compares the server's current page
 * with its total to decide whether paging has ended. The load-more listener and that callback
 * share pagecode and isOver. Tapping a row opens Post2DetailActivity with the post's id as "pid".
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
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
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.Post2DetailActivity;

import java.util.List;

import okhttp3.Request;

public class TopicFragment extends Fragment {
        /**
         * Paging state: pagecode is the page last requested, starting at 1 (a failed page is taken
         * back), and isOver is set once the server reports the last page.
         */
        private View CointainerView;
        private RecyclerView list;
        private ListAdapter adapter;
        private int pagecode=1;
        private boolean isOver=false;
        public TopicFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            CointainerView = inflater.inflate(R.layout.fragment_topic,container,false);
             initView();
            return CointainerView;
        }

        private void initView() {
            list = CointainerView.findViewById(R.id.list);
            list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
             // The adapter starts with no rows; the first successful response fills it through
             // setNewData.
             adapter = new ListAdapter(null);
            list.setAdapter(adapter);
            // Passing list binds the listener to this RecyclerView, so the adapter calls
            // onLoadMoreRequested when the user scrolls to the end of the current rows.
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    if(isOver){
                        adapter.loadMoreEnd();
                    }else {
                        // pagecode is incremented before the request and rolled back when the
                        // request fails, so the retry asks for the failed page again.
                        pagecode++;
                        getdata();
                    }
                }
            },list);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent=new Intent(getActivity(), Post2DetailActivity.class);
                    // The position indexes the adapter's own data list, which holds every page
                    // loaded so far, so the id belongs to the row that was tapped.
                    intent.putExtra("pid",TopicFragment.this.adapter.getData().get(position).getId());
                    startActivity(intent);
                }
            });
                getdata();
        }

    public void getdata() {
        NetWork.getInstance(getActivity()).getopinion(pagecode, new OkHttpClientManager.ResultCallback<PostList2Result>() {
            @Override
            public void onError(Request request, Exception e) {
                // pagecode never drops below 1, so a failed first load leaves it at page 1 and the
                // next attempt asks for page 1 again.
                if (pagecode > 1) pagecode--;
                adapter.loadMoreFail();
            }
            @Override
            public void onResponse(PostList2Result response) {
                if (response != null && response.getC() != null && response.getC().getLists() != null) {
                    if (pagecode==1) {
                        // Page 1 replaces any existing rows rather than adding to them.
                        adapter.setNewData(response.getC().getLists());
                    } else {
                        adapter.addData(response.getC().getLists());
                    }
                    adapter.loadMoreComplete();
                    // Paging ends when the total is an empty string or the current page has
                    // reached the total. For example, nowpage 3 with totalpage "3" gives 3 >= 3,
                    // so isOver becomes true and each later load-more request only calls
                    // loadMoreEnd.
                    if (response.getC().getTotalpage().equals("")||response.getC().getNowpage()>=Integer.valueOf(response.getC().getTotalpage())){
                        adapter.loadMoreEnd();
                        isOver=true;
                    }else {
                        adapter.loadMoreComplete();
                    }
                }
            }
        });
    }

    class ListAdapter extends BaseQuickAdapter<PostList2Result.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter( List<PostList2Result.CBean.ListsBean> data) {
            super(R.layout.topic_item2, data);
        }
            @Override
            protected void convert(BaseViewHolder helper, PostList2Result.CBean.ListsBean item) {
                ImageView imageView=helper.getView(R.id.user_icon);
                // The avatar URL is loaded into the row's icon, and the no_png image is shown if
                // the load fails.
                Glide.with(mContext).load(item.getAvatar()).error(R.mipmap.no_png).into(imageView);
                helper.setText(R.id.user_name,item.getUser_nicename());
                helper.setText(R.id.show_time,item.getCreatetime());
                helper.setText(R.id.context,item.getContent());
                helper.setText(R.id.look_zan,item.getGood());
                if(item.getIs_good().equals("1")){


                }
                helper.setText(R.id.look_comment,item.getTotal());
                helper.setText(R.id.look_share,item.getShare());
            }
    }

}
