/*
 * A lazy-load fragment whose layout holds a ListGSYVideoPlayer; initView only looks the player up,
 * and initData and onClick do nothing.
 */
package com.bellebex.aide.ui.fragment;

import android.view.View;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.shuyu.gsyvideoplayer.video.ListGSYVideoPlayer;

public class VideoTestFragment extends BaseLazyLoadFragment implements View.OnClickListener{
    public static VideoTestFragment getInstance() {
        return new VideoTestFragment();
    }
    private ListGSYVideoPlayer player;
    @Override
    protected void initView() {
     player=(ListGSYVideoPlayer) findViewById(R.id.player);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_test_fragment;
    }
}
