/*
 * Drives the cheat-report screens against the test backend: the ban list and its two web pages,
 * looking up bans by game and role, sending a report with photos, and the list of one's own
 * reports. Ban and report records are added straight to the store's "bans" and "reports" lists,
 * read back through the screens, and a sent report is checked in the store. Paged lists are tested
 * by making page 2 fail and then retrying it. The web links are also fetched over HTTP from the
 * same server to check what it serves.
 */
package com.bellebex.aide.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.CheatSumActivity;
import com.bellebex.aide.ui.activity.ComplaintActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.LookUpBanActivity;
import com.bellebex.aide.ui.activity.WebActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** CheatSumActivity (the ban list and its two web pages), ComplaintActivity (report, my reports) and LookUpBanActivity. */
@Config(qualifiers = "w360dp-h640dp")
public class CheatReportTest extends AppTest {

    /**
     * Opens a GET on url and returns the whole body decoded as UTF-8. The content type goes out
     * through type[0], a one-slot array the caller allocates. An error status makes getInputStream
     * throw, failing the test.
     */
    private static String fetch(String url, String[] type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        type[0] = c.getContentType();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void banListAndItsWebPagesFromTheServer() throws Exception {
        CheatSumActivity screen = open(CheatSumActivity.class, intent(CheatSumActivity.class));
        // The list must have loaded before the second ban is checked.
        idleUntil(() -> screenText(screen).contains("使用加速外挂"));
        assertTrue(screenText(screen).contains("无敌战神"));

        String[] titles = {"小黑屋", "举报规则"};
        int[] links = {R.id.text2, R.id.text4};
        // links[i] and titles[i] go together: each link's page must contain the matching title.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(links[i]).performClick();
            Intent web = started(screen);
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            String url = web.getStringExtra("url");
            // Each link points under the test server's Reportrole path, so the same backend serves
            // the page.
            assertTrue(url, url.startsWith(server.baseUrl() + "Reportrole/"));
            Activity page = open(WebActivity.class, web);
            // WebActivity must load exactly the url it was handed.
            assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
            String[] type = new String[1];
            // The same url fetched directly must return HTML that holds that page's title.
            assertTrue(fetch(url, type).contains(titles[i]));
            assertTrue(type[0], type[0].startsWith("text/html"));
        }
    }

    /** Ten more bans of 刀刀暴击 in 龙城霸业: 13 bans in all, 12 of that role. */
    private void moreBans() {
        for (int i = 0; i < 10; i++) {
            JsonObject b = new JsonObject();
            // Ids run 1710 to 1719; the day digit i % 9 + 1 runs 1 to 9 and wraps back to 1 at i =
            // 9, so each time keeps one digit after the "0".
            b.addProperty("id", String.valueOf(1710 + i));
            b.addProperty("gamename", "龙城霸业");
            b.addProperty("server", "双线188服");
            b.addProperty("role", "刀刀暴击");
            b.addProperty("disabletime", "1天");
            b.addProperty("admintime", "2024-06-0" + (i % 9 + 1) + " 09:00");
            b.addProperty("admincontent", "刷屏" + i);
            server.store().list("bans").add(b);
        }
    }

    @Test
    public void aFailedBanPageIsAskedForAgainOnRetry() {
        moreBans();
        // Page 2 of the ban list fails at first; after the retry all 13 rows are listed.
        failPage("Reportrole/index", 2);
        CheatSumActivity sum = open(CheatSumActivity.class, intent(CheatSumActivity.class));
        RecyclerView rv = sum.findViewById(R.id.list);
        retryThePage(rv, 13);
        // The scroll is repeated inside the condition until row 12 is laid out and shows its text.
        idleUntil(() -> {
            rv.scrollToPosition(12);
            return texts(rv).contains("恶意刷屏");
        });

        // Same check for the lookup of that role: 10 rows at first, 12 after the retry.
        failPage("Reportrole/disablerole", 2);
        LookUpBanActivity look = open(LookUpBanActivity.class, intent(LookUpBanActivity.class));
        type(look, R.id.edit_gameversion, "龙城霸业");
        type(look, R.id.edit_username, "刀刀暴击");
        look.findViewById(R.id.sumbit).performClick();
        RecyclerView history = look.findViewById(R.id.list);
        idleUntil(() -> ((BaseQuickAdapter<?, ?>) history.getAdapter()).getData().size() == 10);
        retryThePage(history, 12);
    }

    @Test
    public void myReportsAskAFailedPageAgainAndStartOverWhenTheirViewIsRebuilt() {
        loginAs("1001", "13800000000", "123456");
        // Ten reports by user 1001, with ids 1610 to 1619 and roles 挂机0 to 挂机9.
        for (int i = 0; i < 10; i++) {
            JsonObject rep = new JsonObject();
            rep.addProperty("id", String.valueOf(1610 + i));
            rep.addProperty("uid", "1001");
            rep.addProperty("gamename", "龙城霸业");
            rep.addProperty("server", "双线188服");
            rep.addProperty("role", "挂机" + i);
            rep.addProperty("time", "2024-06-01 10:00");
            rep.addProperty("admincontent", "");
            server.store().list("reports").add(rep);
        }
        failPage("Reportrole/mylogo", 2);
        ComplaintActivity screen = open(ComplaintActivity.class, intent(ComplaintActivity.class));
        ((RadioButton) screen.findViewById(R.id.rad_g).findViewById(R.id.rad2)).setChecked(true);
        // The tag FragmentPagerAdapter gives the fragment at position 1 of that pager, the
        // my-reports page.
        Fragment records = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        RecyclerView rv = records.getView().findViewById(R.id.list);
        idleUntil(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 10);
        // 11 rows are expected after the retry: the ten added plus one already stored for this
        // user.
        retryThePage(rv, 11);

        // the view is rebuilt (as a pager does for a page it dropped): the list starts again at page 1
        screen.getSupportFragmentManager().beginTransaction().detach(records).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(records).commitNow();
        RecyclerView again = records.getView().findViewById(R.id.list);
        idleUntil(() -> ((BaseQuickAdapter<?, ?>) again.getAdapter()).getData().size() == 10);
        // The first row after the rebuild is the last report added, so loading started again from
        // page 1 rather than continuing.
        assertTrue(texts(row(again, 0)).contains("挂机9"));
    }

