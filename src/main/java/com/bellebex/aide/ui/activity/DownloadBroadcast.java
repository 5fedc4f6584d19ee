package com.bellebex.aide.ui.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * Waits for the update download to finish, then opens the installer on the downloaded file.
 */
public class DownloadBroadcast extends BroadcastReceiver {

    private File file;

    public DownloadBroadcast(File file) {
        this.file = file;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores every broadcast except a finished download.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A file:// uri may not leave the app from N on; the download manager's own
            // content uri of the same download is readable by the installer.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            uri = downloadManager.getUriForDownloadedFile(id);
        }
        // Reached below N, or when the download manager gave no uri.
        if (uri == null) {
            uri = Uri.fromFile(file);
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because a receiver's context is not an Activity. The read grant lets
        // the installer open the content uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
