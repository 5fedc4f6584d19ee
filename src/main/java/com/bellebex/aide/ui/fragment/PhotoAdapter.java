/*
 * Binds each item's slide picture into the image view of main_image_item through Glide, with
 * rounded corners; no other field of the item is shown.
 */
package com.bellebex.aide.ui.fragment;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.NewMainData;

import java.util.List;

class PhotoAdapter extends BaseQuickAdapter<NewMainData.MingrenBean, BaseViewHolder> {

    public PhotoAdapter( List<NewMainData.MingrenBean> list) {
        super(R.layout.main_image_item, list);
    }


    @Override
    protected void convert(BaseViewHolder helper, NewMainData.MingrenBean item) {
        ImageView imageView=helper.getView(R.id.image);
        RequestOptions options=new RequestOptions();
        // RoundedCorners takes its radius in pixels, so the corners are 15 px whatever the screen
        // density.
        options.transform(new RoundedCorners(15));
        Glide.with(mContext).load(item.getSlide_pic()).apply(options).into(imageView);
    }
}
