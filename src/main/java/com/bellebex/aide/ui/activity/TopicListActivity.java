/*
 * Shows every topic in a four-column grid, loaded once when the view is built. Tapping a topic
 * opens TopicActivity with that topic's bean as the "data" extra.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.TopicAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 全部话题
 */
public class TopicListActivity extends BaseActivity {
    private RecyclerView rv;
    private TopicAdapter adapter;
    private List<TopicResult.CBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("全部话题");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_list_activity;
    }

    @Override
    protected void initView() {
        rv = findViewById(R.id.rv);
        // Four topics per row.
        rv.setLayoutManager(new GridLayoutManager(mContext, 4));
        adapter = new TopicAdapter(R.layout.post2_topic_item, data);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, TopicActivity.class);
                // The bean itself is passed; TopicActivity reads it back with getSerializableExtra
                // and casts it.
                intent.putExtra("data", data.get(position));
                startActivity(intent);
            }
        });
        getData();
    }

    private void getData() {
        NetWork.getInstance(mContext).getTopicList(new OkHttpClientManager.ResultCallback<TopicResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(TopicResult response) {
                if (response == null || response.getC() == null) {
                    return;
                }
                // Appends to the list; getData runs once from initView, so rows are not
                // duplicated.
                data.addAll(response.getC());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
