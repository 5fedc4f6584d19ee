/*
 * Shows an image passed in by resource id and lets the user save it with a long press. The
 * intent's "image" extra is loaded by Glide, which falls back to wx_code_image on error. The
 * "name" extra is passed to Util.shotScreen together with the image view.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bellebex.aide.R;
import com.bellebex.aide.util.Util;

public class CopyCodeActivity extends AppCompatActivity {

    private ImageView code_image;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_code);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        code_image =(ImageView)findViewById(R.id.code_image);
        name = getIntent().getStringExtra("name");
        Glide.with(CopyCodeActivity.this).load(getIntent().getIntExtra("image",0)).error(R.mipmap.wx_code_image).into(code_image);
        code_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.shotScreen(CopyCodeActivity.this, code_image, name);
                // Returning false leaves the long click unconsumed, so the view's other long-click
                // handling can still run.
                return false;
            }
        });
    }
}
