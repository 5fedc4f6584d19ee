/*
 * Shows one post with its pictures, like state and a paged comment list, and lets the user like
 * the post or a comment, write a comment, share and report. initView wires the views, builds both
 * lists, then fires getData for the post and getComments for the first comment page. Both answer
 * through network callbacks that fill the views and the lists shared with the adapters. The page
 * field, loadCount and loadEnd drive paging together: scroll-to-bottom and pull-to-refresh call
 * getComments(page++), and its callback rewrites page and decides when paging stops. collectPost
 * serves both the post and single comments, told apart by position -1.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.PostDetailResult;
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.dialog.CommentDialog;
import com.bellebex.aide.ui.dialog.ConfirmDialog;
import com.bellebex.aide.ui.dialog.ReportDialog;
import com.bellebex.aide.ui.dialog.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Handles clicks on the report, share, comment and like views itself through onClick.
 */
public class PostDetailNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Post details from the last successful getData response; null until then, so a share click is
     * ignored before the post has loaded.
     */
    private PostDetailResult.CBean data;
    /**
     * Post id read from the "pid" extra and used for the detail, comment list, comment submission
     * and post like requests.
     */
    private String id = "";
    private ImageView ivUser;
    private TextView tvUsername;
    private TextView tvTime;
    private TextView tvContent;
    private RecyclerView rvPic;
    private TextView tvNumGood;
    private TextView tvNumComments;
    private RecyclerView rvComment;
    private TextView tvShare;            // 分享
    private TextView tvComment;          // 评论
    private TextView tvSetGood;          // 点赞
    private ImageView ivReport;          // 举报
    private boolean isGood = false;      // 是否是已点赞的
    private com.bellebex.aide.ui.adapter.CommentAdapter adapter;
    private PicAdapter picAdapter;
    /**
     * Backing list shared with the CommentAdapter; it is changed in place and the adapter
     * notified, never replaced.
     */
    private List<PostListResult.CBean.ListsBean> comments;
    /**
     * Backing list shared with the PicAdapter, filled once by getData.
     */
    private List<PostDetailResult.CBean.PicBean> picBeans;
    /**
     * Next comment page to request. Callers pass page++, so the field is already advanced while a
     * request is in flight; an error steps it back by one and a success overwrites it from the
     * server's nowpage.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    /**
     * Set by a successful comment response once loadCount has reached 20; after that, reaching the
     * bottom only marks the end.
     */
    private boolean loadEnd = false;
    /**
     * Counts successful comment responses that did not end paging, starting at 1; e.g. after 19
     * such responses it is 20, and the next success sets loadEnd.
     */
    int loadCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.detail);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.post_detail_activity;
    }

    @Override
    protected void initView() {
        // getStringExtra returns null when the extra is absent, replacing the "" default.
        id = getIntent().getStringExtra("pid");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // loadCount and loadEnd are not reset here, so once paging has ended a refresh
                // still reports the end after its response.
                comments.clear();
                // Notifying right after clearing makes the list show empty until the first page
                // comes back.
                adapter.notifyDataSetChanged();
                // Requests page 1 and leaves page at 2; the post details themselves are not
                // reloaded.
                getComments(page++);
            }
        });
        // The spinner stays on until the first comment response or error turns it off in
        // getComments.
        refreshLayout.setRefreshing(true);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        ivUser = (ImageView) findViewById(R.id.iv_user);
        ivReport = (ImageView) findViewById(R.id.iv_report);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        rvPic = (RecyclerView) findViewById(R.id.rv_pic);
        tvNumGood = (TextView) findViewById(R.id.tv_num_good);
        tvNumComments = (TextView) findViewById(R.id.tv_num_comments);
        rvComment = (RecyclerView) findViewById(R.id.rv_comment);
        tvShare = (TextView) findViewById(R.id.tv_share);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvSetGood = (TextView) findViewById(R.id.tv_set_good);
        ivReport.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvSetGood.setOnClickListener(this);
        // These must run before getData and getComments, because those callbacks fill picBeans,
        // comments and the adapters created here.
        initPic();
        initRV();
        getData();
        // Asks for page 1 and leaves page at 2.
        getComments(page++);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only at the very bottom, where the offset equals content height minus
                // viewport height; e.g. 2000 px of content in an 800 px viewport matches at
                // scrollY 1200.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    Log("scrollview触发了吗");
                    if (!loadEnd) {
                        getComments(page++);
                    } else {
                        // Once loadEnd is set, the adapter is told again that no more items exist
                        // and no request is sent.
                        adapter.loadMoreEnd();
                    }
                }
            }
        });
    }

    private void initPic() {
        picBeans = new ArrayList<>();
        // Pictures flow left to right in rows that wrap when full, aligned to the row start and to
        // the row's bottom edge.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
        flexboxLayoutManager.setAlignItems(AlignItems.FLEX_END);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rvPic.setLayoutManager(flexboxLayoutManager);
        // picBeans is handed to the adapter, so getData only has to add to it and notify.
        picAdapter = new PicAdapter(picBeans);
        rvPic.setAdapter(picAdapter);
    }

    private void initRV() {
        comments = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        adapter = new com.bellebex.aide.ui.adapter.CommentAdapter(R.layout.post_comment_item, comments);
        rvComment.setAdapter(adapter);
        rvComment.setLayoutManager(layoutManager);
        // This listener fetches only while page is 1, which happens only after a request sent for
        // page 1 has failed and stepped page back; regular paging comes from the scroll listener.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (page == 1) {
                    Log("上拉加载？？？");
                    getComments(page++);
                }
            }
        }, rvComment);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the like view inside a comment row is handled; other child ids fall
                // through.
                switch (view.getId()) {
                    case R.id.tv_set_good:
                        // 获取is_good
                        int val = "0".equals(comments.get(position).getIs_good()) ? 1 : 0;
                        // Passing the row position makes collectPost update that comment rather
                        // than the post.
                        collectPost(val, comments.get(position).getId(), position);
                        break;
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, PostCommentDetailActivity.class);
                // The comment object is passed whole as a Serializable.
                intent.putExtra("data", comments.get(position));
                startActivity(intent);
            }
        });
    }

    private void getData() {
        NetWork.getInstance(mContext)
                .getPostDetail(id, new OkHttpClientManager.ResultCallback<PostDetailResult>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(PostDetailResult response) {
                        // A null response or an error leaves the header empty and data null.
                        if (response == null) return;
                        Log(response.getB());
                        if (response.getC() != null) {
                            data = response.getC();
                            glide(data.getAvatar(), ivUser, new RequestOptions().circleCrop());
                            tvUsername.setText(data.getFull_name());
                            tvTime.setText(data.getCreatetime());
                            tvNumGood.setText("已有" + data.getGood() + "人点赞");
                            tvNumComments.setText("评论(" + data.getTotal() + ")");

                            isGood = SUCCESS.equals(data.getIs_good());

                            if (data.getPic() != null) {
                                picBeans.addAll(data.getPic());
                                picAdapter.notifyDataSetChanged();
                            }

                            // Title and content are joined, and the title part is colored when
                            // non-empty; e.g. title "Hi" and content "there" give "Hithere" with
                            // the span covering characters 0 up to 2.
                            String all = data.getTitle() + data.getContent();
                            SpannableStringBuilder builder = new SpannableStringBuilder(all);
                            ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));
                            if (data.getTitle().length() != 0) {
                                builder.setSpan(span, 0, data.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvContent.setText(builder);
                            } else
                                tvContent.setText(all);
                            // The like icon mirrors is_good: the primary-colored icon when it
                            // equals SUCCESS, the plain one otherwise.
                            if (!SUCCESS.equals(data.getIs_good())) {
                                isGood = false;
                                Drawable drawable = getResources().getDrawable(R.mipmap.post_good);
                                // setCompoundDrawables draws nothing for a drawable without
                                // bounds, so each icon first gets its minimum size.
                                drawable.setBounds(0, 0,
                                        drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                tvSetGood.setCompoundDrawables(drawable, null, null, null);
                            } else {
                                isGood = true;
                                Drawable drawable = getResources().getDrawable(R.mipmap.post_good_primary);
                                drawable.setBounds(0, 0,
                                        drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                tvSetGood.setCompoundDrawables(drawable, null, null, null);
                            }
                        }
                    }
                });
    }

    /**
     * The parameter shadows the field, so the callbacks reach the field as
     * PostDetailNewActivity.this.page.
     */
    private void getComments(int page) {
        NetWork.getInstance(mContext)
                .getPostComments2(page, id, new OkHttpClientManager.ResultCallback<PostListResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // Stepping back one lets the next trigger retry the failed page; e.g.
                        // sending 3 left page at 4, and this returns it to 3.
                        PostDetailNewActivity.this.page--;
                        adapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(PostListResult response) {
                        refreshLayout.setRefreshing(false);
                        if (response != null && response.getC() != null) {
                            // New comments are appended, so a refresh must clear the list before
                            // calling here.
                            comments.addAll(response.getC().getLists());
                            adapter.notifyDataSetChanged();
                            // Paging ends on the response that finds loadCount at 20, whatever the
                            // server reports about further pages.
                            loadEnd = loadCount >= 20;
                            if (!loadEnd) {
                                loadCount++;
                                Log("Comments/listscomments flag" + loadCount);
                                // The next request asks for the page after the one that came
                                // back, e.g. page 3 after page 2.
                                PostDetailNewActivity.this.page = response.getC().getNowpage() + 1;
                                adapter.loadMoreComplete();
                            } else {
                                Log("加载完成？");
                                adapter.loadMoreEnd();
                            }
                        } else
                            adapter.loadMoreFail();
                    }
                });
    }

    /**
     * val 1 likes and 0 unlikes; position -1 targets the post's own like button, any other value
     * the comment at that index. Only a response whose a field equals SUCCESS changes the UI, and
     * errors change nothing.
     */
    private void collectPost(int val, String pid, int position) {
        NetWork.getInstance(mContext).collectPost(val, pid, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) return;
                if (SUCCESS.equals(response.getA())) {
                    if (position != -1) {
                        // The comment's like count is a string that is parsed, changed by one and
                        // written back; e.g. "5" becomes "6" on a like. A non-numeric count makes
                        // Integer.valueOf throw NumberFormatException.
                        PostListResult.CBean.ListsBean tempData = comments.get(position);
                        if (val == 0) {
                            tempData.setIs_good("0");
                            tempData.setGood(String.valueOf(Integer.valueOf(tempData.getGood()) - 1));
                        } else {
                            tempData.setIs_good("1");
                            tempData.setGood(String.valueOf(Integer.valueOf(tempData.getGood()) + 1));
                        }
                        // Redraws only that row.
                        adapter.notifyItemChanged(position);
                    } else {
                        // For the post, only isGood and the icon change; the like count text keeps
                        // the number loaded by getData.
                        if (val == 0) {
                            isGood = false;
                            Drawable drawable = getResources().getDrawable(R.mipmap.post_good);
                            drawable.setBounds(0, 0,
                                    drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            tvSetGood.setCompoundDrawables(drawable, null, null, null);
                        } else {
                            isGood = true;
                            Drawable drawable = getResources().getDrawable(R.mipmap.post_good_primary);
                            drawable.setBounds(0, 0,
                                    drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            tvSetGood.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Submits the text for this post with the two extra fields empty and toasts the server's
     * message; the comment list is not reloaded.
     */
    private void sendComment(String content) {
        NetWork.getInstance(mContext)
                .commitPost(content, id, "", "", new OkHttpClientManager.ResultCallback<ABResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        toast("提交失败");
                    }

                    @Override
                    public void onResponse(ABResult response) {
                        if (response == null) return;
                        toast(response.getB());
                    }
                });
    }

    /**
     * Fetches share content for pid and opens a ShareDialog filled from it; nothing happens on an
     * error or an empty c field.
     */
    private void share(String pid) {
        NetWork.getInstance(mContext)
                .share(pid, 2, new OkHttpClientManager.ResultCallback<ShareResult>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(ShareResult response) {
                        if (response == null) return;
                        if (response.getC() != null) {
                            new ShareDialog(PostDetailNewActivity.this)
                                    .setTitle(response.getC().getTitle())
                                    .setDescribe(response.getC().getDescription())
                                    .setUrl(response.getC().getUrl())
                                    .setImgUrl(response.getC().getPic())
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both dialogs are local: confirming only shows a toast, and no request is made here.
            case R.id.iv_report:
                // 举报
                new ReportDialog(this)
                        .setListener(new ReportDialog.OnListener() {
                            @Override
                            public void onReport(BaseDialog dialog) {
                                new ConfirmDialog(PostDetailNewActivity.this)
                                        .setListener(new ConfirmDialog.OnListener() {
                                            @Override
                                            public void onConfirm(BaseDialog dialog) {
                                                toast("举报成功");
                                            }

                                            @Override
                                            public void onCancel(BaseDialog dialog) {

                                            }
                                        })
                                        .show();
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {

                            }
                        })
                        .show();
                break;
            case R.id.tv_share:
                // 分享
                if (data == null) break;
                share(data.getId());
                break;
            case R.id.tv_comment:
                // 评论
                new CommentDialog(this)
                        .setListener(new CommentDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog, String content) {
                                sendComment(content);
                            }
                        })
                        .show();
                break;
            case R.id.tv_set_good:
                // 点赞
                collectPost(isGood ? 0 : 1, id, -1);
                break;
        }
    }

    /**
     * Binds each picture of the post into the flexbox grid.
     */
    class PicAdapter extends BaseQuickAdapter<PostDetailResult.CBean.PicBean, BaseViewHolder> {

        public PicAdapter(List<PostDetailResult.CBean.PicBean> data) {
            // 用自己的方式加载图片
            super(R.layout.post_detail_pic_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PostDetailResult.CBean.PicBean item) {
            // Each image is requested at the width and height the server gave for it, so items lay
            // out at those sizes.
            Glide.with(mContext)
                    .load(item.getUrl())
                    .apply(new RequestOptions().override(item.getWidth(), item.getHeight()))
                    .into((ImageView) helper.getView(R.id.iv_pic));
        }
    }
}
