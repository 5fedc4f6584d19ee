/*
 * Holds static helpers shared across the app, with no instance state of their own. User data lives
 * in the private SharedPreferences file "user_info": saveUserInfo and savePermissions write it,
 * the getters read it back with ""/0/false defaults, isLogin decides where JumpActivityIsLogin
 * sends the user, and Logout empties the whole file. The cache helpers walk the internal and
 * external cache folders recursively to total or delete them. The file helpers copy streams
 * through one 8 KB buffer loop, which downMp4 also uses to write an OkHttp download whose toasts
 * are posted back to the main thread.
 */
package com.bellebex.aide.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bellebex.aide.MyApplication;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.WebActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App-wide helpers: the logged-in user's store, jumps, versions, cache, files and apks.
 */
public class Util {

    /**
     * Name of the preferences file that every getter and setter here opens; all the keys below
     * live in this one file, so Logout's clear removes each of them.
     */
    private static final String USER_INFO = "user_info";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_HEAD_URL = "head_url";
    private static final String KEY_ROLE = "role";
    private static final String KEY_UID = "uid";
    private static final String KEY_IS_LOGIN = "is_login";
    /**
     * The four manager-right keys hold ints, not strings: savePermissions converts the server's
     * text through toInt, and isManager compares the stored values against 1.
     */
    private static final String KEY_DELETE_POST = "delete_post";
    private static final String KEY_STICKY_POST = "sticky_post";
    private static final String KEY_LOCK_POST = "lock_post";
    private static final String KEY_EDIT_POST = "edit_post";
    private static final String KEY_USERTYPE = "usertype";

    /** 渠道号 and app id that the server knows this build by. */
    private static final String AGENT_ID = "cps001";
    private static final String APP_ID = "1";