    @Test
    public void reportNeedsLogin() {
        CheatSumActivity screen = open(CheatSumActivity.class, intent(CheatSumActivity.class));
        // Without a login, the report link opens LoginActivity instead of the form.
        screen.findViewById(R.id.text1).performClick();
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void reportWithPhotosIsListedInMyReports() throws Exception {
        loginAs("1001", "13800000000", "123456");
        CheatSumActivity sum = open(CheatSumActivity.class, intent(CheatSumActivity.class));
        sum.findViewById(R.id.text1).performClick();
        // The form is opened with the intent the ban list's report link built, so its extras are
        // the ones that screen passes on.
        Intent go = started(sum);
        assertEquals(ComplaintActivity.class.getName(), go.getComponent().getClassName());
        ComplaintActivity screen = open(ComplaintActivity.class, go);

        type(screen, R.id.version_et, "龙城霸业");
        type(screen, R.id.server_et, "双线188服");
        type(screen, R.id.nichen_et, "外挂狂人");
        ((RadioButton) screen.findViewById(R.id.radG).findViewById(R.id.rad2)).setChecked(true);
        // a missing field is refused before anything is sent
        screen.findViewById(R.id.sumbit).performClick();
        // The description is the field still empty here.
        assertEquals("请输入内容描述", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edit_context, "开加速挂刷怪");

        // two photos from the image selector
        RecyclerView photos = screen.findViewById(R.id.phone_list);
        // Waits until the photo row is bound before tapping it.
        idleUntil(() -> photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_photo).performClick();
        Intent pick = started(screen);
        // The image selector is asked for at most three pictures.
        assertEquals(3, pick.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two small temp files whose last byte differs by i, so the two picks are distinct
            // files.
            File f = File.createTempFile("shot" + i, ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i});
            }
            paths.add(f.getPath());
        }
        // The selector's reply carries the paths under "select_result".
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Runs the queued main-thread work so the photo list takes in the paths before submitting.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        screen.findViewById(R.id.sumbit).performClick();
        // The screen finishes after a successful send.
        idleUntil(screen::isFinishing);
        assertEquals("举报成功，请等待审核", ShadowToast.getTextOfLatestToast());
        JsonObject rep = server.store().find("reports", "role", "外挂狂人");
        assertEquals("1001", rep.get("uid").getAsString());
        // The rad2 choice on this form is stored as type "2".
        assertEquals("2", rep.get("type").getAsString());
        assertEquals("开加速挂刷怪", rep.get("content").getAsString());
        JsonArray pics = rep.getAsJsonArray("pics");
        // Both picked photos reached the server.
        assertEquals(2, pics.size());

        ComplaintActivity again = open(ComplaintActivity.class, intent(ComplaintActivity.class));
        ((RadioButton) again.findViewById(R.id.rad_g).findViewById(R.id.rad2)).setChecked(true);
        // The new report shows as under review, beside the report already stored for this user.
        idleUntil(() -> screenText(again).contains("外挂狂人") && screenText(again).contains("审核中"));
        assertTrue(screenText(again).contains("已核实，封禁7天"));
    }

    @Test
    public void lookUpShowsBansAndSaysSoWhenNone() {
        LookUpBanActivity screen = open(LookUpBanActivity.class, intent(LookUpBanActivity.class));
        // li1 is taken once, before any lookup, so the same view is checked for hiding and for
        // showing again.
        View current = screen.findViewById(R.id.li1);
        type(screen, R.id.edit_gameversion, "龙城霸业");
        type(screen, R.id.edit_username, "刀刀暴击");
        screen.findViewById(R.id.sumbit).performClick();
        idleUntil(() -> screenText(screen).contains("使用加速外挂") && screenText(screen).contains("恶意刷屏"));

        // For a role with no bans the area is hidden, a toast says so, and the earlier rows are
        // gone.
        type(screen, R.id.edit_username, "好人一个");
        screen.findViewById(R.id.sumbit).performClick();
        idleUntil(() -> current.getVisibility() == View.GONE);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertTrue(!screenText(screen).contains("恶意刷屏"));

        // a later lookup that finds bans shows them again
        type(screen, R.id.edit_gameversion, "剑侠情缘");
        type(screen, R.id.edit_username, "无敌战神");
        screen.findViewById(R.id.sumbit).performClick();
        idleUntil(() -> current.getVisibility() == View.VISIBLE && screenText(screen).contains("使用外挂"));
        assertTrue(screenText(screen).contains("永久"));
    }
}
