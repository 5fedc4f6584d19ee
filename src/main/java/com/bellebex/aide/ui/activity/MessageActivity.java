/*
 * Shows the user's messages in two swipeable tabs, each a MessageFragment created with a different
 * type argument. initView builds the pager adapter, links it to the TabLayout and then relabels
 * the tabs.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseFragmentAdapter;
import com.bellebex.aide.ui.fragment.MessageFragment;

public class MessageActivity extends BaseActivity {
    private TabLayout tab;
    private ViewPager vp;
    private BaseFragmentAdapter fragmentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.user_message);
    }

    @Override
    protected void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        fragmentAdapter = new BaseFragmentAdapter(this);
        fragmentAdapter.addFragment(MessageFragment.getInstance(2));
        fragmentAdapter.addFragment(MessageFragment.getInstance(1));
        vp.setAdapter(fragmentAdapter);
        // Setting the off-screen limit to the page count keeps both fragments alive while the user
        // switches tabs.
        vp.setOffscreenPageLimit(fragmentAdapter.getCount());

        tab.setupWithViewPager(vp);
        // Tab order follows the order the fragments were added: argument 2 is labelled as user
        // messages and argument 1 as system messages.
        tab.getTabAt(0).setText(R.string.message_user);
        tab.getTabAt(1).setText(R.string.message_system);
    }
}
