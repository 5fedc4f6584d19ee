package com.bellebex.aide.ui.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.MainImageResult;
import com.bellebex.aide.domain.MessageReadResult;
import com.bellebex.aide.domain.UpdateResult;
import com.bellebex.aide.domain.VideoPlayMessage;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.dialog.MainImageDialog;
import com.bellebex.aide.ui.dialog.UpdateDialog;
import com.bellebex.aide.ui.fragment.MainFragment;
import com.bellebex.aide.ui.fragment.UserFragment;
import com.bellebex.aide.util.LogUtils;
import com.bellebex.aide.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts two fragment pages under a tab bar. It also checks for updates, may show an image dialog
 * and refreshes the unread message count.
 */
public class MainActivity extends BaseActivity {
    private long firstTime = 0;
    private TabLayout mainTab;
    private ViewPager mainVP;
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    private DownloadBroadcast mDownloadBroadcast;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Util.verifyStoragePermissions(this);
    }

    /**
     * Sticky, so the last posted VideoPlayMessage is delivered as soon as this activity registers.
     * POSTING runs it on the poster's thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void getData(VideoPlayMessage data) {
        // A set flag moves the pager to index 1 (UserFragment).
        if (data.isFlag()) {
            mainVP.setCurrentItem(1);
        }
    }


    @Override
    protected void initView() {
        ImmersionBar.with(mContext)
                .statusBarDarkFont(true)
                .init();


        mainTab = findViewById(R.id.main_tab);
        mainVP = findViewById(R.id.main_vp);
        // Page order is fixed: index 0 is MainFragment and index 1 is UserFragment. getItem and
        // getCount read this list.
        mFragments.add(MainFragment.getInstance());
        mFragments.add(UserFragment.getInstance());
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mainVP.setAdapter(mAdapter);
        mainVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the selected tab in step when the page changes by swiping.
                switch (position) {
                    case 0:
                        mainTab.getTabAt(0).select();
                        break;
                    case 1:
                        mainTab.getTabAt(1).select();
                        break;
                    case 2:
                        mainTab.getTabAt(3).select();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mainTab.setOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        ImmersionBar.with(mContext)
                                .statusBarDarkFont(false)
                                .init();
                        mainTab.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        mainTab.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorPrimary));
                        mainVP.setCurrentItem(0);
                        break;
                    case 1:
                        mainVP.setCurrentItem(2);
                        ImmersionBar.with(mContext)
                                .statusBarDarkFont(false)
                                .init();
                        mainTab.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        mainTab.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorPrimary));
                        mainTab.getTabAt(2).select();
                        break;
                    case 2:

                        mainVP.setCurrentItem(2);
                        ImmersionBar.with(mContext)
                                .statusBarDarkFont(false)
                                .init();
                        mainTab.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        mainTab.setTabTextColors(getResources().getColor(R.color.colorText), getResources().getColor(R.color.colorPrimary));

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Labels and icons are indexed by tab position, so no more than three tabs may exist here.
        String[] tab_text = {"首页", "交易", "我的"};
        int[] tab_image = {R.drawable.main_icon_game, R.drawable.main_icon_post, R.drawable.main_icon_home};

        for (int i = 0; i < mainTab.getTabCount(); i++) {
            TabLayout.Tab tab = mainTab.getTabAt(i);
            if (null != tab) {
                tab.setCustomView(R.layout.main_tab_item);
                TextView tv = tab.getCustomView().findViewById(R.id.tv);
                ImageView iv = tab.getCustomView().findViewById(R.id.iv);
                tv.setText(tab_text[i]);
                iv.setImageResource(tab_image[i]);
                // On the trade tab, both the icon and the label open DealActivity directly instead
                // of changing the page.
                if (tv.getText().toString().equals("交易")) {
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.JumpActivity(MainActivity.this,DealActivity.class);
                        }
                    });

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Util.JumpActivity(MainActivity.this, DealActivity.class);
                        }
                    });
                }
            }
        }
        getUpdate();
        getImage();
    }

    private void getUpdate() {
        NetWork.getInstance(mContext).Update(new OkHttpClientManager.ResultCallback<UpdateResult>() {
            @Override
            public void onResponse(UpdateResult response) {
                // A missing response or body shows nothing.
                if (response == null || response.getC() == null) {
                    return;
                }
                // The dialog appears only when the server version is higher than the installed
                // one, e.g. installed 12 against server 13.
                if (Util.getVersionCode() >= response.getC().getVersion()) {
                    return;
                }
                new UpdateDialog(MainActivity.this)
                        .setText(response.getC().getText())
                        .setListener(new UpdateDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                download(response.getC().getDownload_url());
                            }
                        })
                        .show();
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    private void getImage() {
        NetWork.getInstance(mContext).getMainImage(new OkHttpClientManager.ResultCallback<MainImageResult>() {
            @Override
            public void onResponse(MainImageResult response) {
                // Any non-null response shows the image dialog.
                if (response == null) {
                    return;
                }

                new MainImageDialog(MainActivity.this)
                        .setImage(response.getSlide_pic())
                        .setListener(new MainImageDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                // Type "1", "2" or "3" maps to post detail, game detail or a web
                                // link. Any other value leaves pos at -1, and confirming does
                                // nothing.
                                int pos = -1;
                                switch (response.getType()) {
                                    case "1":
                                        pos = 0;
                                        break;
                                    case "2":
                                        pos = 1;
                                        break;
                                    case "3":
                                        pos = 2;
                                        break;
                                }
                                switch (pos) {
                                    case 0://动态
                                        Intent post = new Intent(mContext, Post2DetailActivity.class);
                                        post.putExtra("pid", response.getTid());
                                        startActivity(post);
                                        break;
                                    case 1://游戏
                                        Intent game = new Intent(mContext, GameDetailActivity.class);
                                        game.putExtra("gid", response.getGid());
                                        startActivity(game);
                                        break;
                                    case 2://重定向
                                        Util.openWeb(mContext, "", response.getSlide_url());
                                        break;
                                }
                            }
                        })
                        .show();
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }


    private void getUnreadMessage() {
        NetWork.getInstance(mContext).getUnreadMessage(new OkHttpClientManager.ResultCallback<ABCResult>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(e.toString());
            }

            @Override
            public void onResponse(ABCResult response) {
                if (response != null && response.getC() != null) {
                    // The body is the unread count as decimal text. Integer.valueOf throws
                    // NumberFormatException on anything else.
                    int count = Integer.valueOf(response.getC());
                    MyApplication.MESSAGE_UNREAD_NUMBER = count;
                    // A zero count only updates the stored number; no event is posted.
                    if (count > 0) {
                        // Text longer than three characters is shown as "99+", e.g. "1000" becomes
                        // "99+" while "150" is shown as is.
                        String num = (response.getC().length() > 3) ? "99+" : response.getC();
                        EventBus.getDefault().postSticky(new MessageReadResult(false, num));
                    }
                } else {//获取失败
                    // A missing body posts a sticky MessageReadResult(true) to subscribers.
                    EventBus.getDefault().postSticky(new MessageReadResult(true));
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume, not only at creation.
        getUnreadMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double press to exit. A second back press within 2000 ms finishes and ends the process;
        // otherwise a hint is shown and the press time is stored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                toast("再按一次返回退出程序");
                firstTime = secondTime;
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
    下载
     */
    public void download(String url) {
        //指定下载地址
        String destination = "助手" + ".apk";
        //获取下载管理器
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        //创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        //设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置通知栏的标题
        request.setTitle(destination);
        // The package-archive MIME type lets the finished file be treated as an installable APK.
        request.setMimeType("application/vnd.android.package-archive");
        // Same path that setDestinationInExternalFilesDir uses below. Any leftover file is removed
        // first, so the File given to DownloadBroadcast names the new download.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), destination);
        if (file.exists()) {
            file.delete();
        }


        toast("开始下载");
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, destination);
        downloadManager.enqueue(request);

        //注册广播接收者，监听下载状态
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // The receiver gets the target file. A new receiver is registered on each call.
        mDownloadBroadcast = new DownloadBroadcast(file);
        this.registerReceiver(mDownloadBroadcast, intentFilter);


    }

}
