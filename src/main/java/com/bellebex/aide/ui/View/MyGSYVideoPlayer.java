/*
 * Extends the GSY standard player to keep an attached danmaku view in step with playback and to
 * change how the controls toggle on a tap. A start-icon click resumes or pauses the danmaku view,
 * or calls the restart listener when the player is still preparing. A tap on the video picks a
 * clear or show variant from the current state and from whether the top container is visible, and
 * each show variant overridden here hides the bottom controls while showing the bottom progress
 * bar. Both setters must be called before the start icon is used.
 */
package com.bellebex.aide.ui.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bellebex.aide.util.LogUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import master.flame.danmaku.ui.widget.DanmakuView;

public class MyGSYVideoPlayer extends StandardGSYVideoPlayer {
    public MyGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public MyGSYVideoPlayer(Context context) {
        super(context);
    }

    public MyGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Set from outside; clickStartIcon uses it without a null check.
     */
    private DanmakuView mDanmakuView;

    public void setmDanmakuView(DanmakuView mDanmakuView) {
        this.mDanmakuView = mDanmakuView;
    }

    private OnRestartListener restartListener;

    public void setRestartListener(OnRestartListener restartListener) {
        this.restartListener = restartListener;
    }

    /**
     * The state is read after super has acted, so it reflects the click's result: playing resumes
     * the comments, still preparing calls the restart listener, and any other state pauses them.
     */
    @Override
    protected void clickStartIcon() {
        super.clickStartIcon();
        LogUtils.e("mCurrentState:" + mCurrentState);
        if(mCurrentState == CURRENT_STATE_PLAYING){
            mDanmakuView.resume();
        }else if(mCurrentState == CURRENT_STATE_PREPAREING){
            restartListener.onRestart();
        }else {
            mDanmakuView.pause();
        }
    }

    /**
     * Replaces the default toggle. In locked fullscreen only the lock button is shown and nothing
     * else changes. Otherwise, in each of the five listed states, a visible top container means
     * the controls are up, so the clear variant runs, else the show variant; unlisted states and a
     * null top container leave the UI unchanged.
     */
    @Override
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            if (mTopContainer != null) {
                if ((mTopContainer.getVisibility() == View.VISIBLE)) {
                    changeUiToPrepareingClear();
                } else {
                    changeUiToPreparingShow();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            if (mTopContainer != null) {
                if ((mTopContainer.getVisibility() == View.VISIBLE)) {
                    changeUiToPlayingClear();
                } else {
                    changeUiToPlayingShow();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (mTopContainer != null) {
                if ((mTopContainer.getVisibility() == View.VISIBLE)) {
                    changeUiToPauseClear();
                } else {
                    changeUiToPauseShow();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            if (mTopContainer != null) {
                if ((mTopContainer.getVisibility() == View.VISIBLE)) {
                    changeUiToCompleteClear();
                } else {
                    changeUiToCompleteShow();
                }
            }
        } else if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            if (mTopContainer != null) {
                if ((mTopContainer.getVisibility() == View.VISIBLE)) {
                    changeUiToPlayingBufferingClear();
                } else {
                    changeUiToPlayingBufferingShow();
                }
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bottom bar's space in the layout while the bottom
     * progress bar shows in its place; the four show overrides below make the same change for the
     * other states.
     */
    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.VISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        super.changeUiToCompleteShow();
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.VISIBLE);
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.VISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.VISIBLE);
    }

    /**
     * Called when the start icon is clicked while the player is still preparing.
     */
    public interface OnRestartListener{
        void onRestart();
    }
}
