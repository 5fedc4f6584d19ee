package com.bellebex.aide.home;

import android.view.View;
import android.widget.EditText;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.LookUpBanActivity;
import com.bellebex.aide.ui.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class Dbg7Test extends AppTest {
    @Test
    public void a() {
        LookUpBanActivity screen = open(LookUpBanActivity.class, intent(LookUpBanActivity.class));
        ((EditText) screen.findViewById(R.id.edit_gameversion)).setText("龙城霸业");
        ((EditText) screen.findViewById(R.id.edit_username)).setText("刀刀暴击");
        screen.findViewById(R.id.sumbit).performClick();
        try { idleUntil(() -> false); } catch (AssertionError e) { }
        System.out.println("DBG1 " + screenText(screen));
        androidx.recyclerview.widget.RecyclerView rv = screen.findViewById(R.id.list);
        System.out.println("DBG1 rows " + rv.getAdapter().getItemCount() + " h=" + rv.getHeight());
    }

    @Test
    public void b() {
        loginAs("1001", "13800000000", "123456");
        MainActivity main = MainScreenTest.openMain(context);
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(2).select();
        try { idleUntil(() -> false); } catch (AssertionError e) { }
        View p = main.findViewById(R.id.tv_point);
        System.out.println("DBG2 " + (p == null ? "null" : p.getVisibility() + " " + ((android.widget.TextView) p).getText()) + " item=" + ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
        System.out.println("DBG2 " + com.bellebex.aide.MyApplication.MESSAGE_UNREAD_NUMBER + " " + screenText(main));
    }
}
