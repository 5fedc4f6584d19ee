/*
 * Full-screen wallpaper viewer driven by three intent extras: id, pic and iscollect. It shows the
 * image from pic and offers saving it, setting it as the system wallpaper, and adding it to the
 * user's collection on the server. Saving goes through Util.shotScreen, and only a successful save
 * reports a download for id. Tapping the image shows the li1 toolbar, and show_all hides it again
 * for an unobstructed view.
 */
package com.bellebex.aide.ui.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.util.Util;

import java.io.IOException;

import okhttp3.Request;

public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView show_all,down,setting,collection;
    private LinearLayout li1;
    private ImageView image;
    private TextView back;
    /**
     * iscollect is "1" when already collected and "0" otherwise. The caller must pass it, since
     * equals is called on it directly.
     */
    private String pic,iscollect,id;
    private WallpaperManager wallpaperManager;
    /**
     * Result of the most recent set-wallpaper attempt, read right after that attempt to choose the
     * toast.
     */
    private boolean issucceed=false;
    /**
     * Passed to Util.shotScreen along with the image view.
     */
    private String name="壁纸";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        id=getIntent().getStringExtra("id");
        pic = getIntent().getStringExtra("pic");
        iscollect = getIntent().getStringExtra("iscollect");
        collection=(TextView)findViewById(R.id.collection);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
        // its minimum size first. Otherwise the icon would not appear.
        if (iscollect.equals("1")) {
            Drawable drawable = getResources().getDrawable(R.mipmap.bizhi_collection2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collection.setCompoundDrawables(null, drawable, null, null);

        }
        collection.setOnClickListener(this);
        li1=(LinearLayout)findViewById(R.id.li1);
        image=(ImageView)findViewById(R.id.image);
        Glide.with(this).load(pic).into(image);
        setting=(TextView)findViewById(R.id.setting);
        down=(TextView)findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The download is reported to the server only when shotScreen returns true.
              if (Util.shotScreen(ShowImageActivity.this, image, name)){
                  sumbitDown();
              }
            }
        });
        back=(TextView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wallpaperManager=WallpaperManager.getInstance(this);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Glide has loaded the image, or when it is animated, there is no
                // BitmapDrawable to set.
                if (!(image.getDrawable() instanceof BitmapDrawable)) {
                    Toast.makeText(ShowImageActivity.this,"设置失败",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // These log lines are diagnostics only; the desired size is never used to
                    // scale the bitmap.
                    Log.i("aaaa",""+wallpaperManager.getDesiredMinimumHeight());
                    Log.i("aaaa",""+wallpaperManager.getDesiredMinimumWidth());
                    wallpaperManager.getDrawable();
                    // setBitmap replaces the wallpaper, so a failed set keeps the current one.
                    Bitmap b = ((BitmapDrawable)image.getDrawable()).getBitmap();
                    wallpaperManager.setBitmap(b);
                    issucceed=true;
                } catch (IOException e) {
                    e.printStackTrace();
                    issucceed=false;
                }
                if (issucceed==true){
                    Toast.makeText(ShowImageActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ShowImageActivity.this,"设置失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
        show_all=(TextView)findViewById(R.id.show_all);
        show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Hides the toolbar for a full view; tapping the image brings it back.
               li1.setVisibility(View.GONE);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                li1.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.collection:
                // Only "0" sends the request; any other value is treated as already collected.
                if (iscollect.equals("0")){
                    sumbitCollection();
                }else {
                    Toast.makeText(ShowImageActivity.this,"已收藏",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    public void  sumbitCollection(){
        // On a reply with a equal to "1", the icon switches to the collected one. Any other
        // non-null reply shows b as the message. Network errors are ignored.
        NetWork.getInstance(this).collectionWallpaper(id, new OkHttpClientManager.ResultCallback<ABCResult>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABCResult result) {
               if (result!=null&&result.getA().equals("1")){
                   Toast.makeText(ShowImageActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
                   Drawable drawable = getResources().getDrawable(R.mipmap.bizhi_collection2);
                   drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                   collection.setCompoundDrawables(null, drawable, null, null);
               }else if (result!=null) {
                   Toast.makeText(ShowImageActivity.this,result.getB(),Toast.LENGTH_SHORT).show();
               }
            }
        });
    }
    public void sumbitDown(){
        // Reports one download of wallpaper id; the reply and any error are ignored.
        NetWork.getInstance(this).sumbieWallpaperDownNumber(id, new OkHttpClientManager.ResultCallback<ABCResult>() {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABCResult result) {

            }
        });
    }
}
