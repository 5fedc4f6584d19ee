/*
 * Shows video search results as full-screen vertical pages: PagerLayoutManager snaps one page at a
 * time and reports when a page starts, settles or leaves, and the fragment plays the settled
 * page's video and loads that video's comments as scrolling overlay text. A slide-up panel lists
 * the video's comments, page by page, and lets the user like a comment, open its detail or post a
 * new one. Likes on videos and comments change the local models and views once the server reports
 * success. The `data` list backs the video adapter, and every handler indexes into it, either by
 * the tapped row or by `currentNum`. Two page counters, `page` and `cPage`, are advanced when a
 * request is sent and stepped back when it fails.
 */
package com.bellebex.aide.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.domain.VideoCommentResult;
import com.bellebex.aide.domain.VideoResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.VideoCommentDetailActivity;
import com.bellebex.aide.ui.activity.VideoSearchActivity;
import com.bellebex.aide.ui.adapter.VideoAdapter;
import com.bellebex.aide.ui.adapter.VideoCommentAdapter;
import com.bellebex.aide.ui.dialog.CommentDialog;
import com.bellebex.aide.ui.dialog.ShareDialog;
import com.bellebex.aide.util.OnViewPagerListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import okhttp3.Request;

/**
 * Lazily loaded fragment that is also the click listener for the search, close, overlay-switch and
 * comment-entry views.
 */
