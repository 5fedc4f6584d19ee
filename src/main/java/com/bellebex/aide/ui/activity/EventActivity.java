/*
 * Shows two EventFragment pages, created with 1 and 2, behind a tab bar linked to the pager.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.ui.fragment.EventFragment;

/**
 * 活动公告
 */
public class EventActivity extends BaseActivity {

    private TabLayout tab;
    private ViewPager vp;
    private BaseFragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.user_event);
    }

    @Override
    protected void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        fragmentAdapter = new BaseFragmentAdapter(this);
        fragmentAdapter.addFragment(EventFragment.getInstance(1));
        fragmentAdapter.addFragment(EventFragment.getInstance(2));
        vp.setAdapter(fragmentAdapter);
        // An offscreen limit equal to the page count keeps both pages alive while swiping.
        vp.setOffscreenPageLimit(fragmentAdapter.getCount());
        tab.setupWithViewPager(vp);
        // Titles are set after setupWithViewPager, which builds the tabs from the adapter and
        // would replace earlier labels.
        tab.getTabAt(0).setText("游戏公告");
        tab.getTabAt(1).setText("合区公告");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_activity;
    }
}
