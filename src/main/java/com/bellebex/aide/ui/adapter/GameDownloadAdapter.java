/*
 * Shows rows for app-package download tasks and keeps each row in step with its task's progress.
 * Each task carries an ApkModel in progress.extra1, which supplies the icon, name and package.
 * Every bind registers a new listener holding the holder and a freshly generated tag, and stores
 * that same tag on the holder. A listener only touches the row while its tag is still the holder's
 * current one, so callbacks from a task the row no longer shows are dropped. When a download
 * finishes for a row that still shows it, the APK install is started.
 */
package com.bellebex.aide.ui.adapter;

import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ApkModel;
import com.bellebex.aide.util.Util;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class GameDownloadAdapter extends BaseQuickAdapter<DownloadTask, GameDownloadAdapter.GDViewHolder> {

    /**
     * When true, updateUI labels every action button "删除" after the status texts are set.
     */
    private boolean mShowDelete = false;

    public GameDownloadAdapter(int layoutResId, List<DownloadTask> datas) {
        super(layoutResId, datas);
    }

    @Override
    protected void convert(GDViewHolder helper, DownloadTask item) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.no_png)
                .error(R.mipmap.no_png);
        // extra1 is cast to ApkModel, so every task given to this adapter must carry one there.
        ApkModel apkModel = (ApkModel) item.progress.extra1;

        Glide.with(mContext).load(apkModel.iconUrl).apply(options).into(helper.imageViewLogo);
        helper.textViewName.setText(apkModel.name);
        helper.addOnClickListener(R.id.text_button);

        // Draws the current state at once rather than waiting for the next callback.
        helper.updateUI(item.progress);
        // The random UUID prefix makes each bind's tag distinct, even when the same task is bound
        // to the same holder again.
        String tag = genTag(item.progress.tag);
        item.register(new ListDownloadListener(tag, helper)); //由于item是复用的，这里将holder传入，可以避免一系列问题
        helper.setTag(tag);
    }

    /**
     * Only sets the flag; rows show the new label as they are next drawn.
     */
    public void setShowDelete(boolean showDelete) {
        this.mShowDelete = showDelete;
    }

    private String genTag(String text) {
        return UUID.randomUUID() + "_" + text;
    }

    private class ListDownloadListener extends DownloadListener {

        private GDViewHolder holder;

        ListDownloadListener(Object tag, GDViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            // Comparing references works because the listener and the holder got the same String
            // object from one bind; a later bind replaces the holder's tag and silences this
            // listener.
            if (tag == holder.getTag()) {
                holder.updateUI(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            // Errors are only printed here; the row shows the error state the next time updateUI
            // runs for it.
            Throwable throwable = progress.exception;
            if (throwable != null) throwable.printStackTrace();
        }

        @Override
        public void onFinish(File file, Progress progress) {
            if (tag == holder.getTag()) {
                holder.updateUI(progress);
                // Starts the install from the path the task reports, and only for a row that still
                // shows this task.
                Util.installApk(mContext, new File(progress.filePath));
            }
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }


    /**
     * Holder that looks up the row's views once and keeps the tag of the listener last bound to
     * it.
     */
    class GDViewHolder extends BaseViewHolder {
        ImageView imageViewLogo;
        TextView textViewName;
        TextView textViewSize;
        TextView textViewStatus;
        TextView textViewButton;
        ProgressBar progressBar;

        private String tag;

        public GDViewHolder(View itemView) {
            super(itemView);
            imageViewLogo = itemView.findViewById(R.id.image_logo);
            textViewName = itemView.findViewById(R.id.text_name);
            textViewSize = itemView.findViewById(R.id.text_size);
            textViewStatus = itemView.findViewById(R.id.text_status);
            textViewButton = itemView.findViewById(R.id.text_button);
            progressBar = itemView.findViewById(R.id.progressbar);
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Fills in sizes, status text, button label and progress bar from one Progress; it runs on
         * bind and from the progress and finish callbacks.
         */
        public void updateUI(final Progress progress) {
            ApkModel apkModel = (ApkModel) progress.extra1;

            // 显示下载进度
            String currentSize = Formatter.formatFileSize(mContext, progress.currentSize);
            String totalSize = Formatter.formatFileSize(mContext, progress.totalSize);
            textViewSize.setText(currentSize + "/" + totalSize);

            switch (progress.status) {
                case Progress.NONE:
                    textViewStatus.setText("停止");
                    textViewButton.setText("下载");
                    break;
                case Progress.PAUSE:
                    textViewStatus.setText("暂停中");
                    textViewButton.setText("继续");
                    break;
                case Progress.LOADING:
                    String speed = Formatter.formatFileSize(mContext, progress.speed);
                    textViewStatus.setText(String.format("%s/s", speed));
                    textViewButton.setText("暂停");
                    break;
                case Progress.WAITING:
                    textViewStatus.setText("等待中");
                    textViewButton.setText("等待");
                    break;
                case Progress.ERROR:
                    textViewStatus.setText("下载出错");
                    textViewButton.setText("下载");
                    break;
                case Progress.FINISH:
                    // For a finished task, an installed package always gives "打开"; otherwise an
                    // existing file gives "安装" and a missing file gives "下载".
                    if (Util.isApkFileExit(progress.filePath)) {
                        textViewStatus.setText("下载完成");
                        if (Util.isAPPInstalled(mContext, apkModel.packagename)) {
                            textViewButton.setText("打开");
                        } else {
                            textViewButton.setText("安装");
                        }
                    } else {
                        textViewStatus.setText("文件已删除");
                        if (Util.isAPPInstalled(mContext, apkModel.packagename)) {
                            textViewButton.setText("打开");
                        } else {
                            textViewButton.setText("下载");
                        }
                    }
                    break;
            }

            // Progress is scaled to 0..10000 for finer steps; for example, a fraction of 0.4567
            // gives 4567.
            progressBar.setMax(10000);
            progressBar.setProgress((int) (progress.fraction * 10000));

            if (mShowDelete) {
                textViewButton.setText("删除");
            }
        }
    }
}
