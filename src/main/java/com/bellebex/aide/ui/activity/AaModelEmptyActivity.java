/*
 * Returns the a_model_activity layout from getLayoutId, sets the title twice in onCreate (first
 * from a string resource, then from a literal), and leaves initView empty.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;

/**
 * 一个创建a模板，该模板中未添加任何
 */
public class AaModelEmptyActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.a_model_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.setting_about);
        initTitle("这是模板");
    }

    @Override
    protected void initView() {

    }
}
