/*
 * Builds the home screen: a header with the user avatar, a message icon and a download icon, above
 * a tab strip and a pager that holds one GameFragment. Tabs get a custom layout whose text turns
 * bold when selected and normal when left. When the fragment stops being visible to the user,
 * playback in GSYVideoManager is paused and all videos are released.
 */
package com.bellebex.aide.ui.fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.MessageActivity;
import com.bellebex.aide.ui.activity.MyGameActivity;
import com.bellebex.aide.util.Util;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

/** 首页 */
public class MainFragment extends BaseLazyLoadFragment implements View.OnClickListener {

    private ViewPager vp;
    private TabLayout tablayout;
    private BaseFragmentAdapter fragmentAdapter;

    private ImageView user_logo;
    private ImageView iv_message;
    private ImageView down_load;

    public static MainFragment getInstance() {
        return new MainFragment();
    }

    @Override
    protected void initView() {
        user_logo = (ImageView) findViewById(R.id.user_logo);
        // A logged-in user sees their head image with rounded corners and gets no click action;
        // otherwise the avatar opens LoginActivity on tap.
        if (Util.isLogin(getActivity())) {
            RequestOptions options = new RequestOptions();
            // RoundedCorners takes its radius in pixels, so the rounding is a fixed 50 px at any
            // screen density.
            options.transform(new RoundedCorners(50));
            Glide.with(getActivity())
                    .load(Util.getHeadUrl(getActivity()))
                    .apply(options)
                    .error(R.mipmap.user_default_logo)
                    .into(user_logo);
        } else {
            user_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.JumpActivity(getActivity(), LoginActivity.class);
                }
            });
        }

        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivityIsLogin(getAttachActivity(), MessageActivity.class);
            }
        });

        down_load = (ImageView) findViewById(R.id.down_load);
        down_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivityIsLogin(getAttachActivity(), MyGameActivity.class);
            }
        });

        tablayout = (TabLayout) findViewById(R.id.tab);
        tablayout.clearAnimation();
        vp = (ViewPager) findViewById(R.id.vp);
        fragmentAdapter = new BaseFragmentAdapter(this);
        fragmentAdapter.addFragment(GameFragment.getInstance());
        vp.setAdapter(fragmentAdapter);
        // Keeps every page created and alive, instead of only the neighbours of the current one.
        vp.setOffscreenPageLimit(fragmentAdapter.getCount());

        // getTabAt returns null for an index past the last tab, so the strip must already hold at
        // least five tabs. Each tab's own text is copied into its custom view, since the custom
        // layout replaces the default label.
        for (int i = 0; i < 5; i++) {
            TabLayout.Tab tab = tablayout.getTabAt(i);
            View view = tab.setCustomView(R.layout.main_tab_layout).getCustomView();
            TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
            tv_tab.setText(tab.getText());
        }
        // The first tab starts bold because the selection listener only reacts to later changes.
        TextView tv_tab = (TextView) tablayout.getTabAt(0).getCustomView().findViewById(R.id.tv_tab);
        tv_tab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The loop above sets a custom view only on tabs 0 to 4, so any tab selected here
                // must be one of those.
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_tab);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden case acts, and becoming visible again resumes nothing here. Pausing
        // before releasing stops the current video, then frees every player held by
        // GSYVideoManager.
        if (!isVisibleToUser) {
            GSYVideoManager.onPause();
            GSYVideoManager.releaseAllVideos();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_fragment;
    }

    @Override
    public void onClick(View v) {
    }

}
