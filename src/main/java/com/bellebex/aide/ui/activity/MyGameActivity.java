/*
 * Lists every download task that OkDownload has on record and lets the user act on each row
 * through one action button. initView restores the tasks from the DownloadManager database into
 * mListTask and hands that list to GameDownloadAdapter. The child-click listener reads the
 * button's current label and maps it to delete, start or resume, pause, install or open, changing
 * mListTask and refreshing the adapter itself. The manage toggle switches the adapter into a mode
 * that shows delete buttons. onResume refreshes the rows so their labels follow status changes
 * made while the screen was hidden.
 */
package com.bellebex.aide.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.ApkModel;
import com.bellebex.aide.ui.adapter.GameDownloadAdapter;
import com.bellebex.aide.util.Util;

import java.io.File;
import java.util.List;

/**
 * 用户游戏页面
 */
public class MyGameActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Restored download tasks; the row positions passed to the click listener index into this
     * list.
     */
    private List<DownloadTask> mListTask;
    private GameDownloadAdapter mAdapter;
    private TextView mTextViewManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.user_game);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_game_activity;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.rv);
        mTextViewManger = findViewById(R.id.tv_manage);

        mTextViewManger.setOnClickListener(this);
        // OkDownload.restore turns each saved Progress record from the database into a
        // DownloadTask, so tasks from earlier sessions reappear here.
        mListTask = OkDownload.restore(DownloadManager.getInstance().getAll());
        mAdapter = new GameDownloadAdapter(R.layout.game_download_item, mListTask);
        //添加分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The action is chosen by the button's visible text, so any change to the labels
                // the rows show must be matched by the string comparisons below.
                if (view.getId() == R.id.text_button) {
                    TextView tv = (TextView) view;
                    String text = tv.getText().toString();
                    if (text.equals("删除")) {
                        new AlertDialog.Builder(mContext).setMessage("是否删除游戏？")
                                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The task is removed from OkDownload first, with true
                                        // also asking it to delete the downloaded file. Removing
                                        // the list entry first would shift the following rows, and
                                        // get(position) would then pick the wrong task.
                                        mListTask.get(position).remove(true);
                                        mListTask.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else if (text.equals("下载") || text.equals("继续")) {
                        // The task is started first and its status is checked right after. A
                        // status of Progress.ERROR at that point sends the user back to the game's
                        // detail page to download it again.
                        mListTask.get(position).start();
                        if (mListTask.get(position).progress.status == Progress.ERROR) {
                            toast("下载出错，请重新下载游戏");
                            // The ApkModel is read from extra1 before the task is removed, because
                            // its id is still needed to open the detail page afterwards.
                            Progress progress = mListTask.get(position).progress;
                            ApkModel model = (ApkModel) progress.extra1;
                            mListTask.get(position).remove(true);
                            mListTask.remove(position);
                            mAdapter.notifyDataSetChanged();
                            Intent intent = new Intent(mContext, GameDetailActivity.class);
                            intent.putExtra("gid", model.id);
                            startActivity(intent);
                        }
                    } else if (text.equals("暂停") || text.equals("等待")) {
                        mListTask.get(position).pause();
                    } else if (text.equals("安装")) {
                        // The installer is given the file at the path the download task recorded.
                        Progress progress = mListTask.get(position).progress;
                        File file = new File(progress.filePath);
                        Util.installApk(mContext, file);
                    } else if (text.equals("打开")) {
                        // Any exception here is only logged. This includes a ClassCastException or
                        // NullPointerException when extra1 is not an ApkModel.
                        try {
                            Progress progress = mListTask.get(position).progress;
                            ApkModel model = (ApkModel) progress.extra1;
                            Util.openOtherApp(mContext, model.packagename);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rows are redrawn when the screen returns, so button labels reflect progress or
        // installs that happened meanwhile.
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_manage) {
            // This flips the label between the manage and cancel texts. For example, "管理" becomes
            // "取消", and the next line then turns delete mode on because the label now reads "取消".
            mTextViewManger.setText(mTextViewManger.getText().toString().equals("管理") ? "取消" : "管理");
            mAdapter.setShowDelete(mTextViewManger.getText().toString().equals("取消"));
            mAdapter.notifyDataSetChanged();
        }
    }
}
