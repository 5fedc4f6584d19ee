/*
 * Shows a loading dialog in the MyDialog style, with a frame animation and a caption passed to the
 * constructor. The caption is only applied in onCreate. The animation follows the dialog's
 * visibility: it starts when the dialog is shown and stops when it is dismissed.
 */
package com.bellebex.aide.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.aide.R;

public class LoadDialog extends AlertDialog {
    private TextView text_name;
    private Context context;
    private String text;
    private ImageView imageView;
    private AnimationDrawable animationDrawable;
    private ImageView image_close;
    private ImageView image;

    public LoadDialog(Context context, String text) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate and setContentView because a window feature cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_dialog);
        image = findViewById(R.id.image);
        image.setBackgroundResource(R.drawable.anim_loading);
        // The cast holds only while anim_loading is an animation drawable. The listeners below
        // start and stop this same instance.
        animationDrawable = (AnimationDrawable) image.getBackground();
        text_name = findViewById(R.id.text_name);
        text_name.setText(text);
        // onCreate runs during the first show(), before the show callback is delivered, so
        // listeners registered here still catch the first show.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animationDrawable.stop();
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                animationDrawable.start();
            }
        });
    }

}
