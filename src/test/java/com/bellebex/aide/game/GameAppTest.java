package com.bellebex.aide.game;

import android.content.Intent;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.ui.activity.GameDetailActivity;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * What the game tests share: each test's own NetWork/GetDataImpl (their singletons keep the first Context they get),
 * a tall screen so the detail's tabs show their lists, and opening a game's detail.
 */
@Config(qualifiers = "w360dp-h1600dp")
abstract class GameAppTest extends AppTest {

    @Before
    public void freshNetwork() throws Exception {
        for (Field f : new Field[]{NetWork.class.getDeclaredField("netWork"), GetDataImpl.class.getDeclaredField("getdataImpl")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowToast.reset();
    }

    /** GameDetailActivity for gid as its callers open it, once it shows the text. */
    GameDetailActivity openGame(String gid, String shown) {
        GameDetailActivity a = open(GameDetailActivity.class, intent(GameDetailActivity.class).putExtra("gid", gid));
        idleUntil(() -> screenText(a).contains(shown));
        return a;
    }

    static void tab(GameDetailActivity a, int radio) {
        a.findViewById(radio).performClick();
        idleUntil(() -> true);
    }

    static void toastIs(String text) {
        idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
