/*
 * Lists the current user's own posts, page by page, in a vertical list with pull-to-refresh and
 * load-more. The field data is the same list the adapter shows, so getData appends to it and then
 * notifies the adapter. page always holds the next page number to request: each call passes the
 * current value and then advances it, and a failed request steps it back. Tapping a row opens the
 * post detail, and the child buttons either toggle the post's good mark through collectPost or
 * fetch share content and show it in a share dialog.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.Posts2Adapter;
import com.bellebex.aide.ui.dialog.ShareDialog;
import com.bellebex.aide.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 我的帖子
 */

public class PostActivity extends BaseActivity {
    /**
     * Shared with the adapter, so any change here must be followed by an adapter notify call
     * before the list shows it.
     */
    private List<PostList2Result.CBean.ListsBean> data = new ArrayList<>();
    private Posts2Adapter adapter;
    private RecyclerView rv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The next page to request; after the first load it is 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.user_community);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.post_activity;
    }

    @Override
    protected void initView() {
        rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new Posts2Adapter(data);
        rv.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the current page and then advances it, so load-more after page 1 asks
                // for 2 and leaves page at 3.
                getData(page++);
            }
        }, rv);
        adapter.setEmptyView(R.layout.post_empty);
        // The first load requests page 1 as soon as the view is built.
        getData(page++);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again from page 1: the list is emptied and shown empty first, and
                // the rows from the new response are appended to it.
                page = 1;
                refreshLayout.setRefreshing(true);
                data.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }
        });
        // The spinner shows while the first load is still running; each getData response or error
        // turns it off.
        refreshLayout.setRefreshing(true);
        initRV();
    }

    private void initRV() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, Post2DetailActivity.class);
                // position indexes data directly because the adapter was built on this same list.
                intent.putExtra("pid", data.get(position).getId());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_set_good:
                        // A post whose is_good is "0" gets type 1 and is set; any other value gets
                        // type 0 and is unset.
                        int type = "0".equals(data.get(position).getIs_good()) ? 1 : 0;
                        collectPost(type, data.get(position).getId(), position);
                        break;
                    case R.id.tv_share:
                        share(data.get(position).getId());
                        break;
                }
            }
        });
    }

    /**
     * Fetches one page of the user's posts for the stored username and appends it to data.
     */
    private void getData(int page) {
        NetWork.getInstance(mContext).getMyPost2(Util.getUsername(mContext), page, new OkHttpClientManager.ResultCallback<PostList2Result>() {
            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
                // Steps the shared page counter back so the next load-more asks again for the page
                // that failed.
                PostActivity.this.page--;
                adapter.loadMoreFail();
                e.printStackTrace();
            }

            @Override
            public void onResponse(PostList2Result response) {
                refreshLayout.setRefreshing(false);
                // A missing body or missing C part ends this load as failed; the B text, when
                // present, is shown as a toast.
                if (response == null || response.getC() == null) {
                    if (response != null && response.getB() != null) {
                        toast(response.getB());
                    }
                    adapter.loadMoreFail();
                    return;
                }
                for (PostList2Result.CBean.ListsBean listsBean : response.getC().getLists()) {
                    // Each row gets the same item type before it joins the list.
                    listsBean.setItemType(5899);
                    data.add(listsBean);
                }
                adapter.notifyDataSetChanged();
                // Loading ends when the total is empty or the current page has reached it; for
                // example nowpage 3 with totalpage "3" ends, and nowpage 2 with totalpage "5" lets
                // load-more continue.
                if (response.getC().getTotalpage().equals("") || response.getC().getNowpage() >= Integer.valueOf(response.getC().getTotalpage())) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * A failed request or an empty reply shows nothing; otherwise the title, description, link and
     * picture from the reply fill a share dialog.
     */
    private void share(String pid) {
        NetWork.getInstance(mContext).share(pid, 2, new OkHttpClientManager.ResultCallback<ShareResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ShareResult result) {
                if (result == null || result.getC() == null) {
                    return;
                }
                ShareDialog shareDialog = new ShareDialog(PostActivity.this, false);
                shareDialog.setTitle(result.getC().getTitle())
                        .setDescribe(result.getC().getDescription())
                        .setUrl(result.getC().getUrl())
                        .setImgUrl(result.getC().getPic())
                        .show();
            }
        });
    }

    /**
     * The request carries only the post id; the type chosen by the caller decides how the row is
     * changed locally once the reply comes back.
     */
    private void collectPost(final int type, final String pid, final int position) {
        NetWork.getInstance(mContext).praisePost(pid, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) {
                    return;
                }
                // The row changes only when the reply's A field equals SUCCESS; any other reply or
                // an error leaves it as it was.
                if (SUCCESS.equals(response.getA())) {
                    PostList2Result.CBean.ListsBean listsBean = data.get(position);
                    if (type == 0) {
                        listsBean.setIs_good("0");
                        // The shown count moves by one from its current value, for example good
                        // "7" gives "6" when the post is unset and "8" when it is set.
                        listsBean.setGood(String.valueOf(Integer.valueOf(listsBean.getGood()) - 1));
                    } else {
                        listsBean.setIs_good("1");
                        listsBean.setGood(String.valueOf(Integer.valueOf(listsBean.getGood()) + 1));
                    }
                    // Only the changed row is redrawn, so the rest of the list keeps its scroll
                    // position.
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    private void deletePost(String pid, final int position) {
        NetWork.getInstance(mContext).deletePostDetail(pid, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) {
                    return;
                }
                toast(response.getB());
                if (SUCCESS.equals(response.getA())) {
                    adapter.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
