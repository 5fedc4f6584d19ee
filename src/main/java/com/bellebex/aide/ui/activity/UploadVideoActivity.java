/*
 * Lets the user re-encode a chosen video, upload it to Alibaba Cloud OSS, and then register the
 * upload with the app's backend, with an optional text and one tag. The upload button starts a
 * worker thread that re-encodes the file into the cache directory and calls upload(). upload()
 * builds an OSS client and starts an asynchronous put, keeping its task so it can be cancelled.
 * The worker thread and the OSS callbacks report only through handler messages, so the wait dialog
 * and toasts are handled on the main thread. After a success message, uploadNotify() sends the
 * object key to the backend; when the backend accepts it, the cache file is deleted and the screen
 * is closed.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.gyf.immersionbar.ImmersionBar;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseDialog;
import com.bellebex.aide.domain.ABResult;
import com.bellebex.aide.domain.VideoTagResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.adapter.SearchCommonAdapter;
import com.bellebex.aide.ui.dialog.WaitDialog;
import com.bellebex.aide.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class UploadVideoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCancel,tvUpload;
    private String videoPath="";//视频地址
    private String dealedVideoPath="";//处理后视频地址
    /**
     * Object key of the uploaded video, set in upload() and later sent by uploadNotify(); it stays
     * empty until an upload has been started.
     */
    private String videoOssPath="";
    /**
     * Stays empty until a tag is tapped; whatever value it holds when the upload succeeds is what
     * uploadNotify() sends.
     */
    private String tagId="";//标签
    private EditText etContent;
    private ImageView ivVideo;
    /**
     * Created only when UPLOAD_START is handled; the success and failure cases dismiss this same
     * instance.
     */
    private BaseDialog dialog;
    private TextView tvTag;
    private RecyclerView rvTag;
    private SearchCommonAdapter adapter;
    /**
     * The adapter is built over this same list object and getTag() appends to it, so
     * notifyDataSetChanged is enough to show the fetched tags.
     */
    private List<VideoTagResult.CBean>tags=new ArrayList<>();
    /**
     * Handle of the running OSS put, set only by upload(); the cancel button cancels it and then
     * clears it.
     */
    private OSSAsyncTask task;
    /**
     * Holds the most recent worker thread started by the upload button.
     */
    private Thread thread;
    /**
     * Message codes for handler: START opens the wait dialog, while SUCCESS and FAIL close it.
     */
    private final int UPLOAD_SUCCESS=777,UPLOAD_START=666,UPLOAD_FAIL=555;
    /**
     * Set by the cancel button, cleared by the upload button and read only in upload(), so
     * cancelling during re-encoding stops the upload from being sent once encoding finishes.
     */
    private boolean uploadCancel=false;
    @Override
    protected int getLayoutId() {
        return R.layout.upload_video_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWhiteTitle("上传视频");
        ImmersionBar.with(mContext).statusBarColor(R.color.colorTikTokBlack).init();
    }

    @Override
    protected void initView() {
        // Path of the source video, passed in by the starting activity; it is both the thumbnail
        // source and the encoder input.
        videoPath=getIntent().getStringExtra("videoPath");
        Log(videoPath);
        tvCancel=findViewById(R.id.tv_cancel);
        tvUpload=findViewById(R.id.tv_upload);
        ivVideo=findViewById(R.id.iv_video);
        etContent=findViewById(R.id.et_content);
        tvTag=findViewById(R.id.tv_tag);
        rvTag=findViewById(R.id.rv_tag);
        tvCancel.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        glide(videoPath,ivVideo);

        initTag();
    }

    private void initTag() {
        FlexboxLayoutManager manager=new FlexboxLayoutManager(mContext);
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        rvTag.setLayoutManager(manager);
        // The request is sent before the adapter is built; the response only appends to tags and
        // then notifies adapter.
        getTag();
        adapter=new SearchCommonAdapter(tags);
        rvTag.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a tag shows its name in tvTag and records its id; a later tap replaces
                // both, so only one tag is ever sent.
                tvTag.setText(tags.get(position).getTag());
                changeVisibility(tvTag);
                tagId=tags.get(position).getId();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                uploadCancel=true;
                toast("取消上传");
                // While task is null no put has begun, so the interrupt and cancel are skipped; a
                // cancel during encoding acts only through uploadCancel.
                if(task!=null){
                    if(thread!=null&&thread.isAlive()){
                        thread.interrupt();
                    }
                    task.cancel();
                    task=null;
                }
                break;
            case R.id.tv_upload:
                // Each press starts a new thread and overwrites thread, so two presses run two
                // encodes and two uploads. A cancel pressed before this upload does not stop it.
                uploadCancel=false;
                thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Shown first so the wait dialog is up before the long re-encode starts;
                        // the dialog is not cancelable, so the user waits until the upload ends.
                        handler.obtainMessage(UPLOAD_START).sendToTarget();
                        try {
                            // The output name is the current time in milliseconds followed by the
                            // suffix Util.getSuffix gives for the source path, so each press
                            // writes its own cache file.
                            File file=new File(mContext.getCacheDir().getPath()+"/"+System.currentTimeMillis()+ Util.getSuffix(videoPath));
                            dealedVideoPath=file.getPath();
                            Log(dealedVideoPath);
                            // Re-encodes to a target bitrate of 2000*1000 = 2,000,000 bits per
                            // second; process() blocks this worker thread until the output is
                            // written, which is why all of this runs off the main thread.
                            VideoProcessor.processor(mContext).input(videoPath).output(dealedVideoPath).bitrate(2000*1000).progressListener(new VideoProgressListener() {
                                @Override
                                public void onProgress(float progress) {
                                    Log(progress+"");
                                }
                            }).process();
                            // The remote name takes a fresh millisecond time, so it can differ
                            // from the cache file name; its suffix comes from the re-encoded path.
                            upload(dealedVideoPath,System.currentTimeMillis()+Util.getSuffix(dealedVideoPath));
                        } catch (Exception e) {
                            // Any encode or upload setup failure lands here; the wait dialog is
                            // closed and the failure shown.
                            e.printStackTrace();
                            handler.obtainMessage(UPLOAD_FAIL, "上传失败").sendToTarget();
                        }
                    }
                });
                thread.start();
                break;
        }
    }

    private void getTag(){
        NetWork.getInstance(mContext).getTagList(new OkHttpClientManager.ResultCallback<VideoTagResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(VideoTagResult response) {
                if(response==null){
                    return;
                }
                tags.addAll(response.getC());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void upload(String videoPath,String fileName){
        // Cancel was pressed before the upload began; nothing is sent, the wait dialog is closed
        // and the re-encoded file stays in the cache.
        if(uploadCancel){
            handler.obtainMessage(UPLOAD_FAIL, "取消上传").sendToTarget();
            try {
                if (dealedVideoPath != null) {
                    if (!dealedVideoPath.equals("")) {
                    }
                }
            }catch (Exception e){

            }

            return;
        }
        Log("压缩2");
        // Keys take the form video/<username>/<fileName>, so two uploads by one user collide only
        // if they get the same millisecond name.
        videoOssPath="video/"+ Util.getUsername(mContext)+"/"+ fileName;

        // When the system property aide.server is set, the STS address, the OSS endpoint and the
        // bucket name all follow from it; otherwise fixed defaults are used for all three.
        String server = System.getProperty("aide.server");
        OSSAuthCredentialsProvider provider = new OSSAuthCredentialsProvider(server == null ? "https://sts.example/sts-server/sts.php" : server + "sts/sts.php");
        ClientConfiguration configuration = new ClientConfiguration();
        // Connection and socket timeouts are 15 seconds each; at most 5 requests run at once, and
        // a failed request is retried up to 2 times before onFailure is called.
        configuration.setConnectionTimeout(15 * 1000);
        configuration.setSocketTimeout(15 * 1000);
        configuration.setMaxConcurrentRequest(5);
        configuration.setMaxErrorRetry(2);
        OSS oss = new OSSClient(getApplicationContext(), server == null ? "https://oss-cn-zhangjiakou.aliyuncs.com" : server.replace("Assassin/", ""),provider,configuration);
// 构造上传请求
        PutObjectRequest put = new PutObjectRequest(server == null ? "YOUR_OSS_BUCKET" : "aide-video", videoOssPath, videoPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                long progress=currentSize*100/totalSize;
            }
        });
// 异步上传
        task= oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");

                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                Log("成功");
                // Only the message is sent here; the backend call in uploadNotify() runs once the
                // handler processes the message on the main thread.
                handler.obtainMessage(UPLOAD_SUCCESS).sendToTarget();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    Log("本地异常，如网络异常等");
                    handler.obtainMessage(UPLOAD_FAIL, "网络异常").sendToTarget();
                    clientExcepion.printStackTrace();
                }
                // Each non-null exception posts its own UPLOAD_FAIL, so a toast appears for each
                // kind of failure present.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    handler.obtainMessage(UPLOAD_FAIL, "服务异常").sendToTarget();
                }
            }
        });
    }

    /**
     * Bound to the main looper, so messages from the worker thread and the OSS callbacks are
     * handled on the UI thread; UPLOAD_START is posted before the put begins, so the dialog exists
     * before any result message arrives.
     */
    Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPLOAD_SUCCESS:
                    dialog.dismiss();
                    uploadNotify();
                    break;
                case UPLOAD_FAIL:
                    dialog.dismiss();
                    // msg.obj carries the text to show: the cancel notice, the network or service
                    // message, or the generic failure.
                    toast((String) msg.obj);
                    break;
                case UPLOAD_START:
                    dialog=new WaitDialog(UploadVideoActivity.this).setMessage("正在上传，请稍候")
                            .setCancelable(false).show();
                    // Shown now, not on a later turn of the loop, so a failure reported at once
                    // still finds it showing and closes it.
                    getSupportFragmentManager().executePendingTransactions();
                    break;
            }
        }
    };
    private void uploadNotify(){
        // Reports the object key, the typed text and tagId to the backend; the cache file is kept
        // unless the reply's code equals SUCCESS.
        NetWork.getInstance(mContext).confirmUploadSucceed(videoOssPath, etContent.getText().toString(), tagId, new OkHttpClientManager.ResultCallback<ABResult>() {
            @Override
            public void onError(Request request, Exception e) {
                Log("上传失败了啊");
            }

            @Override
            public void onResponse(ABResult response) {
                if(response==null){
                    return;
                }
                toast(response.getB());
                try {
                    if(SUCCESS.equals(response.getA())){
                        // The re-encoded file is removed and the screen finished only on
                        // acceptance; any other reply leaves the user here with the file still
                        // cached.
                        new File(dealedVideoPath).delete();
                        mContext.finish();
                    }
                }catch (Exception e){
                }
            }
        });
    }
}
