/*
 * Confirmation screen shown after a listing is submitted: it shows the title and price passed in
 * as extras, colours parts of two fixed texts, and offers two next steps. deal_release restarts
 * the flow at DealSelectGameActivity. deal_look opens DealDetalisActivity with the id and type
 * extras passed through unchanged. Both buttons close this screen.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bellebex.aide.R;
import com.bellebex.aide.util.Util;

public class DealSumbitResult extends AppCompatActivity {

    private TextView title;
    private TextView value;
    private TextView text1;
    private TextView text2;
    private TextView deal_release;
    private TextView deal_look;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_sumbit_result);
        title = findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        value = findViewById(R.id.value);
        title.setText(getIntent().getStringExtra("title"));
        // The prices extra is appended to the fixed label as given; if the extra is missing, the
        // text "null" is appended.
        value.setText("商品价格"+getIntent().getStringExtra("prices"));
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        deal_release = findViewById(R.id.deal_release);
        deal_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this screen after starting a new listing keeps the result page off the
                // back stack.
                Util.JumpActivity(DealSumbitResult.this,DealSelectGameActivity.class);
                finish();
            }
        });
        deal_look = findViewById(R.id.deal_look);
        deal_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealSumbitResult.this,DealDetalisActivity.class);
                intent.putExtra("id",getIntent().getStringExtra("id"));
                intent.putExtra("type",getIntent().getStringExtra("type"));
                startActivity(intent);
                finish();
            }
        });
        // 提交状态信息
        SpannableString spannableString = new SpannableString(text1.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
        // Colours characters 13 to 19, since the end index 20 is exclusive; the layout text must
        // be at least 20 characters long or setSpan throws.
        spannableString.setSpan(colorSpan,13,20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text1.setText(spannableString);
        SpannableString spannableString1 = new SpannableString(text2.getText().toString());
        // Two red ranges cover characters 7 to 8 and 26 to 27, so text2 must hold at least 28
        // characters.
        spannableString1.setSpan(new ForegroundColorSpan(Color.RED),7,9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString1.setSpan(new ForegroundColorSpan(Color.RED),26,28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2.setText(spannableString1);
    }
}
