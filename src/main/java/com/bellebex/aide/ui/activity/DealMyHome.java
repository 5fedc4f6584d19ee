/*
 * Menu screen whose five entries each open one trading list screen through Util.JumpActivity,
 * while back closes it. It holds no state and loads nothing itself.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.util.Util;

/**
 * 我的交易: entry to the user's trading lists.
 */
public class DealMyHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_my_home);
        // First dark status bar icons, then a white status bar colour. Each setting goes through
        // its own ImmersionBar.with(this) chain, which ends in init to apply it.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        ImmersionBar.with(this).statusBarColor(R.color.colorWhite).init();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // my_order, my_sales, my_release, my_collection and my_browse each open the activity of
        // the matching name. This screen calls no finish there.
        findViewById(R.id.my_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivity(DealMyHome.this, DealMyOrder.class);
            }
        });
        findViewById(R.id.my_sales).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivity(DealMyHome.this, DealMySales.class);
            }
        });
        findViewById(R.id.my_release).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivity(DealMyHome.this, DealMyrelease.class);
            }
        });
        findViewById(R.id.my_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivity(DealMyHome.this, DealMyCollection.class);
            }
        });
        findViewById(R.id.my_browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivity(DealMyHome.this, DealMyBrowse.class);
            }
        });
    }
}
