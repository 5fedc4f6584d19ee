/*
 * Lets the user pick one of two listing kinds from a wheel and forwards that choice, with the game
 * name from the previous screen, to DealInformationWriteOne. Tapping li_select shows the re_select
 * panel, and each wheel selection updates typeString. sure copies typeString into the type label
 * and hides the panel; cancel only hides it. The jump button reads the label, not typeString, so
 * only a confirmed choice is sent.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;

import java.util.ArrayList;
import java.util.List;

public class DealSelectType extends AppCompatActivity {
    private TextView type;
    private LinearLayout li_select;
    private LinearLayout re_select;
    private TextView cancle;
    private TextView sure;
    /**
     * Starts at the wheel's first entry, which is also the wheel's starting position, so pressing
     * sure without scrolling confirms that entry.
     */
    private String typeString = "账号";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_select_type);
        ImmersionBar.with(this).statusBarColor(R.color.transparent).init();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DealSelectType.this,DealInformationWriteOne.class);
                intent.putExtra("gamename",getIntent().getStringExtra("gamename"));
                // Maps the label to a code: text equal to the first wheel entry gives "1", and any
                // other text gives "2".
                intent.putExtra("type",type.getText().toString().equals("账号")?"1":"2");
                startActivity(intent);
                // Finishing removes this step from the back stack once the form screen is open.
                finish();
            }
        });
        li_select = findViewById(R.id.li_select);
        re_select = findViewById(R.id.re_select);
        cancle = findViewById(R.id.cancle);
        sure = findViewById(R.id.sure);
        type = findViewById(R.id.type);
        li_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                re_select.setVisibility(View.VISIBLE);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                re_select.setVisibility(View.GONE);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                re_select.setVisibility(View.GONE);
                type.setText(typeString);
            }
        });
        WheelView wheelView = findViewById(R.id.wheelview);
        // Non-cyclic, so with two entries the wheel stops at either end instead of wrapping
        // around.
        wheelView.setCyclic(false);
        final List mOptionsItems = new ArrayList<>();

        mOptionsItems.add("账号");
        mOptionsItems.add("装备");
        wheelView.setAdapter(new ArrayWheelAdapter(mOptionsItems));
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {


            @Override
            public void onItemSelected(int index) {
                // index comes from the wheel and points into mOptionsItems, so it is 0 or 1 here.
                typeString = (String) mOptionsItems.get(index);
            }
        });
    }
}
