/*
 * Robolectric tests of the my-videos screen and the upload screen against the test server. The
 * grid is read through its PersonVideoAdapter's data, dialogs are found through ShadowDialog, and
 * activities started for a result are answered through ShadowActivity. The upload flow writes real
 * files into the cache dir, either picked through a fake media provider or written where the
 * camera intent points. It then checks the store's "ossobjects" and "videos" lists. Failure cases
 * stop the server, hold or fail single replies, or point at a file that does not exist.
 */
package com.bellebex.aide.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoMyResult;
import com.bellebex.aide.ui.activity.MyVideoActivity;
import com.bellebex.aide.ui.activity.UploadVideoActivity;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.ui.adapter.PersonVideoAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.UserApi;

/** My videos (issue 12): list, delete, collect, play; record or pick a video, upload it through OSS, tag and publish. */
public class MyVideoTest extends VideoTestBase {

    /**
     * Granting these to the application lets the screen's storage and camera checks pass without a
     * prompt.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * The bytes are never read as a video; they only have to arrive unchanged, compared byte for
     * byte after the camera path.
     */
    private static final byte[] CLIP = "not really a video, but bytes to upload".getBytes();

    private MyVideoActivity myVideos() {
        // Assumes the latest dialog after opening is the tip, and closes it so later showing()
        // calls find the test's own dialogs.
        MyVideoActivity a = open(MyVideoActivity.class, intent(MyVideoActivity.class));
        // the first visit shows a tip once
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("长按视频可删除视频"));
        tip.findViewById(R.id.tv_know).performClick();
        idleUntil(() -> !tip.isShowing());
        return a;
    }

    /**
     * Keeps the adapter's order, so tests can assert on how the list is sorted.
     */
    private static List<String> ids(MyVideoActivity a) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = a.findViewById(R.id.rv);
        for (VideoMyResult.CBean.ListsBean v : ((PersonVideoAdapter) rv.getAdapter()).getData()) {
            out.add(v.getId());
        }
        return out;
    }

    private static RecyclerView grid(MyVideoActivity a, int size) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // Waits both for the exact count and for row 0 to have a view holder, since tests click
        // rows right after.
        idleUntil(() -> ids(a).size() == size && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    private static Dialog showing() {
        // Polls until a dialog exists and is shown, then returns the latest one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void myVideosCollectPlayAndDeleteWithALongPress() {
        loginAs("1002", "13900000000", "654321");
        MyVideoActivity a = myVideos();
        RecyclerView rv = grid(a, 2);
        // User 1002 has two videos, listed 403 before 401.
        assertEquals(List.of("403", "401"), ids(a));
        assertTrue(texts(rv.findViewHolderForAdapterPosition(0).itemView).contains("已发布"));

        assertEquals("收藏成功", clickForToast(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_good)));
        // The store confirms the collect for video 403 under user 1002.
        assertTrue(UserApi.isCollected(server.store(), "1002", "video", "403"));

        // A plain tap on row 1 plays video 401 through VideoActivity with its URL.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = started(a);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("files/seed/video401.mp4"));

        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog confirm = showing();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要删除该视频吗？"));
        confirm.findViewById(R.id.tv_confirm).performClick();
        // After the confirm, 403 leaves the list and the store.
        idleUntil(() -> ids(a).equals(List.of("401")));
        assertNull(server.store().find("videos", "id", "403"));
    }

    /** Answers the media store's query for a picked video with the file's path. */
    public static class Media extends ContentProvider {
        /**
         * Set by the test before the provider is registered. Every query returns this path
         * whatever URI is asked.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void afterThePermissionIsGrantedThePickedVideoGoesToUpload() throws Exception {
        loginAs("1001", "13800000000", "123456");
        // Registering a handler for ACTION_PICK on video media lets the pick intent resolve to an
        // activity.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "com.example.gallery";
        album.activityInfo.name = "Gallery";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(pick, album);
        File clip = new File(context.getCacheDir(), "picked.mp4");
        Files.write(clip.toPath(), CLIP);
        Media.path = clip.getPath();
        // "media" is MediaStore's authority, so queries on MediaStore URIs reach Media.
        ShadowContentResolver.registerProviderInternal("media", new Media());

        MyVideoActivity a = myVideos();
        a.findViewById(R.id.fab).performClick();
        idleUntil(() -> true);
        // Tapping the button first starts an activity for a result. Granting the permissions and
        // answering RESULT_OK lets the screen go on to the album.
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> true);

        ShadowActivity.IntentForResult album2 = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album2.intent.getAction());
        assertEquals(MyVideoActivity.CODE_ALBUM, album2.requestCode);
        shadowOf(a).receiveResult(album2.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")));
        Intent upload = started(a);
        assertEquals(UploadVideoActivity.class.getName(), upload.getComponent().getClassName());
        // The picked file's path, resolved through the provider, is passed on as "videoPath".
        assertEquals(clip.getPath(), upload.getStringExtra("videoPath"));
    }

    @Test
    public void aRecordedVideoIsUploadedTaggedPublishedAndShownInMyVideos() throws Exception {
        loginAs("1001", "13800000000", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // A mounted external storage state, along with the granted permissions, lets the camera
        // option proceed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyVideoActivity a = myVideos();
        // User 1001 starts with one video, which makes two after publishing below.
        grid(a, 1);
        a.findViewById(R.id.fab).performClick();
        Dialog choose = showing();
        choose.findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // the camera records into the file the screen prepared
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the clip into the cache dir's "video" folder under the output URI's last segment,
        // standing in for the camera's recording.
        Files.write(new File(new File(context.getCacheDir(), "video"), output.getLastPathSegment()).toPath(), CLIP);
        // The result carries no data, so the screen must rely on the output file it prepared.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent next = started(a);
        assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(CLIP, Files.readAllBytes(new File(next.getStringExtra("videoPath")).toPath()));

        UploadVideoActivity u = open(UploadVideoActivity.class, next);
        RecyclerView tags = u.findViewById(R.id.rv_tag);
        // Waiting for position 2 ensures at least three tags are bound before row 1 is read.
        idleUntil(() -> tags.findViewHolderForAdapterPosition(2) != null);
        assertEquals("新手", ((TextView) tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString());
        tags.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping a tag copies its name into tv_tag, and that name is what gets stored with the
        // video.
        assertEquals("新手", ((TextView) u.findViewById(R.id.tv_tag)).getText().toString());
        ((EditText) u.findViewById(R.id.et_content)).setText("我的第一个视频");

        ShadowToast.reset();
        u.findViewById(R.id.tv_upload).performClick();
        // The wait dialog must appear with its message before the result toast is awaited.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("正在上传，请稍候"));
        Dialog wait = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());
        // On success the wait dialog is dismissed and the screen finishes itself.
        assertTrue(u.isFinishing());

        JsonObject object = server.store().list("ossobjects").get(0).getAsJsonObject();
        // The stored object's path contains the logged-in phone number, 13800000000.
        assertTrue(object.get("path").getAsString().startsWith("aide-video/video/13800000000/"));
        JsonObject video = server.store().filter("videos", "description", "我的第一个视频").get(0).getAsJsonObject();
        assertEquals("1001", video.get("uid").getAsString());
        assertEquals("新手", video.get("tag").getAsString());
        // The published video points at the URL of the uploaded object.
        assertEquals(object.get("url").getAsString(), video.get("url").getAsString());

        MyVideoActivity again = open(MyVideoActivity.class, intent(MyVideoActivity.class));
        idleUntil(() -> ids(again).size() == 2);
        // Reopening lists two videos with the new one first.
        assertEquals(video.get("id").getAsString(), ids(again).get(0));
    }

    @Test
    public void aFailedUploadShowsItsMessageAndClosesTheWaitDialog() throws Exception {
        loginAs("1001", "13800000000", "123456");
        File clip = new File(context.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), CLIP);
        UploadVideoActivity u = open(UploadVideoActivity.class, intent(UploadVideoActivity.class).putExtra("videoPath", clip.getPath()));
        // the STS and OSS addresses do not answer
        server.stop();
        ShadowToast.reset();
        u.findViewById(R.id.tv_upload).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog wait = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // After a network failure the dialog closes but the screen stays open, and no object is
        // stored.
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());
        assertFalse(u.isFinishing());
        assertEquals(0, server.store().list("ossobjects").size());
    }

    @Test
    public void aFailedPageOfMyVideosIsAskedForAgain() {
        loginAs("1001", "13800000000", "123456");
        // 13 added plus the user's one seeded video makes 14, more than the first page of 12.
        addVideos(13, "1001");
        MyVideoActivity a = myVideos();
        RecyclerView rv = grid(a, 12);
        // The next my-videos request fails, so reaching the end must ask for that page again.
        failNext("videov2/my");
        retryAtTheEnd(rv);
        idleUntil(() -> ids(a).size() >= 14);
        // All 14 ids are distinct, so the retry added no duplicates.
        assertEquals(14, distinct(ids(a)));
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void press(View v) {
        // Both events share the same down time t; the up event is stamped 1000 ms later.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper by one second passes the system long-press timeout, so the
        // long press fires while the finger is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs what the up event posted, such as a click, so the check below would see any started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongPressOnlyAsksToDeleteAndEachDeleteRemovesItsVideo() {
        loginAs("1002", "13900000000", "654321");
        MyVideoActivity a = myVideos();
        RecyclerView rv = grid(a, 2);
        // the delete of 401 is answered last
        Runnable answer = holdReplies("Videov2/del", req -> "401".equals(req.get("video_id")));
        press(rv.findViewHolderForAdapterPosition(1).itemView);
        Dialog confirm = showing();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要删除该视频吗？"));
        // The long press only asks; no screen was started by lifting the finger.
        assertNull(started(a));
        confirm.findViewById(R.id.tv_confirm).performClick();

        // While 401's delete is still pending, 403 is deleted too and its reply arrives first.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        showing().findViewById(R.id.tv_confirm).performClick();
        // Only 403 is gone, so each reply removes its own video rather than one by position.
        idleUntil(() -> ids(a).equals(List.of("401")));
        answer.run();
        // Releasing the held reply removes 401 as well.
        idleUntil(() -> ids(a).isEmpty());
        assertNull(server.store().find("videos", "id", "401"));
    }

    @Test
    public void aVideoThatCannotBeReadClosesTheWaitDialogWithAMessage() {
        loginAs("1001", "13800000000", "123456");
        // The file is never written, so reading it for upload fails.
        File missing = new File(context.getCacheDir(), "gone.mp4");
        UploadVideoActivity u = open(UploadVideoActivity.class, intent(UploadVideoActivity.class).putExtra("videoPath", missing.getPath()));
        ShadowToast.reset();
        u.findViewById(R.id.tv_upload).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        // Even without a network call, the wait dialog closes and nothing reaches the store.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, server.store().list("ossobjects").size());
    }

    @Test
    public void aCancelBeforeTheUploadDoesNotStopIt() throws Exception {
        loginAs("1001", "13800000000", "123456");
        File clip = new File(context.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), CLIP);
        UploadVideoActivity u = open(UploadVideoActivity.class, intent(UploadVideoActivity.class).putExtra("videoPath", clip.getPath()));
        // Cancel shows its toast but leaves the screen able to publish.
        assertEquals("取消上传", clickForToast(u.findViewById(R.id.tv_cancel)));
        ((EditText) u.findViewById(R.id.et_content)).setText("还是要发");
        assertEquals("发布成功", clickForToast(u.findViewById(R.id.tv_upload)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one video with this description is stored after the cancel and the publish.
        assertEquals(1, server.store().filter("videos", "description", "还是要发").size());
    }
}
