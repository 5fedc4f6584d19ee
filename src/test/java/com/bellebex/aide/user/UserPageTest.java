/*
 * Tests of the user page, shown as page 1 of the main screen's pager. Each test opens
 * MainActivity, moves the pager there and waits for the page's views to exist. It then checks what
 * the page shows for a logged-in or logged-out user, the once-a-day sign-in against the store's
 * "signs" list, and which activity each menu entry starts.
 */
package com.bellebex.aide.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.CollectionActivity;
import com.bellebex.aide.ui.activity.EventActivity;
import com.bellebex.aide.ui.activity.FansActivity;
import com.bellebex.aide.ui.activity.GiftBoxActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.MainActivity;
import com.bellebex.aide.ui.activity.MessageActivity;
import com.bellebex.aide.ui.activity.MyGameActivity;
import com.bellebex.aide.ui.activity.MyVideoActivity;
import com.bellebex.aide.ui.activity.PostActivity;
import com.bellebex.aide.ui.activity.ServiceActivity;
import com.bellebex.aide.ui.activity.SettingActivity;
import com.bellebex.aide.ui.activity.TaskActivity;
import com.bellebex.aide.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 我的 (UserFragment on the main screen's second page): the user, sign-in, the menu. */
public class UserPageTest extends UserAppTest {

    /**
     * The user page's views exist only after its fragment is created, so the wait on name_user
     * must come before any findViewById that reads its text.
     */
    private MainActivity openUserPage() {
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(1);
        idleUntil(() -> main.findViewById(R.id.name_user) != null);
        return main;
    }

    @Test
    public void showsTheUserCountsMedalTitleAndStoresRights() {
        // User 1002 is the account seeded with a title and a medal, unlike 1001.
        loginAs("1002", "13900000000", "654321");
        MainActivity main = openUserPage();
        // The title arrives with the server reply, so the test waits for it before reading the
        // other fields.
        idleUntil(() -> text(main, R.id.title_user).equals("官方"));
        assertEquals("游戏达人", text(main, R.id.name_user));
        assertEquals("1", text(main, R.id.tv_num_care));
        assertEquals("0", text(main, R.id.tv_num_fans));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_medal).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_user).getVisibility());
        // After the page loads, the user's rights are stored locally and can be read back through
        // Util.
        assertTrue(Util.isManager(context));
        assertEquals(1, Util.getPermissionDelete(context));
    }

    @Test
    public void loggedOutItOffersLogin() {
        // No loginAs here, so the page is in its logged-out state.
        MainActivity main = openUserPage();
        idleUntil(() -> text(main, R.id.name_user).equals("登录/注册"));
        main.findViewById(R.id.ll_fans).performClick();
        // Tapping a user-only entry or the sign-in button while logged out leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(R.id.tv_sign).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void signsInOnceADay() {
        loginAs("1001", "13800000000", "123456");
        MainActivity main = openUserPage();
        // Clearing toasts first makes the null check wait for the reply to this tap, not an
        // earlier toast.
        ShadowToast.reset();
        main.findViewById(R.id.tv_sign).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.findViewById(R.id.tv_sign).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The second tap the same day is refused with a different message.
        assertEquals("今天已经签到过了，明天再来吧", ShadowToast.getTextOfLatestToast());
        // Only one sign record exists for 1001, so the refused tap stored nothing.
        assertEquals(1, server.store().filter("signs", "uid", "1001").size());
    }

    @Test
    public void eachMenuEntryOpensItsScreen() {
        loginAs("1001", "13800000000", "123456");
        MainActivity main = openUserPage();
        // ids and screens are parallel arrays of 12 entries, and index i pairs an entry with the
        // activity it must start.
        int[] ids = {R.id.ll_fans, R.id.ll_care, R.id.user_number_box, R.id.user_game, R.id.iv_message,
                R.id.user_community, R.id.user_collection, R.id.user_video, R.id.user_task, R.id.user_service,
                R.id.user_event, R.id.user_setting};
        Class<?>[] screens = {FansActivity.class, FansActivity.class, GiftBoxActivity.class, MyGameActivity.class,
                MessageActivity.class, PostActivity.class, CollectionActivity.class, MyVideoActivity.class,
                TaskActivity.class, ServiceActivity.class, EventActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            android.content.Intent next = started(main);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // ll_fans and ll_care both open FansActivity. Care is told apart by the "type" extra,
            // read with default 0 when it is absent.
            if (ids[i] == R.id.ll_care) {
                assertEquals(FansActivity.TYPE_CARE, next.getIntExtra("type", 0));
            }
        }
    }
}
