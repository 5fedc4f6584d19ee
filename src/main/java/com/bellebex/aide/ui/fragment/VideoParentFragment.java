/*
 * Hosts two VideoFragment pages, created with the arguments 1 and 2, in a ViewPager tied to a
 * TabLayout, and passes its own visibility down to them. It registers with EventBus in onCreate
 * and takes sticky VideoPlayMessage events. A message whose flag is set moves the pager back to
 * the first page when isLazyLoad() is true. setUserVisibleHint routes a show to onRestart, which
 * calls onResume on both pages, and a hide to onPause, which clears both pages' visible hint.
 */
package com.bellebex.aide.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.VideoPlayMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoParentFragment extends BaseLazyLoadFragment implements View.OnClickListener{
    private TabLayout tabVideo;
    private ViewPager vp;
    private BaseFragmentAdapter<VideoFragment> fragmentAdapter;
    public static VideoParentFragment getInstance() {
        return new VideoParentFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the subscription is sticky, a VideoPlayMessage posted before this call is
        // delivered as soon as it is made.
        EventBus.getDefault().register(this);
    }

    /**
     * POSTING runs the handler on the thread that posted. vp is only assigned in initView, and a
     * sticky delivery made during onCreate arrives before that.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void getData(VideoPlayMessage message) {
        if (message.isFlag() && isLazyLoad()) {
            vp.setCurrentItem(0);
        }
    }

    @Override
    protected void initView() {
        vp = (ViewPager) findViewById(R.id.vp);
        tabVideo = (TabLayout) findViewById(R.id.tab_video);
        fragmentAdapter = new BaseFragmentAdapter<>(this);
        fragmentAdapter.addFragment(VideoFragment.getInstance(1));
        fragmentAdapter.addFragment(VideoFragment.getInstance(2));
        vp.setAdapter(fragmentAdapter);
        // A limit equal to the page count keeps both pages attached when the user swipes away from
        // one.
        vp.setOffscreenPageLimit(fragmentAdapter.getCount());
        initTab();
    }

    private void initTab() {
        tabVideo.setupWithViewPager(vp);
        // setupWithViewPager has just made one tab per adapter page, so tabs 0 and 1 exist here.
        tabVideo.getTabAt(0).setText(R.string.recommend);
        tabVideo.getTabAt(1).setText(R.string.user_care);
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onPause() {
        // Acts only once initView has built the adapter with both pages; before that the
        // children's hints are left alone.
        if (fragmentAdapter != null && fragmentAdapter.getCount() == 2) {
            fragmentAdapter.getItem(0).setUserVisibleHint(false);
            fragmentAdapter.getItem(1).setUserVisibleHint(false);
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // A show resumes the child pages and a hide pauses them, both before the base class
            // records the new hint.
            onRestart();
        } else {
            onPause();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onRestart() {
        if (fragmentAdapter != null && fragmentAdapter.getCount() == 2) {
            fragmentAdapter.getItem(0).onResume();
            fragmentAdapter.getItem(1).onResume();
        }
        super.onRestart();
    }
    @Override
    public void onClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_parent_fragment;
    }
}
