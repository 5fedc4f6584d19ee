/*
 * Shows a vertically paged feed of short videos with scrolling bullet comments laid over the
 * current video, a slide-in comment panel, and like, share, collect and comment actions.
 * PagerLayoutManager snaps one item per screen and reports three events to the fragment: first
 * child attached, page settled on idle, and page detached. On those events the fragment binds the
 * player inside that item, fetches that video's bullet texts and replays them onto the shared
 * DanmakuView. The feed, comment and bullet lists are shared by the network callbacks and the
 * adapters, and the page counters page and cPage are advanced by the caller and stepped back by
 * the callbacks when a request fails. The feed is loaded either by tab type through getData(int)
 * or around one video id through getData(); MyApplication.videoId picks the path at first load,
 * and a sticky VideoPlayMessage event can switch to the id path later.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.domain.VideoCommentResult;
import com.bellebex.aide.domain.VideoPlayMessage;
import com.bellebex.aide.domain.VideoResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.View.MyGSYVideoPlayer;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.VideoCommentDetailActivity;
import com.bellebex.aide.ui.activity.VideoSearchActivity;
import com.bellebex.aide.ui.adapter.VideoAdapter;
import com.bellebex.aide.ui.adapter.VideoCommentAdapter;
import com.bellebex.aide.ui.dialog.CommentDialog;
import com.bellebex.aide.ui.dialog.ShareDialog;
import com.bellebex.aide.util.OnViewPagerListener;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    /**
     * Player inside the item most recently passed to playVideo or releaseVideo; both reassign it,
     * so lifecycle callbacks act on whichever item was handled last.
     */
    private MyGSYVideoPlayer player;
    /**
     * Feed type sent with getVideoList(int, int); it defaults to 1 and is overwritten from the
     * arguments in initView.
     */
    private int videoType = 1;

    private RecyclerView rvVideo, rvComment;
    private LinearLayout llComment;
    private ConstraintLayout clComment;
    private SwipeRefreshLayout refreshLayout;
    private DanmakuView mDanmakuView;
    private TabLayout tabVideo;
    private TextView tvNumComments;
    private ImageView ivClose, ivSwitch, ivSearch;
    private View viewClose;
    private VideoAdapter adapter;
    private VideoCommentAdapter commentAdapter;
    private BaseDanmakuParser mParser;
    private DanmakuContext danmakuContext;
    private Activity mActivity;
    /**
     * Video id sent by getData(); it is set from MyApplication.videoId in initData or from a
     * VideoPlayMessage.
     */
    private String videoId = "0";
    /**
     * Tracks whether the bullet layer is shown; iv_switch flips it together with the view and its
     * icon.
     */
    private boolean danmuSwitch = true;

    private PagerLayoutManager manager;

    /**
     * Next feed page to request. Callers pass page++, so while a request is in flight the field is
     * already one ahead, and a failure handler decrements it. Example: page 1, getData(page++)
     * sends 1 and leaves 2; on failure it returns to 1 and the next load-more asks for 1 again.
     */
    private int page = 1;
    /**
     * Adapter position of the selected video. sendComment, comment load-more and the comment
     * detail screen all index data with it, so it must stay within data's size.
     */
    private int currentNum = 0;
    /**
     * Bullet texts of the current video; each getDanmu response replaces the whole list.
     */
    private List<String> danmus = new ArrayList<>();
    /**
     * Same list instance given to VideoAdapter, so it is changed in place and then the adapter is
     * notified; replacing the reference would detach it from the adapter.
     */
    private List<VideoResult.CBean.ListsBean> data = new ArrayList<>();
    /**
     * Same list instance given to VideoCommentAdapter, changed in place for the same reason.
     */
    private List<VideoCommentResult.CBean.ListsBean> comments = new ArrayList<>();
    /**
     * Next comment page to request, following the same advance-then-step-back-on-failure rule as
     * page.
     */
    private int cPage = 1;

    /**
     * Used by the system when it recreates the fragment; the feed type then comes from the
     * arguments read in initView.
     */
    public VideoFragment() {
    }

    /**
     * The feed type is also kept in the arguments, so a fragment the system recreates keeps it.
     */
    private VideoFragment(int videoType) {
        this.videoType = videoType;
        Bundle args = new Bundle();
        args.putInt("videoType", videoType);
        setArguments(args);
    }

    public static VideoFragment getInstance(int videoType) {
        return new VideoFragment(videoType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment;
    }

    @Override
    protected void initView() {
        // Restores the feed type from the arguments; a missing key keeps the current value.
        if (getArguments() != null)
            videoType = getArguments().getInt("videoType", videoType);
        mActivity = getAttachActivity();
        // Registering delivers the last sticky VideoPlayMessage at once, so this must come after
        // the fields getMessage touches are usable only if isLazyLoad() is true; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears all three lists and notifies before requesting, so page 1
                // replaces the feed instead of being appended. getData(page++) sends 1 and leaves
                // page at 2. This path always uses the tab type, even when the feed was first
                // loaded around a video id.
                page = 1;
                data.clear();
                danmus.clear();
                comments.clear();
                adapter.notifyDataSetChanged();
                getData(page++);
            }
        });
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
        // Every clickable view here routes to onClick, which switches on the view id.
        rvVideo.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivSwitch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        llComment.setOnClickListener(this);
        clComment.setOnClickListener(this);
        viewClose.setOnClickListener(this);
        // Order matters: initRV creates the adapter that the refresh listener and getMessage
        // notify, initDanmu builds the danmakuContext that addDanmaku dereferences, and
        // initComment creates the commentAdapter that the item click handlers and sendComment
        // notify.
        initTab();
        initRV();
        initDanmu();
        initComment();
    }

    /**
     * Sticky and delivered on the posting thread. It acts only when the message flag is set and
     * isLazyLoad() is true, reloading the feed from page 1 around the message's video id.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void getMessage(VideoPlayMessage message) {
        if (message.isFlag() && isLazyLoad()) {
            page = 1;
            data.clear();
            danmus.clear();
            comments.clear();
            adapter.notifyDataSetChanged();
            videoId = message.getVideoId();
            // The request reads page while it is still 1; the increment afterwards leaves 2 for
            // the next load-more.
            getData();
            page++;
        }
    }

    private void initRV() {
        // Vertical pager: a PagerSnapHelper attached by the manager makes each video fill one
        // screen.
        manager = new PagerLayoutManager(getAttachActivity(), LinearLayoutManager.VERTICAL);
        rvVideo.setLayoutManager(manager);
        adapter = new VideoAdapter(R.layout.video_item, data);
        rvVideo.setAdapter(adapter);
        // The manager's callbacks drive playback: attach of the first child starts position 0, a
        // settled page starts its item, and a detached page releases its player.
        manager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete(View view) {
                // The first attached child is position 0, so playback starts there before any
                // scroll happens, and comment and send actions target it.
                currentNum = 0;
                playVideo(0, view);
            }

            @Override
            public void onPageRelease(boolean isNext, int position, View view) {
                // isNext and position are not used here; the detached view alone locates the
                // player to release.
                releaseVideo(view);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom, View view) {
                // Kept before playVideo so comment and send actions target the page now on screen.
                currentNum = position;
                playVideo(position, view);
            }
        });

        // Child taps inside a feed item are dispatched by view id; position indexes data.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_user:
                        Intent intent = new Intent(getAttachActivity(), PersonActivity.class);
                        // PersonActivity receives the author's username and user id as extras.
                        intent.putExtra("username", data.get(position).getUsername());
                        intent.putExtra("uid", data.get(position).getUser_id());
                        startActivity(intent);
                        break;
                    case R.id.tv_good:
                        // A like is sent only when is_good is not "1"; this handler has no unlike
                        // path.
                        if (!data.get(position).getIs_good().equals("1"))
                            videoGood(data.get(position).getId(), position, view);
                        break;
                    case R.id.tv_comment:
                        // Opening the panel restarts comments at page 1: the list is cleared and
                        // notified, page 1 is requested, and cPage is left at 2.
                        cPage = 1;
                        comments.clear();
                        commentAdapter.notifyDataSetChanged();
                        // The first page is fetched for the tapped position, while later pages use
                        // currentNum; both match once the tapped item is the selected page.
                        getCommentlist(data.get(position).getId(), cPage++);
                        commentsShow();
                        break;
                    case R.id.tv_share:
                        share(data.get(position).getId(), position);
                        break;
                }
            }
        });
        // Load-more always goes through getData(int), the tab-type path, passing the current page
        // and advancing the counter.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(page++);
            }
        }, rvVideo);
    }

    private void initComment() {
        // Local manager for the comment list only; it shadows the pager field of the same name.
        LinearLayoutManager manager = new LinearLayoutManager(getAttachActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvComment.setLayoutManager(manager);
        commentAdapter = new VideoCommentAdapter(R.layout.video_comment_item, comments);
        rvComment.setAdapter(commentAdapter);
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Later comment pages belong to the selected video, data.get(currentNum), and
                // cPage advances per request.
                getCommentlist(data.get(currentNum).getId(), cPage++);
            }
        }, rvComment);
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_good:
                        // Sends 0 to take back a like when the comment's is_good equals SUCCESS,
                        // otherwise 1; videoCommentGood updates the row only after the server
                        // agrees.
                        int action = SUCCESS.equals(comments.get(position).getIs_good()) ? 0 : 1;
                        videoCommentGood(comments.get(position).getId(), action, position);
                        break;
                }
            }
        });
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, VideoCommentDetailActivity.class);
                // The comment bean is passed whole as a Serializable extra, so the cast throws
                // ClassCastException unless ListsBean implements Serializable.
                intent.putExtra("data", (Serializable) comments.get(position));
                // The detail screen also gets the selected video's id from currentNum.
                intent.putExtra("vid", data.get(currentNum).getId());
                startActivity(intent);
            }
        });
    }

    private void getCommentlist(String vid, int page) {
        NetWork.getInstance(mActivity).getVideoComment(vid, page, new OkHttpClientManager.ResultCallback<VideoCommentResult>() {
            @Override
            public void onResponse(VideoCommentResult response) {
                // A null response or body returns without touching the list, cPage or the
                // load-more state.
                if (response == null || response.getC() == null) {
                    return;
                }
                // Pages are appended. When nowpage reaches totalpage, for example page 3 of 3,
                // loadMoreEnd stops further requests; page 1 of 3 gives loadMoreComplete and
                // allows the next one.
                comments.addAll(response.getC().getLists());
                commentAdapter.notifyDataSetChanged();
                if (response.getC().getNowpage() >= response.getC().getTotalpage()) {
                    commentAdapter.loadMoreEnd();
                } else {
                    commentAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // The page was not loaded: ask for it again on the retry.
                cPage--;
                commentAdapter.loadMoreFail();
            }
        });
    }

    private void share(String vid, int position) {
        // Asks the server for share data with type 1; the dialog shows the returned title,
        // description, link and picture, plus the item's video URL from data.
        NetWork.getInstance(mActivity).share(vid, 1, new OkHttpClientManager.ResultCallback<ShareResult>() {
            @Override
            public void onResponse(ShareResult response) {
                if (response == null || response.getC() == null) {
                    return;
                }
                ShareDialog sd = new ShareDialog(getAttachActivity(), true)
                        .setTitle(response.getC().getTitle())
                        .setDescribe(response.getC().getDescription())
                        .setUrl(response.getC().getUrl())
                        .setImgUrl(response.getC().getPic())
                        .setVideo(data.get(position).getUrl());
                // Collecting from the dialog goes through videoCollect with action 1, marking the
                // item collected on success.
                sd.setOnListener(new ShareDialog.onCollectListener() {
                    @Override
                    public void collect() {
                        videoCollect(data.get(position).getId(), 1, position);
                    }
                });
                sd.show();
            }

            // Failures are dropped: no dialog appears.
            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    private void getDanmu(String vid) {
        // The bullet endpoint answers with the comment result type; only each entry's content is
        // kept.
        NetWork.getInstance(mActivity).getVideoDanmu(vid, new OkHttpClientManager.ResultCallback<VideoCommentResult>() {
            @Override
            public void onResponse(VideoCommentResult response) {
                if (response == null || response.getC() == null) {
                    return;
                }
                // Clearing first makes the list hold only this video's bullets, however often the
                // fetch is repeated.
                danmus.clear();
                for (VideoCommentResult.CBean.ListsBean bean : response.getC().getLists()) {
                    danmus.add(bean.getContent());
                }
                // The panel header count here is the number of bullet entries in this response.
                tvNumComments.setText("全部评论（" + danmus.size() + "）");
                // Replays the fresh list onto the bullet view.
                addDanmu();
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    private void initTab() {
        // Only the two tab labels are added; no tab listener is attached in this method, so
        // videoType keeps the value set at creation.
        tabVideo.addTab(tabVideo.newTab().setText(R.string.recommend));
        tabVideo.addTab(tabVideo.newTab().setText(R.string.user_care));
    }

    /**
     * Loads the feed by type (tab). The refresh spinner is stopped on success, empty body and
     * error alike. A failed page takes the counter back, so the retry asks for it again.
     */
    private void getData(int page) {
        // The page parameter shadows the field, so the field is reached as VideoFragment.this.page
        // below.
        NetWork.getInstance(getAttachActivity()).getVideoList(page, videoType, new OkHttpClientManager.ResultCallback<VideoResult>() {
            @Override
            public void onResponse(VideoResult response) {
                // The refresh spinner is stopped before any branch, so it ends on an empty body
                // too.
                refreshLayout.setRefreshing(false);
                if (response == null || response.getC() == null) {
                    // Steps back the shared counter the caller advanced, not the parameter.
                    VideoFragment.this.page--;
                    // 加载更多失败
                    adapter.loadMoreFail();
                    return;
                }
                // Appends, then ends or completes load-more by comparing nowpage with totalpage,
                // the same rule as the comment list.
                data.addAll(response.getC().getLists());
                adapter.notifyDataSetChanged();
                if (response.getC().getNowpage() >= response.getC().getTotalpage()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
                VideoFragment.this.page--;
                // 加载更多失败
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * Loads the feed around videoId using the shared page counter. The caller is responsible for
     * advancing page; a failed page takes it back.
     */
    private void getData() {
        // Sends the current value of the field page and the videoId overload; this method does not
        // change page itself.
        NetWork.getInstance(getAttachActivity()).getVideoList(page, videoId, new OkHttpClientManager.ResultCallback<VideoResult>() {
            @Override
            public void onResponse(VideoResult response) {
                // An empty body steps the counter back and marks load-more failed; the refresh
                // spinner is only stopped in onError here.
                if (response == null || response.getC() == null) {
                    page--;
                    // 加载更多失败
                    adapter.loadMoreFail();
                    return;
                }
                // Appends and settles load-more by the nowpage and totalpage rule.
                data.addAll(response.getC().getLists());
                adapter.notifyDataSetChanged();
                if (response.getC().getNowpage() >= response.getC().getTotalpage()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                refreshLayout.setRefreshing(false);
                page--;
                // 加载更多失败
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * action 0 marks the item as not collected and any other value marks it collected. Local state
     * changes only when the server answers SUCCESS.
     */
    private void videoCollect(String vid, int action, int position) {
        // The local flag is written only on a SUCCESS answer, so the list keeps the old value when
        // the server refuses.
        NetWork.getInstance(mActivity).collectVideo(vid, action, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onResponse(ABResult response) {
                if (response == null)
                    return;
                // The server's message is shown whatever the outcome.
                toast(response.getB());
                if (SUCCESS.equals(response.getA())) {
                    if (action == 0)
                        data.get(position).setIs_collect("0");
                    else
                        data.get(position).setIs_collect(SUCCESS);
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    private void videoGood(String vid, int position, View view) {
        // Sends a like for one video; the button is updated in place instead of rebinding the row.
        NetWork.getInstance(mActivity).praiseVideo(vid, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onResponse(ABResult response) {
                if (response == null)
                    return;
                // The server's message is shown whatever the outcome.
                toast(response.getB());
                if (SUCCESS.equals(response.getA())) {
                    // view is the tapped tv_good child, so the cast holds for clicks from that id.
                    TextView btn = (TextView) view;
                    data.get(position).setIs_good(SUCCESS);
                    // newgood must hold a decimal integer, or Integer.valueOf throws; for example
                    // "12" becomes "13".
                    int newGood = Integer.valueOf(data.get(position).getNewgood()) + 1;
                    data.get(position).setNewgood(String.valueOf(newGood));
                    // setCompoundDrawables draws with the bounds already on the drawable, so they
                    // are set to its minimum size first; it is placed above the text.
                    Drawable leftDrawable = mActivity.getResources().getDrawable(R.mipmap.video_good_primary);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    btn.setCompoundDrawables(null, leftDrawable, null, null);
                    // Shows the updated count held in the bean.
                    btn.setText(data.get(position).getNewgood());
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }


    private void videoCommentGood(String cid, int action, int position) {
        // Sends a like or unlike for one comment; the row changes only on a SUCCESS answer.
        NetWork.getInstance(mActivity).setVideoCommentGood(cid, action, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onResponse(ABResult response) {
                if (response == null)
                    return;
                toast(response.getB());
                if (SUCCESS.equals(response.getA())) {
                    // The count must parse as an integer. Action 1 marks the comment liked and
                    // adds one, any other action marks it not liked and subtracts one: "5" with
                    // action 0 becomes "4".
                    int good = Integer.valueOf(comments.get(position).getGood());
                    if (action == 1) {
                        comments.get(position).setIs_good(SUCCESS);
                        good++;
                    } else {
                        comments.get(position).setIs_good("0");
                        good--;
                    }
                    comments.get(position).setGood(String.valueOf(good));
                    // Only this row is redrawn.
                    commentAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }


    @Override
    protected void initData() {
        // "0" means no specific video: the feed is loaded by tab type and page advances to 2.
        if (MyApplication.videoId.equals("0"))
            getData(page++);
        else {
            Log("这里执行了1");
            // Otherwise the feed is loaded around the application-wide video id.
            videoId = MyApplication.videoId;
            // page is advanced afterwards so a later load-more asks for page 2.
            getData();
            page++;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                startActivity(VideoSearchActivity.class);
                break;
            // Tapping the panel background, the close icon or the close strip all hide the panel.
            case R.id.cl_comment:
            case R.id.iv_close:
            case R.id.view_close:
                commentHide();
                break;
            case R.id.iv_switch:
                // Hiding pauses nothing; the bullet view keeps running and only stops being drawn.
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
                // A confirmed comment is sent as an ordinary comment, danmaKu 0, for the selected
                // video.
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
     * 隐藏评论
     */
    private void commentHide() {
        // The view goes GONE at once, while the hide animation is attached to it.
        clComment.setVisibility(View.GONE);
        clComment.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_hide));
    }

    /**
     * 显示评论
     */
    private void commentsShow() {
        // Made visible with the show animation attached.
        clComment.setVisibility(View.VISIBLE);
        clComment.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_show));
        // The list is cleared and then refilled from itself.
        comments.clear();
        comments.addAll(comments);
    }

    private void initDanmu() {
        //设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); //滚动弹幕最大显示3行
        //设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap settings per bullet type, for scrolling and fixed-top bullets.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        danmakuContext = DanmakuContext.create();
        // Stroke style with width 3 is set, but BackgroundCacheStuffer overrides drawStroke with
        // an empty body, so bullets show the rounded background instead of an outline. The proxy
        // clears rich text when its cache is released.
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3) // 设置描边样式
                .setDuplicateMergingEnabled(false) // 是否启用合并重复弹幕
                .setScrollSpeedFactor(1.2f) // 设置弹幕滚动速度系数
                .setScaleTextSize(1.2f) // 设置弹幕字体的缩放系数
                .setCacheStuffer(new BackgroundCacheStuffer(getAttachActivity()), mCacheStufferAdapter) // 缓存绘制填充器
                .setMaximumLines(maxLinesPair) // 设置最大显示行数
                .preventOverlapping(overlappingEnablePair) // 设置防弹幕重叠
                .setDanmakuMargin(40); // 设置弹幕边距
        if (mDanmakuView != null) {
            // The parser yields an empty set, so the view starts with no bullets and every bullet
            // is added at runtime through addDanmaku.
            mParser = createParser();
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
                    // prepare works asynchronously, so the view is started from this callback once
                    // it is ready.
                    mDanmakuView.start();
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // Taps on bullets are only logged.
                    Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                    BaseDanmaku latest = danmakus.last();
                    if (null != latest) {
                        Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                        // Returning true consumes the tap when any bullet was hit.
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
            // The callback is set before prepare so the prepared event is not missed.
            mDanmakuView.prepare(mParser, danmakuContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    private void sendComment(String content, int danmaKu) {
        // Posts to the selected video, data.get(currentNum), with "0" as the second argument.
        NetWork.getInstance(mActivity).
                sendVideoComment(danmaKu, "0", data.get(currentNum).getId(), content, new OkHttpClientManager.ResultCallback<ABResult>() {
                    @Override
                    public void onResponse(ABResult response) {
                        if (response != null) {
                            toast(response.getB());
                            // Success is checked against "1" here. On success the total is parsed
                            // and incremented, and the item's comment button is updated.
                            if (response.getA().equals("1")) {
                                int total = Integer.valueOf(data.get(currentNum).getTotal());
                                total++;
                                data.get(currentNum).setTotal(String.valueOf(total));
                                // Updates the on-screen comment button directly instead of
                                // rebinding the whole row.
                                TextView tvComments = (TextView) adapter.getViewByPosition(currentNum, R.id.tv_comment);
                                tvComments.setText(data.get(currentNum).getTotal());

                                // The comment list restarts at page 1 so the new comment shows up,
                                // leaving cPage at 2.
                                cPage = 1;
                                comments.clear();
                                commentAdapter.notifyDataSetChanged();
                                // The panel header here shows the video's total, not the bullet
                                // count that getDanmu writes.
                                tvNumComments.setText("全部评论（" + data.get(currentNum).getTotal() + "）");
                                getCommentlist(data.get(currentNum).getId(), cPage++);
                            }
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                    }
                });
    }

    private BaseDanmakuParser createParser() {
        // Empty parser required by prepare; see createParser's use in initDanmu.
        BaseDanmakuParser parser = new BaseDanmakuParser() {
            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        };
        return parser;
    }

    /**
     * Frees rich text held by bullets whose cache is released; prepareDrawing does nothing.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 释放富文本弹幕占用的内容
            if (danmaku.text instanceof Spanned) {
                // Only Spanned text is replaced, with an empty string, dropping the spans; plain
                // strings are left as they are.
                danmaku.text = "";
            }
        }
    };

    private void addDanmu() {
        if (mDanmakuView != null) {
            // Resumes the view and drops live bullets before the new list is queued.
            mDanmakuView.resume();
            mDanmakuView.removeAllLiveDanmakus();
        }
        // The list index becomes the delay in seconds: entry i = 2 is timed 2000 ms after the
        // view's current time.
        for (int i = 0; i < danmus.size(); i++)
            addDanmaku(danmus.get(i), i);
    }


    private void addDanmaku(String content, int sec) {
        // The factory can return null; then, or once the view is released, nothing is added.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = content;
        // Padding is set here but measure in BackgroundCacheStuffer overwrites it with 7 dp.
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        // 每条弹幕依次间隔一秒出现
        danmaku.setTime(mDanmakuView.getCurrentTime() + sec * 1000);
        danmaku.textSize = 25f;
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing resumes until isLazyLoad() is true and the fragment is visible to the user.
        if (!isLazyLoad() || !getUserVisibleHint()) {
            return;
        }
        // Resumes the player unless it already reports the playing state.
        if (player != null && player.getCurrentState() != MyGSYVideoPlayer.CURRENT_STATE_PLAYING) {
            player.onVideoResume();
        }
        // Pausing and then resuming when isPaused reports true leaves a prepared bullet view
        // running.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
            if (mDanmakuView.isPaused()) {
                mDanmakuView.resume();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to an empty feed requests the next page by type; on a first load that is
        // page 1.
        if (data.size() == 0)
            getData(page++);
        if (player != null) {
            player.onVideoResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log("暂停了");
        // The bullet view is paused only once prepared.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            mDanmakuView.pause();
        }
        if (player != null) {
            Log("真的暂停了？");
            player.onVideoPause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log("isVisibleToUser");
        // Once isLazyLoad() is true, becoming visible resumes the player and a paused bullet view,
        // and becoming hidden pauses both.
        if (isLazyLoad()) {
            if (isVisibleToUser) {
                Log("可见吗");
                if (player != null) {
                    player.onVideoResume();
                }
                if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
                    mDanmakuView.resume();
                }
            } else {
                Log("真的不可见吗");
                if (player != null) {
                    player.onVideoPause();
                }
                if (mDanmakuView != null && mDanmakuView.isPrepared()) {
                    mDanmakuView.pause();
                }
            }
        }
        // Every hide also runs onPause, whatever the lazy-load state, which pauses the player and
        // bullet view again.
        if(!isVisibleToUser) {
            onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        EventBus.getDefault().unregister(this);
        if (mDanmakuView != null) {
            // Fields are nulled after release so later lifecycle callbacks skip them.
            mDanmakuView.release();
            mDanmakuView = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void playVideo(int position, View view) {
        // The player field now points to this item's player, so lifecycle callbacks act on it.
        player = view.findViewById(R.id.detail_player);
        // The URL comes from the same position as the view, so data must already hold that index.
        player.setUp(data.get(position).getUrl(), false, "");
        //弹幕
        if (mDanmakuView != null) {
            // Bullets of the previous video are cleared before the view is handed to this player.
            mDanmakuView.removeAllDanmakus(true);
            player.setmDanmakuView(mDanmakuView);
        }

        // A restart of playback fetches the bullets again, so a replay shows them once more.
        player.setRestartListener(new MyGSYVideoPlayer.OnRestartListener() {
            @Override
            public void onRestart() {

                getDanmu(data.get(position).getId());
            }
        });

        // Title, back and fullscreen controls are hidden inside the feed.
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
        player.getFullscreenButton().setVisibility(View.GONE);

        player.setIsTouchWiget(false);

        //开始播放
        player.startPlayLogic();

        // Bullets are fetched after playback starts; the response replays them on the shared view.
        getDanmu(data.get(position).getId());
    }

    private void releaseVideo(View view) {
        // The field is reassigned to the detached item's player, so after this it references a
        // released player.
        player = view.findViewById(R.id.detail_player);
        if (player != null) {
            player.release();
        }
        if (mDanmakuView != null) {
            // Clears bullets when a page leaves, so they do not carry over to the next video.
            mDanmakuView.removeAllDanmakus(true);
        }
    }

    //自定义弹幕显示带背景
    public static class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
        Paint strokePaint = new Paint(); // 画笔
        /**
         * Both paints are reused on every drawBackground call; fillPaint draws the rounded
         * background.
         */
        Paint fillPaint = new Paint(); // 画笔
        Context context;

        public BackgroundCacheStuffer(Context context) {
            this.context = context;
        }

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {

            // Padding of 7 dp is set before super.measure, so the measured size includes it and
            // leaves room for the background insets.
            danmaku.padding = dp2px(7);
            super.measure(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
            // 禁用描边绘制

        }

        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            // strokePaint draws the outer rectangle.
            strokePaint.setStyle(Paint.Style.STROKE);

            // Fully transparent, so the outer rect takes space but draws nothing visible.
            strokePaint.setColor(Color.TRANSPARENT);
            // 1、绘制透明边框
            RectF rectF = new RectF(left, top, left + danmaku.paintWidth, top + danmaku.paintHeight);
            // The outer rectangle spans the full measured bullet size.
            canvas.drawRect(rectF, strokePaint);
            // 2、绘制半透明圆角背景
            fillPaint.setStyle(Paint.Style.FILL);
            // The inner background is inset 2 px on each side and 5 dp top and bottom. At density
            // 2, dp2px(5) is 10, so a bullet 60 px high gets a background from top+10 to top+50.
            float floatRectLeft = left + 2;
            float floatRectTop = top + dp2px(5.0f);
            float floatRectRight = left + danmaku.paintWidth - 2;
            float floatRectBottom = top + danmaku.paintHeight - dp2px(5.0f);

            RectF floatRect = new RectF(floatRectLeft, floatRectTop, floatRectRight, floatRectBottom);
            fillPaint.setColor(Color.BLACK);
            // Alpha 140 of 255 is about 55 percent opaque black.
            fillPaint.setAlpha(140);//背景透明度：范围0-255
            fillPaint.setAntiAlias(true);
            // A 100 dp radius is far larger than the box, giving fully rounded ends.
            canvas.drawRoundRect(floatRect, dp2px(100f), dp2px(100f), fillPaint);
            canvas.save();
        }

        /**
         * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating: 7 dp at
         * density 2.75 is 19.25, plus 0.5, giving 19.
         */
        public int dp2px(float dp) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }
    }

    /**
     * Linear manager that pages one child at a time through a PagerSnapHelper and reports page
     * events to an OnViewPagerListener. It only works after onAttachedToWindow has run and
     * setOnViewPagerListener has been called.
     */
    class PagerLayoutManager extends LinearLayoutManager {
        private PagerSnapHelper mPagerSnapHelper;
        private RecyclerView mRecyclerView;
        private OnViewPagerListener mOnViewPagerListener;
        /**
         * Last scroll delta, positive when moving forward; its sign sets isNext when a child
         * detaches.
         */
        private int mDrift;//位移，用来判断移动方向

        public PagerLayoutManager(Context context, int orientation) {
            super(context, orientation, false);
            init();
        }

        public PagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            init();
        }

        private void init() {
            // The snap helper is created here but can only attach once the RecyclerView is known,
            // in onAttachedToWindow.
            mPagerSnapHelper = new PagerSnapHelper();
        }

        @Override
        public void onAttachedToWindow(RecyclerView view) {
            super.onAttachedToWindow(view);
            // Attaches snapping and the child attach listener to the view this manager lays out.
            mPagerSnapHelper.attachToRecyclerView(view);
            this.mRecyclerView = view;
            mRecyclerView.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        }

        /**
         * 设置ViewPager的监听
         */
        public void setOnViewPagerListener(OnViewPagerListener listener) {
            this.mOnViewPagerListener = listener;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        }

        @Override
        public void onScrollStateChanged(int state) {
            // Only the idle state reports anything; dragging and settling look up the snap
            // position and drop the result.
            switch (state) {
                //点击拖动
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    View viewIdle = mPagerSnapHelper.findSnapView(this);
                    if (viewIdle != null) {
                        getPosition(viewIdle);
                    }
                    break;
                //自然停止 还要区分是单击item自己滚动 还是拖拽released后的滚动
                case RecyclerView.SCROLL_STATE_IDLE:
                    View viewFinal = mPagerSnapHelper.findSnapView(this);
                    if (viewFinal != null) {
                        int position = getPosition(viewFinal);
                        // A page is reported only when exactly one child is attached, meaning the
                        // snap has settled on a single full-screen page; isBottom is true for the
                        // last position.
                        if (mOnViewPagerListener != null && getChildCount() == 1) {
                            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1, viewFinal);
                        }
                    }
                    break;
                //手指惯性滑动
                case RecyclerView.SCROLL_STATE_SETTLING:
                    View viewSet = mPagerSnapHelper.findSnapView(this);
                    if (viewSet != null) {
                        getPosition(viewSet);
                    }
                    break;
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Records the vertical delta before delegating, so the detach handler knows the
            // direction.
            mDrift = dy;
            return super.scrollVerticallyBy(dy, recycler, state);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Same record for horizontal scrolling.
            mDrift = dx;
            return super.scrollHorizontallyBy(dx, recycler, state);
        }

        private RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Fires whenever a child attaches while it is the only child, not only at first
                // layout: after a refresh clears data and reloads, the first new item attaches
                // alone and playback starts again at position 0.
                if (mOnViewPagerListener != null && getChildCount() == 1) {
                    mOnViewPagerListener.onInitComplete(view);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A delta of zero or more reports isNext true, a negative one reports false.
                if (mDrift >= 0) {
                    if (mOnViewPagerListener != null)
                        mOnViewPagerListener.onPageRelease(true, getPosition(view), view);
                } else {
                    if (mOnViewPagerListener != null)
                        mOnViewPagerListener.onPageRelease(false, getPosition(view), view);
                }
            }
        };
    }
}
