/*
 * Shows three follow-us entries and a list of message titles. Tapping an entry opens
 * CopyCodeActivity, passing a display name and the drawable resource id of its image as extras.
 * initlist builds the adapter and then calls getdata. getdata fetches box messages with the
 * argument "1" and replaces the list with the result; request errors are ignored, so the list
 * stays as it was.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.BoxMessgaeResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.CopyCodeActivity;

import java.util.List;

import okhttp3.Request;

public class FollowFragment extends Fragment {

    private View ContainerView;
    private RecyclerView list;
    private TextView wx_text,douyin_text,kuaishou_text;
    private ListAdapter adapter;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContainerView = inflater.inflate(R.layout.fragment_follow, container, false);
        // initview only wires the three entries; initlist must run after inflation because it
        // looks up the list and starts the request.
        initview();
        initlist();
        return ContainerView;
    }

    /**
     * The list shows the titles that getdata loads.
     */
    public void initlist() {
        list=ContainerView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        // The adapter exists before getdata is called because the response writes straight into
        // it.
        adapter=new ListAdapter(null);
        list.setAdapter(adapter);
        getdata();
    }

    private void initview() {
        wx_text=ContainerView.findViewById(R.id.wx_text);
        wx_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry passes the same two extras, "name" and "image", and only their values
                // differ.
                Intent intent=new Intent(getActivity(), CopyCodeActivity.class);
                intent.putExtra("name","微信公众号");
                // The image extra is an int resource id, not a bitmap or a path.
                intent.putExtra("image",R.mipmap.wx_code_image);
                startActivity(intent);
            }
        });
        douyin_text=ContainerView.findViewById(R.id.douyin_text);
        douyin_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), CopyCodeActivity.class);
                intent.putExtra("name","抖音");
                intent.putExtra("image",R.mipmap.douyin_code_image);
                startActivity(intent);
            }
        });
        kuaishou_text=ContainerView.findViewById(R.id.kuaishou_text);
        kuaishou_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), CopyCodeActivity.class);
                intent.putExtra("name","快手");
                intent.putExtra("image",R.mipmap.kuaishou_code_image);
                startActivity(intent);
            }
        });
    }

    public void getdata(){
        NetWork.getInstance(getActivity()).getBoxMessage3("1", new OkHttpClientManager.ResultCallback<BoxMessgaeResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(BoxMessgaeResult response) {
                // A null response is skipped; otherwise setNewData swaps in the returned list as a
                // whole.
                if(response!=null){
                    adapter.setNewData(response.getLists());
                }
            }
        });
    }


    /**
     * Row adapter for message titles.
     */
    class ListAdapter extends BaseQuickAdapter<BoxMessgaeResult.ListsBean, BaseViewHolder> {
        public ListAdapter(List<BoxMessgaeResult.ListsBean> data) {
            super(R.layout.follow_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BoxMessgaeResult.ListsBean item) {
          // Each row shows only the post title.
          helper.setText(R.id.title,item.getPost_title());
        }



    }
}
