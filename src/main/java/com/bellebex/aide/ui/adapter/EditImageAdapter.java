/*
 * Binds the photo grid used when editing: an item with flag 1 is the add tile, and every other
 * item is a chosen photo with a delete icon. Clicks are handed to the owner's child-click
 * listener.
 */
package com.bellebex.aide.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.EditImageBean;

import java.util.List;

public class EditImageAdapter extends BaseQuickAdapter<EditImageBean, BaseViewHolder> {

    public EditImageAdapter(List<EditImageBean> data) {
        super(R.layout.edit_photo_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EditImageBean editImageBean) {
        // The add tile hides the delete icon, shows the static add image and registers only the
        // photo click. A photo item shows the delete icon, makes it clickable and loads the image
        // from its path. Both branches set visibility because rows are recycled.
        if (editImageBean.getFlag() == 1) {
            helper.setGone(R.id.iv_delete, false)
                    .setImageResource(R.id.iv_edit_photo, R.mipmap.post_pic_add)
                    .addOnClickListener(R.id.iv_edit_photo);
        } else {
            helper.setGone(R.id.iv_delete, true)
                    .addOnClickListener(R.id.iv_delete);
            Glide.with(mContext).load(editImageBean.getPath()).into((ImageView) helper.getView(R.id.iv_edit_photo));
        }
    }
}
