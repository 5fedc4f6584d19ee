/*
 * Reads the search kind and term from the launching intent and shows a single
 * VideoSearchResultFragment built from them inside a ViewPager. It also sets a dark status bar
 * with light icons. The fragment receives type 1 for a tag search and type 2 for a typed query, as
 * sent by VideoSearchActivity.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.ui.fragment.VideoSearchResultFragment;

/**
 * 视频搜索结果Activity
 */

public class VideoSearchResultActivity extends BaseActivity {

    private ViewPager vp;
    private String describe = "";
    private int type=1;
    private BaseFragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.search);
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor(R.color.colorTikTokBlack).init();
    }

    @Override
    protected void initView() {
        // getStringExtra returns null when the extra is absent, which replaces the "" default. The
        // type falls back to 1, the tag search.
        describe=getIntent().getStringExtra("describe");
        type=getIntent().getIntExtra("type",1);
        vp = findViewById(R.id.vp);
        fragmentAdapter = new BaseFragmentAdapter(this);
        fragmentAdapter.addFragment(VideoSearchResultFragment.getInstance(type,describe));
        vp.setAdapter(fragmentAdapter);
        // The offscreen limit equals the page count (one page here), so every page stays alive
        // while the user swipes.
        vp.setOffscreenPageLimit(fragmentAdapter.getCount());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_search_result_activity;
    }
}
