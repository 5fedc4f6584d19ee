/*
 * Placeholder page built on BaseLazyLoadFragment: it inflates empty_fragment and binds the tv text
 * view as clickable, but loads no data, and its click handler does nothing.
 */
package com.bellebex.aide.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;

/**
 * 空内容
 */
public class EmptyFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    public static EmptyFragment getInstance() {
        return new EmptyFragment();
    }

    private TextView tv;

    @Override
    protected void initView() {
        tv = (TextView) findViewById(R.id.tv);
        tv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.empty_fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
