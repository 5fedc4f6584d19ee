/*
 * Shows one forum post with its pictures, likers and a paged comment list, and lets the signed-in
 * user like, collect, share, report, comment on or manage it. `initView` reads the post id from
 * the intent, records a view, then starts loading the detail and the first comment page in
 * parallel. The `data` field stays null until the detail response arrives, so most click handlers
 * stop early until then. `page` always holds the next comment page to ask for. Deleting the post
 * or hitting the `-1001` response sets result 7856 and finishes. A sticky `MessageReadResult`
 * event drives the unread badge; registration in `onCreate` is paired with unregistration in
 * `onDestroy`.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.MessageReadResult;
import com.bellebex.aide.domain.PostDetailResult;
import com.bellebex.aide.domain.PostList2Result;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.Comment2Adapter;
import com.bellebex.aide.ui.dialog.CommentDialog;
import com.bellebex.aide.ui.dialog.ConfirmDialog;
import com.bellebex.aide.ui.dialog.PostCommentMenu;
import com.bellebex.aide.ui.dialog.PostManagerDialog;
import com.bellebex.aide.ui.dialog.PostOwnerDialog;
import com.bellebex.aide.ui.dialog.Report2Dialog;
import com.bellebex.aide.ui.dialog.ShareDialog;
import com.bellebex.aide.util.LogUtils;
import com.bellebex.aide.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the header views; `onClick` dispatches on the view id after a
 * login check.
 */
