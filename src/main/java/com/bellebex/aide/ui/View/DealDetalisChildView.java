/*
 * Inflates the two detail pages once and fills them from a DealDetailsResult. The owner places the
 * views it gets from the getters and calls setdata when the listing's detail arrives.
 */
package com.bellebex.aide.ui.View;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealDetailsResult;

/**
 * The two tab pages of a listing's detail: view1 the account's server and role, view2 the
 * seller's description.
 */
public class DealDetalisChildView {

    private View view1;
    private View view2;

    public DealDetalisChildView(Activity activity) {
        // Both layouts are inflated with no parent, so their root layout params wait until the
        // caller attaches the views.
        view1 = LayoutInflater.from(activity).inflate(R.layout.deal_detalis_child_view1, null);
        view2 = LayoutInflater.from(activity).inflate(R.layout.deal_detalis_child_view2, null);
    }

    public View getView1() {
        return view1;
    }

    public View getView2() {
        return view2;
    }

    public void setdata(DealDetailsResult result) {
        // Every text comes from the c part of the result. A later setdata call overwrites the same
        // four texts.
        DealDetailsResult.CBean c = result.getC();
        ((TextView) view1.findViewById(R.id.child_server)).setText("区服: " + c.getServer());
        ((TextView) view1.findViewById(R.id.child_profession)).setText("职业: " + c.getProfession());
        ((TextView) view1.findViewById(R.id.child_rolename)).setText("角色名: " + c.getRolename());
        ((TextView) view2.findViewById(R.id.child_describe)).setText(c.getDescribe());
    }
}
