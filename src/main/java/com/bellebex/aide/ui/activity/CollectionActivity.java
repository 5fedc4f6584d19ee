/*
 * Shows the user's collections in three tabs (posts, videos and games), each backed by its own
 * fragment. initView fills a BaseFragmentAdapter, attaches it to the ViewPager, links the
 * TabLayout and then sets the tab texts.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.ui.fragment.CollectGameFragment;
import com.bellebex.aide.ui.fragment.CollectPostFragment;
import com.bellebex.aide.ui.fragment.CollectVideoFragment;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity {

    private TabLayout tab;
    private ViewPager vp;

    @Override
    protected int getLayoutId() {
        return R.layout.collection_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.user_collection);
    }

    @Override
    protected void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);

        fragmentAdapter = new BaseFragmentAdapter<>(this);
        fragmentAdapter.addFragment(CollectPostFragment.getInstance());
        fragmentAdapter.addFragment(CollectVideoFragment.getInstance());
        fragmentAdapter.addFragment(CollectGameFragment.getInstance());
        vp.setAdapter(fragmentAdapter);
        // The limit equals the fragment count, 3, so all three pages stay alive while the user
        // moves between tabs.
        vp.setOffscreenPageLimit(fragmentAdapter.getCount());
        tab.setupWithViewPager(vp);
        // Titles are set after setupWithViewPager has created one tab per adapter page, and the
        // indices follow the addFragment order above.
        tab.getTabAt(0).setText("帖子");
        tab.getTabAt(1).setText("视频");
        tab.getTabAt(2).setText("游戏");
    }

    private BaseFragmentAdapter fragmentAdapter;
}
