/*
 * Downloads game 101 from GameDetailActivity and checks the finished progress, the server's
 * download count, the installer intent and the saved file, then MyGameActivity's row for that
 * download: install, open once the package exists, and delete through manage. downloadGame101
 * starts the download for both tests. OkDownload's tasks and DownloadManager's records last for
 * the whole process, so dropDownloads runs both before and after each test to start from an empty
 * list. Storage permissions and the package-install permission are granted before any screen
 * opens.
 */
package com.bellebex.aide.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.MyGameActivity;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Download and install (issue 8): one/game gives the apk, the download runs from the stand-in, MyGameActivity's actions. */
public class GameDownloadTest extends GameAppTest {

    /**
     * The apk MIME type, which every install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Before
    public void grantStorage() {
        // Clearing here as well as after each test drops any tasks left over from earlier in the
        // run.
        dropDownloads();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Makes the package manager report the package-install permission as granted.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** The download list lives for the process; each test starts with none. */
    @After
    public void dropDownloads() {
        for (Progress p : DownloadManager.getInstance().getAll()) {
            // Each Progress's tag is its task key; for this game it is "101", the key getTask is
            // given later.
            OkDownload.getInstance().removeTask(p.tag);
        }
    }

    private GameDetailActivity downloadGame101() {
        GameDetailActivity a = openGame("101", "经典传奇");
        TextView button = a.findViewById(R.id.text_download);
        // The button reads 下载 before the download and 安装 once it has finished; contentEquals is
        // used because getText returns a CharSequence.
        assertEquals("下载", button.getText().toString());
        button.performClick();
        idleUntil(() -> "安装".contentEquals(button.getText()));
        return a;
    }

    @Test
    public void downloadFromDetailThenInstall() {
        GameDetailActivity a = downloadGame101();
        // A finished download leaves the progress bar at 10000, and the server's stored
        // downloadnum must read 125001 afterwards.
        assertEquals(10000, ((android.widget.ProgressBar) a.findViewById(R.id.progress_download)).getProgress());
        assertEquals("125001", server.store().find("games", "gid", "101").get("downloadnum").getAsString());

        // the finished download is handed to the installer through the app's FileProvider
        Intent install = started(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals("com.bellebex.aide.fileProvider", install.getData().getAuthority());
        // The installer gets a content uri under com.bellebex.aide.fileProvider whose path ends in
        // the saved file's name, game101.apk.
        assertTrue(install.getData().getPath().endsWith("/game101.apk"));
        File apk = new File(OkDownload.getInstance().getTask("101").progress.filePath);
        assertTrue(apk.length() > 0);

        // a tap on "安装" installs again
        a.findViewById(R.id.text_download).performClick();
        // The second tap must hand the installer the same uri as the first.
        assertEquals(install.getData(), started(a).getData());
    }

    @Test
    public void myGamesListsTheDownloadAndItsActions() throws Exception {
        downloadGame101();
        File apk = new File(OkDownload.getInstance().getTask("101").progress.filePath);
        MyGameActivity games = open(MyGameActivity.class, intent(MyGameActivity.class));
        RecyclerView rv = games.findViewById(R.id.rv);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The row reads name, downloaded over total size, status and action; both sizes are the
        // full file length because the download is done, formatted by size.
        assertEquals("[龙城霸业, " + size(apk) + "/" + size(apk) + ", 下载完成, 安装]", texts(row).toString());

        // 安装
        row.findViewById(R.id.text_button).performClick();
        Intent install = started(games);
        assertEquals(APK, install.getType());
        assertEquals("com.bellebex.aide.fileProvider", install.getData().getAuthority());

        // once the game is installed the row offers 打开, which starts it
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.longcheng";
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.longcheng", "com.example.longcheng.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Rebinding the rows lets them see the package just installed, after which the button
        // reads 打开.
        rv.getAdapter().notifyDataSetChanged();
        idleUntil(() -> "打开".contentEquals(((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_button)).getText()));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_button).performClick();
        // Tapping 打开 must start exactly the registered launcher component.
        assertEquals(main, started(games).getComponent());

        // 管理 -> 删除 asks, then drops the download and its file
        games.findViewById(R.id.tv_manage).performClick();
        idleUntil(() -> true);
        TextView button = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_button);
        assertEquals("删除", button.getText().toString());
        button.performClick();
        // The delete asks first in an AlertDialog; its positive button confirms.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否删除游戏？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the row leaves the list, the apk file is deleted, and both the
        // OkDownload task and the DownloadManager record are gone.
        idleUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertFalse(apk.exists());
        assertNull(OkDownload.getInstance().getTask("101"));
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
    }

    /**
     * Formats a byte count with Formatter.formatFileSize and the test's context, for comparison
     * with the row's size texts.
     */
    private String size(File f) {
        return android.text.format.Formatter.formatFileSize(context, f.length());
    }
}
