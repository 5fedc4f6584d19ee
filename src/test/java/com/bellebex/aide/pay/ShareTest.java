/*
 * Checks the share sheet opened from a game page and from a video feed: the labels it offers, what
 * each target does with and without the QQ or WeChat package installed, collecting, and
 * downloading. Packages are installed into the shadow package manager between taps. Each tap's
 * outcome is read from the latest toast or the next started activity. labels and shareGameTo reach
 * rows by adapter position, so every row must be bound first.
 */
package com.bellebex.aide.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.VideoListActivity;

import org.junit.Test;
import server.UserApi;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The share sheet (issue 16): the link from the stand-in, to the targets the dialog offers; collect and download. */
public class ShareTest extends AppTest {

    /**
     * Installs a bare package; a null signature leaves signatures unset, which the QQ check here
     * accepts.
     */
    private void install(String pkg, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        if (signature != null) info.signatures = new Signature[]{new Signature(signature)};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** A device with WeChat on it: the package the WeChat SDK looks for, with the signature it checks. */
    private void installWeChat() throws Exception {
        // The SDK's own expected signature, read by reflection, so its check passes whatever the
        // value.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        install("com.tencent.mm", (String) sig.get(null));
    }

    private static List<String> labels(RecyclerView entries) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            // Each label is the first text in a row's view; an unbound holder is null here and the
            // call throws.
            out.add(texts(entries.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return out;
    }

    /** Opens the game's share sheet and taps the entry with that label; returns the labels offered. */
    private List<String> shareGameTo(GameDetailActivity a, String label) {
        // Remembers the previous dialog so the wait is for a new sheet, not one left over from an
        // earlier tap.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.gamedetail_iv_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share);
        // Waiting for the last position's holder means every row is available to labels.
        idleUntil(() -> entries.findViewHolderForAdapterPosition(entries.getAdapter().getItemCount() - 1) != null);
        List<String> offered = labels(entries);
        // indexOf gives -1 for a label not offered; then no holder is found and the click throws.
        entries.findViewHolderForAdapterPosition(offered.indexOf(label)).itemView.performClick();
        idleUntil(() -> true);
        return offered;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String link(Intent toWeChat) {
        // The web page URL extra that the WeChat SDK puts on the intent.
        return toWeChat.getStringExtra("_wxwebpageobject_webpageUrl");
    }

    @Test
    public void aGamesShareLinkGoesToQqAndWeChatAndTheGameIsCollected() throws Exception {
        loginAs("1001", "13800000000", "123456");
        GameDetailActivity a = open(GameDetailActivity.class, intent(GameDetailActivity.class).putExtra("gid", "101"));
        idleUntil(() -> screenText(a).contains("龙城霸业"));
        // Drains whatever opening the page started, so later checks see only starts caused by
        // sharing.
        nextStarted();

        // With neither app installed, QQ and WeChat only show toasts, and nothing is started.
        assertEquals(List.of("QQ", "QQ空间", "微信", "朋友圈", "收藏"), shareGameTo(a, "QQ"));
        assertEquals("您还未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        shareGameTo(a, "微信");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());

        install("com.tencent.mobileqq", null);
        shareGameTo(a, "QQ");
        Intent qq = nextStarted();
        assertEquals(Intent.ACTION_SEND, qq.getAction());
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        String text = qq.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the page URL built from the server base URL without
        // "Assassin/", e.g. ".../Assassin/" gives ".../files/seed/share_game_101.html".
        assertTrue(text, text.endsWith(server.baseUrl().replace("Assassin/", "") + "files/seed/share_game_101.html"));

        installWeChat();
        shareGameTo(a, "微信");
        Intent chat = nextStarted();
        assertEquals("com.tencent.mm", chat.getComponent().getPackageName());
        assertTrue(link(chat), link(chat).endsWith("files/seed/share_game_101.html"));
        // Scene 0 is a chat and 1 is moments; the default of -1 would show the extra is missing.
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        shareGameTo(a, "朋友圈");
        Intent moments = nextStarted();
        assertNotNull(moments);
        assertEquals(1, moments.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        // 1001 has game 101 collected already (seed): collect from the sheet toggles it
        assertTrue(UserApi.isCollected(server.store(), "1001", "game", "101"));
        shareGameTo(a, "收藏");
        idleUntil(() -> !UserApi.isCollected(server.store(), "1001", "game", "101"));
    }

    @Test
    public void aVideosShareSheetDownloadsTheVideo() {
        loginAs("1001", "13800000000", "123456");
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        RecyclerView feed = a.findViewById(R.id.rv_video);
        idleUntil(() -> feed.findViewHolderForAdapterPosition(0) != null);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share);
        idleUntil(() -> entries.findViewHolderForAdapterPosition(entries.getAdapter().getItemCount() - 1) != null);
        List<String> offered = labels(entries);
        assertEquals(List.of("QQ", "QQ空间", "微信", "朋友圈", "收藏", "下载"), offered);
        // Position 5 is the download entry, which only the video sheet offers.
        View download = entries.findViewHolderForAdapterPosition(5).itemView;
        download.performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The completion toast carries the file path after its prefix, and the file must be
        // non-empty.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载完成："));
        File file = new File(ShadowToast.getTextOfLatestToast().substring("下载完成：".length()));
        assertTrue(file.length() > 0);
    }
}
