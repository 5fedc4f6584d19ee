/*
 * Builds a grid of share targets and, on a tap, sends the content through ShareUtil or fires a
 * collect callback. The constructor fills the item list and creates ShareUtil with the ShareInfo
 * object that the setters below later write into. Taps are dispatched by comparing the tapped
 * item's label text, so each label and its branch in the click handler must match exactly.
 */
package com.bellebex.aide.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseDialogFragment;
import com.bellebex.aide.domain.ShareInfo;
import com.bellebex.aide.util.ShareUtil;
import com.bellebex.aide.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BaseDialogFragment.Builder<BaseDialogFragment.Builder> {

    private RecyclerView rvShare;

    /**
     * Backing list handed to the adapter; items are added in the constructor and by setVideo.
     */
    private List<ShareBean> data = new ArrayList<>();

    private ShareAdapter adapter;

    private ShareInfo shareInfo;

    private ShareUtil shareUtil;

    private Context context;

    private onCollectListener listener;


    /**
     * Same as passing islike false, which gives only the four QQ and WeChat targets.
     */
    public ShareDialog(FragmentActivity context){
        this(context, false);
    }

    /**
     * When islike is true, a fifth "收藏" entry is added that calls the collect listener instead of
     * sharing.
     */
    public ShareDialog(FragmentActivity context,boolean islike){
        super(context);
        this.context = context;


        setContentView(R.layout.share_dialog);
        shareInfo = new ShareInfo();
        // Default image for the share card; setImgUrl replaces it.
        shareInfo.setImgUrl("http://oss.example/data/upload/game/20191211/5df0933d7a276.png");
        shareUtil = new ShareUtil(context,shareInfo);
        rvShare = findViewById(R.id.rv_share);

        data.add(new ShareBean(R.mipmap.share_qq,"QQ"));
        data.add(new ShareBean(R.mipmap.share_qzone,"QQ空间"));
        data.add(new ShareBean(R.mipmap.share_wechat,"微信"));
        data.add(new ShareBean(R.mipmap.share_timeline,"朋友圈"));

        if(islike){
            data.add(new ShareBean(R.mipmap.share_copy,"收藏"));
        }

        adapter = new ShareAdapter(R.layout.share_item,data);
        rvShare.setAdapter(adapter);
        // The span count equals the item count at this point, so every item sits in one row: 4
        // columns normally, 5 with islike.
        rvShare.setLayoutManager(new GridLayoutManager(context,data.size()));

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dialog closes before the action runs. Each label is checked in turn, and at
                // most one matches because the labels are distinct.
                dismiss();
                if(ShareDialog.this.adapter.getData().get(position).ShareName.equals("QQ")){
                    shareUtil.setShareQq();
                }
                if(ShareDialog.this.adapter.getData().get(position).ShareName.equals("QQ空间")){
                    shareUtil.setShareQzone();
                }
                if(ShareDialog.this.adapter.getData().get(position).ShareName.equals("微信")){
                    // The 微信 entry passes 0 and the 朋友圈 entry passes 1 to the same method.
                    shareUtil.setShareWeChat(0);
                }
                if(ShareDialog.this.adapter.getData().get(position).ShareName.equals("朋友圈")){
                    shareUtil.setShareWeChat(1);
                }
                // Collect does not touch ShareUtil; it only calls the listener, if one is set.
                if(ShareDialog.this.adapter.getData().get(position).ShareName.equals("收藏")){
                    if(listener != null){
                        listener.collect();
                    }
                }
                if(ShareDialog.this.adapter.getData().get(position).ShareName.equals("下载")){
                    Util.downMp4(ShareDialog.this.context,ShareDialog.this.shareInfo.getVideourl());
                }
            }
        });

    }

    /**
     * Stores the video URL that the download entry uses and appends a "下载" item, with the QQ icon,
     * to the list backing the grid. Calling it twice appends two download items.
     */
    public ShareDialog setVideo(String video){
        shareInfo.setVideourl(video);
        data.add(new ShareBean(R.mipmap.share_qq,"下载"));
        return this;
    }

    public ShareDialog setTitle(String title){
        shareInfo.setTitle(title);
        return this;
    }

    public ShareDialog setDescribe(String describe){
        shareInfo.setDescribe(describe);
        return this;
    }

    public ShareDialog setUrl(String url){
        shareInfo.setUrl(url);
        return this;
    }

    public ShareDialog setImgUrl(String imgUrl){
        shareInfo.setImgUrl(imgUrl);
        return this;
    }

    /**
     * Only the collect entry uses this listener.
     */
    public ShareDialog setOnListener(onCollectListener listener){
        this.listener  = listener;
        return this;
    }


    /**
     * Binds each ShareBean's label and icon into the share_item layout.
     */
    class ShareAdapter extends BaseQuickAdapter<ShareBean, BaseViewHolder> {

        public ShareAdapter(int layoutResId, List<ShareBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ShareBean item) {
            helper.setText(R.id.tv_share,item.getShareName())
                    .setImageResource(R.id.iv_share,item.getShareIcon());
        }
    }

    /**
     * Holds an icon resource id and the label that both shows in the grid and selects the action
     * on tap.
     */
    class ShareBean{
        private int ShareIcon;
        private String ShareName;

        public ShareBean(int ShareIcon,String ShareName){
            this.ShareIcon = ShareIcon;
            this.ShareName = ShareName;
        }

        public int getShareIcon() {
            return ShareIcon;
        }

        public void setShareIcon(int shareIcon) {
            ShareIcon = shareIcon;
        }

        public String getShareName() {
            return ShareName;
        }

        public void setShareName(String shareName) {
            ShareName = shareName;
        }
    }

    /**
     * Called when the collect entry is tapped.
     */
    public interface onCollectListener{
        void collect();
    }

}