public class VideoSearchResultFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private DanmakuView mDanmakuView;  //弹幕控件
    private BaseDanmakuParser mParser;
    private RecyclerView rvVideo, rvComment;
    private TabLayout tabVideo;
    private View viewClose;
    private TextView tvNumComments;
    private ImageView ivClose, ivSwitch, ivSearch;
    private ConstraintLayout clComment;
    private LinearLayout llComment;
    private Activity mActivity;
    private VideoAdapter adapter;
    private VideoCommentAdapter commentAdapter;
    private DanmakuContext danmakuContext;
    /**
     * Whether the overlay is shown. Only the switch icon flips it, and it swaps the icon's image
     * at the same time.
     */
    private boolean danmuSwitch = true;//弹幕开关
    private int videoType = 1;
    /**
     * Next video-list page to request. It starts at 1, is post-incremented when a request goes out
     * and is decremented when that request fails, so it always names the page to ask for next.
     */
    private int page = 1;
    /**
     * Position of the page the user has settled on. Only onPageSelected sets it, and sending
     * comments, loading more comments and opening a comment's detail all read it.
     */
    private int currentNum = 0;
    /**
     * Overlay texts for the current video, replaced each time a danmaku response arrives.
     */
    private List<String> danmus = new ArrayList<>();
    private StandardGSYVideoPlayer player;
    /**
     * The same list is handed to VideoAdapter, so calling addAll here and then
     * notifyDataSetChanged is enough to show new pages.
     */
    private List<VideoResult.CBean.ListsBean> data = new ArrayList<>();
    private List<VideoCommentResult.CBean.ListsBean> comments = new ArrayList<>();
    private PagerLayoutManager manager;
    /**
     * Next comment page, kept like `page` but reset to 1 each time the comment panel is opened.
     */
    private int cPage = 1;
    /**
     * Search category sent with every list request. Through getInstance(int, String) it is always
     * 1 or 2.
     */
    private int searchTag = 1;
    private String search;

    public VideoSearchResultFragment() {
    }

    /**
     * The constructors also keep their values in the arguments, so a fragment the system recreates
     * keeps them.
     */
    private VideoSearchResultFragment(int videoType) {
        this.videoType = videoType;
        Bundle args = new Bundle();
        args.putInt("videoType", videoType);
        setArguments(args);
    }

    private VideoSearchResultFragment(int videoType, String search) {
        this.searchTag = videoType;
        this.search = search;
        Bundle args = new Bundle();
        args.putInt("searchTag", videoType);
        args.putString("search", search);
        setArguments(args);
    }

    /**
     * Only the type is stored, so such a fragment keeps searchTag at 1 and search at null.
     */
    public static VideoSearchResultFragment getInstance(int videoType) {
        return new VideoSearchResultFragment(videoType);
    }

    /**
     * Any type other than 1 is mapped to 2. For example, getInstance(5, "cat") searches with tag
     * 2.
     */
    public static VideoSearchResultFragment getInstance(int videoType, String search) {
        if (videoType == 1) {
            return new VideoSearchResultFragment(1, search);
        } else {
            return new VideoSearchResultFragment(2, search);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment;
    }

    @Override
    protected void initView() {
        // Each getter falls back to the current field value when its key is missing. A fragment
        // built with only a videoType therefore keeps searchTag 1.
        if (getArguments() != null) {
            videoType = getArguments().getInt("videoType", videoType);
            searchTag = getArguments().getInt("searchTag", searchTag);
            search = getArguments().getString("search", search);
        }
        mActivity = getAttachActivity();
        mDanmakuView = (DanmakuView) findViewById(R.id.danmu);
        rvVideo = (RecyclerView) findViewById(R.id.rv_video);
        rvComment = (RecyclerView) findViewById(R.id.rv_comment);
        tabVideo = (TabLayout) findViewById(R.id.tab_video);
        tvNumComments = (TextView) findViewById(R.id.tv_num_comments);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivSwitch = (ImageView) findViewById(R.id.iv_switch);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        clComment = (ConstraintLayout) findViewById(R.id.cl_comment);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        viewClose = findViewById(R.id.view_close);
        rvVideo.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        llComment.setOnClickListener(this);
        clComment.setOnClickListener(this);
        viewClose.setOnClickListener(this);
        // The order of these calls matters. initRV and initComment create the adapters that later
        // network callbacks notify, and initDanmu creates danmakuContext, which addDanmaku reads
        // when overlay items arrive.
        initTab();
        initRV();
        initDanmu();
        initComment();
    }

    private void initRV() {
        // Vertical paging manager. Its listener below is what starts and stops playback.
        manager = new PagerLayoutManager(getAttachActivity(), PagerLayoutManager.VERTICAL);
        rvVideo.setLayoutManager(manager);
        adapter = new VideoAdapter(R.layout.video_item, data);
        rvVideo.setAdapter(adapter);
        manager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete(View view) {
                // Fired when the first page view attaches, so the video at index 0 plays without
                // waiting for a scroll.
                playVideo(0, view);
            }

            @Override
            public void onPageRelease(boolean isNext, int position, View view) {
                // The page scrolling away loses its player and all overlay items before the next
                // page starts.
                releaseVideo(view);
            }

            @Override
            public void onPageSelected(int position, boolean isLast, View view) {
                currentNum = position;
                playVideo(position, view);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_user://用户详情
                        // Opens the profile of the tapped video's author, passing the username and
                        // uid extras.
                        Intent intent = new Intent(getContext(), PersonActivity.class);
                        intent.putExtra("username", data.get(position).getUsername());
                        intent.putExtra("uid", data.get(position).getUser_id());
                        startActivity(intent);
                        break;
                    case R.id.tv_comment://获取视频评论
                        // Every open starts the comment list from scratch. The counter goes back
                        // to 1, the list is emptied and redrawn, page 1 is requested (which leaves
                        // cPage at 2), and then the panel is shown.
                        cPage = 1;
                        comments.clear();
                        commentAdapter.notifyDataSetChanged();
                        getCommentlist(data.get(position).getId(), cPage++);
                        commentsShow();
                        break;
                    case R.id.tv_good://点赞
                        int action = 1;
                        // A video whose is_good equals SUCCESS is unliked with action 0; any other
                        // value likes it with action 1.
                        if (SUCCESS.equals(data.get(position).getIs_good())) {
                            action = 0;
                        }
                        videoGood(data.get(position).getId(), action, position, view);
                        break;
                    case R.id.tv_share://分享
                        share(data.get(position).getId());
                        break;
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // The current page is sent and the counter then moves on; a failed request takes
                // it back, so the retry asks for the same page.
                getData(page++);
            }
        }, rvVideo);
    }


    private void initComment() {
        // A plain vertical list: unlike the video list, it does not snap.
        LinearLayoutManager manager = new LinearLayoutManager(getAttachActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        rvComment.setLayoutManager(manager);
        commentAdapter = new VideoCommentAdapter(R.layout.video_comment_item, comments);
        rvComment.setAdapter(commentAdapter);
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Further comment pages are fetched for the video at currentNum, not for the row
                // whose comment button was tapped.
                getCommentlist(data.get(currentNum).getId(), cPage++);
            }
        }, rvComment);
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_good://评论点赞
                        int action = 1;
                        // Same toggle rule as for videos: SUCCESS means unlike (0), anything else
                        // means like (1).
                        if (SUCCESS.equals(comments.get(position).getIs_good())) {
                            action = 0;
                        }
                        videoCommentGood(comments.get(position).getId(), action, position);
                        break;
                }
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, VideoCommentDetailActivity.class);
                // The list element must implement Serializable, otherwise this cast throws
                // ClassCastException.
                intent.putExtra("data", (Serializable) comments.get(position));
                intent.putExtra("vid", data.get(currentNum).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Appends one page of comments. The caller has already advanced cPage past the page sent here.
     */
    private void getCommentlist(String vid, int page) {
        NetWork.getInstance(mActivity).getVideoComment(vid, page, new OkHttpClientManager.ResultCallback<VideoCommentResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // The page was not loaded: ask for it again on the retry.
                cPage--;
                commentAdapter.loadMoreFail();
            }

            @Override
            public void onResponse(VideoCommentResult bean) {
                // A null body or a missing c part leaves both the list and cPage as they are.
                if (bean != null && bean.getC() != null) {
                    comments.addAll(bean.getC().getLists());
                    commentAdapter.notifyDataSetChanged();
                    // Paging stops once the current page reaches the total. For example, nowpage 4
                    // of totalpage 4 calls loadMoreEnd, while 2 of 4 calls loadMoreComplete so
                    // another request can follow.
                    if (bean.getC().getNowpage() >= bean.getC().getTotalpage())
                        commentAdapter.loadMoreEnd();
                    else commentAdapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Fetches share content for one video and opens a ShareDialog with the returned title,
     * description, link and picture. A failed request shows nothing.
     */
    private void share(String videoId) {
        NetWork.getInstance(mActivity).share(videoId, 1, new OkHttpClientManager.ResultCallback<ShareResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ShareResult bean) {
                if (bean != null && bean.getC() != null) {
                    ShareDialog shareDialog = new ShareDialog(getAttachActivity(), true);
                    shareDialog.setTitle(bean.getC().getTitle())
                            .setDescribe(bean.getC().getDescription())
                            .setUrl(bean.getC().getUrl())
                            .setImgUrl(bean.getC().getPic())
                            .show();
                }
            }
        });
    }

    /**
     * Fetches a video's comments for the overlay. The result replaces danmus, its size becomes the
     * count in the panel header, and every text is queued on the overlay.
     */
    private void getDanmu(String vid) {
        NetWork.getInstance(mActivity).getVideoDanmu(vid, new OkHttpClientManager.ResultCallback<VideoCommentResult>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(VideoCommentResult bean) {
                if (bean != null && bean.getC() != null) {
                    danmus.clear();
                    for (VideoCommentResult.CBean.ListsBean comment : bean.getC().getLists()) {
                        danmus.add(comment.getContent());
                    }
                    tvNumComments.setText("全部评论（" + danmus.size() + "）");
                    addDanmu();
                }
            }
        });
    }

    /**
     * Adds two tabs; no selection listener is attached here.
     */
    private void initTab() {
        tabVideo.addTab(tabVideo.newTab().setText(R.string.recommend));
        tabVideo.addTab(tabVideo.newTab().setText(R.string.user_care));
    }

    /**
     * Requests one page of results for searchTag and search. Both an error and an empty body undo
     * the caller's increment.
     */
    private void getData(int page) {
        NetWork.getInstance(getAttachActivity()).
                getVideoList(page, searchTag, search, new OkHttpClientManager.ResultCallback<VideoResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        VideoSearchResultFragment.this.page--;
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onResponse(VideoResult bean) {
                        if (bean != null && bean.getC() != null) {
                            // New rows are appended after the pages already shown, so positions of
                            // existing pages do not change.
                            data.addAll(bean.getC().getLists());
                            adapter.notifyDataSetChanged();
                            if (bean.getC().getNowpage() >= bean.getC().getTotalpage())
                                adapter.loadMoreEnd();
                            else adapter.loadMoreComplete();
                        } else {
                            VideoSearchResultFragment.this.page--;
                            adapter.loadMoreFail();
                        }
                    }
                });
    }

    //点赞
    private void videoGood(String id, int action, int positon, View v) {
        // On success this updates the model and the tapped TextView directly instead of rebinding
        // the row. A failed request changes nothing.
        NetWork.getInstance(mActivity).collectVideo(id, action, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ABResult bean) {
                // A null response is ignored. Otherwise the server message is toasted whether or
                // not the like succeeded.
                if (bean == null) return;
                toast(bean.getB());
                if (SUCCESS.equals(bean.getA())) {
                    TextView view = (TextView) v;
                    Drawable drawable;
                    if (action == 0) {
                        data.get(positon).setIs_good("0");
                        // newgood is stored as text and must parse as an integer, otherwise
                        // Integer.valueOf throws. For example, "12" becomes "11" when unliking.
                        int num = Integer.valueOf(data.get(positon).getNewgood()) - 1;
                        data.get(positon).setNewgood(String.valueOf(num));
                        drawable = mActivity.getResources().getDrawable(R.mipmap.video_good);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        view.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        data.get(positon).setIs_good(SUCCESS);
                        // For example, "12" becomes "13" when liking.
                        int num = Integer.valueOf(data.get(positon).getNewgood()) + 1;
                        data.get(positon).setNewgood(String.valueOf(num));
                        drawable = mActivity.getResources().getDrawable(R.mipmap.video_good_primary);
                    }
                    // setCompoundDrawables only draws a drawable that has bounds, so its minimum
                    // size is set before it is placed above the text.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    view.setCompoundDrawables(null, drawable, null, null);
                    view.setText(data.get(positon).getNewgood());
                }
            }
        });
    }

    /**
     * Likes or unlikes a comment. On success it adjusts the comment's count and flag and refreshes
     * only that row.
     */
    private void videoCommentGood(String commentId, int action, int position) {
        NetWork.getInstance(mActivity).setVideoCommentGood(commentId, action, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ABResult bean) {
                if (bean == null) return;
                toast(bean.getB());
                if (SUCCESS.equals(bean.getA())) {
                    // For example, good "7" becomes "8" with action 1 and "6" with action 0; the
                    // text must parse as an integer.
                    int nun = Integer.valueOf(comments.get(position).getGood());
                    if (action == 1) {
                        comments.get(position).setIs_good(SUCCESS);
                        ++nun;
                    } else {
                        comments.get(position).setIs_good("0");
                        --nun;
                    }
                    comments.get(position).setGood(String.valueOf(nun));
                    commentAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The first load asks for page 1 and leaves page at 2.
        getData(page++);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(VideoSearchActivity.class);
                break;
            // Three views close the panel: the panel background, the close icon and the close
            // strip.
            case R.id.cl_comment://关闭评论
            case R.id.iv_close:
            case R.id.view_close:
                commentHide();
                break;
            case R.id.iv_switch://弹幕开关
                // Hiding keeps the overlay's queued items, so showing it again continues from the
                // same timeline.
                if (danmuSwitch) {
                    danmuSwitch = false;
                    mDanmakuView.hide();
                    ivSwitch.setImageResource(R.mipmap.danmu_close);
                } else {
                    danmuSwitch = true;
                    mDanmakuView.show();
                    ivSwitch.setImageResource(R.mipmap.danmu_open);
                }
                break;
            case R.id.ll_comment:
                // Text confirmed in the dialog is posted as a type 0 comment on the video at
                // currentNum.
                new CommentDialog(getAttachActivity()).setListener(new CommentDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog, String result) {
                        sendComment(result, 0);
                    }
                }).show();
                break;
        }
    }

    /**
     * Hides the comment panel and attaches the hide animation to it.
     */
    private void commentHide() {
        clComment.setVisibility(View.GONE);
        clComment.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_hide));
    }

    private void commentsShow() {
        // Shows the panel with its show animation. The caller has already sent the request for
        // page 1.
        clComment.setVisibility(View.VISIBLE);
        clComment.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_show));
        comments.clear();
        comments.addAll(comments);
    }

    /**
     * 弹幕逻辑
     */
    private void initDanmu() {
// 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行
// 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // Style shared by every overlay item: stroked text of width 3, no merging of repeated
        // texts, 1.2 times scroll speed and text size, the custom background drawer with its
        // proxy, the line and overlap limits above, and a 40 margin.
        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new BackgroundCacheStuffer(getContext()), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);
        if (mDanmakuView != null) {
            mParser = createParser();
            // The prepared hook starts the view once prepare has finished; the other hooks do
            // nothing.
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                // A tap on overlay items logs how many were hit and the last one's text. The tap
                // is consumed only when at least one item was hit.
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDanmakuLongClick(IDanmakus danmakus) {
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    return false;
                }
            });
            // Prepared with the empty parser, so the view starts with no items, and the drawing
            // cache is turned on.
            mDanmakuView.prepare(mParser, danmakuContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    private void sendComment(String text, int type) {
        // Posts the text with the given type on the video at currentNum. The server message is
        // toasted, and errors are ignored.
        NetWork.getInstance(mActivity).sendVideoComment(type, "0", data.get(currentNum).getId(), text, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult bean) {
                if (bean != null) {
                    toast(bean.getB());
                }
            }
        });
    }

    /**
     * The parser yields an empty collection; every overlay item comes from addDanmaku instead.
     */
    private BaseDanmakuParser createParser() {
        // 弹幕由接口数据逐条添加，这里返回空的解析器
        return new BaseDanmakuParser() {

            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        };
    }

    /**
     * Draws each overlay item on a translucent black rounded backing and without a text outline.
     */
    public static class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 带圆角半透明背景的弹幕样式
        final Paint strokePaint = new Paint();
        final Paint fillPaint = new Paint();
        Context context;

        public BackgroundCacheStuffer(Context context) {
            this.context = context;
        }

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            // Padding is set before super.measure so that the measured size includes it. This
            // value replaces the 5 px that addDanmaku assigns.
            danmaku.padding = dp2px(7.0f); // 在背景绘制模式下增加padding
            super.measure(danmaku, paint, fromWorkerThread);
        }

        /**
         * An empty override turns off the outline that would be drawn around the text.
         */
        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制
        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            strokePaint.setStyle(Paint.Style.STROKE);
            // The rectangle's stroke is transparent, so this pass leaves nothing visible.
            strokePaint.setColor(Color.TRANSPARENT);
            RectF rectF = new RectF(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight);
            canvas.drawRect(rectF, strokePaint);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.BLACK);
            // Black at alpha 140 out of 255, which is about 55 percent opaque.
            fillPaint.setAlpha(140);
            fillPaint.setAntiAlias(true);
            // The backing is inset by 2 px on the left and right and by 5 dp at the top and bottom
            // of the padded area, with 100 dp corner radii on both axes.
            canvas.drawRoundRect(new RectF(left + 2, top + dp2px(5.0f), left + danmaku.paintWidth - 2,
                    top + danmaku.paintHeight - dp2px(5.0f)), dp2px(100.0f), dp2px(100.0f), fillPaint);
            canvas.save();
        }

        /**
         * Rounds to the nearest pixel. For example, at density 2.75, 7 dp gives 19.25 + 0.5 =
         * 19.75, which truncates to 19.
         */
        public int dp2px(float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
    }

    /**
     * This field is initialized at construction, before initView runs, so it is not null when
     * initDanmu passes it to the context.
     */
    private final BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 释放Spanned文本占用的资源
            if (danmaku.text instanceof Spanned) {
                // When an item's cache is released, Spanned text is dropped in favour of an empty
                // string.
                danmaku.text = "";
            }
        }
    };

    private void addDanmu() {
        // Each text is queued with its index, so the items enter one second apart.
        for (int i = 0; i < danmus.size(); i++) {
            addDanmaku(danmus.get(i), i);
        }
    }

    private void addDanmaku(String str, int i) {
        // Creates a right-to-left scrolling item from the context's factory. The method returns
        // quietly if the factory gives null or the view has been released.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = str;
        danmaku.padding = 5;
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏
        danmaku.isLive = false;
        // For example, if the view's current time is 5000 ms, the item at index 2 appears at 7000
        // ms.
        danmaku.setTime(mDanmakuView.getCurrentTime() + i * 1000);
        danmaku.textSize = 25f;
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after the lazy load. The overlay is paused and then resumed if it is paused,
        // and the player resumes only while the fragment is visible and its video has not played
        // to the end.
        if (isLazyLoad()) {
            if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                mDanmakuView.pause();
                if (mDanmakuView.isPaused()) {
                    mDanmakuView.resume();
                }
            }
            if (getUserVisibleHint()) {
                if (player != null && player.getCurrentState() != StandardGSYVideoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
                    player.onVideoResume();
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries the first load when no videos have arrived yet.
        if (data.size() == 0) getData(page++);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the overlay and the player stop while the fragment is paused.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
        if (player != null) {
            player.onVideoPause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isLazyLoad()) {
            // Playback continues only when the fragment becomes visible while already resumed; any
            // other change pauses both the player and the overlay.
            if (isVisibleToUser && this.isResumed()) {
                //可见
                if (player != null) player.onVideoResume();
                if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
                    mDanmakuView.resume();
                }
            } else {
                //不可见或未恢复，暂停
                if (player != null) player.onVideoPause();
                if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                    mDanmakuView.pause();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both views are released, and the fields are nulled so that the null checks in later
        // lifecycle calls skip them.
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }

        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void playVideo(int position, View v) {
        // Points the player field at this page's player and plays the video without caching. The
        // title, back and fullscreen controls are hidden, touch gestures are turned off, and this
        // video's overlay comments are requested.
        player = (StandardGSYVideoPlayer) v.findViewById(R.id.detail_player);
        player.setUp(data.get(position).getUrl(), false, "");
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
        player.getFullscreenButton().setVisibility(View.GONE);
        player.setIsTouchWiget(false);
        player.startPlayLogic();
        getDanmu(data.get(position).getId());
        // The start button is rebound here. When playing, it pauses the player and the overlay;
        // when finished, it restarts playback; in any other state, it resumes both.
        player.getStartButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING) {
                    player.onVideoPause();
                    mDanmakuView.pause();
                } else if (player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_AUTO_COMPLETE) {
                    player.startPlayLogic();
                } else {
                    player.onVideoResume();
                    mDanmakuView.resume();
                }
            }
        });
    }

    private void releaseVideo(View v) {
        // The player field is overwritten with the leaving page's player before that player is
        // released, and all overlay items are cleared.
        player = (StandardGSYVideoPlayer) v.findViewById(R.id.detail_player);
        if (player != null) {
            player.release();
        }
        if (mDanmakuView != null) {
            mDanmakuView.removeAllDanmakus(true);
        }
    }

    /**
     * A LinearLayoutManager paired with a PagerSnapHelper so that one full page rests at a time.
     * It reports the first page, each settled page and each page that leaves to an
     * OnViewPagerListener.
     */
    class PagerLayoutManager extends LinearLayoutManager {

        private PagerSnapHelper mPagerSnapHelper;
        private OnViewPagerListener mOnViewPagerListener;
        /**
         * Sign of the last scroll delta. A positive delta means content moved toward later items.
         */
        private int mDrift;//位移，用来判断移动方向
        private RecyclerView mRecyclerView;

        public PagerLayoutManager(Context context, int orientation) {
            super(context, orientation, false);
            init();
        }

        public PagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);

            init();
        }

        private void init() {
            mPagerSnapHelper = new PagerSnapHelper();
        }


        @Override
        public void onAttachedToWindow(RecyclerView view) {
            super.onAttachedToWindow(view);
            // The snap helper and the child attach listener are both hooked up when the manager
            // joins its RecyclerView.
            mPagerSnapHelper.attachToRecyclerView(view);
            this.mRecyclerView = view;
            mRecyclerView.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        }


        private RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Fires only while exactly one child is attached, which identifies the first page
                // after the initial layout.
                if (mOnViewPagerListener != null && getChildCount() == 1) {
                    mOnViewPagerListener.onInitComplete(view);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A zero or positive drift reports the leaving page with isNext true; a negative
                // drift reports it with isNext false.
                if (mDrift >= 0) {
                    if (mOnViewPagerListener != null) {
                        mOnViewPagerListener.onPageRelease(true, getPosition(view), view);
                    }
                } else {
                    if (mOnViewPagerListener != null) {
                        mOnViewPagerListener.onPageRelease(false, getPosition(view), view);
                    }
                }
            }
        };

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        }


        @Override
        public void onScrollStateChanged(int state) {
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE://滚动停止
                    View viewIdle = mPagerSnapHelper.findSnapView(this);
                    if (viewIdle != null) {
                        int position = getPosition(viewIdle);
                        // Reported only when exactly one child is still attached, which happens
                        // once a full page has snapped into place. isLast is true for the last
                        // item loaded so far.
                        if (mOnViewPagerListener != null && getChildCount() == 1) {
                            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1, viewIdle);
                        }
                    }
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING://拖动
                case RecyclerView.SCROLL_STATE_SETTLING://惯性滚动
                    // While dragging or settling, the snap view is looked up, but nothing is
                    // reported to the listener.
                    View viewSettling = mPagerSnapHelper.findSnapView(this);
                    if (viewSettling != null) {
                        int position = getPosition(viewSettling);
                    }
                    break;
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Recorded before delegating so that the detach callback fired during this scroll can
            // read the direction.
            mDrift = dy;
            return super.scrollVerticallyBy(dy, recycler, state);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            mDrift = dx;
            return super.scrollHorizontallyBy(dx, recycler, state);
        }

        /**
         * Set in initRV before the first layout, so the attach of the first page is seen.
         */
        public void setOnViewPagerListener(OnViewPagerListener listener) {
            this.mOnViewPagerListener = listener;
        }
    }
}
