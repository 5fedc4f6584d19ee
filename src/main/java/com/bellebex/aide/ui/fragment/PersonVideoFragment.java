/*
 * Shows one user's videos in a three-column grid, loaded page by page from the server through the
 * adapter's load-more callback. initView reads the username from the arguments and finds the list.
 * initData wires the adapter and the click and load-more listeners, then requests page 1. getData
 * appends only the videos whose status equals SUCCESS, and tells the adapter whether more pages
 * remain. The page field is shared by all requests: each request post-increments it, and each
 * failure steps it back. videoGood sends a like or unlike and flips the item's is_good flag when
 * the server accepts it.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.VideoMyResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.ui.adapter.PersonVideoAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class PersonVideoFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private RecyclerView rv;
    /**
     * Next page to request, starting at 1; after the first call it is already 2 while page 1 is in
     * flight.
     */
    private int page=1;
    private PersonVideoAdapter adapter;
    /**
     * The adapter shows this same list. getData appends to it, and the click handlers index into
     * it by adapter position.
     */
    private List<VideoMyResult.CBean.ListsBean> data=new ArrayList<>();
    private String username;
    public PersonVideoFragment(){
    }
    /**
     * The username is also kept in the arguments, so a fragment the system recreates keeps it.
     */
    public PersonVideoFragment(String username){
        this.username=username;
        Bundle args=new Bundle();
        args.putString("username",username);
        setArguments(args);
    }
    public static PersonVideoFragment getInstance(String username){
      return   new PersonVideoFragment(username);
    }
    @Override
    protected void initView() {
        // A value in the arguments wins; otherwise the field set by the constructor is kept, which
        // is null for the no-argument constructor.
        if(getArguments()!=null) username=getArguments().getString("username",username);
        rv = (RecyclerView) findViewById(R.id.rv);


    }

    @Override
    protected void initData() {

        adapter=new PersonVideoAdapter(R.layout.my_video_item,data);
        GridLayoutManager manager=new GridLayoutManager(getAttachActivity(),3);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Action 0 when the item is already marked good (is_good equals SUCCESS), 1
                // otherwise, so each click asks for the opposite state.
                int action=0;
                if (!SUCCESS.equals(data.get(position).getIs_good())) action=1;
                videoGood(data.get(position).getId(),action,position);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Post-increment requests the current page and advances the counter before the
                // reply arrives; a failed page takes it back, so the retry asks for it again.
                getData(page++);
            }
        },rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(getContext(),VideoActivity.class);
                intent.putExtra("url",data.get(position).getUrl());
                startActivity(intent);
            }
        });
        getData(page++);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.person_video_fragment;
    }

    @Override
    public void onClick(View view) {
    }
    private void getData(int p){
        NetWork.getInstance(getAttachActivity()).getMyVideoList(username, p, new OkHttpClientManager.ResultCallback<VideoMyResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // Undoes the post-increment made when the request was sent.
                page--;
                adapter.loadMoreFail();
                e.printStackTrace();
            }

            @Override
            public void onResponse(VideoMyResult response) {
                // A missing reply or body is handled like a network error.
                if(response==null||response.getC()==null) {
                    page--;
                    adapter.loadMoreFail();
                    return;
                }
                // Items whose status isn't SUCCESS are dropped, so a page can add fewer cells than
                // the server sent, or none.
                for(VideoMyResult.CBean.ListsBean video:response.getC().getLists()){
                    if(SUCCESS.equals(video.getStatus()))
                    data.add(video);
                }

                adapter.notifyDataSetChanged();
               // With nowpage 3 and totalpage 3, loadMoreEnd stops further load-more calls; with 2
               // of 3, loadMoreComplete lets the next scroll request page 3.
               if( response.getC().getNowpage()>=response.getC().getTotalpage()){
                   adapter.loadMoreEnd();
               }else{
                   adapter.loadMoreComplete();
               }

            }
        });
    }
    /**
     * Errors are ignored. The server's message B is always toasted, and local state changes only
     * when A equals SUCCESS.
     */
    private void videoGood(String id, int action, int positon){
        NetWork.getInstance(getAttachActivity()).collectVideo(id, action, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if(response==null) return;
                toast(response.getB());
                if(SUCCESS.equals(response.getA())){
                    // Action 0 meant the item was good, so success marks it "0"; action 1 marks it
                    // SUCCESS. Only that cell is redrawn.
                    if(action==0){data.get(positon).setIs_good("0");}
                    else data.get(positon).setIs_good(SUCCESS);
                    adapter.notifyItemChanged(positon);
                }
            }
        });
    }
}
