/*
 * Hosts two pages in a ViewPager, a complaint form fragment and a complaint record fragment,
 * switched by a RadioGroup. The radio listener maps rad1 to page 0 and rad2 to page 1. The pager
 * adapter serves the fragments from the mfragment list in that same order, so the list order and
 * the radio mapping must agree.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.fragment.ComplaintFragment;
import com.bellebex.aide.ui.fragment.ComplaintRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class ComplaintActivity extends AppCompatActivity {

    private RadioGroup rad_g;
    private ViewPager viewpager;
    /**
     * Index 0 must stay the complaint form and index 1 the record list, to match the pages the
     * radio listener selects.
     */
    private List<Fragment> mfragment =new ArrayList<>();
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rad_g = (RadioGroup) findViewById(R.id.rad_g);
        rad_g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids other than rad1 and rad2 leave the current page unchanged.
                switch (checkedId){
                    case R.id.rad1:
                        viewpager.setCurrentItem(0);
                        break;
                    case R.id.rad2:
                        viewpager.setCurrentItem(1);
                        break;
                }
            }
        });
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        mfragment.add(new ComplaintFragment());
        mfragment.add(new ComplaintRecordFragment());

        // Both overrides read mfragment, so the page count and page contents follow that list; the
        // adapter reuses the same two instances rather than creating new ones.
        adapter =new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mfragment.get(position);
            }

            @Override
            public int getCount() {
                return mfragment.size();
            }
        };
        viewpager.setAdapter(adapter);
    }
}
