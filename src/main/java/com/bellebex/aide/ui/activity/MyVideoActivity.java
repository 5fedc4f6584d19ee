/*
 * Shows the signed-in user's own videos in a three-column grid loaded page by page from the
 * server, and starts new uploads. getData appends each page to data and tells the adapter whether
 * more pages remain, while page tracks the next page to ask for. Tapping a row's child view
 * toggles its like state through videoGood, tapping a row plays it, and a long press confirms and
 * then deletes it on the server. The add button and the floating button either record a clip with
 * the camera or pick one from the gallery. onActivityResult then checks the chosen file and passes
 * its path to UploadVideoActivity. A one-time tip about long-press deletion is shown until the
 * user confirms it.
 */
package com.bellebex.aide.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.VideoMyResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.PersonVideoAdapter;
import com.bellebex.aide.ui.dialog.ConfirmDialog;
import com.bellebex.aide.ui.dialog.TipDialog;
import com.bellebex.aide.ui.dialog.VideoChooseDialog;
import com.bellebex.aide.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 我的视频页面
 */
public class MyVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera recording.
     */
    public static int CODE_ALBUM = 4645;
    public static int CODE_CAMAERA = 4654;

    private RecyclerView rv;
    /**
     * Next page to fetch. Every getData call uses page++, so the first request is page 1 and
     * load-more continues from 2. A failed page takes it back.
     */
    private int page = 1;
    /**
     * Shows data directly and drives load-more through its loadMoreComplete, loadMoreEnd and
     * loadMoreFail calls.
     */
    private PersonVideoAdapter adapter;
    private List<VideoMyResult.CBean.ListsBean> data = new ArrayList<>();
    private String username;
    private ImageView ivAdd;
    private FloatingActionButton fab;
    /**
     * Path of the video to upload. The camera branch sets it before launching the recorder, and
     * the gallery branch sets it from the picked item, because the camera result is handled by
     * reading this field rather than the returned intent.
     */
    private String videoPath = "";
    /**
     * Kept as a field so the tip dialog's confirm callback can write through it after showTip
     * returns.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_activity;
    }

    @Override
    protected void initView() {
        initTitle(R.string.user_video);
        rv = (RecyclerView) findViewById(R.id.rv);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        ivAdd.setOnClickListener(this);
        // This requests page 1 and leaves page at 2 for the first load-more.
        getData(page++);
        initRV();

        showTip();
    }

    private void initRV() {
        adapter = new PersonVideoAdapter(R.layout.my_video_item, data, 1);
        // Three columns per row.
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The like state is flipped. An item already marked SUCCESS gets action 0
                // (unlike), and any other value gets action 1 (like).
                int action = SUCCESS.equals(data.get(position).getIs_good()) ? 0 : 1;
                videoGood(data.get(position).getId(), action, position);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Called by the adapter when the grid scrolls to its end. Each call asks for the
                // current page and advances the counter.
                getData(page++);
            }
        }, rv);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, VideoActivity.class);
                intent.putExtra("url", data.get(position).getUrl());
                startActivity(intent);
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                delete(data.get(position).getId(), position);
                // Consumed, so the release does not also play the video.
                return true;
            }
        });
    }

    /**
     * 视频点赞
     */
    private void videoGood(String videoId, int action, int positon) {
        NetWork.getInstance(mContext).collectVideo(videoId, action, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onResponse(ABResult response) {
                if (response == null) {
                    return;
                }
                // The server's message is shown for any non-null reply, whether or not the change
                // succeeded.
                toast(response.getB());
                if (SUCCESS.equals(response.getA())) {
                    // The local flag is set to match what was just sent, so the next tap chooses
                    // the opposite action without reloading the list.
                    if (action == 0) {
                        data.get(positon).setIs_good("0");
                    } else {
                        data.get(positon).setIs_good(SUCCESS);
                    }
                    // Only the changed row is redrawn.
                    adapter.notifyItemChanged(positon);
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    /**
     * 获取我的视频
     */
    private void getData(int pageNum) {
        NetWork.getInstance(mContext).getMyVideoList("", pageNum, new OkHttpClientManager.ResultCallback<VideoMyResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // The counter is rolled back so the next load-more retries the same page instead
                // of skipping it.
                page--;
                adapter.loadMoreFail();
                e.printStackTrace();
            }

            @Override
            public void onResponse(VideoMyResult response) {
                // An empty reply counts as a failure, with the same rollback as onError.
                if (response == null || response.getC() == null) {
                    page--;
                    adapter.loadMoreFail();
                    return;
                }
                data.addAll(response.getC().getLists());
                adapter.notifyDataSetChanged();
                // Load-more stops once the server's current page reaches its total. For example,
                // nowpage 3 of totalpage 3 ends it, while 2 of 3 keeps it on and the next scroll
                // asks for page 3.
                if (response.getC().getNowpage() >= response.getC().getTotalpage()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 删除视频
     */
    private void delete(String id, int position) {
        // The item itself is captured, not just its position, so the reply can find it again by
        // identity.
        VideoMyResult.CBean.ListsBean video = data.get(position);
        new ConfirmDialog(this).setText("确定要删除该视频吗？").setListener(new ConfirmDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                NetWork.getInstance(mContext).deleteMyVideo(id, new OkHttpClientManager.ResultCallback<ABCResult>() {
                    @Override
                    public void onResponse(ABCResult response) {
                        if(response == null){
                            return;
                        }
                        if (SUCCESS.equals(response.getA())) {
                            // The row is looked up when the server replies, as the list may have
                            // changed since the long press.
                            adapter.remove(data.indexOf(video));
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }
                });
            }

            @Override
            public void onCancel(BaseDialog dialog) {

            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Both the add icon and the floating button lead to the same capture flow.
        switch (v.getId()) {
            case R.id.fab:
            case R.id.iv_add:
                String[] permission = new String[]{
                        Permission.READ_EXTERNAL_STORAGE,
                        Permission.WRITE_EXTERNAL_STORAGE,
                        Permission.CAMERA
                };
                // When storage and camera permissions are all held, the user chooses between
                // camera and gallery. Otherwise the permissions are requested, and granting them
                // opens the gallery picker directly.
                if (XXPermissions.isHasPermission(mContext, permission)) {
                    new VideoChooseDialog(this).setListener(new VideoChooseDialog.OnListener() {
                        @Override
                        public void onCamera(BaseDialog dialog) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            try {
                                // The output file is prepared before launch. If it cannot be
                                // created (null or IOException), the recorder starts without
                                // EXTRA_OUTPUT and videoPath keeps whatever value it had before.
                                File mediaFile = createMediaFile();
                                if (mediaFile != null) {
                                    Uri uriForFile;
                                    //适配安卓7.0私有空间无法调用相机的问题
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uriForFile = FileProvider.getUriForFile(MyVideoActivity.this, Util.getPackageName() + ".fileProvider", mediaFile);
                                    } else {
                                        uriForFile = Uri.fromFile(mediaFile);
                                    }
                                    videoPath = mediaFile.getPath();
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A quality of 1 asks the recorder for high quality.
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            //限制录制视频时间
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);

                            // The recorder writes to EXTRA_OUTPUT when it was set.
                            // onActivityResult then uploads videoPath.
                            startActivityForResult(intent, CODE_CAMAERA);
                        }

                        @Override
                        public void onAlbum(BaseDialog dialog) {
                            //跳转相册
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            // Checking for a handler first avoids ActivityNotFoundException on
                            // devices with no gallery app.
                            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0) {
                                startActivityForResult(intent, CODE_ALBUM);
                            } else {
                                toast("你的手机怎么没有相册？？？");
                            }
                        }
                    }).show();
                } else {
                    XXPermissions.with(mContext).permission(permission).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            //跳转相册
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0) {
                                MyVideoActivity.this.startActivityForResult(intent, CODE_ALBUM);
                            } else {
                                toast("你的手机怎么没有相册？？？");
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            toast("请授予相应的权限");
                        }
                    });
                }
                break;
        }
    }

    /**
     * Returns a new .mp4 file in the app's cache under a "video" folder. It returns null when
     * external storage is not mounted or the folder cannot be made.
     */
    private File createMediaFile() throws IOException {
        File mediaFile = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //定义存储文件夹路径
            String path = mContext.getCacheDir().getPath() + "/" + "video" + "/";
            File dir = new File(path);
            //如果文件夹不存在，就去创建
            if (!dir.exists()) {
                boolean mkdir = dir.mkdirs();
                //如果创建失败，弹出提示
                if (!mkdir) {
                    Log.e("TAG", "文件夹创建失败");
                    return null;
                }
            }
            //定义媒体文件名称
            String name = "V"+String.valueOf(System.currentTimeMillis()).substring(7);
            mediaFile = new File(dir + File.separator + name + ".mp4");
        }
        return mediaFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked for the gallery. A cancelled pick is caught by the null
        // data checks instead.
        if (requestCode == CODE_ALBUM) {
            if (data == null) {
                return;
            }
            if (data.getData() == null) {
                return;
            }
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            // The picked content URI is resolved to a file path through the DATA column of the
            // first row.
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            videoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            //判断是否存在
            String typeStr = Util.getSuffix(videoPath);
            String[] split = new String[]{".jpg", ".png", ".jpeg", ".gif", ".webp"};
            for (String s : split) {
                if (s.equals(typeStr)) {
                    toast("视频文件不存在，请检查该视频是否存在");
                    return;
                }
            }
            // The limit is 50,000,000 bytes. File.length returns 0 for a path that does not exist,
            // so a missing file passes this check.
            if (new File(videoPath).length() > 50 * 1000 * 1000) {
                toast("视频过大");
                return;
            }
            Intent intent = new Intent(mContext, UploadVideoActivity.class);
            intent.putExtra("videoPath", videoPath);
            startActivity(intent);
        } else if (requestCode == CODE_CAMAERA && resultCode == RESULT_OK) {
            Log(videoPath);
            Intent intent = new Intent(mContext, UploadVideoActivity.class);
            intent.putExtra("videoPath", videoPath);
            startActivity(intent);
        }
    }

    /**
     * Shows the long-press tip until the user confirms it once. After that, the flag in
     * SharedPreferences skips the dialog on every later visit.
     */
    private void showTip() {
        SharedPreferences sharedPreferences = getSharedPreferences("isReadPrivacy", Context.MODE_PRIVATE);
        boolean isRead = sharedPreferences.getBoolean("isRead", false);
        if (isRead) {
            return;
        }
        editor = sharedPreferences.edit();
        new TipDialog(this).setListener(new TipDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                editor.putBoolean("isRead", true);
                // commit writes synchronously, so the flag is already saved when the dialog
                // closes.
                editor.commit();
            }
        }).setText("长按视频可删除视频").show();
    }
}
