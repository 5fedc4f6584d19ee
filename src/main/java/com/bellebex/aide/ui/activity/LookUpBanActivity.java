/*
 * Looks up a player's ban record from a game version and role name. The submit button checks both
 * inputs, resets paging, then starts two separate network requests. One request fills a fixed
 * panel with the current ban. The other fills a RecyclerView with pages of ban history. The fields
 * pagecode and isOver are shared by the submit handler, the load-more listener and the history
 * callback, so paging restarts on each search and moves forward on each load-more request.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.LookBanHistoryResult;
import com.bellebex.aide.domain.LookBanResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.List;

import okhttp3.Request;

public class LookUpBanActivity extends AppCompatActivity {

    private EditText edit_gameversion;
    private EditText edit_username;
    private ImageView sumbit;
    private RecyclerView list;
    private ListAdapter adapter;
    private TextView username,reason,time,time_long;
    private LinearLayout li1;
    /**
     * Page of history to request next. It starts at 1 and is set back to 1 on every search.
     */
    private int pagecode = 1;
    /**
     * Set to true once the server reports that the current page equals the total page count. After
     * that, load-more requests end at once.
     */
    private boolean isOver = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_up_ban);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edit_gameversion = findViewById(R.id.edit_gameversion);
        edit_username = findViewById(R.id.edit_username);
        sumbit = findViewById(R.id.sumbit);
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        username = findViewById(R.id.username);
        reason = findViewById(R.id.reason);
        time = findViewById(R.id.time);
        time_long = findViewById(R.id.time_long);

        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected, so whitespace-only input is sent as
                // typed.
                if (edit_gameversion.getText().toString().equals("")) {
                    Toast.makeText(LookUpBanActivity.this, "请输入游戏版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_username.getText().toString().equals("")) {
                    Toast.makeText(LookUpBanActivity.this, "请输入角色名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Paging is reset before the requests so the history callback sees pagecode 1 and
                // replaces the previous search's rows instead of appending to them.
                pagecode = 1;
                isOver = false;
                adapter.setNewData(null);
                getdataNew();
                getdataHistory();
            }
        });


        li1 = findViewById(R.id.li1);


        // The adapter is created after the submit listener is registered. That listener only reads
        // it when clicked, which is after onCreate has finished.
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // When isOver is true, no request is made. Otherwise the page counter is
                // increased, for example from 1 to 2, before getdataHistory reads it.
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    pagecode += 1;
                    getdataHistory();
                }
            }
        }, list);
    }


    public void getdataNew() {
        NetWork.getInstance(this).LookupBanNew(edit_gameversion.getText().toString(), edit_username.getText().toString(), new OkHttpClientManager.ResultCallback<LookBanResult>() {
            @Override
            public void onResponse(LookBanResult response) {
                // A null response or a missing payload hides the current-ban panel and shows a "no
                // data" toast. The error callback does nothing, so the panel keeps whatever it
                // last showed.
                if (response != null && response.getC() != null) {
                    li1.setVisibility(View.VISIBLE);
                    username.setText(response.getC().getRole());
                    reason.setText(response.getC().getAdmincontent());
                    time.setText(response.getC().getAdmintime());
                    time_long.setText(response.getC().getDisabletime());
                } else {
                    Toast.makeText(LookUpBanActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    li1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    public void getdataHistory() {
        NetWork.getInstance(this).LookupBanHisory(pagecode + "", edit_gameversion.getText().toString(), edit_username.getText().toString(), new OkHttpClientManager.ResultCallback<LookBanHistoryResult>() {
            @Override
            public void onResponse(LookBanHistoryResult response) {
                // A missing payload or an empty list leaves the adapter untouched, so neither
                // loadMoreComplete nor loadMoreEnd is called in that case.
                if (response != null && response.getC() != null && response.getC().getLists() != null) {
                    if (response.getC().getLists().size()>0){
                        // Page 1 replaces the adapter data. Later pages are added to the existing
                        // list and made visible by the notifyDataSetChanged call below.
                        if (pagecode == 1) {
                            adapter.setNewData(response.getC().getLists());
                        } else {
                            adapter.getData().addAll(response.getC().getLists());
                        }
                        adapter.loadMoreComplete();
                        // When the returned page equals the total page count, for example page 3
                        // of 3, further loading is marked finished.
                        if (response.getC().getNow_page() == response.getC().getTotal_page()) {
                            isOver = true;
                            adapter.loadMoreEnd();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // Undoes the increment made by the load-more listener, so the next retry asks for
                // the same page again.
                pagecode -= 1;
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * Binds each history entry to a lookup_ban_item row, using the same four fields that the
     * current-ban panel shows.
     */
    class ListAdapter extends BaseQuickAdapter<LookBanHistoryResult.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter(List<LookBanHistoryResult.CBean.ListsBean> lists) {
            super(R.layout.lookup_ban_item, lists);
        }

        @Override
        protected void convert(BaseViewHolder helper, LookBanHistoryResult.CBean.ListsBean item) {
            helper.setText(R.id.username, item.getRole());
            helper.setText(R.id.reason, item.getAdmincontent());
            helper.setText(R.id.time, item.getAdmintime());
            helper.setText(R.id.time_long, item.getDisabletime());


        }
    }
}
