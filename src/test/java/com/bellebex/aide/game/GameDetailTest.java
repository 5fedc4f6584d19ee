package com.bellebex.aide.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.ImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Backend;

/** Game detail (issue 8): the detail with its four tabs, the screenshots, "you may like", collect and share. */
public class GameDetailTest extends AppTest {

    /**
     * Opens the detail screen. On a device the first layout comes long before the reply, so the ViewPager builds the
     * tabs (which listen for the detail) as soon as it gets its adapter; here the stand-in is held (its handlers lock
     * the store) until the screen is laid out, as on a device.
     */
    static GameDetailActivity openGame(Backend server, Context context, String gid) {
        GameDetailActivity a;
        synchronized (server.store()) {
            a = Robolectric.buildActivity(GameDetailActivity.class,
                    new Intent(context, GameDetailActivity.class).putExtra("gid", gid)).setup().get();
            View root = a.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        GameDetailActivity shown = a;
        idleUntil(() -> screenText(shown).contains("上线送VIP3"));
        return a;
    }

    private static void tab(GameDetailActivity a, int radio) {
        a.findViewById(radio).performClick();
        idleUntil(() -> true);
    }

    @Test
    public void detailShowsIntroScreenshotsGuidesServersAndComments() {
        GameDetailActivity a = openGame(server, context, "101");
        // intro: excerpt, welfare, gift text and "you may like" games
        idleUntil(() -> screenText(a).contains("剑侠情缘"));
        String intro = screenText(a);
        System.out.println(intro);
        assertTrue(intro, intro.contains("上线送VIP3"));

        // a screenshot opens ImageActivity on that picture
        RecyclerView shots = a.findViewById(R.id.jianjie_rv);
        idleUntil(() -> shots.findViewHolderForAdapterPosition(1) != null);
        shots.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent img = started(a);
        assertEquals(ImageActivity.class.getName(), img.getComponent().getClassName());
        assertEquals(2, img.getStringArrayExtra("imgurl").length);
        assertEquals(1, img.getIntExtra("index", -1));
        ImageActivity images = open(ImageActivity.class, img);
        ViewPager pager = images.findViewById(R.id.image_vp);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        tab(a, R.id.rad2);
        idleUntil(() -> screenText(a).contains("龙城霸业新手攻略"));
        tab(a, R.id.rad3);
        idleUntil(() -> screenText(a).contains("双线188服"));
        tab(a, R.id.rad4);
        idleUntil(() -> screenText(a).contains("画面不错，打宝很爽！"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.gamedetail_iv_comment).getVisibility());
        System.out.println(screenText(a));
    }
}
