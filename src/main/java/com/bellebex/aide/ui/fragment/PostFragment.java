/*
 * Shows the community screen: a horizontal strip of topics and a paged, vertical list of posts
 * with two feeds chosen by tab. The post list is loaded by getData, and the page field always
 * holds the next page to ask for. Pull-to-refresh, a tab switch and a result code of 7856 from a
 * started activity each reset page to 1, clear postData and reload. Taps on a post's child views
 * first require login, then collect, delete, report or share the post through network calls whose
 * replies update the shared postData list and the adapter built on it.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.EditActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.PostDetailActivity;
import com.bellebex.aide.ui.activity.TopicActivity;
import com.bellebex.aide.ui.activity.TopicListActivity;
import com.bellebex.aide.ui.adapter.PostsAdapter;
import com.bellebex.aide.ui.adapter.TopicAdapter;
import com.bellebex.aide.ui.dialog.ConfirmDialog;
import com.bellebex.aide.ui.dialog.ReportDialog;
import com.bellebex.aide.ui.dialog.ShareDialog;
import com.bellebex.aide.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 社区
 */
public class PostFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private ImageView ivEdit;
    private TextView tvMore;
    private RecyclerView rvTopic;
    private RecyclerView rvPost;
    private TopicAdapter topicAdapter;  //话题列表适配器
    private PostsAdapter postsAdapter;
    private List<TopicResult.CBean> topicData = new ArrayList<>();  //话题列表适配器数据
    /**
     * The same list object is handed to PostsAdapter in initRV, so clearing or appending here
     * changes what the adapter shows; each change is followed by a notify call.
     */
    private List<PostListResult.CBean.ListsBean> postData = new ArrayList<>();
    private TabLayout tabPost;  //帖子切换
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the next page to request, starting at 1; every reset sets it back to 1 before calling
     * getData(page++), which sends 1 and leaves 2 here.
     */
    private int page = 1;
    /**
     * 1 for the first tab and 2 for the second; getData reads it when building the request, so a
     * tab change must set it before calling getData.
     */
    private int postType = 1;
    /** Counts the post-list requests; only the reply to the latest one is used. */
    private int requests = 0;

    public static PostFragment getInstance() {
        return new PostFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.post_fragment;
    }

    @Override
    protected void initView() {
        ivEdit = (ImageView) findViewById(R.id.iv_edit);
        tabPost = (TabLayout) findViewById(R.id.tab_community);
        tvMore = (TextView) findViewById(R.id.tv_more);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        rvTopic = (RecyclerView) findViewById(R.id.rv_topic);
        rvPost = (RecyclerView) findViewById(R.id.rv_community);

        ivEdit.setOnClickListener(this);
        tvMore.setOnClickListener(this);

        // initRV creates postsAdapter, which the refresh and tab listeners below use when they
        // fire; initTopic also starts the topic request.
        initRV();
        initTopic();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner shown by the pull is stopped in getData's callbacks, on success or
                // failure.
                page = 1;
                postData.clear();
                postsAdapter.notifyDataSetChanged();
                getData(page++);
            }
        });

        tabPost.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab position other than 0 or 1 leaves postType unchanged but still reloads the
                // list.
                switch (tab.getPosition()) {
                    case 0:
                        postType = 1;
                        break;

                    case 1:
                        postType = 2;
                        break;
                }
                page = 1;
                postData.clear();
                // The adapter is notified at once so the old tab's rows vanish before the new page
                // arrives.
                postsAdapter.notifyDataSetChanged();
                getData(page++);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //初始化话题
    private void initTopic() {
        topicAdapter = new TopicAdapter(R.layout.post_topic_item, topicData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAttachActivity());
        // Topics scroll sideways in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTopic.setLayoutManager(layoutManager);
        rvTopic.setAdapter(topicAdapter);

        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent topicIntent = new Intent(getAttachActivity(),TopicActivity.class);
                // The whole topic bean is passed as extra "data"; the cast fails at runtime unless
                // the bean implements Serializable.
                topicIntent.putExtra("data",(Serializable)topicData.get(position));
                startActivity(topicIntent);
            }
        });

        // Topics are fetched once here; refresh and tab changes reload only the posts.
        getTopic();
    }

    //初始化RecyclerView
    private void initRV() {
        postsAdapter = new PostsAdapter(R.layout.post_item, postData);
        LinearLayoutManager manager = new LinearLayoutManager(getAttachActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPost.setLayoutManager(manager);
        rvPost.setAdapter(postsAdapter);

        postsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more request consumes the current page and advances it, so after the
                // first load page is 2, then 3, and so on; a failed request takes it back, so the
                // retry asks for that page again.
                getData(page++);
            }
        },rvPost);

        postsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent toDetailIntent = new Intent(getAttachActivity(),PostDetailActivity.class);
                toDetailIntent.putExtra("pid",postData.get(position).getId());
                // The detail screen is started for a result with request code 7856;
                // onActivityResult reloads the list when it returns result code 7856.
                startActivityForResult(toDetailIntent,7856);
            }
        });

        postsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Every child view, including share and the default branch, is gated on login; a
                // logged-out user is sent to LoginActivity and nothing else happens.
                if (!Util.isLogin(getAttachActivity())) {
                    Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(loginIntent);
                    return;
                }
                final int collect;
                switch (view.getId()) {
                    case R.id.tv_set_good:      //收藏
                        // collect is the state to set, not the current one: is_good "0" sends 1,
                        // and any other value, such as "1", sends 0.
                        collect = "0".equals(postData.get(position).getIs_good()) ? 1 : 0;
                        collectPost(collect, postData.get(position).getId(),position);
                        break;
                    case R.id.iv_report:        //举报
                        // The poster's full name is compared with the stored username; on a match
                        // the dialog opens with type 1 and leads to deletion, otherwise it leads
                        // to a report.
                        if (postData.get(position).getFull_name().equals(Util.getUsername(getContext()))) {    //自己的，删除
                            new ReportDialog(getActivity()).setType(1).setListener(new ReportDialog.OnListener() {
                                @Override
                                public void onReport(BaseDialog reportDialog) {
                                    new ConfirmDialog(getActivity()).setText(R.string.delete_confirm).setListener(new ConfirmDialog.OnListener() {
                                        @Override
                                        public void onConfirm(BaseDialog confirmDialog) {
                                            // Both the id and the row to remove come from the
                                            // position captured when the row was tapped.
                                            deletePost(postData.get(position).getId(),position);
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
                        } else {                        //别人的，举报
                            new ReportDialog(getActivity()).setListener(new ReportDialog.OnListener() {
                                @Override
                                public void onReport(BaseDialog reportDialog) {
                                    new ConfirmDialog(getActivity()).setListener(new ConfirmDialog.OnListener() {
                                        @Override
                                        public void onConfirm(BaseDialog confirmDialog) {
                                            reportPost(postData.get(position).getId());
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
                    case R.id.tv_share:         //分享
                        share(postData.get(position).getId());
                        break;
                    default:
                        // Unlike a row tap, this opens the detail screen without asking for a
                        // result, so coming back does not reload the list.
                        Intent postDetailIntent = new Intent(getAttachActivity(), PostDetailActivity.class);
                        postDetailIntent.putExtra("pid", postData.get(position).getId());
                        startActivity(postDetailIntent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // First load of page 1; page is 2 afterwards.
        getData(page++);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:      //编辑
                Intent editIntent = new Intent(getContext(), EditActivity.class);
                // Uses the same code 7856 as the detail screen, so a new post can trigger the
                // reload in onActivityResult.
                startActivityForResult(editIntent, 7856);
                break;
            case R.id.tv_more:      //全部话题
                startActivity(TopicListActivity.class);
                break;
        }
    }

    //获取帖子列表
    private void getData(int page) {
        // The second argument is always "0" and postType selects the tab's feed. A reply to a
        // request that a later one (a tab switch or refresh) has overtaken is dropped.
        final int sent = ++requests;
        NetWork.getInstance(getAttachActivity()).getPostList(page, "0",postType, new OkHttpClientManager.ResultCallback<PostListResult>() {
            @Override
            public void onError(Request request, Exception e) {
                if (sent != requests) return;
                refreshLayout.setRefreshing(false);
                // Undoes the advance made by the caller: a load-more that sent page 3 left page at
                // 4, and this sets it back to 3.
                PostFragment.this.page--;
                postsAdapter.loadMoreFail();
                e.printStackTrace();
            }

            @Override
            public void onResponse(PostListResult response) {
                if (sent != requests) return;
                refreshLayout.setRefreshing(false);
                // A null body or payload stops the spinner but leaves page advanced and the
                // load-more state as it was.
                if (response == null || response.getC() == null) {
                    return;
                }
                // Rows are appended; every reset clears postData first, so a page-1 reply starts
                // from an empty list.
                postData.addAll(response.getC().getLists());
                postsAdapter.notifyDataSetChanged();
                // When the current page has reached the total, for example nowpage 3 of totalpage
                // 3, load-more is switched off; otherwise it waits for the next scroll to the
                // bottom.
                if (response.getC().getNowpage() >= response.getC().getTotalpage()) {
                    postsAdapter.loadMoreEnd();
                } else {
                    postsAdapter.loadMoreComplete();
                }
            }
        });
    }

    //获取话题列表
    private void getTopic() {
        // Errors are ignored, and a successful reply is appended to any topics already shown.
        NetWork.getInstance(getAttachActivity()).getTopicList(new OkHttpClientManager.ResultCallback<TopicResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(TopicResult response) {
                if (response != null && response.getC() != null) {
                    topicData.addAll(response.getC());
                    topicAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //收藏帖子
    private void collectPost(final int collect, String id,final int position) {
        // On success the row's is_good is set to the sent state and its count moves by one, for
        // example good "12" with collect 1 becomes "13"; good must hold a number string for
        // Integer.valueOf.
        NetWork.getInstance(getAttachActivity()).collectPost(collect, id, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if(response==null){
                    return;
                }
                // SUCCESS is inherited, since this class declares no such field; only the tapped
                // row is redrawn.
                if (SUCCESS.equals(response.getA())) {
                    PostListResult.CBean.ListsBean listsBean = postData.get(position);
                    if (collect == 0) {
                        listsBean.setIs_good("0");
                        listsBean.setGood(String.valueOf(Integer.valueOf(listsBean.getGood()) - 1));
                    } else {
                        listsBean.setIs_good("1");
                        listsBean.setGood(String.valueOf(Integer.valueOf(listsBean.getGood()) + 1));
                    }
                    postsAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    //举报
    private void reportPost(String id) {
        // The server's b text is shown whether or not the report succeeded.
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

    //删除帖子
    private void deletePost(String id, final int position) {
        // The b text is always shown; on success the row is removed through the adapter, whose
        // data is postData, so the list shrinks too.
        NetWork.getInstance(getContext()).deletePostDetail(id, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if(response==null){
                    return;
                }
                toast(response.getB());
                if(SUCCESS.equals(response.getA())){
                    postsAdapter.remove(position);
                    postsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //分享帖子
    private void share(String pid) {
        // Share details are requested for this post with type 2, and the dialog is filled with the
        // returned title, description, url and picture.
        NetWork.getInstance(getContext()).share(pid, 2, new OkHttpClientManager.ResultCallback<ShareResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ShareResult response) {
                if (response != null && response.getC() != null) {
                    new ShareDialog(getActivity(), true).setTitle(response.getC().getTitle())
                            .setDescribe(response.getC().getDescription())
                            .setUrl(response.getC().getUrl())
                            .setImgUrl(response.getC().getPic())
                            .show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any started activity that finishes with result code 7856 causes the same reset and
        // reload as a pull refresh.
        if (resultCode == 7856) {
            page = 1;
            postData.clear();
            postsAdapter.notifyDataSetChanged();
            getData(page++);
        }
    }
}
