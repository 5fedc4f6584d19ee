/*
 * Shows one game's detail screen: the game id from the launching Intent is used to fetch the
 * detail from the server, and only after that reply arrives are the video strip, the four tabs and
 * the download button state built. The tabs live in a ViewPager kept in step with a RadioGroup,
 * and the fetched detail is sent to them over EventBus. The download button keeps its state in its
 * own label text, which updateProgress writes and onClickDownload reads back to pick pause, open,
 * start, resume or install through OkDownload tasks keyed by the game id. Share, collect and
 * comment actions first require a logged-in user.
 */
package com.bellebex.aide.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.ApkModel;
import com.bellebex.aide.domain.GameDetail;
import com.bellebex.aide.domain.ShareResult;
import com.bellebex.aide.domain.WriteCommentResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.CommentSendActivity;
import com.bellebex.aide.ui.View.DetailsGameLike;
import com.bellebex.aide.ui.dialog.ShareDialog;
import com.bellebex.aide.ui.fragment.CommentsFragment;
import com.bellebex.aide.ui.fragment.GameDetailsNewServerFragment;
import com.bellebex.aide.ui.fragment.JianjieFragment;
import com.bellebex.aide.ui.fragment.StrategyFragment;
import com.bellebex.aide.util.LogUtils;
import com.bellebex.aide.util.RecycViewFixedPoint;
import com.bellebex.aide.util.Util;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity for the game detail screen; it is also the single click listener for the comment, share
 * and download views.
 */
