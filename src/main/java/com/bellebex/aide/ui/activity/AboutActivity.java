/*
 * Shows the about_activity layout under the setting_about title string, supplying the layout
 * through getLayoutId and leaving initView empty.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    public AboutActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.setting_about);
    }

    @Override
    protected void initView() {

    }
}
