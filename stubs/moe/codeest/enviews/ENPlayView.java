// Stand-in for ENViews (moe.codeest.enviews): the play/pause button view, drawn as a plain play icon.
package moe.codeest.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ENPlayView extends ImageView {

    /**
     * Shows a fixed system play icon, unlike the library view, which draws an animated play/pause
     * shape.
     */
    public ENPlayView(Context context) {
        super(context);
        setImageResource(android.R.drawable.ic_media_play);
    }

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(android.R.drawable.ic_media_play);
    }
}
