/*
 * Hosts eight fragments in a ViewPager with a linked TabLayout, under the title 更多. The pages are
 * fixed when the view is built, and their tabs follow the order in which they are added.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.ui.fragment.BoxMessageFragment;
import com.bellebex.aide.ui.fragment.FollowFragment;
import com.bellebex.aide.ui.fragment.LiveFragment;
import com.bellebex.aide.ui.fragment.Post2Fragment;
import com.bellebex.aide.ui.fragment.ServerFragment;
import com.bellebex.aide.ui.fragment.TopicFragment;
import com.bellebex.aide.ui.fragment.VideoListFragment;
import com.bellebex.aide.ui.fragment.WallpaperFragment;

/**
 * The home area's other pages in tabs: community, servers, live, wallpapers, news, follow-us,
 * videos and opinions.
 */
public class MainSumFragmentActivity extends BaseActivity {

    private TabLayout tab;
    private ViewPager vp;
    private BaseFragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("更多");
    }

    @Override
    protected void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        // Each fragment is added with its tab title. The first three come from getInstance, and
        // the other five are created new.
        fragmentAdapter = new BaseFragmentAdapter(this);
        fragmentAdapter.addFragment(Post2Fragment.getInstance(), "社区");
        fragmentAdapter.addFragment(ServerFragment.getInstance(), "开服");
        fragmentAdapter.addFragment(LiveFragment.getInstance(), "直播");
        fragmentAdapter.addFragment(new WallpaperFragment(), "壁纸");
        fragmentAdapter.addFragment(new BoxMessageFragment(), "资讯");
        fragmentAdapter.addFragment(new FollowFragment(), "关注我们");
        fragmentAdapter.addFragment(new VideoListFragment(), "视频");
        fragmentAdapter.addFragment(new TopicFragment(), "观点");
        // The adapter already holds all eight pages when it is set, so the tabs linked next see
        // all of them.
        vp.setAdapter(fragmentAdapter);
        // Tab titles come from the adapter's page titles.
        tab.setupWithViewPager(vp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_sum_fragment;
    }
}
