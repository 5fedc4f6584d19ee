// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the list player view, only looked up by the code.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

public class ListGSYVideoPlayer extends StandardGSYVideoPlayer {

    public ListGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ListGSYVideoPlayer(Context context) {
        super(context);
    }

    public ListGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
