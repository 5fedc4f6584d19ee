/*
 * Shows a single image whose URL is passed through getInstance. The URL is stored in the
 * fragment's argument bundle, read back in initView, and loaded into image_sdv with Glide tied to
 * this fragment's lifecycle.
 */
package com.bellebex.aide.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseLazyLoadFragment;

public class ImageFragment extends BaseLazyLoadFragment implements View.OnClickListener {
    private String  url;
    public static ImageFragment getInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        // Without arguments, url stays null and Glide is given a null model to load.
        if(arguments!=null){
            url=arguments.getString("url");
        }
        ImageView imageView=(ImageView) findViewById(R.id.image_sdv);
        Glide.with(this).load(url).into(imageView);

    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_fragment;
    }
}
