/*
 * Drives the app from launcher resolution to the main screen on a fixed 360x640 dp xhdpi screen,
 * with native graphics so the screenshot holds real pixels. The test finds the launcher activity
 * through the PackageManager and opens it. It then polls with idleUntil for the intent that
 * activity starts, opens that screen from the intent, checks the pager's two pages and waits for
 * the home text before printing and capturing.
 */
package com.bellebex.aide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.ui.activity.MainActivity;
import com.bellebex.aide.ui.activity.SplashActivity;
import com.bellebex.aide.ui.fragment.MainFragment;
import com.bellebex.aide.ui.fragment.UserFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start as the launcher makes it: the stand-in runs, SplashActivity opens from the MAIN/LAUNCHER intent,
 * its 3 s timer opens MainActivity, and the texts of the main screen are printed with a screenshot under target/.
 * README's start command runs this class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void launcherStartsSplashThenMain() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // setPackage limits resolution to this app, so the check proves the manifest's launcher
        // entry is SplashActivity.
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
        launch.setClassName(context, info.activityInfo.name);

        SplashActivity splash = open(SplashActivity.class, launch);
        System.out.println("splash: " + screenText(splash));
        // A one-element array is used because the lambda may only capture effectively final
        // locals; the assignment inside it keeps the intent that was found.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = started(splash)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = open(MainActivity.class, next[0]);
        ViewPager pager = main.findViewById(R.id.main_vp);
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof MainFragment);
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof UserFragment);
        // the home page (GameFragment) shows the stand-in's game of the day
        idleUntil(() -> screenText(main).contains("剑侠情缘"));
        System.out.println("main: " + screenText(main));
        screenshot(main, new File("target/start-main.png"));
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) is used because createBitmap throws on a zero width or height, which a
        // view not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; mkdirs creates target/ when it
        // is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(file);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
