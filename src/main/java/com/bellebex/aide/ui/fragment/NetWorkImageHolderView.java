/*
 * Binds one banner page: the page's String is loaded by Glide as an image into ivPost, which
 * initView looks up in the item view.
 */
package com.bellebex.aide.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bellebex.aide.R;

class NetWorkImageHolderView extends Holder<String> {
    private Context context;
    private ImageView ivPost;

    public NetWorkImageHolderView(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        ivPost = (ImageView) itemView.findViewById(R.id.ivPost);
    }

    @Override
    public void updateUI(String data) {
        Glide.with(context)
                .load(data)
                .apply(options)
                .into(ivPost);
    }

    /**
     * Shared by every updateUI call: a fallback image while loading and on failure, and corners
     * rounded with a 40 pixel radius.
     */
    RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.no_png)
            .error(R.mipmap.no_png)
            .transform(new RoundedCorners(40));
}