    /**
     * Request code sent with the storage request; the activity's permission result arrives under
     * this same code 1.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, although verifyStoragePermissions checks
     * only the write one to decide whether to ask.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Opened in MODE_PRIVATE, so only this app reads it; each call asks the Context again, so
     * callers keep no cached instance.
     */
    private static SharedPreferences getUserInfo(Context context) {
        return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user after a login (avatar, nickname as role, uid) and the login state.
     */
    public static void saveUserInfo(Context context, String username, String password, String headUrl,
                                    String role, String uid, boolean isLogin) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getter called right after returns the new values.
        getUserInfo(context).edit()
                .putString(KEY_USERNAME, username)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_HEAD_URL, headUrl)
                .putString(KEY_ROLE, role)
                .putString(KEY_UID, uid)
                .putBoolean(KEY_IS_LOGIN, isLogin)
                .apply();
    }

    /**
     * Manager rights as the server sends them ("1" = allowed).
     */
    public static void savePermissions(Context context, String deletePost, String stickyPost,
                                       String lockPost, String editPost) {
        // Each value goes through toInt, so a missing or non-numeric right is stored as 0, which
        // isManager treats as not allowed.
        getUserInfo(context).edit()
                .putInt(KEY_DELETE_POST, toInt(deletePost))
                .putInt(KEY_STICKY_POST, toInt(stickyPost))
                .putInt(KEY_LOCK_POST, toInt(lockPost))
                .putInt(KEY_EDIT_POST, toInt(editPost))
                .apply();
    }

    public static void savePermissions(Context context, String deletePost, String stickyPost,
                                       String lockPost, String editPost, String usertype) {
        // Reuses the four-argument overload, then stores usertype as a string in a second,
        // separate edit.
        savePermissions(context, deletePost, stickyPost, lockPost, editPost);
        getUserInfo(context).edit().putString(KEY_USERTYPE, usertype).apply();
    }

    /**
     * Integer.parseInt rejects null, "", surrounding spaces and decimals with
     * NumberFormatException, so null, " 1" and "1.0" all become 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void saveHeadUrl(Context context, String headUrl) {
        getUserInfo(context).edit().putString(KEY_HEAD_URL, headUrl).apply();
    }

    public static void saveRole(Context context, String role) {
        getUserInfo(context).edit().putString(KEY_ROLE, role).apply();
    }

    /**
     * Each getter returns its default ("", 0 or false) when nothing was saved, which is also the
     * case after Logout.
     */
    public static String getUsername(Context context) {
        return getUserInfo(context).getString(KEY_USERNAME, "");
    }

    public static String getUid(Context context) {
        return getUserInfo(context).getString(KEY_UID, "");
    }

    public static String getHeadUrl(Context context) {
        return getUserInfo(context).getString(KEY_HEAD_URL, "");
    }

    public static String getRole(Context context) {
        return getUserInfo(context).getString(KEY_ROLE, "");
    }

    public static boolean isLogin(Context context) {
        return getUserInfo(context).getBoolean(KEY_IS_LOGIN, false);
    }

    public static int getPermissionDelete(Context context) {
        return getUserInfo(context).getInt(KEY_DELETE_POST, 0);
    }

    public static int getPermissionSticky(Context context) {
        return getUserInfo(context).getInt(KEY_STICKY_POST, 0);
    }

    public static int getPermissionLock(Context context) {
        return getUserInfo(context).getInt(KEY_LOCK_POST, 0);
    }

    public static int getPermissionEdit(Context context) {
        return getUserInfo(context).getInt(KEY_EDIT_POST, 0);
    }

    /**
     * A manager is a user with at least one of the manager rights.
     */
    public static boolean isManager(Context context) {
        // Only an exact 1 counts, so a stored 2 gives false. Each getPermission call opens the
        // preferences file again.
        return getPermissionDelete(context) == 1 || getPermissionSticky(context) == 1
                || getPermissionLock(context) == 1 || getPermissionEdit(context) == 1;
    }

    /**
     * Forgets the logged-in user and the rights.
     */
    public static void Logout(Context context) {
        // clear removes every key in "user_info": username, password, rights and usertype. isLogin
        // then returns false.
        getUserInfo(context).edit().clear().apply();
    }

    /**
     * The context argument is not used; every caller gets the same constant.
     */
    public static String getAgentId(Context context) {
        return AGENT_ID;
    }

    public static String getAppId(Context context) {
        return APP_ID;
    }

    public static String getPackageName() {
        // Uses MyApplication's context, so the version helpers need no Context from the caller.
        return MyApplication.getContext().getPackageName();
    }

    public static int getVersionCode() {
        try {
            // On NameNotFoundException the stack trace is printed and 0 is returned instead of
            // throwing; getVersionName returns "" in the same way.
            return MyApplication.getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName() {
        try {
            return MyApplication.getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void JumpActivity(Context context, Class<?> clazz) {
        context.startActivity(new Intent(context, clazz));
    }

    /**
     * Opens clazz for a logged-in user, the login screen otherwise.
     */
    public static void JumpActivityIsLogin(Context context, Class<?> clazz) {
        // Reads only the is_login flag, so a user saved with isLogin false goes to login even
        // though a uid is stored.
        if (isLogin(context)) {
            JumpActivity(context, clazz);
        } else {
            JumpActivity(context, LoginActivity.class);
        }
    }

    public static void openWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Size of the internal and external cache folders, e.g. "1.25MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // getFolderSize returns 0 for a null or missing folder, so this call needs no null check
        // even when getExternalCacheDir gives null.
        long size = getFolderSize(context.getCacheDir());
        // The external cache is counted only while shared storage is mounted; otherwise only the
        // internal cache adds to the total.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        // Empties the folders but keeps them, because deleteDir never deletes the directory it is
        // handed.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles gives null for a plain file, so the recursion ends here and adds that
            // file's length. For example, a folder with files of 300 and 700 bytes sums to 1000.
            return file.length();
        }
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /**
     * Deletes what is inside dir; dir itself stays.
     */
    private static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        // A plain file, or a folder that cannot be listed, gives null. The recursion stops and the
        // caller's f.delete() removes it.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied before f.delete(), because File.delete fails on a directory
            // that still has entries.
            deleteDir(f);
            f.delete();
        }
    }

    private static String getFormatSize(long size) {
        // The smallest unit is KB, so 512 bytes give "0.50KB". For example, 1310720 bytes are 1280
        // KB, which is not below 1024, so 1280/1024 gives "1.25MB".
        double kiloByte = size / 1024.0;
        if (kiloByte < 1024) {
            // Locale.US keeps the dot as the decimal separator whatever the device language.
            return String.format(Locale.US, "%.2fKB", kiloByte);
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return String.format(Locale.US, "%.2fMB", megaByte);
        }
        // Anything of 1024 MB or more is shown in GB with two decimals.
        return String.format(Locale.US, "%.2fGB", megaByte / 1024);
    }

    /**
     * Puts text on the clipboard.
     */
    public static void copy(Context context, String text) {
        // "text" is the clip's label; the new clip replaces whatever the clipboard held.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Copies the content of source into dest.
     */
    public static void copy(File source, File dest) throws IOException {
        // Both streams are opened before the try and closed in finally, whether or not the copy
        // throws.
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(dest);
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read reports end of stream (-1). Neither stream is closed
        // here; the callers close them.
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    /**
     * The file's suffix with its dot, e.g. ".mp4"; "" when there is none.
     */
    public static String getSuffix(String path) {
        // For example, "/movies/a.mp4" gives ".mp4". In "/v1.0/clip" the last dot comes before the
        // last slash, so "" is returned. "name." gives ".".
        int dot = path.lastIndexOf(".");
        if (dot < 0 || dot < path.lastIndexOf("/")) {
            return "";
        }
        return path.substring(dot);
    }

    /**
     * Sets the drawable as the view's background, tinted with color (e.g. "#ff0000").
     */
    public static void setBackgroundTint(Context context, int drawableRes, View view, String color) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource. wrap lets DrawableCompat tint it on older platforms.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as a
        // color without its '#'.
        DrawableCompat.setTint(drawable, Color.parseColor(color));
        view.setBackground(drawable);
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The apk MIME type routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isAPPInstalled(Context context, String packageName) {
        // Null or empty names return false at once, without asking the PackageManager.
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkFileExit(String path) {
        // True only for a path that exists; null gives false without building a File.
        return path != null && new File(path).exists();
    }

    /**
     * Starts the installed app with this package name.
     */
    public static void openOtherApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; both cases show the same toast.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Saves the picture the ImageView shows to the gallery under name; true when it was saved.
     */
    public static boolean shotScreen(Context context, ImageView imageView, String name) {
        Drawable drawable = imageView.getDrawable();
        // A drawable without an intrinsic size (a ColorDrawable reports -1) cannot size the
        // bitmap, so it is refused before createBitmap would throw.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the canvas size; without this the drawable draws at its old bounds and
        // the bitmap may stay empty or cropped.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // insertImage returns the new image's uri as text, or null when the media store refused
        // it.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
        if (url == null) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Asks for storage access if it is not granted yet.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Only the write permission is checked. If it is missing, both read and write are
        // requested, and the answer reaches the activity's permission callback with request code
        // 1.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Downloads the video at url into the app's movies folder and tells the user when it is done.
     */
    public static void downMp4(final Context context, String url) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // The file is named after the current time in milliseconds, so downloads started at
        // different moments write different files.
        final File file = new File(dir, System.currentTimeMillis() + ".mp4");
        // OkHttp runs its callbacks on its own threads, where a Toast cannot be shown; this
        // handler, bound to the main looper, carries each message back.
        final Handler handler = new Handler(Looper.getMainLooper());
        Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; the result arrives later in one of the two callbacks below.
        OkHttpClientManager.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toastOnMain(handler, context, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply is turned into an IOException, so the same catch deletes
                        // the file and reports the failure.
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        // Only the file stream is closed here; the body's stream is released by
                        // response.close below.
                        out.close();
                    }
                    toastOnMain(handler, context, "下载完成：" + file.getPath());
                } catch (IOException e) {
                    // Removes a partly written file, so a failed download leaves no file behind.
                    file.delete();
                    toastOnMain(handler, context, "下载失败");
                } finally {
                    // Closes the response on every path, success or failure, which frees its
                    // connection.
                    response.close();
                }
            }
        });
    }

    private static void toastOnMain(Handler handler, final Context context, final String msg) {
        // post queues the Runnable, so the toast shows after the main thread finishes its current
        // work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
