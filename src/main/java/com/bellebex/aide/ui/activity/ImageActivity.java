/*
 * Full-screen pager of images, one ImageFragment per URL. The URLs come from the "imgurl" string
 * array extra, and the pager opens at the "index" extra, which defaults to 0.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.ui.fragment.ImageFragment;
import com.bellebex.aide.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity {

    private ViewPager image_vp;
    private TextView tv_slide;
    private List<View> viewList;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments;
    private String[] imageUrls;

    @Override
    protected int getLayoutId() {
        return R.layout.image_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = getIntent().getStringArrayExtra("imgurl");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This loop and setAdapter below use mFragments and image_vp, which initView creates, so
        // initView has to have run before this point.
        for (int i = 0; i < imageUrls.length; i++) {
            mFragments.add(ImageFragment.getInstance(imageUrls[i]));
        }

        // All fragments are built up front and returned by position; instantiateItem only logs the
        // position and then does the standard work.
        mAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LogUtils.e("实例化fragment"+position);
                return super.instantiateItem(container, position);
            }
        };
        image_vp.setAdapter(mAdapter);
        // ViewPager clamps an index outside 0 to count-1, so an out-of-range extra lands on the
        // first or last image.
        image_vp.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void initView() {

        mFragments=new ArrayList<>();
        viewList = new ArrayList<>();
        image_vp = findViewById(R.id.image_vp);
        tv_slide = findViewById(R.id.tv_slide);
    }
}
