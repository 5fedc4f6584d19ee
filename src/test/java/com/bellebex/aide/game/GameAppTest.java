package com.bellebex.aide.game;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.ui.activity.GameDetailActivity;

import org.robolectric.annotation.Config;

/** What the game tests share: a tall screen so the detail's tabs show their lists, and opening a game's detail. */
@Config(qualifiers = "w360dp-h1600dp")
abstract class GameAppTest extends AppTest {

    /** GameDetailActivity for gid as its callers open it, once it shows the text. */
    GameDetailActivity openGame(String gid, String shown) {
        // Waits for the given text so callers start from a loaded detail.
        GameDetailActivity a = open(GameDetailActivity.class, intent(GameDetailActivity.class).putExtra("gid", gid));
        idleUntil(() -> screenText(a).contains(shown));
        return a;
    }

    static void tab(GameDetailActivity a, int radio) {
        a.findViewById(radio).performClick();
        // Lets the tab's fragment run its pending load before the caller looks at it.
        idleUntil(() -> true);
    }
}
