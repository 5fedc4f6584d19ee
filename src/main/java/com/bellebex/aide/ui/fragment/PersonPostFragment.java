/*
 * Lists one user's posts page by page and offers share, report and, for the signed-in user's own
 * posts, delete. The fragment's own list data is handed to the adapter, and getData appends each
 * page to it and then notifies the adapter. The field page holds the next page to request and is
 * taken back after a network error. Row clicks and child clicks read data by position, so they
 * rely on data and the adapter's rows keeping the same order. Share, delete and report each send
 * one request and show its result in a toast or a dialog.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.bellebex.aide.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class PersonPostFragment extends BaseLazyLoadFragment implements View.OnClickListener{

    private Posts2Adapter adapter;

    private RecyclerView rv;

    private int page = 1;
    /**
     * The same list object the adapter is built with, so adding to it and calling
     * notifyDataSetChanged shows the new rows.
     */
    private List<PostList2Result.CBean.ListsBean>data = new ArrayList<>();
    private String username;
    /**
     * The system recreates the fragment through this constructor; the username comes back from
     * the arguments.
     */
    public PersonPostFragment() {
    }

    public PersonPostFragment(String username) {
        this.username = username;
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        setArguments(bundle);
    }

    public static PersonPostFragment getInstance(String username){
      return new PersonPostFragment(username);
    }

    @Override
    protected void initView() {
        // The username always comes from the arguments, replacing whatever the constructor set.
        username = getArguments().getString("username");

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        adapter = new Posts2Adapter(data);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A whole-row tap opens the post's detail screen, passing the post id as pid.
                Intent intent = new Intent(getAttachActivity(),Post2DetailActivity.class);
                intent.putExtra("pid",data.get(position).getId());
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_report:
                        // For the user's own posts, the report dialog in type 1 mode leads to a
                        // delete confirmation. For anyone else's posts, the plain report dialog
                        // leads to a report confirmation. Either way two dialogs must be accepted
                        // before any request is sent.
                        if (username.equals(Util.getUsername(getAttachActivity()))) {
                            new ReportDialog(getActivity()).setType(1)
                                    .setListener(new ReportDialog.OnListener() {
                                        @Override
                                        public void onReport(BaseDialog dialog) {
                                            new ConfirmDialog(getActivity()).setText(R.string.delete_confirm)
                                                    .setListener(new ConfirmDialog.OnListener() {
                                                        @Override
                                                        public void onConfirm(BaseDialog dialog) {
                                                            // position is the one captured when the icon was
                                                            // tapped; deletePost removes that row only after the
                                                            // server answers.
                                                            deletePost(data.get(position).getId(), position);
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
                        } else {
                            new ReportDialog(getActivity()).setListener(new ReportDialog.OnListener() {
                                @Override
                                public void onReport(BaseDialog dialog) {
                                    new ConfirmDialog(getActivity())
                                            .setListener(new ConfirmDialog.OnListener() {
                                                @Override
                                                public void onConfirm(BaseDialog dialog) {
                                                    reportPost(data.get(position).getId());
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
                        }
                        break;
                    case R.id.tv_share:
                        // Share first asks the server for share details; the share dialog opens
                        // only once they arrive.
                        share(data.get(position).getId());
                        break;
                    default:
                    // Any other child view acts like a row tap and opens the detail screen.
                    Intent intent = new Intent(getAttachActivity(),Post2DetailActivity.class);
                    intent.putExtra("pid",data.get(position).getId());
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
        // Shown while the list has no rows, for example for a user with no posts.
        adapter.setEmptyView(R.layout.post_empty);
    }

    @Override
    protected void initData() {
        // Requests page 1 and leaves page at 2. There is no pull-to-refresh here, so page only
        // grows, except that a failed page is taken back to be asked for again.
        getData(page++);
    }

    /**
     * The parameter shadows the field. onError moves the shared counter back, so the next
     * load-more asks for the failed page again.
     */
    private void getData(final int page) {
        NetWork.getInstance(getAttachActivity())
                .getMyPost2(username, page, new OkHttpClientManager.ResultCallback<PostList2Result>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        PersonPostFragment.this.page--;
                        adapter.loadMoreFail();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(PostList2Result response) {
                        // A missing body or a missing getC counts as a failed load, and getB's
                        // text is toasted when the body exists.
                        if (response == null ||
                                response.getC() == null) {
                            if (response != null && response.getB() != null) {
                                toast(response.getB());
                            }
                            adapter.loadMoreFail();
                            return;
                        }
                        // Each new item gets item type 5899 before it is appended, so earlier
                        // pages stay in place.
                        for (PostList2Result.CBean.ListsBean listsBean : response.getC().getLists()) {
                            listsBean.setItemType(5899);
                            data.add(listsBean);
                        }
                        adapter.notifyDataSetChanged();
                        // An empty totalpage ends paging at once; otherwise nowpage is compared
                        // with totalpage parsed as an int. Example: nowpage 2 with "2" ends
                        // paging, while nowpage 2 with "5" completes this load and allows page 3.
                        if (response.getC().getTotalpage().equals("")
                                || response.getC().getNowpage()>=
                                Integer.valueOf(response.getC().getTotalpage())) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.person_post_fragment;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 分享帖子
     * @param id
     */
    private void share(String id) {
        // Network errors are ignored. The dialog opens only when both the response and getC are
        // present, and it takes its title, description, link and image from getC.
        NetWork.getInstance(getAttachActivity()).share(id, 2, new OkHttpClientManager.ResultCallback<ShareResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ShareResult response) {
                if (response == null || response.getC() == null) return;
                new ShareDialog(getActivity(), true)
                        .setTitle(response.getC().getTitle())
                        .setDescribe(response.getC().getDescription())
                        .setUrl(response.getC().getUrl())
                        .setImgUrl(response.getC().getPic()).show();
            }
        });
    }

    /**
     * 删除帖子
     * @param pid
     * @param position
     */
    private void deletePost(String pid, final int position){
        NetWork.getInstance(getAttachActivity()).deletePostDetail(pid, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                // For any non-null response getB's text is toasted. The row is removed only when
                // getA equals SUCCESS, so a refused delete leaves the list unchanged.
                if (response == null) return;
                toast(response.getB());
                if (SUCCESS.equals(response.getA())) {
                    adapter.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 举报
     * @param id
     */
    private void reportPost(String id) {
        // Sends the report and toasts getB's text when a response arrives; errors are dropped.
        NetWork.getInstance(getAttachActivity()).report(id, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response != null) {
                    toast(response.getB());
                }
            }
        });
    }
}
