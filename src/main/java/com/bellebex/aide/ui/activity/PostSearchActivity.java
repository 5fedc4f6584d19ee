/*
 * Searches posts by the text in the search box and shows the results in a list that loads further
 * pages as the user scrolls. The keyboard search action and the search button both reset paging,
 * clear the shared data list and request page 1. The adapter's load-more callback requests the
 * following pages with whatever text is in the box at that moment. Both paths share the page
 * counter: each request advances it after use, and a failed request rolls it back. Tapping a row
 * opens the post detail screen for that post.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.Posts2Adapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 搜索
 */
public class PostSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText etSearch;
    private TextView tvSearch;
    private RecyclerView rv;
    private Posts2Adapter adapter;
    /**
     * Next page to request. It is post-incremented when passed to getData, so right after a search
     * has sent page 1 it holds 2.
     */
    private int page = 1;
    /**
     * Shared with the adapter: search clears it, each response appends to it, and item clicks
     * index into it by position.
     */
    private List<PostList2Result.CBean.ListsBean> data = new ArrayList<>();
    private String title = "";

    @Override
    protected int getLayoutId() {
        return R.layout.post_search_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.search);
        ImmersionBar.with(mContext).statusBarColor(R.color.transparent)
                .statusBarDarkFont(false).init();
    }

    @Override
    protected void initView() {
        etSearch = (EditText) findViewById(R.id.et_search);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        rv = (RecyclerView) findViewById(R.id.rv);


        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action runs a search. Returning false for other actions
                // leaves them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        tvSearch.setOnClickListener(this);

        initRV();
    }

    private void initRV() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new Posts2Adapter(data);
        rv.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more reads the box again instead of reusing the keyword of the first
                // search, so text edited without searching becomes the keyword for later pages.
                title = etSearch.getText().toString();
                if (title.length() > 0) {
                    getData(page++, title);
                }
            }
        }, rv);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, Post2DetailActivity.class);
                // The clicked position indexes the shared data list to get the post id, which is
                // passed under the "pid" extra.
                intent.putExtra("pid", data.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void search(String title) {
        if (title.length() == 0) {
            toast("请输入搜索内容");
            return;
        }
        hideSoftKeyboard();
        // Resetting to page 1 and clearing the list before the request makes a new keyword replace
        // the old results rather than append to them; getData receives 1 and page becomes 2.
        page = 1;
        data.clear();
        adapter.notifyDataSetChanged();
        getData(page++, title);
    }

    private void getData(int page, String title) {
        NetWork.getInstance(PostSearchActivity.this).searchPostList(page, title, new OkHttpClientManager.ResultCallback<PostList2Result>() {
            @Override
            public void onError(Request request, Exception e) {
                // Undoes the increment made when this request was issued, so the next load-more
                // asks for the same page again.
                PostSearchActivity.this.page--;
                adapter.notifyDataSetChanged();
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(PostList2Result result) {
                // The empty layout is set only once a response arrives, so it is not shown before
                // any search has been made.
                adapter.setEmptyView(R.layout.empty);
                if (result == null) {
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreFail();
                    return;
                }

                // Every returned item gets the same item type and is appended after the rows
                // already present.
                for (PostList2Result.CBean.ListsBean bean : result.getC().getLists()) {
                    bean.setItemType(5899);
                    data.add(bean);
                }

                adapter.notifyDataSetChanged();

                // If totalpage is "3", nowpage 3 ends paging and nowpage 2 allows another load. An
                // empty totalpage also ends paging, and the short-circuit keeps Integer.valueOf
                // from parsing the empty string.
                if (result.getC().getTotalpage().equals("") || result.getC().getNowpage() >= Integer.valueOf(result.getC().getTotalpage())) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                search(etSearch.getText().toString());
                break;
        }
    }
}
