/*
 * Customizes the standard GSY video player with a cover image, a mute toggle and a callback for
 * the full-screen back button. The cover stays visible until the rendering surface is ready, and
 * setViewShowState refuses to hide it any other way. byStartedClick records a user tap or seek, so
 * the playing and buffering states hide the controls on their own only when the user has not
 * touched the player; changeUiToNormal clears it. The superclass creates the full-screen and
 * small-window players, which are then adjusted: the cover is reloaded and the back button gains
 * the backliner hook.
 */
package com.bellebex.aide.ui.activity;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.bellebex.aide.R;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import moe.codeest.enviews.ENPlayView;

public class SampleCoverVideo extends StandardGSYVideoPlayer {
    public ImageView musicnumber;
    /**
     * True while this view has not muted the music stream; setmusic flips it on every tap.
     */
    boolean isopen = true;
    ImageView mCoverImage;
    String mCoverOriginUrl;
    int mDefaultRes;
    /**
     * Optional callback, run after the full-screen back button has left full screen.
     */
    public Backliner backliner;

    public void setBackliner(Backliner backliner) {
        this.backliner = backliner;
    }

    public interface Backliner {
        void click();
    }

    public SampleCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        musicnumber = (ImageView) findViewById(R.id.musicnumber);
        mCoverImage = (ImageView) findViewById(R.id.thumbImage);
        mStartButton = (ENPlayView) findViewById(R.id.start);
        musicnumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setmusic();
            }
        });
        // -1 is the player's initial state before any playback
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            // The cover is shown while nothing is playing, so the first frame is not preceded by a
            // blank area.
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void showWifiDialog() {
        // Starts playback straight away instead of showing the superclass's network warning
        // dialog.
        startPlayLogic();
    }

    @Override
    protected void clickStartIcon() {
        super.clickStartIcon();
    }

    public void dianji() {
        // Public entry point that does the same thing as tapping the start icon.
        clickStartIcon();
    }

    public void setmusic() {
        if (isopen == true) {
            // setStreamMute acts on the device's whole music stream, not only this player. After
            // muting, the icon becomes wancms_music_open; after unmuting, wancms_music_close.
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            musicnumber.setImageResource(R.mipmap.wancms_music_open);
            isopen = false;
        } else {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            musicnumber.setImageResource(R.mipmap.wancms_music_close);
            isopen = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_fengmian;
    }

    /**
     * 加载封面
     */
    public void loadCoverImage(String url, int res) {
        // The URL and res are saved so the full-screen player can load the same cover. res is only
        // stored, and a failed load shows the fixed zhishi_show1 image. The application context
        // keeps the Glide request independent of this view's activity.
        mCoverOriginUrl = url;
        mDefaultRes = res;
        Glide.with(getContext().getApplicationContext())
                .load(url)
                .error(R.mipmap.zhishi_show1)
                .into(mCoverImage);
    }


    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The full-screen player is a separate instance, so the cover is loaded into it from the
        // saved URL and res.
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) super.startWindowFullscreen(context, actionBar, statusBar);
        sampleCoverVideo.loadCoverImage(mCoverOriginUrl, mDefaultRes);
        sampleCoverVideo.getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the default clearFullscreenLayout leaves full screen;
                // otherwise the listener handles it. In both cases backliner is called afterwards
                // when it is set.
                if (mBackFromFullScreenListener == null) {
                    clearFullscreenLayout();
                } else {
                    mBackFromFullScreenListener.onClick(v);
                }
                if (backliner != null) {
                    backliner.click();
                }
            }
        });
        return sampleCoverVideo;
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) super.showSmallVideo(size, actionBar, statusBar);
        // On the small-window copy, the start button is hidden and its field cleared.
        sampleCoverVideo.mStartButton.setVisibility(GONE);
        sampleCoverVideo.mStartButton = null;
        return sampleCoverVideo;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // Once the surface reports an update, the cover is hidden so the video shows through.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Calls that would hide the cover are dropped here, so only the surface callbacks, which
        // call setVisibility directly, can hide it.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // For render types other than TEXTURE, the cover is hidden as soon as the surface exists;
        // texture rendering waits for onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }


    /**
     * Set when the user taps the player or starts seeking, and cleared on return to the normal
     * state. While it is set, the playing and buffering states leave the controls visible.
     */
    protected boolean byStartedClick;

    @Override
    protected void onClickUiToggle() {
        // In locked full screen, a tap only shows the lock button, without toggling the UI or
        // setting byStartedClick.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        // Set before super so that UI changes triggered by the toggle already see the interaction.
        byStartedClick = true;
        super.onClickUiToggle();
    }

    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        // Clearing the flag here lets the next playback hide its controls automatically again.
        byStartedClick = false;
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
        // While preparing, the bottom bar and start button are always hidden, whatever the flag
        // says.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }


    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
        // Controls are hidden automatically only when the user has not tapped or seeked since the
        // last normal state.
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Debuger.printfLog("Sample startAfterPrepared");
        // After preparation the full controls are hidden and only the thin bottom progress bar is
        // shown.
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging the seek bar counts as user interaction, so the controls stay visible through
        // the buffering that follows.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }
}
