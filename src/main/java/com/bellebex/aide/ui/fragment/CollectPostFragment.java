/*
 * Lists the user's collected posts in a pull-to-refresh list that pages on scroll, keeping the
 * rows in data, the list handed to Posts2Adapter. getData edits data in place and then notifies
 * the adapter. The click handlers read rows from data by position to open a post, like or unlike
 * it, share it or report it. Like and share each make one network call: a like success rewrites
 * one row's like state and count, and share opens a ShareDialog built from the returned content.
 * page holds the next page to request and steps back one when a request fails.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.adapter.Posts2Adapter;
import com.bellebex.aide.ui.dialog.ConfirmDialog;
import com.bellebex.aide.ui.dialog.ReportDialog;
import com.bellebex.aide.ui.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 收藏文章
 */

public class CollectPostFragment extends BaseLazyLoadFragment implements
        View.OnClickListener{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rv;
    private Posts2Adapter adapter;
    /**
     * Row list given to the adapter; the click handlers read it by position, and getData clears it
     * and appends to it.
     */
    private List<PostList2Result.CBean.ListsBean> data = new ArrayList<>();

    /**
     * Next page to request; each fetch passes page++ and onError undoes the increment.
     */
    private int page =1;

    public static CollectPostFragment getInstance() {
        CollectPostFragment fragment = new CollectPostFragment();
        return fragment;
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends page 1 and leaves page at 2 for the next scroll load.
                page = 1;
                getData(page++);
            }
        });
        refreshLayout.setRefreshing(true);

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        adapter = new Posts2Adapter(data);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A row opens its detail screen, with comments_id as "pid", only when its content
                // is non-null and non-empty.
                if (data.get(position).getContent() != null && !data.get(position).getContent().equals("")) {
                    Intent intent = new Intent(getAttachActivity(), Post2DetailActivity.class);
                    intent.putExtra("pid", data.get(position).getComments_id());
                    startActivity(intent);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Rows without a comments_id ignore every child click, including share, like and
                // report.
                if (data.get(position).getComments_id() == null) return;
                switch (view.getId()) {
                    case R.id.tv_share:
                        share(data.get(position).getId());
                        break;
                    case R.id.tv_set_good:
                        // Example: is_good "0" gives i = 1, a like; any other value gives i = 0,
                        // an unlike.
                        int i = "0".equals(data.get(position).getIs_good()) ? 1 : 0;
                        collectPost(i, data.get(position).getId(), position);
                        break;
                    case R.id.iv_report:
                        // Report shows a second confirm dialog; confirming only shows a toast, and
                        // no request is sent from here.
                        new ReportDialog(getActivity()).setListener(new ReportDialog.OnListener() {
                            @Override
                            public void onReport(BaseDialog dialog) {
                                new ConfirmDialog(getActivity()).setListener(new ConfirmDialog.OnListener() {
                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        toast("举报成功");
                                    }

                                    @Override
                                    public void onCancel(BaseDialog dialog) {

                                    }
                                }).show();
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {

                            }
                        }).show();
                        break;
                    default:
                        // Any other child view opens the detail screen, without the content check
                        // used for a row tap.
                        Intent intent = new Intent(getAttachActivity(), Post2DetailActivity.class);
                        intent.putExtra("pid", data.get(position).getComments_id());
                        startActivity(intent);
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(page++);
            }
        }, rv);
    }

    @Override
    protected void initData() {
        getData(page++);
    }

    /**
     * 点赞某一条帖子
     *
     * @param i     1点赞  0取消
     * @param pid   帖子的id
     * @param index 下标
     */
    private void collectPost(final int i, String pid, final int index) {
        // The request carries only the post id; i decides only how the row is updated locally
        // after success.
        NetWork.getInstance(getAttachActivity()).praisePost(pid, new OkHttpClientManager.ResultCallback<ABResult>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) {
                    return;
                }

                if (SUCCESS.equals(response.getA())) {
                    PostList2Result.CBean.ListsBean bean = data.get(index);
                    // The shown count moves by one from its current value: good "5" becomes "6"
                    // on like or "4" on unlike. A non-numeric good throws.
                    if (i == 0) {//0表示取消点赞
                        bean.setIs_good("0");//更新状态是否被点赞
                        bean.setGood(String.valueOf(Integer.valueOf(bean.getGood()) - 1));//更新被点赞的数量
                    } else {//否则是点赞
                        bean.setIs_good("1");//更新状态
                        bean.setGood(String.valueOf(Integer.valueOf(bean.getGood()) + 1));//更新被点赞的数量
                    }
                    adapter.notifyItemChanged(index);
                }
            }
        });
    }

    /**
     * 分享某一条帖子
     *
     * @param pid 帖子的id
     */
    private void share(String pid) {
        // Requests share content for the post with a fixed second argument of 2; a null body or a
        // missing C payload shows nothing.
        NetWork.getInstance(getContext()).share(pid, 2, new OkHttpClientManager.ResultCallback<ShareResult>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ShareResult response) {
                if (response == null || response.getC() == null) {
                    return;
                }
                ShareResult.CBean newShareBean = response.getC();
                // The dialog is filled from the server's title, description, url and picture.
                new ShareDialog(getActivity(), true)
                        .setTitle(newShareBean.getTitle())
                        .setDescribe(newShareBean.getDescription())
                        .setUrl(newShareBean.getUrl())
                        .setImgUrl(newShareBean.getPic())
                        .show();
            }
        });
    }

    /**
     * Fetches page p; p == 1 replaces the rows, otherwise they are appended, and the footer is
     * ended or kept open from nowpage and totalpage.
     */
    private void getData(final int p) {
        NetWork.getInstance(getAttachActivity()).getCollectPost2(p,new OkHttpClientManager.ResultCallback<PostList2Result>() {

            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
                Log(e.toString());
                // Steps the counter back so the next load-more asks for the same page: a failed
                // page 3 leaves page at 3 rather than 4.
                page--;
                adapter.loadMoreFail();
            }

            @Override
            public void onResponse(PostList2Result response) {
                refreshLayout.setRefreshing(false);
                // A missing body or missing C payload shows message B, if any, and marks the load
                // as failed without touching data.
                if (response == null || response.getC() == null) {
                    if (response != null && response.getB() != null)
                        toast(response.getB());
                    adapter.loadMoreFail();
                    return;
                }
                if (p == 1) {
                    // On page 1, the adapter is told the old rows are gone before data is cleared;
                    // notifyDataSetChanged then redraws the new set.
                    adapter.notifyItemRangeRemoved(0, data.size());
                    data.clear();
                }
                for (PostList2Result.CBean.ListsBean listsBean : response.getC().getLists()) {
                    // Each incoming row gets the same item type before it joins data.
                    listsBean.setItemType(5899);
                    data.add(listsBean);
                }
                adapter.notifyDataSetChanged();
                // Example: nowpage 1 with totalpage "3" keeps paging open; nowpage 3, or an empty
                // totalpage, ends it.
                if (!response.getC().getTotalpage().equals("") && response.getC().getNowpage() < Integer.valueOf(response.getC().getTotalpage())) {
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv_fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
