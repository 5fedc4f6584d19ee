package com.bellebex.aide.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments; pages get setUserVisibleHint as they are shown, which
 * BaseLazyLoadFragment loads on.
 */
public class BaseFragmentAdapter<F extends Fragment> extends FragmentPagerAdapter {

    private final List<F> mFragmentSet = new ArrayList<>();
    private final List<CharSequence> mFragmentTitle = new ArrayList<>();

    public BaseFragmentAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    /**
     * For pages inside a fragment: they go to its child fragment manager.
     */
    public BaseFragmentAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
    }

    @Override
    public F getItem(int position) {
        // Returns the stored instance; the pager calls this only for a page it has not yet
        // created.
        return mFragmentSet.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentSet.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null for pages added without a title.
        return mFragmentTitle.get(position);
    }

    public void addFragment(F fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(F fragment, CharSequence title) {
        // Both lists grow together, so a title keeps its fragment's position.
        mFragmentSet.add(fragment);
        mFragmentTitle.add(title);
    }
}
