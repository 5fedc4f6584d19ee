/*
 * Shows a search box and a wrapping list of recommended tags fetched from the server. Tapping a
 * tag or the search button opens VideoSearchResultActivity. Both paths pass a "describe" extra and
 * a "type" extra: a tag tap sends type 1 with the tag's id, and a typed search sends type 2 with
 * the entered text. The adapter and the network callback share the searchData list, so appending
 * to it and notifying the adapter is enough to show new tags.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.VideoTagResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.SearchCommonAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 视频搜索Activity
 */

public class VideoSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText etSearch;//搜索框
    private TextView tvSearch;
    private RecyclerView rvSearch;//推荐搜索

    private SearchCommonAdapter adapter;

    //数据部分
    private List<VideoTagResult.CBean> searchData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.search);
    }

    @Override
    protected void initView() {
        etSearch = findViewById(R.id.et_search);
        tvSearch = findViewById(R.id.tv_search);
        rvSearch = findViewById(R.id.rv_search);
        tvSearch.setOnClickListener(this);
        initRV();
    }

    /**
     * 推荐RV
     */
    private void initRV() {
        // A flexbox row with FLEX_START lets tags of different widths wrap onto new lines, aligned
        // to the left, instead of sitting in fixed columns.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rvSearch.setLayoutManager(flexboxLayoutManager);
        getTagList();
        // The adapter is handed searchData itself, so later addAll calls on that list are what the
        // adapter displays.
        adapter=new SearchCommonAdapter(searchData);
        rvSearch.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(mContext,VideoSearchResultActivity.class);
                // The position indexes searchData directly, which is valid because the adapter
                // holds that same list.
                intent.putExtra("describe",searchData.get(position).getId());
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });

    }

    /**
     * 推荐标签列表
     */
    private void getTagList() {
        NetWork.getInstance(mContext).getTagList(new OkHttpClientManager.ResultCallback<VideoTagResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(VideoTagResult response) {
                if (response != null && response.getC() != null) {
                    // Results are appended rather than replacing the list. A null response or a
                    // null tag list leaves the grid as it was, and onError does nothing, so a
                    // failed request leaves it empty.
                    searchData.addAll(response.getC());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_search_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // Only the length is checked: an empty box does nothing, but text made only of
                // spaces is still sent as a query.
                if (etSearch.getText().toString().length() == 0) {
                    return;
                }
                Intent intent = new Intent(mContext, VideoSearchResultActivity.class);
                intent.putExtra("describe", etSearch.getText().toString());
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
