package com.bellebex.aide.ui.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Verification-code button: a click starts a 60-second countdown shown in place of the text, and
 * the button stays disabled until it ends or resetState() is called.
 */
public class CountdownView extends AppCompatTextView implements Runnable {

    private static final int TOTAL_TIME = 60;
    private int mCurrentTime;
    private CharSequence mRecordText;
    private boolean mFlag;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ends the running countdown at its next tick and gives the original text back.
     */
    public void resetState() {
        mFlag = true;
    }

    @Override
    public boolean performClick() {
        // The text is saved after the click listener has run, so a listener that changes the text
        // changes what is restored.
        boolean click = super.performClick();
        mRecordText = getText();
        // Disabled until run() restores it, so repeat taps cannot restart the count.
        setEnabled(false);
        mCurrentTime = TOTAL_TIME;
        // Posted rather than run directly: the first tick happens on the next loop pass. 60 counts
        // down to a first shown value of 59 S, and the text is restored about 60 seconds later.
        post(this);
        return click;
    }

    @Override
    public void run() {
        if (mCurrentTime == 0 || mFlag) {
            setText(mRecordText);
            setEnabled(true);
            mFlag = false;
        } else {
            mCurrentTime--;
            setText(mCurrentTime + " S");
            postDelayed(this, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick, so a detached view is not updated or kept referenced by the
        // message queue.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
