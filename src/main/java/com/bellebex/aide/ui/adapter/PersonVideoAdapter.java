/*
 * Binds one video tile of a user's video list: the cover image, a like icon whose taps go to the
 * list's child-click listener, and a status message that is shown only in mode 1.
 */
package com.bellebex.aide.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoMyResult;

import java.util.List;

public class PersonVideoAdapter extends BaseQuickAdapter<VideoMyResult.CBean.ListsBean,BaseViewHolder> {
    /**
     * Display mode; the two-argument constructor leaves it at 0, so the status text stays hidden.
     */
    private int type;
    public PersonVideoAdapter(int layoutResId, @Nullable List<VideoMyResult.CBean.ListsBean> data,int type) {
        super(layoutResId, data);
        this.type=type;
    }

    public PersonVideoAdapter(int layoutResId, @Nullable List<VideoMyResult.CBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoMyResult.CBean.ListsBean item) {
        Glide.with(mContext).load(item.getPic()).into(((ImageView)helper.getView(R.id.iv_video)));
        // Only the string "0" shows the plain icon; any other value, including null, shows the
        // highlighted one.
        if("0".equals(item.getIs_good())){
            helper.setImageResource(R.id.iv_good,R.mipmap.video_good);
        }else {
            helper.setImageResource(R.id.iv_good,R.mipmap.video_good_primary);
        }
        helper.addOnClickListener(R.id.iv_good);
        if(type==1){
            // The status text is set in both modes so a recycled tile never keeps a stale message;
            // setGone with true shows the view and false hides it.
            helper.setGone(R.id.tv_status,true).setText(R.id.tv_status,item.getStatusmsg());
        }else {
            helper.setGone(R.id.tv_status,false).setText(R.id.tv_status,item.getStatusmsg());
        }

    }
}
