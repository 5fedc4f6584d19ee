/*
 * Shows one post, chosen by the "pid" intent extra, as a header (avatar, name, time, text with a
 * coloured title), a vertical picture list, a horizontal row of liker avatars, and a paged comment
 * list. initView finds the views and builds three field lists with their adapters, then starts
 * getData for the header and getComments for page 1; the network callbacks append into those lists
 * and notify the adapters. The shared fields data, isGood and page carry state between callbacks
 * and click handlers. Every tap in onClick first requires a logged-in user. Post and comment likes
 * both go through collectPost, with position -1 standing for the post. Deleting the post, or a
 * "-1001" detail response, ends the screen with result code 7856.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.PostDetailResult;
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.CommentAdapter;
import com.bellebex.aide.ui.dialog.CommentDialog;
import com.bellebex.aide.ui.dialog.ConfirmDialog;
import com.bellebex.aide.ui.dialog.ReportDialog;
import com.bellebex.aide.ui.dialog.ShareDialog;
import com.bellebex.aide.util.Util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Implements View.OnClickListener so that a single onClick switch handles the five views
 * registered in initView: avatar, report icon, share, comment and like.
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rvPic;
    private RecyclerView rvGood;

    private ImageView ivUser;
    private ImageView ivReport;
    private TextView tvUsername;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvNumGood;
    private TextView tvNumComments;
    private TextView tvShare;
    private TextView tvComment;
    private TextView tvSetGood;

    private RecyclerView rvComment;

    /**
     * Backing list for picAdapter; the adapter is built with this same list, so getData adds to it
     * and then calls notifyDataSetChanged.
     */
    private List<PostDetailResult.CBean.PicBean> picBeans;
    private PicAdapter picAdapter;

    /**
     * Backing list for goodAdapter, filled by getData in the same way as picBeans.
     */
    private List<PostDetailResult.CBean.GoodListsBean> goodListsBeans;
    private GoodAdapter goodAdapter;

    /**
     * Backing list for the comment adapter; getComments appends each page here, and onRefresh
     * clears it.
     */
    private List<PostListResult.CBean.ListsBean> comments;
    private CommentAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private AppBarLayout appBarLayout;

    /**
     * Stays null until a getData response carries a non-null C, which is why several onClick cases
     * check it before use.
     */
    private PostDetailResult.CBean data;
    /**
     * Post id used for the detail request, comment paging, the post's own like toggle and
     * commitPost.
     */
    private String id = "";
    /**
     * Whether the current user has liked the post; onClick turns it into the request type: true
     * sends 0, false sends 1.
     */
    private boolean isGood = false;

    /**
     * Next comment page to request. Each getComments(page++) call sends the current value and
     * leaves the field one higher.
     */
    private int page = 1;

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

        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        id = getIntent().getStringExtra("pid");

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull restarts paging at 1; clearing and notifying first removes the old rows
                // before page 1 is appended again. Only comments reload here, and the header keeps
                // what getData filled in.
                page = 1;

                comments.clear();
                adapter.notifyDataSetChanged();

                getComments(page++);
            }
        });
        // Shows the spinner for the first load; both getComments callbacks switch it off.
        refreshLayout.setRefreshing(true);

        ivUser = findViewById(R.id.iv_user);
        ivReport = findViewById(R.id.iv_report);
        tvUsername = findViewById(R.id.tv_username);
        tvTime = findViewById(R.id.tv_time);
        tvContent = findViewById(R.id.tv_content);

        rvPic = findViewById(R.id.rv_pic);
        rvGood = findViewById(R.id.rv_good);

        tvNumGood = findViewById(R.id.tv_num_good);
        tvNumComments = findViewById(R.id.tv_num_comments);
        rvComment = findViewById(R.id.rv_comment);
        tvShare = findViewById(R.id.tv_share);
        tvComment = findViewById(R.id.tv_comment);
        tvSetGood = findViewById(R.id.tv_set_good);

        ivUser.setOnClickListener(this);
        ivReport.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvSetGood.setOnClickListener(this);

        // The three init calls must come before getData and getComments, because their callbacks
        // add to the lists these calls create.
        initPic();

        initGoodRV();

        initRV();

        getData();

        // Requests page 1 and leaves page at 2, so the first load-more asks for page 2.
        getComments(page++);

        appBarLayout = findViewById(R.id.app_bar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Pull-to-refresh only when the app bar is fully expanded
                if (verticalOffset >= 0) {

                    refreshLayout.setEnabled(true);
                } else {

                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    private void initPic() {

        picBeans = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        rvPic.setLayoutManager(layoutManager);
        picAdapter = new PicAdapter(picBeans);
        rvPic.setAdapter(picAdapter);
    }

    private void initGoodRV() {

        goodListsBeans = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal layout so the liker avatars form a single row.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        rvGood.setLayoutManager(layoutManager);
        goodAdapter = new GoodAdapter(goodListsBeans);
        rvGood.setAdapter(goodAdapter);
    }

    private void initRV() {

        comments = new ArrayList<>();

        LinearLayoutManager manager = new LinearLayoutManager(mContext);

        adapter = new CommentAdapter(R.layout.post_comment_item, comments);

        rvComment.setAdapter(adapter);
        rvComment.setLayoutManager(manager);

        // Fires when the list scrolls near its end. It requests the current page and advances the
        // counter; loadMoreEnd in getComments stops further calls once the last page is reached.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                getComments(page++);
            }
        }, rvComment);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {

                    case R.id.tv_set_good:
                        // "0" means not yet liked, so the request likes (type 1); any other value
                        // unlikes (type 0). Example: is_good "0" gives type 1.
                        int type = "0".equals(comments.get(position).getIs_good()) ? 1 : 0;
                        collectPost(type, comments.get(position).getId(), position);

                        break;
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(mContext, PostCommentDetailActivity.class);
                // putExtra with a bean compiles only if the bean is Serializable or Parcelable.
                intent.putExtra("data", comments.get(position));
                startActivity(intent);
            }
        });

        // Shown by the adapter whenever comments is empty, including right after a refresh clears
        // it.
        adapter.setEmptyView(R.layout.post_comment_empty);
    }

    private void getData() {

        NetWork.getInstance(mContext).getPostDetail(id, new OkHttpClientManager.ResultCallback<PostDetailResult>() {
            @Override
            public void onResponse(PostDetailResult result) {

                if (result == null) return;

                // On "-1001" a dialog shows the message in B, and either button sets result 7856
                // and finishes. The method does not return here, so a non-null C is still rendered
                // behind the dialog.
                if ("-1001".equals(result.getA())) {
                    new ConfirmDialog(PostDetailActivity.this)
                            .setText(result.getB())
                            .setListener(new ConfirmDialog.OnListener() {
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
                            })
                            .show();
                }

                if (result.getC() == null) return;

                data = result.getC();

                // The avatar is circle-cropped, and the default logo is shown while loading and on
                // failure.
                glide(data.getAvatar(), ivUser, new RequestOptions().circleCrop()
                        .placeholder(R.mipmap.user_default_logo)
                        .error(R.mipmap.user_default_logo));

                tvUsername.setText(data.getUser_nicename());

                tvTime.setText(data.getCreatetime());

                // Text built from the server's like count, e.g. good "12" is inserted between the
                // fixed prefix and suffix.
                tvNumGood.setText("已有" + data.getGood() + "人点赞");

                // Shows the total comment count from the detail response, not the number of
                // comments loaded so far.
                tvNumComments.setText("评论(" + data.getTotal() + ")");

                isGood = SUCCESS.equals(data.getIs_good());

                // Pictures are appended, not replaced, so a second getData call would duplicate
                // them.
                if (data.getPic() != null) {

                    picBeans.addAll(data.getPic());
                    picAdapter.notifyDataSetChanged();
                }

                if (data.getGood_lists() != null) {

                    goodListsBeans.addAll(data.getGood_lists());
                    goodAdapter.notifyDataSetChanged();
                }

                String contentText;

                // The title is prefixed directly to the content with no separator, e.g. title "Hi"
                // and content "there" give "Hithere".
                if (data.getTitle() != null) {

                    contentText = data.getTitle() + data.getContent();
                } else {

                    contentText = data.getContent();
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));

                // Highlight the title part of the text
                if (data.getTitle() != null && data.getTitle().length() != 0) {

                    // The span covers indices 0 to the title length, exclusive; in the example
                    // above, "Hi" (0 to 2) is coloured and "there" is not.
                    builder.setSpan(foregroundColorSpan, 0, data.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvContent.setText(builder);
                } else {

                    // A null or empty title leaves plain text, since a span of zero length would
                    // colour nothing.
                    tvContent.setText(contentText);
                }

                // setCompoundDrawables draws with the drawable's current bounds, so setBounds to
                // its minimum size must come first or the icon gets no size.
                if (!SUCCESS.equals(data.getIs_good())) {
                    isGood = false;
                    Drawable nav_up = getResources().getDrawable(R.mipmap.post_collect);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    tvSetGood.setCompoundDrawables(nav_up, null, null, null);
                } else {
                    isGood = true;
                    Drawable nav_up = getResources().getDrawable(R.mipmap.post_collect_primary);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    tvSetGood.setCompoundDrawables(nav_up, null, null, null);
                }
            }
            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    /**
     * The parameter shadows the field, so the error path must write PostDetailActivity.this.page
     * to change the counter.
     */
    private void getComments(int page) {

        NetWork.getInstance(mContext).getPostComments2(page, id, new OkHttpClientManager.ResultCallback<PostListResult>() {
            @Override
            public void onError(Request request, Exception e) {

                e.printStackTrace();

                // Undoes the caller's increment so the next load-more retries the same page.
                // Example: page 3 is requested, the field becomes 4, the request fails, the field
                // goes back to 3, and the retry asks for 3.
                PostDetailActivity.this.page--;
                adapter.loadMoreFail();

                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(final PostListResult result) {

                // The spinner is turned off before the null checks, so it also stops on an empty
                // response.
                refreshLayout.setRefreshing(false);

                if (result == null || result.getC() == null) {

                    adapter.loadMoreFail();

                    return;
                }

                comments.addAll(result.getC().getLists());
                adapter.notifyDataSetChanged();

                // Example: nowpage 3 with totalpage 3 calls loadMoreEnd, which stops further
                // load-more callbacks; nowpage 2 calls loadMoreComplete, which allows the next
                // one.
                if (result.getC().getNowpage() >= result.getC().getTotalpage()) {

                    adapter.loadMoreEnd();
                } else {

                    adapter.loadMoreComplete();
                }
            }
        });
    }

    // position -1 means the post itself, otherwise the comment at that position
    private void collectPost(final int type, String id, final int position) {

        NetWork.getInstance(mContext).collectPost(type, id, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onResponse(ABResult result) {

                if (result == null) return;

                // The local list and icon change only after the server reports SUCCESS; on an
                // error or another code the UI keeps its old state.
                if (SUCCESS.equals(result.getA())) {

                    if (position != -1) {

                        PostListResult.CBean.ListsBean bean = comments.get(position);
                        if(type == 0) {
                            bean.setIs_good("0");
                            // Counts are held as strings. Example: unliking with good "5" stores
                            // "4" and is_good "0"; liking stores "6" and "1". Integer.valueOf
                            // throws if good is not a number.
                            bean.setGood(String.valueOf(Integer.valueOf(bean.getGood()) - 1));
                        }else {
                            bean.setIs_good("1");
                            bean.setGood(String.valueOf(Integer.valueOf(bean.getGood()) + 1));
                        }
                        // Rebinds only the changed row instead of the whole list.
                        adapter.notifyItemChanged(position);
                    } else {
                        // For the post, only isGood and the icon change; the liker row and the
                        // tvNumGood text are left as getData set them.
                        if (type == 0) {
                            isGood = false;
                            Drawable nav_up = getResources().getDrawable(R.mipmap.post_collect);
                            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                            tvSetGood.setCompoundDrawables(nav_up, null, null, null);
                        } else {
                            isGood = true;
                            Drawable nav_up = getResources().getDrawable(R.mipmap.post_collect_primary);
                            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                            tvSetGood.setCompoundDrawables(nav_up, null, null, null);
                        }
                    }
                }
            }
            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    private void sendComment(String content) {

        // Sends the dialog text for this post id and toasts the server's message B; the comment
        // list is not reloaded here.
        NetWork.getInstance(mContext).commitPost(content, id, "", "", new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

                toast("提交失败");
            }

            @Override
            public void onResponse(ABResult result) {

                if (result == null) return;

                toast(result.getB());
            }
        });
    }

    private void share(String id) {

        // On success opens a ShareDialog filled with the title, description, URL and image from
        // the response's C.
        NetWork.getInstance(mContext).share(id, 2, new OkHttpClientManager.ResultCallback<ShareResult>() {
            @Override
            public void onResponse(ShareResult result) {

                if (result == null || result.getC() == null) return;

                new ShareDialog(PostDetailActivity.this, false)
                        .setTitle(result.getC().getTitle())
                        .setDescribe(result.getC().getDescription())
                        .setUrl(result.getC().getUrl())
                        .setImgUrl(result.getC().getPic())
                        .show();
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    private void deletePost(String id) {

        // Always toasts the server message B; only SUCCESS ends the screen with result code 7856,
        // the same code the "-1001" path uses.
        NetWork.getInstance(mContext).deletePostDetail(id, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onResponse(ABResult result) {

                if (result == null) return;

                toast(result.getB());

                if (SUCCESS.equals(result.getA())) {

                    Intent intent = new Intent();
                    setResult(7856, intent);
                    finish();
                }
            }
            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Applies to every registered view, including comment and like, which do not read data.
        if(!Util.isLogin(mContext)) {

            startActivity(LoginActivity.class);
            return;
        }

        switch (v.getId()) {

            case R.id.iv_user:

                // data is only set after getData succeeds; until then the tap does nothing.
                if (data == null) break;
                Intent userIntent = new Intent(this, PersonActivity.class);
                // Opens the author's profile using full_name and uid from the loaded post.
                userIntent.putExtra("username", data.getFull_name());
                userIntent.putExtra("uid", data.getUid());
                startActivity(userIntent);
                break;
            case R.id.iv_report:
                if (data == null) break;
                // The author gets a delete option instead of report
                if(data.getFull_name().equals(Util.getUsername(mContext))){
                    new ReportDialog(this)
                            .setType(1)
                            .setListener(new ReportDialog.OnListener() {
                                @Override
                                public void onReport(BaseDialog dialog) {
                                    new ConfirmDialog(PostDetailActivity.this)
                                            .setText(R.string.delete_confirm)
                                            .setListener(new ConfirmDialog.OnListener() {
                                                @Override
                                                public void onConfirm(BaseDialog dialog) {

                                                    deletePost(data.getId());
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
                }else{
                    // For other users the dialog uses its default type; confirming only shows a
                    // toast from this class, with no request sent.
                    new ReportDialog(this)
                            .setListener(new ReportDialog.OnListener() {
                                @Override
                                public void onReport(BaseDialog dialog) {

                                    new ConfirmDialog(PostDetailActivity.this)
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
                }
                break;
            case R.id.tv_share:

                if (data == null) break;
                share(data.getId());
                break;
            case R.id.tv_comment:

                // The text typed in the dialog is handed to sendComment on confirm.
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

                // Uses the field id and position -1, so collectPost updates isGood and the header
                // icon rather than a comment row.
                collectPost(isGood ? 0 : 1, id, -1);
                break;
        }
    }

    /**
     * An inner adapter that binds each picture bean to one iv_pic image.
     */
    class PicAdapter extends BaseQuickAdapter<PostDetailResult.CBean.PicBean, BaseViewHolder> {

        public PicAdapter(List<PostDetailResult.CBean.PicBean> data) {
            super(R.layout.post_detail_pic_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PostDetailResult.CBean.PicBean item) {

            // Glide loads the image at the bean's width and height through override, so each image
            // is decoded at the size the server reported.
            Glide.with(mContext).load(item.getUrl())
                   .apply(new RequestOptions().override(item.getWidth(), item.getHeight()))

                    .into((ImageView) helper.getView(R.id.iv_pic));
        }
    }

    /**
     * Static adapter, so it uses only the list passed in and the adapter's own mContext, not the
     * activity's fields.
     */
    static class GoodAdapter extends BaseQuickAdapter<PostDetailResult.CBean.GoodListsBean, BaseViewHolder> {

        public GoodAdapter(List<PostDetailResult.CBean.GoodListsBean> data) {
            super(R.layout.post_detail_good_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final PostDetailResult.CBean.GoodListsBean item) {

            Glide.with(mContext).load(item.getAvatar())
                    .apply(new RequestOptions().error(R.mipmap.user_default_logo).placeholder(R.mipmap.user_default_logo).circleCrop())
                    .into((ImageView) helper.getView(R.id.iv_good));

            // The listener is set again on every bind, so a recycled view opens the profile of the
            // item it currently shows.
            helper.setOnClickListener(R.id.iv_good, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, PersonActivity.class);
                    intent.putExtra("username", item.getUsername());
                    intent.putExtra("uid", item.getUser_id());
                    // Opens the profile with the mContext held by the adapter, passing the liker's
                    // username and user_id.
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
