/*
 * Lists tasks for one of two tabs and lets the user claim a finished task's reward. Selecting a
 * tab sets type and calls getData, which replaces the shared data list when the reply still
 * matches the selected tab. A click on a row's claim label calls achieve, which sends the claim on
 * a background thread and then reloads the list if the claim succeeded. The data list is one
 * object shared with the adapter. The type field decides both which list is fetched and which tid
 * a claim carries.
 */
package com.bellebex.aide.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.TaskResult;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 任务: daily tasks (type 1) and junior tasks (type 2); a finished task's reward is claimed here.
 */
public class TaskActivity extends BaseActivity {
    private TabLayout tab;
    private RecyclerView rv;
    private TaskAdapter adapter;
    /**
     * The adapter keeps this same list object, so it is cleared and refilled in place; assigning a
     * new list here would leave the adapter showing the old one.
     */
    private List<TaskResult.CBean> data = new ArrayList<>();
    /**
     * 1 for the 每日任务 tab, 2 for the 新手任务 tab; it is also sent as the claim's tid.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle("任务");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.task_activity;
    }

    @Override
    protected void initView() {
        tab = findViewById(R.id.tab);
        rv = findViewById(R.id.rv);
        tab.addTab(tab.newTab().setText("每日任务"));
        tab.addTab(tab.newTab().setText("新手任务"));
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab t) {
                // Tab position 0 gives type 1 and position 1 gives type 2. A reply still pending
                // for the old tab is dropped in onResponse because type no longer matches.
                type = t.getPosition() + 1;
                getData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab t) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab t) {
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new TaskAdapter(data);
        rv.setAdapter(adapter);
        // In convert, only tv_achieve is registered as a clickable child, and it is registered on
        // every row, so rows with status "0" or "2" also reach this listener and are ignored here.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a finished task ("1") has a reward to claim.
                if (view.getId() == R.id.tv_achieve && "1".equals(data.get(position).getStatus())) {
                    achieve(data.get(position).getId());
                }
            }
        });
        // The tab listener is attached after the tabs are added, so the first tab's list is loaded
        // here with type 1.
        getData();
    }

    private void getData() {
        // Captured at send time, so the reply can be compared with the tab that is selected when
        // it arrives.
        final int requestType = type;
        NetWork.getInstance(mContext).getTaskList(requestType, new OkHttpClientManager.ResultCallback<TaskResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(TaskResult response) {
                // A reply for a tab that is no longer selected is dropped.
                if (response == null || response.getC() == null || requestType != type) {
                    return;
                }
                // Each reply is the whole list for its type, so the list is replaced rather than
                // appended to.
                data.clear();
                data.addAll(response.getC());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * AchieveTask blocks, so it runs on an AsyncTask thread; tid is the task list's type.
     */
    private void achieve(final String id) {
        // Taken when the claim starts; the later reload uses whatever type is selected when the
        // reply comes back.
        final String tid = String.valueOf(type);
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(mContext).AchieveTask(tid, id);
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                // A null result counts as a failed claim: a toast is shown and the list is not
                // reloaded.
                if (result == null) {
                    toast("领取失败");
                    return;
                }
                // The server's message is shown whether or not the claim worked; only a success
                // code reloads the list, so the row turns to 已领取.
                toast(result.getB());
                if (SUCCESS.equals(result.getA())) {
                    getData();
                }
            }
        }.execute();
    }

    /**
     * Renders one task row from a CBean: title, reward and a status label for the claim button.
     */
    class TaskAdapter extends BaseQuickAdapter<TaskResult.CBean, BaseViewHolder> {

        public TaskAdapter(List<TaskResult.CBean> data) {
            super(R.layout.task_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskResult.CBean item) {
            helper.setText(R.id.tv_task_title, item.getTitle());
            helper.setText(R.id.tv_task_reward, "奖励: " + item.getReward());
            // Status "0" not finished, "1" finished and claimable, "2" claimed.
            String text;
            if ("1".equals(item.getStatus())) {
                text = "领取";
            } else if ("2".equals(item.getStatus())) {
                text = "已领取";
            } else {
                text = "未完成";
            }
            helper.setText(R.id.tv_achieve, text);
            helper.addOnClickListener(R.id.tv_achieve);
        }
    }
}
