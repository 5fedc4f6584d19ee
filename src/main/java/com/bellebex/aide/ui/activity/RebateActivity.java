/*
 * Shows a two-tab screen backed by two fragments in a view pager. initView builds the fragment
 * adapter, attaches it to the pager, links the tab layout to the pager and then sets the tab
 * titles.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.ui.fragment.CollectPostFragment;
import com.bellebex.aide.ui.fragment.CollectVideoFragment;

/**
 * 申请返利
 */
public class RebateActivity extends BaseActivity {

    private TabLayout tab;
    private ViewPager vp;
    private BaseFragmentAdapter fragmentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.rebate_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("申请返利");
    }

    @Override
    protected void initView() {
        tab = (TabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);

        fragmentAdapter = new BaseFragmentAdapter(this);
        fragmentAdapter.addFragment(CollectPostFragment.getInstance());
        fragmentAdapter.addFragment(CollectVideoFragment.getInstance());

        vp.setAdapter(fragmentAdapter);
        // With a limit equal to the page count, both fragments stay alive when the user switches
        // tabs.
        vp.setOffscreenPageLimit(fragmentAdapter.getCount());

        tab.setupWithViewPager(vp);
        // setupWithViewPager rebuilds the tabs from the adapter, so the titles are set after that
        // call; set earlier, they would be replaced.
        tab.getTabAt(0).setText("申请返利");
        tab.getTabAt(1).setText("返利记录");
    }
}