public class Post2DetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rvPic, rvComment, rvGood;
    private TextView tvUsername, tvTime, tvPostTitle, tvContent, tvNumGood, tvNumComments, tvSee,
            tvPoint, tvUserTitle;
    private LinearLayout llReport, llShare, llCollect;
    private ImageView ivUser, ivGood, ivMessage, ivCollect, ivMenu, ivMedal;
    private TextView tvComment;
    private Comment2Adapter comment2Adapter;
    private PostDetailActivity.GoodAdapter goodAdapter;
    private PicAdapter picAdapter;
    /**
     * Backing list shared with `comment2Adapter`. `getComments` appends to it, the refresh
     * listener clears it, and adapter `remove` calls shrink it.
     */
    private List<PostList2Result.CBean.ListsBean> comments;
    private List<PostDetailResult.CBean.GoodListsBean> goodListsBeans;
    private List<PostDetailResult.CBean.PicBean> picBeans;
    /**
     * Post detail from the last successful `getData` response. It is null before the first one,
     * which is why handlers that read it check for null first.
     */
    private PostDetailResult.CBean data;
    /**
     * Post id from the "pid" intent extra. It is the key for the browse, detail, comment, collect
     * and comment-submit requests.
     */
    private String id = "";
    /**
     * Like state taken from `getIs_good`; it chooses the like icon when the detail is rendered.
     */
    private boolean isGood = false;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Next comment page to request. Callers pass `page++`, so after the first load it is 2 while
     * page 1 is in flight or shown.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.detail);
        // Subscribes `getData(MessageReadResult)` to the default bus; `onDestroy` unregisters it.
        EventBus.getDefault().register(this);
        ImmersionBar.with(mContext)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    protected void initView() {
        // Read before `browser`, `getData` and `getComments`, because all three send this id.
        id = getIntent().getStringExtra("pid");
        browser();
        refreshLayout = findViewById(R.id.refresh);
        // A pull-to-refresh restarts paging. It resets `page` to 1 and clears and redraws the list
        // first, so old rows are not mixed with the reloaded ones. It then requests page 1 and
        // leaves `page` at 2.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                comments.clear();
                comment2Adapter.notifyDataSetChanged();
                getComments(page++);
            }
        });
        tvUserTitle = findViewById(R.id.title_user);
        ivMedal = findViewById(R.id.user_medal);
        // The spinner is shown until the first `getComments` callback turns it off, whether that
        // callback succeeds or fails.
        refreshLayout.setRefreshing(true);
        ivUser = findViewById(R.id.iv_user);
        ivGood = findViewById(R.id.iv_good);
        ivGood.setOnClickListener(this);
        tvSee = findViewById(R.id.tv_see);
        ivMessage = findViewById(R.id.iv_message);
        ivMenu = findViewById(R.id.iv_menu);
        tvPoint = findViewById(R.id.tv_point);
        ivCollect = findViewById(R.id.iv_collect);
        llReport = findViewById(R.id.ll_report);
        tvUsername = findViewById(R.id.tv_username);
        tvTime = findViewById(R.id.tv_time);
        tvPostTitle = findViewById(R.id.tv_post_title);
        tvContent = findViewById(R.id.tv_content);
        rvPic = findViewById(R.id.rv_pic);
        tvNumGood = findViewById(R.id.tv_num_good);
        tvNumComments = findViewById(R.id.tv_num_comments);
        rvComment = findViewById(R.id.rv_comment);
        llShare = findViewById(R.id.ll_share);
        tvComment = findViewById(R.id.tv_comment);
        llCollect = findViewById(R.id.ll_collect);
        ivMessage.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        llReport.setOnClickListener(this);
        llShare.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        ivMenu.setOnClickListener(this);
        initPic();
        initGoodRV();
        initRV();
        // The detail and the first comment page are requested together. Their callbacks can arrive
        // in either order, and comment handlers that read `data` guard against it still being
        // null.
        getData();
        getComments(page++);
        appBarLayout = findViewById(R.id.app_bar);
        // The offset is 0 when the app bar is fully expanded and negative while it collapses, so a
        // refresh can only start from the top of the page.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Vertical list of the post's pictures. It is bound to `picBeans`, which `getData` replaces on
     * every detail response.
     */
    private void initPic() {
        picBeans = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvPic.setLayoutManager(linearLayoutManager);
        picAdapter = new PicAdapter(picBeans);
        rvPic.setAdapter(picAdapter);
    }

    /**
     * Sets up the comment list, its paging, its per-row menu, its row taps and its empty view.
     */
    private void initRV() {
        comments = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        comment2Adapter = new Comment2Adapter(R.layout.post2_comment_item, comments);
        rvComment.setAdapter(comment2Adapter);
        rvComment.setLayoutManager(linearLayoutManager);
        // Load-more asks for the current `page` and advances it. Because the first call already
        // advanced it, the next page is fetched and no page is repeated.
        comment2Adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getComments(page++);
            }
        }, rvComment);
        comment2Adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Every child click needs a signed-in user; otherwise the login screen opens
                // instead.
                if (!Util.isLogin(mContext)) {
                    startActivity(LoginActivity.class);
                    return;
                }
                switch (view.getId()) {
                    case R.id.iv_menu:
                        if (data == null) break;
                        int level;
                        // The editor menu is offered to managers and to the author of the post
                        // (not of the comment), found by comparing the stored username with the
                        // post's full name.
                        if (Util.isManager(mContext) || Util.getUsername(mContext).equals(data.getFull_name())) {
                            level = PostCommentMenu.LEVEL_EDITOR;
                        } else {
                            level = PostCommentMenu.LEVEL_VISITOR;
                        }
                        new PostCommentMenu(Post2DetailActivity.this, level)
                                .setListener(new PostCommentMenu.OnListener() {
                                    @Override
                                    public void onDelete() {
                                        // Managers must give a reason and go through the manager
                                        // delete with `isPost` false. Other users only confirm and
                                        // use the owner comment-delete call.
                                        if (Util.isManager(mContext)) {
                                            new Report2Dialog(Post2DetailActivity.this).setListener(new Report2Dialog.OnListener() {
                                                @Override
                                                public void onReport(BaseDialog dialog, String reason) {
                                                    deletePost(comments.get(position).getId(), reason, false, position);
                                                }
                                            }).show();
                                        } else {
                                            new ConfirmDialog(Post2DetailActivity.this).setText("是否删除？")
                                                    .setListener(new ConfirmDialog.OnListener() {
                                                        @Override
                                                        public void onConfirm(BaseDialog dialog) {
                                                            NetWork.getInstance(mContext)
                                                                    .postOwnerDeleteComment(
                                                                            comments.get(position).getId(),
                                                                            new OkHttpClientManager.ResultCallback<ABCResult>() {
                                                                                @Override
                                                                                public void onError(Request request, Exception e) {

                                                                                }

                                                                                @Override
                                                                                public void onResponse(ABCResult response) {
                                                                                    if (response == null) return;
                                                                                    if (response.getA().equals(SUCCESS)) {
                                                                                        toast(response.getB());
                                                                                        // The adapter was built over `comments`, so this
                                                                                        // removes the row from the shared list as well as
                                                                                        // from the screen.
                                                                                        comment2Adapter.remove(position);
                                                                                    }
                                                                                }
                                                                            });
                                                        }

                                                        @Override
                                                        public void onCancel(BaseDialog dialog) {

                                                        }
                                                    }).show();
                                        }
                                    }

                                    @Override
                                    public void onReport() {
                                        // Reports the comment by its own id. `report` repeats the
                                        // login check and asks for a reason.
                                        report(comments.get(position).getId());
                                    }
                                }).show();
                        break;
                }
            }
        });
        comment2Adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row taps need the loaded post, because the post author's full name is sent as
                // the "louzhu" extra along with the tapped comment bean.
                if (data == null) return;
                Intent intent = new Intent(mContext, PostCommentDetailActivity.class);
                intent.putExtra("data", comments.get(position));
                intent.putExtra("louzhu", data.getFull_name());
                startActivity(intent);
            }
        });
        // Layout shown in place of rows while `comments` is empty.
        comment2Adapter.setEmptyView(R.layout.post_comment_empty);
    }

    /**
     * Fetches the post detail and renders every header view from it. `praisePost` calls it again
     * after a like, so it must be safe to repeat.
     */
    private void getData() {
        NetWork.getInstance(mContext).getPostDetail(id, new OkHttpClientManager.ResultCallback<PostDetailResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(PostDetailResult response) {
                if (response == null) return;
                // For this response, the B value is shown in a dialog, and either button sets
                // result 7856 and closes the screen. Rendering below still goes ahead if C is
                // present.
                if ("-1001".equals(response.getA())) {
                    new ConfirmDialog(Post2DetailActivity.this)
                            .setText(response.getB()).setListener(new ConfirmDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            Intent intent = new Intent();
                            setResult(7856, intent);
                            finish();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            Intent intent = new Intent();
                            setResult(7856, intent);
                            finish();
                        }
                    }).show();
                }

                // With no C, rendering stops and `data` keeps its previous value, which is null on
                // the first load.
                if (response.getC() == null) return;

                data = response.getC();
                // Users cannot report their own post, so the report entry is hidden when the
                // author matches the stored username.
                if (Util.getUsername(mContext)
                        .equals(data.getFull_name())) {
                    llReport.setVisibility(View.GONE);
                }
                // The management menu is visible only to signed-in users who are the author or a
                // manager. Because of this, `onClick` can treat a non-manager who opens it as the
                // owner.
                if (!Util.isLogin(mContext)
                        || !(Util.getUsername(mContext).equals(data.getFull_name()) || Util.isManager(mContext))) {
                    ivMenu.setVisibility(View.GONE);
                } else {
                    ivMenu.setVisibility(View.VISIBLE);
                }
                // The medal, group title and red name appear only when `getAdminpic` is non-empty;
                // the title badge is tinted with the post's colour value.
                if (!data.getAdminpic().equals("")) {
                    glide(data.getAdminpic(), ivMedal);
                    tvUserTitle.setText(data.getGrouptitle());
                    tvUserTitle.setVisibility(View.VISIBLE);
                    tvUsername.setTextColor(getResources().getColor(R.color.colorRed));
                    Util.setBackgroundTint(mContext, R.drawable.white_corner_5dp, tvUserTitle,data.getColor());
                }
                // The avatar is cropped to a circle, and the default logo is shown while it loads
                // and when it fails.
                glide(data.getAvatar(), ivUser, new RequestOptions().circleCrop()
                        .placeholder(R.mipmap.user_default_logo).error(R.mipmap.user_default_logo));
                tvUsername.setText(data.getUser_nicename());
                tvTime.setText(data.getCreatetime());
                // A null or empty secondary title hides that view instead of leaving a blank line.
                if (data.getTitle2() != null && !data.getTitle2().equals("")) {
                    tvPostTitle.setText(data.getTitle2());
                } else {
                    tvPostTitle.setVisibility(View.GONE);
                }
                tvNumComments.setText(data.getTotal() + "条评论");
                isGood = SUCCESS.equals(data.getIs_good());
                tvSee.setText(data.getLook());
                // Pictures are replaced, not appended, so a reload after a like does not duplicate
                // them.
                if (data.getPic() != null) {
                    picBeans.clear();
                    picBeans.addAll(data.getPic());
                    picAdapter.notifyDataSetChanged();
                }
                tvNumGood.setText("已有" + data.getNewgood() + "人点赞");
                // The likers list is also cleared before refilling, so the reload in `praisePost`
                // shows the fresh list once.
                if (data.getGood_lists() != null) {
                    goodListsBeans.clear();
                    goodAdapter.notifyDataSetChanged();
                    goodListsBeans.addAll(data.getGood_lists());
                    goodAdapter.notifyDataSetChanged();
                }
                // The title is joined in front of the content, and the title's length picks the
                // span. For title "Hi" and content "there", the text is "Hithere" and characters 0
                // to 2 take the primary colour. An empty title falls back to plain text.
                String text;
                if (data.getTitle() != null) {
                    text = data.getTitle() + data.getContent();
                } else {
                    text = data.getContent();
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));
                if (data.getTitle() != null && data.getTitle().length() != 0) {
                    builder.setSpan(colorSpan, 0, data.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvContent.setText(builder);
                } else {
                    tvContent.setText(text);
                }
                if (isGood) {
                    ivGood.setImageResource(R.mipmap.post_detail_good_primary);
                } else {
                    ivGood.setImageResource(R.mipmap.post_detail_good);
                }
                // The collect icon follows `getIs_collect`. `ll_collect` reads the same value to
                // choose between collect and un-collect.
                if ("1".equals(data.getIs_collect())) {
                    ivCollect.setImageResource(R.mipmap.post_collect_primary);
                } else {
                    ivCollect.setImageResource(R.mipmap.post_collect);
                }
            }
        });
    }

    /**
     * Records a view of the post. The response is ignored in both callbacks.
     */
    private void browser() {
        NetWork.getInstance(mContext).browserPost(id, new OkHttpClientManager.ResultCallback<ABCResult>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABCResult response) {

            }
        });
    }

    /**
     * Horizontal strip of likers, using `PostDetailActivity.GoodAdapter` over `goodListsBeans`.
     */
    private void initGoodRV() {
        rvGood = findViewById(R.id.rv_good);
        goodListsBeans = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvGood.setLayoutManager(linearLayoutManager);
        goodAdapter = new PostDetailActivity.GoodAdapter(goodListsBeans);
        rvGood.setAdapter(goodAdapter);
    }

    /**
     * The parameter shadows the field, so the field is reached as `Post2DetailActivity.this.page`
     * when it has to be changed.
     */
    private void getComments(int page) {
        NetWork.getInstance(mContext).
                getPostComments(page, id, new OkHttpClientManager.ResultCallback<PostList2Result>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // Undoes the caller's `page++` so the same page is asked for again. For
                        // example, loading page 2 leaves the field at 3; an error sets it back to
                        // 2, and the next load-more retries page 2.
                        Post2DetailActivity.this.page--;
                        comment2Adapter.loadMoreFail();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(PostList2Result response) {
                        // Stops the refresh spinner for every response, including empty ones.
                        refreshLayout.setRefreshing(false);
                        if (response == null || response.getC() == null) {
                            comment2Adapter.loadMoreFail();
                            return;
                        }
                        comments.addAll(response.getC().getLists());
                        comment2Adapter.notifyDataSetChanged();
                        // An empty total page count ends paging. Otherwise the current page is
                        // compared with the parsed total: now 3 of "3" ends loading, while now 2
                        // of "3" allows another load-more.
                        if (response.getC().getTotalpage().equals("")) {
                            comment2Adapter.loadMoreEnd();
                        } else {
                            if (response.getC().getNowpage() >= Integer.valueOf(response.getC().getTotalpage())) {
                                comment2Adapter.loadMoreEnd();
                            } else {
                                comment2Adapter.loadMoreComplete();
                            }
                        }
                    }
                });
    }

    /**
     * A `type` of 0 undoes and 1 applies, as the `ll_collect` caller chooses. A `pos` of -1 means
     * the post itself; any other value is a comment index whose like flag and count change by one,
     * for example "5" becoming "6" when type is 1.
     */
    private void collectPost(final int type, String id, final int pos) {
        NetWork.getInstance(mContext).collectPost(type, id, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) return;
                if (SUCCESS.equals(response.getA())) {
                    if (pos != -1) {
                        PostList2Result.CBean.ListsBean comment = comments.get(pos);
                        if (type == 0) {
                            comment.setIs_good("0");
                            comment.setGood(String.valueOf(Integer.valueOf(comment.getGood()) - 1));
                        } else {
                            comment.setIs_good("1");
                            comment.setGood(String.valueOf(Integer.valueOf(comment.getGood()) + 1));
                        }
                        comment2Adapter.notifyItemChanged(pos);
                    } else {
                        // Updating `data` and the icon locally means the next tap on `ll_collect`
                        // sends the opposite type without reloading the detail.
                        if (type == 0) {
                            isGood = false;
                            data.setIs_collect("0");
                            ivCollect.setImageResource(R.mipmap.post_collect);
                        } else {
                            isGood = true;
                            data.setIs_collect("1");
                            ivCollect.setImageResource(R.mipmap.post_collect_primary);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a top-level comment on this post with two empty extra arguments. Only the B value is
     * toasted; the comment list is not reloaded here.
     */
    private void sendComment(String content) {
        NetWork.getInstance(mContext).commitPost(content, id, "", "", new OkHttpClientManager.ResultCallback<ABResult>() {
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
     * Requests share info for this id and opens `ShareDialog` with the returned title,
     * description, link and picture.
     */
    private void share(String id) {
        NetWork.getInstance(mContext).share(id, 2, new OkHttpClientManager.ResultCallback<ShareResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ShareResult response) {
                if (response == null || response.getC() == null) return;
                new ShareDialog(Post2DetailActivity.this, false)
                        .setTitle(response.getC().getTitle())
                        .setDescribe(response.getC().getDescription())
                        .setUrl(response.getC().getUrl())
                        .setImgUrl(response.getC().getPic())
                        .show();
            }
        });
    }

    /**
     * Owner delete without a reason. When `isPost` is true, success sets result 7856 and closes
     * the screen. When it is false, success removes row `pos` from the comment list.
     */
    private void deletePost(String id, final boolean isPost, final int pos) {
        NetWork.getInstance(mContext).deletePostDetail(id, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) return;
                toast(response.getB());
                if (SUCCESS.equals(response.getA()) && isPost) {
                    Intent intent = new Intent();
                    setResult(7856, intent);
                    Post2DetailActivity.this.finish();
                }
                if (SUCCESS.equals(response.getA()) && !isPost) {
                    comment2Adapter.remove(pos);
                }
            }
        });
    }

    /**
     * Manager delete with a reason, with the same success handling by `isPost` and `pos` as the
     * owner overload.
     */
    private void deletePost(String pid, String reason, final boolean isPost, final int pos) {
        NetWork.getInstance(mContext).managerDeletePostDetail(pid, reason, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) return;
                toast(response.getB());
                if (SUCCESS.equals(response.getA()) && isPost) {
                    Intent intent = new Intent();
                    setResult(7856, intent);
                    finish();
                }
                if (SUCCESS.equals(response.getA()) && !isPost) {
                    comment2Adapter.remove(pos);
                }
            }
        });
    }

    /**
     * Signed-out users go to login. Others type a reason, which is sent with the id, and the B
     * value of the reply is toasted.
     */
    private void report(final String id) {
        if (!Util.isLogin(mContext)) {
            startActivity(LoginActivity.class);
        } else {
            new Report2Dialog(Post2DetailActivity.this).setListener(new Report2Dialog.OnListener() {
                @Override
                public void onReport(BaseDialog dialog, String reason) {
                    NetWork.getInstance(mContext).report(id, reason, new OkHttpClientManager.ResultCallback<ABResult>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(ABResult response) {
                            if (response == null) return;
                            toast(response.getB());
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * Refreshes the unread-message badge and broadcasts the count as a sticky event, so
     * subscribers registered later still get it.
     */
    private void getUnreadMessage() {
        NetWork.getInstance(mContext).getUnreadMessage(new OkHttpClientManager.ResultCallback<ABCResult>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(e.toString());
            }

            @Override
            public void onResponse(ABCResult response) {

                // A missing count is treated as nothing unread. The sticky read event also reaches
                // this activity's subscriber, which hides the badge.
                if (response == null || response.getC() == null) {
                    //没有未读消息
                    EventBus.getDefault().postSticky(new MessageReadResult(true));
                    return;
                }
                if (Integer.valueOf(response.getC()) > 0) {
                    tvPoint.setVisibility(View.VISIBLE);
                    // Counts longer than three digits are capped. "1500" shows "99+", while "120"
                    // shows as is. A count of 0 leaves the badge unchanged.
                    String quantity = response.getC().length() > 3 ? "99+" : response.getC();
                    tvPoint.setText(quantity);
                    EventBus.getDefault().postSticky(new MessageReadResult(false, response.getC()));
                }
            }
        });
    }

    /**
     * After a successful like, the whole detail is reloaded, so the count, icon and likers list
     * all come from the server.
     */
    private void praisePost() {
        NetWork.getInstance(mContext).praisePost(data.getId(), new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) return;
                toast(response.getB());
                if (response.getA().equals(SUCCESS)) {
                    getData();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.post2_detail_activity;
    }

    /**
     * Each return to the screen re-checks unread messages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUnreadMessage();
    }

    @Override
    public void onClick(View v) {

        // The login gate applies to every case below, including opening messages.
        if (!Util.isLogin(mContext)) {
            //没登录
            startActivity(LoginActivity.class);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_menu:
                if (data == null) break;
                // Non-managers only reach this menu as the author, because `getData` hides it from
                // everyone else.
                if (!Util.isManager(this)) {
                    new PostOwnerDialog(Post2DetailActivity.this)
                            .setListener(new PostOwnerDialog.OnListener() {
                                @Override
                                public void onDelete() {
                                    new ConfirmDialog(Post2DetailActivity.this).setText("确定要删除该帖子？")
                                            .setListener(new ConfirmDialog.OnListener() {
                                                @Override
                                                public void onConfirm(BaseDialog dialog) {
                                                    // `isPost` true with `pos` -1 deletes the post
                                                    // itself and closes the screen on success.
                                                    deletePost(data.getId(), true, -1);
                                                }

                                                @Override
                                                public void onCancel(BaseDialog dialog) {

                                                }
                                            }).show();
                                }

                                @Override
                                public void onEdit() {
                                    Intent intent = new Intent(mContext, EditActivity.class);
                                    intent.putExtra("pid", id);
                                    intent.putExtra("edit", true);
                                    startActivity(intent);
                                }

                                @Override
                                public void onTop() {
                                    Intent intent1 = new Intent(mContext, PostBuyTopActivity.class);
                                    intent1.putExtra("tid", data.getId());
                                    startActivity(intent1);
                                }
                            }).show();
                } else {
                    // The dialog starts from the post's current lock and top flags, both read as
                    // "1".
                    new PostManagerDialog(this)
                            .setHasLocked("1".equals(data.getLock()))
                            .setHasTop("1".equals(data.getTop()))
                            .setListener(new PostManagerDialog.OnListener() {
                        @Override
                        public void onDelete() {
                            new Report2Dialog(Post2DetailActivity.this).setListener(new Report2Dialog.OnListener() {
                                @Override
                                public void onReport(BaseDialog dialog, String reason) {
                                    // The manager's delete permission is checked only after a
                                    // reason has been typed, so without it the typed reason is
                                    // dropped with a toast.
                                    if (Util.getPermissionDelete(mContext) == 1) {
                                        deletePost(data.getId(), reason, true, -1);
                                    } else {
                                        toast("你没有该权限");
                                    }
                                }
                            }).show();

                        }

                        @Override
                        public void onEdit() {
                            if (Util.getPermissionEdit(mContext) == 1) {
                                Intent intent = new Intent(mContext, EditActivity.class);
                                intent.putExtra("pid", id);
                                intent.putExtra("edit", true);
                                startActivity(intent);
                            } else {
                                toast("你没有该权限");
                            }
                        }

                        @Override
                        public void onLock() {
                            new Report2Dialog(Post2DetailActivity.this)
                                    .setListener(new Report2Dialog.OnListener() {
                                        @Override
                                        public void onReport(BaseDialog dialog, String reason) {
                                            if (Util.getPermissionLock(mContext) == 1) {
                                                // Toggles the lock state: a locked post ("1") sends
                                                // 0, and any other value sends 1.
                                                final int isDo;
                                                if ("1".equals(data.getLock())) {
                                                    isDo = 0;
                                                } else {
                                                    isDo = 1;
                                                }
                                                NetWork.getInstance(mContext).
                                                        managerLockPost(data.getId(), isDo, reason, new
                                                                        OkHttpClientManager.ResultCallback<ABCResult>() {
                                                                            @Override
                                                                            public void onError(Request request, Exception e) {

                                                                            }

                                                                            @Override
                                                                            public void onResponse(ABCResult response) {
                                                                                if (response == null) return;
                                                                                toast(response.getB());
                                                                                // Flipping `data`'s lock flag on success keeps the
                                                                                // next dialog and the comment lock check in step,
                                                                                // without reloading the detail.
                                                                                if (SUCCESS.equals(response.getA())) {
                                                                                    if ("1".equals(data.getLock())) {
                                                                                        data.setLock("0");
                                                                                    } else {
                                                                                        data.setLock("1");
                                                                                    }
                                                                                }
                                                                            }
                                                                        });

                                            } else {
                                                toast("你没有该权限");
                                            }
                                        }
                                    }).show();
                        }

                        @Override
                        public void onTop() {
                            if (Util.getPermissionSticky(mContext) == 1) {
                                final int isDo;
                                // Toggles the top state the same way as lock; `isDo` is final so
                                // the callback can read it.
                                if (data.getTop().equals("1")) {
                                    isDo = 0;
                                } else {
                                    isDo = 1;
                                }
                                NetWork.getInstance(mContext).
                                        managerTopPost(data.getId(), isDo, new OkHttpClientManager.ResultCallback<ABCResult>() {
                                            @Override
                                            public void onError(Request request, Exception e) {

                                            }

                                            @Override
                                            public void onResponse(ABCResult response) {
                                                if (response == null) return;
                                                toast(response.getB());
                                                // This handler treats an A value of "1" as success
                                                // and stores the state it asked for from `isDo`.
                                                if ("1".equals(response.getA())) {
                                                    if (isDo == 1) {
                                                        data.setTop("1");
                                                    } else {
                                                        data.setTop("0");
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                toast("你没有该权限");
                            }
                        }
                    }).show();
                }
                break;
            case R.id.iv_user:
                if (data == null) break;
                Intent intent = new Intent(this, PersonActivity.class);
                intent.putExtra("username", data.getFull_name());
                intent.putExtra("uid", data.getUid());
                startActivity(intent);
                break;
            case R.id.iv_good:
                if (data == null) break;
                praisePost();
                break;
            case R.id.iv_message:
                startActivity(MessageActivity.class);
                break;
            case R.id.ll_share:
                if (data == null) break;
                share(data.getId());
                break;
            case R.id.tv_comment:
                if (data == null) break;
                // Locked posts cannot be replied to, so the comment dialog never opens for them.
                if ("1".equals(data.getLock())) {
                    toast("该帖子已被锁定，无法回复");
                    return;
                }
                new CommentDialog(Post2DetailActivity.this)
                        .setListener(new CommentDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog, String content) {
                                sendComment(content);
                            }
                        }).show();
                break;
            case R.id.ll_collect:
                if (data == null) break;
                int type;
                // Chooses the opposite of the current collect state: "1" sends 0 to un-collect,
                // and anything else sends 1.
                if (data.getIs_collect().equals("1")) {
                    type = 0;
                } else {
                    type = 1;
                }

                collectPost(type, id, -1);
                break;
            case R.id.ll_report:
                if (data == null) break;
                report(data.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Sticky subscriber delivered on the posting thread. A read event hides the badge; an unread
     * event shows its quantity.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void getData(MessageReadResult event) {
        if (event.isRead()) {
            //已读
            tvPoint.setVisibility(View.GONE);
        } else {
            //未读
            LogUtils.e("有未读消息");
            tvPoint.setVisibility(View.VISIBLE);
            tvPoint.setText(event.getQuantity());
        }
    }

    /**
     * Shows each post picture. Images wider than the screen are scaled down to screen width with
     * their aspect ratio kept. A 2160×1080 image on a 1080-pixel screen gives a ratio of 0.5, so
     * it loads at 1080×540. Narrower images keep their own size.
     */
    class PicAdapter extends BaseQuickAdapter<PostDetailResult.CBean.PicBean, BaseViewHolder> {

        public PicAdapter(List<PostDetailResult.CBean.PicBean> data) {
            super(R.layout.post_detail_pic_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PostDetailResult.CBean.PicBean item) {
            // Null, empty and "false" URLs load nothing into the row.
            if (item.getUrl() == null || item.getUrl().equals("false") || item.getUrl().equals("")) {

            } else {
                int width = item.getWidth();
                int height = item.getHeight();

                if (item.getWidth() > mContext.getResources().getDisplayMetrics().widthPixels) {
                    float ratio = (float) item.getHeight() / item.getWidth();
                    width = mContext.getResources().getDisplayMetrics().widthPixels;
                    height = (int) (width * ratio);
                }

                Glide.with(mContext)
                        .load(item.getUrl())
                        .apply(new RequestOptions().override(width, height)
                                .placeholder(R.mipmap.main_bg))
                        .into((ImageView) helper.getView(R.id.iv_pic));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Guards the unregister so it only runs while this activity is still registered on the
        // bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
