/*
 * Splash screen that opens MainActivity after a 3-second timer unless the user acts first. The
 * skip button runs the same task at once. Once the server has sent the splash image and a gid,
 * tapping the image opens MainActivity with GameDetailActivity on top. It also sends the JPush
 * registration id and the current username to the server. The timer is cancelled whenever the
 * splash leaves by another path, so MainActivity is not started twice.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.request.RequestOptions;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.util.MessageReceiver;
import com.bellebex.aide.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvJump;
    private TimerTask task;
    private Timer timer;
    private ImageView ivSplash;
    private String gid;

    @Override
    protected int getLayoutId() {
        // requestWindowFeature only works before the content view is set, so these window settings
        // must run before the returned layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.splash_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched from the launcher while the task already exists: just close the splash
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // TimerTask.run executes on the Timer's background thread when scheduled, but runs on the
        // calling thread when invoked from onClick.
        task = new TimerTask() {
            @Override
            public void run() {
                startActivity(MainActivity.class);
                finish();
            }
        };
        timer = new Timer();
        // Fires once after 3000 ms.
        timer.schedule(task, 3000);
    }

    @Override
    protected void initView() {
        tvJump = findViewById(R.id.tv_jump);
        tvJump.setOnClickListener(this);
        ivSplash = findViewById(R.id.iv_splash);
        getImage();
        getJpush();
    }

    private void getImage() {
        NetWork.getInstance(mContext).getSplashImg(new OkHttpClientManager.ResultCallback<ABCResult>(){
            @Override
            public void onResponse(ABCResult response) {
                if (response==null) {
                    return;
                }
                // The image is loaded only while mContext is non-null.
                if (mContext != null) {
                    glide(response.getB(),
                            ivSplash,
                            new RequestOptions().placeholder(R.mipmap.wancms_splash)
                                    .error(R.mipmap.wancms_splash));
                }
                // The image becomes clickable only after a reply supplies gid, so without a reply
                // tapping it does nothing.
                gid = response.getC();
                ivSplash.setOnClickListener(SplashActivity.this);
            }
            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    private void getJpush() {
        // Sends the registration id, a platform tag, the username and a fixed "box" tag. The reply
        // and any error are ignored.
        NetWork.getInstance(this).getJpushUrl(JPushInterface.getRegistrationID(getApplicationContext()), "android", Util.getUsername(this), "box", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {

            }
        });
    }

    /**
     * Registers a MessageReceiver with LocalBroadcastManager for MESSAGE_RECEIVED_ACTION.
     */
    public void registerMessageReceiver() {
        MessageReceiver mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MessageReceiver.MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jump:
                // Removing the listener stops a second tap from running the task again. The timer
                // is cancelled right after so the scheduled run does not launch MainActivity a
                // second time.
                tvJump.setOnClickListener(null);
                task.run();
                timer.cancel();
                break;
            case R.id.iv_splash:
                // Cancelled first so the timer cannot start MainActivity again. MainActivity is
                // started before the detail screen, so back from the detail screen returns to it.
                timer.cancel();
                startActivity(MainActivity.class);
                Intent intent=new Intent(this,GameDetailActivity.class);
                intent.putExtra("gid",gid);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // timer is null when onCreate returned early for a launcher relaunch, so it is checked
        // before cancelling.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
