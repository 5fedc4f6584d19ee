/*
 * Plays the video whose address arrives in the "url" extra, starting at once, with the title
 * hidden and the player's back button wired to the normal back action. Pausing, resuming and
 * releasing the player follow the activity lifecycle.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class VideoActivity extends BaseActivity {
    private StandardGSYVideoPlayer videoPlayer;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(mContext).statusBarColor(R.color.colorBlack).init();
    }

    @Override
    protected void initView() {
        videoPlayer=findViewById(R.id.video_player);
        url=getIntent().getStringExtra("url");
        // The empty string is the title argument; the title view is hidden just below in any case.
        videoPlayer.setUp(url,false, "");
        //隐藏title
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        //设置返回键
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        //允许触摸控制
        videoPlayer.setIsTouchWiget(true);
        //设置返回按键功能
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Playback starts as soon as the view is set up, with no tap needed.
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoPlayer!=null){
            videoPlayer.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(videoPlayer!=null){
            videoPlayer.onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy and then set to null, so the null checks
        // in onPause and onResume skip a player that is already gone.
        if(videoPlayer!=null){
            videoPlayer.release();
            videoPlayer=null;
        }
        super.onDestroy();
    }
}
