/*
 * Shows the fee rules for selling. The one sentence built in code has two phrases colored red by
 * character offsets.
 */
package com.bellebex.aide.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;

public class DealFeeDescription extends AppCompatActivity {

    private TextView text;
    private TextView deal_look;
    private TextView deal_release;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_fee_description);
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .init();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        text = findViewById(R.id.text);
        String content = "二、出售成功将收取5%手续费(最低10元)；商品出售价格不低于20元";
        SpannableString spannableString = new SpannableString(content);
        // Offsets 9–14 cover the percentage fee phrase and 28–34 cover the minimum sale price
        // phrase, with the end index exclusive. Editing the text means moving these offsets.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannableString);
    }
}
