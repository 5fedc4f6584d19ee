/*
 * Customer service screen: it supplies the service_activity layout id and sets the title in
 * onCreate, and initView sets up no views.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;

/**
 * 客服
 */
public class ServiceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.service_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("客服");
    }

    @Override
    protected void initView() {

    }
}
