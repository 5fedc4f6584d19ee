/*
 * Shows a static layout with a back control that closes the screen. Nothing is loaded and no state
 * is kept.
 */
package com.bellebex.aide.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;

/**
 * 交易须知: the trading rules, opened from the notice dialog on a listing.
 */
public class DealTradeNotes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_trade_notes);
        // Dark status-bar font goes with the white status bar color set on the next line, and each
        // ImmersionBar chain applies its setting through its own init().
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        ImmersionBar.with(this).statusBarColor(R.color.colorWhite).init();
        // Back only finishes this activity, returning to the screen that opened it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
