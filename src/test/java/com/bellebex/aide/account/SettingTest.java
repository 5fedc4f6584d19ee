/*
 * Checks the settings screen against real state: a cache file of known size, the package's version
 * name, the about entry and logout. Each test opens SettingActivity afresh, and the logout test
 * then opens MainActivity to confirm that the logged-out state shows there too.
 */
package com.bellebex.aide.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.user.UserAppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.AboutActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.MainActivity;
import com.bellebex.aide.ui.activity.SettingActivity;
import com.bellebex.aide.util.Util;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen: cache size and clearing, version, about, log out. */
public class SettingTest extends UserAppTest {

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "img.cache"))) {
            // 2048 zero bytes in the cache directory must show as 2.00KB, that is 2048 / 1024 with
            // two decimals.
            out.write(new byte[2048]);
        }
        SettingActivity a = open(SettingActivity.class, intent(SettingActivity.class));
        assertEquals("2.00KB", text(a, R.id.tv_cache));
        // Clearing both deletes the files and refreshes the label at once, with no reload of the
        // screen.
        a.findViewById(R.id.cl_clean).performClick();
        assertEquals("0.00KB", text(a, R.id.tv_cache));
        assertEquals(0, context.getCacheDir().list().length);
    }

    @Test
    public void versionShownAndAboutOpens() throws Exception {
        SettingActivity a = open(SettingActivity.class, intent(SettingActivity.class));
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        assertNotNull(info.versionName);
        // The label is the package's versionName with a "v" in front.
        assertEquals("v" + info.versionName, text(a, R.id.tv_version));
        a.findViewById(R.id.cl_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void logoutLogsOutEverywhere() {
        // This file's tests don't log in by default, so logout needs an explicit login first.
        loginAs("1001", "13800000000", "123456");
        SettingActivity a = open(SettingActivity.class, intent(SettingActivity.class));
        a.findViewById(R.id.tv_logout).performClick();
        assertTrue(a.isFinishing());
        // Logout both clears the login flag and empties the stored uid.
        assertFalse(Util.isLogin(context));
        assertEquals("", Util.getUid(context));

        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        main.findViewById(R.id.user_logo).performClick();
        assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(1);
        // The second page of the main pager shows the login-or-register prompt once it reads the
        // logged-out state.
        idleUntil(() -> screenText(main).contains("登录/注册"));
    }
}
