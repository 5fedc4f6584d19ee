/*
 * Hosts a ViewPager holding a single VideoParentFragment. All setup happens in onCreate, so
 * initView has nothing to do.
 */
package com.bellebex.aide.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.ui.fragment.VideoParentFragment;

public class VideoListActivity extends BaseActivity{
    protected Activity mContext;
    private ViewPager viewpager;
    private BaseFragmentAdapter fragmentAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set to this activity after super.onCreate returns.
        mContext=this;
        viewpager=findViewById(R.id.viewpager);
        fragmentAdapter=new BaseFragmentAdapter<>(this);
        // This is the only fragment added, so the pager has exactly one page.
        fragmentAdapter.addFragment(new VideoParentFragment());
        viewpager.setAdapter(fragmentAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_list;
    }

    @Override
    protected void initView() {

    }
}