public class GameDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Runs the base setup first, then turns the status bar icons dark with ImmersionBar for this
     * screen.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(mContext)
                .statusBarDarkFont(true)
                .init();
    }

    private ImageView gamedetail_iv_share;
    private ImageView iv_write;
    private Context context;
    /**
     * Read from the Intent, then replaced by the id in the server reply; it is the key for every
     * request here and for the OkDownload task of this game.
     */
    private String gid;
    /**
     * Stays null until the detail arrives, so a comment tap before that passes a null game name
     * on.
     */
    private String gamename = null;

    private RecyclerView video_list;
    private ListVideoAdapter videoAdapter;
    /**
     * Backing list shared with videoAdapter; initVideo appends to it, so a second call would add
     * the same videos again.
     */
    private List<GameDetail.CBean.ResourcesBean> videoData = new ArrayList<>();

    /**
     * Assigned anew on each initView; being static, the one reference is shared by every instance
     * of this activity.
     */
    public static DetailsGameLike detailsGameLike;

    /**
     * Wires the views and listeners, then calls initData last so the network reply finds
     * viewPager, radioGroup and the download views already assigned.
     */
    protected void initView() {
        context = mContext;
        gid = getIntent().getStringExtra("gid");
        detailsGameLike = new DetailsGameLike(this, gid);

        // 下载相关
        mLayoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
        mLayoutDownload.setOnClickListener(this);
        mProgressDownload = (ProgressBar) findViewById(R.id.progress_download);
        // A max of 10000 lets updateProgress keep two decimals of the fraction: 0.4567 becomes
        // 4567.
        mProgressDownload.setMax(10000);
        mProgressDownload.setOnClickListener(this);
        mTextViewDownload = (TextView) findViewById(R.id.text_download);
        mTextViewDownload.setOnClickListener(this);

        iv_write = (ImageView) findViewById(R.id.gamedetail_iv_comment);
        iv_write.setOnClickListener(this);

        gamedetail_iv_share = (ImageView) findViewById(R.id.gamedetail_iv_share);
        gamedetail_iv_share.setOnClickListener(this);

        //radioGroup实例化
        radioGroup = (RadioGroup) findViewById(R.id.radG);
        // Each radio button maps to a fixed page index, rad1 to 0 through rad4 to 3, matching the
        // order of fragments added in initData.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rad1: {
                        viewPager.setCurrentItem(0);
                        break;
                    }
                    case R.id.rad2: {
                        viewPager.setCurrentItem(1);
                        break;
                    }
                    case R.id.rad3: {
                        viewPager.setCurrentItem(2);
                        break;
                    }
                    case R.id.rad4: {
                        viewPager.setCurrentItem(3);
                        break;
                    }
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setCurrentItem(0);//设置当前显示标签页为第一页
        // A limit of 4 keeps all four tabs alive off screen, so switching tabs does not recreate
        // them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                viewPager.setCurrentItem(i);

                // Syncs the radio buttons back from swipes; the write button shows only on page 3,
                // the comments tab, and is hidden on the other three.
                switch (i) {
                    case 0: {
                        radioGroup.check(R.id.rad1);
                        iv_write.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 1: {
                        radioGroup.check(R.id.rad2);
                        iv_write.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2: {
                        radioGroup.check(R.id.rad3);
                        iv_write.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 3: {
                        radioGroup.check(R.id.rad4);
                        iv_write.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    /**
     * Must run after mGameDetail is set, since it reads the resource list from it; initData calls
     * it from the reply.
     */
    private void initVideo () {
        video_list = findViewById(R.id.video_list);

        video_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        videoData.addAll(mGameDetail.getC().getResources());
        videoAdapter = new ListVideoAdapter(videoData);
        videoAdapter.bindToRecyclerView(video_list);
        video_list.setAdapter(videoAdapter);

        // When RecycViewFixedPoint reports position p, the player in that row is started by
        // clicking its own start button; the cast expects the row's video_player view to be a
        // SampleCoverVideo.
        new RecycViewFixedPoint(video_list, 0, new RecycViewFixedPoint.Listener() {
            @Override
            public void jump(int p) {
                SampleCoverVideo v = (SampleCoverVideo) videoAdapter.getViewByPosition(p, R.id.video_player);
                v.getStartButton().performClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gamedetail_iv_comment:
                // Writing a comment needs a login; otherwise the user is sent to LoginActivity
                // instead.
                boolean login = Util.isLogin(this);
                if (login) {
                    Intent intent = new Intent(this, CommentSendActivity.class);
                    intent.putExtra("gid", gid);
                    intent.putExtra("gamename", gamename);
                    startActivity(intent);
                } else {
                    Util.JumpActivity(this, LoginActivity.class);
                }
                break;

            case R.id.gamedetail_iv_share:
                // Sharing also needs a login, checked the same way.
                boolean islogin = Util.isLogin(mContext);
                if (islogin) {
                    share();
                } else startActivity(LoginActivity.class);
                break;
            // The layout, the bar and the label are all one download button, so all three take the
            // same path.
            case R.id.layout_download:
            case R.id.progress_download:
            case R.id.text_download:
                onClickDownload();
                break;
        }

    }

    /**
     * Asks the server for share content for this game, then fills a ShareDialog from the reply's
     * title, description, url and picture. The dialog's collect callback leads to collectGame. A
     * failed request or a reply without a payload shows nothing to the user.
     */
    private void share() {

        NetWork.getInstance(mContext).share(gid, 0, new OkHttpClientManager.ResultCallback<ShareResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ShareResult response) {
                if (response == null || response.getC() == null) return;
                Log(response.getC().getDescription());
                Log(response.getC().getPic());
                Log(response.getC().getTitle());
                Log(response.getC().getUrl());

                ShareDialog dialog = new ShareDialog(GameDetailActivity.this, true);
                dialog.setTitle(response.getC().getTitle()).setDescribe(response.getC().getDescription())
                        .setUrl(response.getC().getUrl()).setImgUrl(response.getC().getPic())
                        .setOnListener(new ShareDialog.onCollectListener() {
                            @Override
                            public void collect() {
                                collectGame();
                            }
                        }).show();

            }
        });

    }


    /**
     * Sends a collect request with 1 and the game id, and shows the reply's B text as a toast;
     * errors show nothing.
     */
    private void collectGame() {
        NetWork.getInstance(mContext).collectGame(1, gid, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABResult response) {
                if (response == null) {
                    return;
                }
                toast(response.getB());
            }
        });

    }

    /**
     * Only the exact empty string is refused; whitespace passes. The request runs in
     * doInBackground off the main thread, and the toast is shown from onPostExecute on the main
     * thread.
     */
    private void sendComment(final String content, final int star) {

        if ("".equals(content)) {
            toast("评论内容不能为空");
            return;
        }
        new AsyncTask<Void, Void, WriteCommentResult>() {
            protected WriteCommentResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(context).sendCommentUrl(star, gid,
                        "0", content);
            }

            protected void onPostExecute(WriteCommentResult result) {
                super.onPostExecute(result);
                toast(result.getB());
            }
        }.execute();
    }

    // -------------------------------------------------------------------
    // 下载相关
    // -------------------------------------------------------------------

    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;
    /**
     * Its text is the download state: onClickDownload and doNeedPermissionAction compare against
     * these exact labels, so label changes must be made in both places.
     */
    private TextView mTextViewDownload;
    private ProgressBar mProgressDownload;
    private RelativeLayout mLayoutDownload;
    private ViewPager viewPager;
    private RadioGroup radioGroup;

    /**
     * Null until the detail request succeeds; the download methods return early while it is null.
     */
    private GameDetail mGameDetail;
    /**
     * Restores the button from an existing OkDownload task for this gid. A task that is still
     * loading gets a new listener so its further progress reaches this screen; with no task the
     * button shows a full bar and the start label.
     */
    private void updateUIDownload() {
        if (mGameDetail == null) {
            return;
        }
        // 从下载列表获取游戏id对应的下载task
        DownloadTask task = OkDownload.getInstance().getTask(gid);
        if (task != null) {
            updateProgress(task.progress);
            if (task.progress.status == Progress.LOADING) {
                task.register(new GameDownloadListener(gid));
            }
        } else {
            mProgressDownload.setProgress(10000);
            mTextViewDownload.setText("下载");
        }
    }

    /**
     * Requests the detail for gid; on a reply with a payload it builds the videos, tabs and
     * download state in that order. A request error does nothing, while an empty reply shows a
     * failure toast.
     */
    private void initData() {
        NetWork.getInstance(mContext).getGameDetailsUrl(gid, "", "0", new OkHttpClientManager.ResultCallback<GameDetail>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(final GameDetail gameDetail) {
                if (gameDetail != null && gameDetail.getC() != null) {
                    mGameDetail = gameDetail;
                    initVideo();
                    gamename = gameDetail.getC().getGamename();
                    // gid is replaced before the fragments and the download lookup use it, so both
                    // key on the server's id.
                    gid = gameDetail.getC().getId();
                    if (gameDetail.getC().getTypeword() != null) {
                        gameDetail.getC().getTypeword();
                    }
                    // Tab order here (intro, guide, new server, comments) is the order the radio
                    // buttons and the write-button rule rely on.
                    mFragments = new ArrayList<Fragment>();
                    mFragments.add(JianjieFragment.getInstance(gid));
                    mFragments.add(new StrategyFragment(gameDetail.getC().getGonglue()));
                    mFragments.add(GameDetailsNewServerFragment.getInstance(gid));
                    mFragments.add(CommentsFragment.getInstance(gid));
                    mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                        @Override
                        public Fragment getItem(int position) {
                            return mFragments.get(position);
                        }

                        @Override
                        public int getCount() {
                            return mFragments.size();
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            LogUtils.e("实例化fragment" + position);
                            return super.instantiateItem(container, position);
                        }
                    };
                    viewPager.setAdapter(mAdapter);
                    // Posted after the pager's next layout, which makes the tabs that listen for the detail,
                    // so that they receive it.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(gameDetail);
                        }
                    });
                    // Runs after gid is replaced, so the task lookup uses the server's id.
                    updateUIDownload();
                } else {
                    Toast.makeText(context, "获取游戏信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 安装包下载进度更新
     */
    private void updateProgress(Progress progress) {
        // extra1 carries the ApkModel stored with the task in startDownload; only the FINISH case
        // reads it, for the package name.
        ApkModel apk = (ApkModel) progress.extra1;
        mProgressDownload.setProgress((int) (progress.fraction * 10000));
        switch (progress.status) {
            // NONE, PAUSE and ERROR all share the resume label, so a click on any of them resumes
            // the task.
            case Progress.NONE:
            case Progress.PAUSE:
            case Progress.ERROR:
                mTextViewDownload.setText("继续下载");
                break;
            case Progress.WAITING:
                mTextViewDownload.setText("等待");
                break;
            case Progress.LOADING:
                mTextViewDownload.setText(String.format("已下载%.2f%%", progress.fraction * 100));
                break;
            // A finished task resolves in order: already installed gives the open label, an
            // existing APK file gives install, and a missing file removes the task and returns to
            // the start label.
            case Progress.FINISH:
                // 检测安装包是否已安装
                boolean isInstalled = Util.isAPPInstalled(this, apk.packagename);
                if (isInstalled) {
                    mTextViewDownload.setText("打开");
                } else {
                    boolean isExist = Util.isApkFileExit(progress.filePath);
                    if (isExist) {
                        mTextViewDownload.setText("安装");
                    } else {
                        // 文件不存在则删除DownloadTask
                        OkDownload.getInstance().removeTask(gid);
                        mTextViewDownload.setText("下载");
                    }
                }
                break;
        }
    }

    /**
     * 处理按钮点击
     */
    private void onClickDownload() {
        if (mGameDetail == null) {
            return;
        }
        final String status = mTextViewDownload.getText().toString();
        if (status.contains("已下载") || status.equals("等待")) {
            // Relies on a task existing for gid, which holds whenever the label shows progress or
            // waiting.
            OkDownload.getInstance().getTask(gid).pause();
        } else if (status.equals("打开")) {
            try {
                Util.openOtherApp(mContext, mGameDetail.getC().getApkname());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Storage read and write permissions are requested only when missing; the label captured
        // in status is used once they are granted, and a denial only shows a toast.
        String[] permission = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (!XXPermissions.isHasPermission(mContext,permission)) {// 检查权限
            XXPermissions.with(mContext)
                    .permission(permission)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            doNeedPermissionAction(status);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            toast("请授予相应的权限");
                        }
                    });
        } else {
            doNeedPermissionAction(status);
        }
    }

    /**
     * Labels other than start, resume and install reach here and do nothing.
     */
    private void doNeedPermissionAction(String status) {
        if (status.equals("下载")) {
            startDownload();
        } else if (status.equals("继续下载")) {
            // Resuming registers a fresh listener so the resumed progress updates this screen.
            OkDownload.getInstance().getTask(gid).register(new GameDownloadListener(gid)).start();
        } else if (status.equals("安装")) {
            boolean isGranted = true;
            // From API 26 the app must be allowed to install unknown apps; below that the check is
            // skipped and treated as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //有未知应用安装权限
                isGranted = getPackageManager().canRequestPackageInstalls();
            }
            if(isGranted) {
                DownloadTask task = OkDownload.getInstance().getTask(gid);
                Util.installApk(mContext, new File(task.progress.filePath));
            } else {
                toast("请授予盒子安装未知来源应用的权限");
                // Opens the settings page for this package where the user can allow installs from
                // unknown sources.
                Uri uri = Uri.parse("package:com.bellebex.aide");
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri),10086);
            }


        }
    }

    /**
     * Asks the server for a download URL for the game id. A negative A code shows B as a toast;
     * otherwise a C value starting with http is queued as an OkDownload task, and any other value
     * is dropped without a message.
     */
    private void startDownload() {
        if (mGameDetail == null) {
            return;
        }
        toast("正为主人准备专属安装包哦~稍后将自动下载~");

        NetWork.getInstance(mContext).requestDownLoadUriNew(
                mGameDetail.getC().getId(),
                new OkHttpClientManager.ResultCallback<ABCResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtils.e("---------------DownLoadError-----------------");
                    }

                    @Override
                    public void onResponse(ABCResult response) {
                        if (response == null) {
                            return;
                        }
                        if (Integer.parseInt(response.getA()) < 0) {
                            Toast.makeText(context, response.getB(), Toast.LENGTH_LONG).show();
                        } else {
                            try {

                                String downloadUrl = response.getC();
                                if (downloadUrl != null) {
                                    if (downloadUrl.startsWith("http")) {
                                        // The ApkModel records the game's id, name, package, icon
                                        // and URL and travels with the task as extra1.
                                        ApkModel apk=new ApkModel();
                                        apk.id=(mGameDetail.getC().getId());
                                        apk.name=(mGameDetail.getC().getGamename());
                                        apk.packagename=(mGameDetail.getC().getApkname());
                                        apk.iconUrl=(mGameDetail.getC().getPic1());
                                        apk.url=(downloadUrl);
                                        GetRequest<File> request = OkGo.get(apk.url);
                                        // The task tag is gid, the same key getTask and removeTask
                                        // use elsewhere; save() stores the task so
                                        // updateUIDownload can find it when the screen opens
                                        // again.
                                        OkDownload.request(gid, request)
                                                .priority(apk.priority)
                                                .extra1(apk)
                                                .save()
                                                .register(new GameDownloadListener(gid))
                                                .start();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    /**
     * Receives OkDownload callbacks for one task, tagged with gid. Progress and finish events
     * update the button; errors only print the stack trace.
     */
    private class GameDownloadListener extends DownloadListener {
        public GameDownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            updateProgress(progress);
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            updateProgress(progress);
            // A finished download starts the APK install right away, with no extra tap.
            Util.installApk(mContext, new File(progress.filePath));
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the video players while the screen is not in front.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the video players when the screen returns.
        GSYVideoManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases all players after the base teardown so none keep playing after the screen is
        // gone.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_detail_activity;
    }

    /**
     * Binds one lazy-loading video player per resource row in the horizontal strip.
     */
    class ListVideoAdapter extends BaseQuickAdapter<GameDetail.CBean.ResourcesBean, BaseViewHolder> {

        private List<GameDetail.CBean.ResourcesBean> data;

        public ListVideoAdapter(List<GameDetail.CBean.ResourcesBean> data) {
            super(R.layout.details_video_item, data);
            this.data = data;
        }

        @Override
        protected void convert(BaseViewHolder helper, GameDetail.CBean.ResourcesBean item) {

            // Hides the row's divider view on the last item only, so the strip ends without a
            // trailing separator.
            if (helper.getAdapterPosition() == data.size() - 1) {
                helper.setGone(R.id.view, true);
            } else {
                helper.setGone(R.id.view, false);
            }
            SampleCoverVideo gsyVideoPlayer = helper.getView(R.id.video_player);
            new LayoutInflater(mContext) {
                @Override
                public LayoutInflater cloneInContext(Context newContext) {
                    return null;
                }
            };
            gsyVideoPlayer.loadCoverImage(item.getPic(), 1);
            // setUpLazy defers preparing the stream until playback, so rows cost only their cover
            // image until started.
            gsyVideoPlayer.setUpLazy(item.getUrl(), false, null, null, "这是title");
            gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
            gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
            gsyVideoPlayer.musicnumber.setVisibility(View.GONE);

                //增加全屏
                gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gsyVideoPlayer.startWindowFullscreen(mContext, false, true);
                    }
                });

            // Each player takes its row position as tag and play position, which tells the video
            // manager which row is playing.
            gsyVideoPlayer.setPlayTag(helper.getPosition() + "");
            gsyVideoPlayer.setPlayPosition(helper.getPosition());
            //是否根据视频尺寸，自动选择竖屏全屏或者横屏全屏
            gsyVideoPlayer.setAutoFullWithSize(true);
            //音频焦点冲突时是否释放
            gsyVideoPlayer.setReleaseWhenLossAudio(false);
            //全屏动画
            gsyVideoPlayer.setShowFullAnimation(true);
            //小屏时不触摸滑动
            gsyVideoPlayer.setIsTouchWiget(false);
        }


    }
}
