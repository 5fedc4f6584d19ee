/*
 * Binds a photo-picker grid. A flag of 1 marks the add-photo slot, drawn with a fixed image that
 * reports its own taps. Any other flag marks a chosen photo, loaded from its path, with a delete
 * button whose taps are reported instead.
 */
package com.bellebex.aide.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealsellPhotoBean;

import java.util.List;

public class PhoneSelectAdapter extends BaseQuickAdapter<DealsellPhotoBean,BaseViewHolder> {
    /**
     * Image for the add slot; the one-argument constructor keeps this default and uses the
     * item_deal_sell_photo layout.
     */
    private  int id=R.mipmap.select_photo_default;
    public PhoneSelectAdapter(int layoutResId, @Nullable List<DealsellPhotoBean> data,int id) {
        super(layoutResId, data);
        this.id=id;
    }

    public PhoneSelectAdapter(@Nullable List<DealsellPhotoBean> data) {
        super(R.layout.item_deal_sell_photo, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DealsellPhotoBean item) {
        // Each branch both shows or hides the delete button and picks which view reports taps, so
        // a recycled cell switches cleanly between slot and photo.
        if(item.getFlag()==1){
            helper.setGone(R.id.image_delete,false);
            helper.setImageResource(R.id.image_photo,id);
            helper.addOnClickListener(R.id.image_photo);
        }else {
            helper.setGone(R.id.image_delete,true);
            Glide.with(mContext).load(item.getPath()).into(((ImageView)helper.getView(R.id.image_photo)));
            helper.addOnClickListener(R.id.image_delete);
        }
    }
}
