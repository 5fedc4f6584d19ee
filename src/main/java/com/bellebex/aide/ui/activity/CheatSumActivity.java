/*
 * Shows a paged list of records (server, role, disable time and admin content) fetched with
 * getCheatList, with four shortcut buttons that open the complaint screen, the lookup screen and
 * two web pages. onCreate wires the buttons, builds the RecyclerView with ListAdapter and requests
 * page 1. Each later page is requested when the list scrolls to its end. pagecode and isOver are
 * shared between the load-more listener and the network callbacks: pagecode names the page in
 * flight, and isOver stops further requests once the server reports its last page.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ComplaintRecord;
import com.bellebex.aide.network.HttpUrl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.util.Util;

import java.util.List;

import okhttp3.Request;

public class CheatSumActivity extends AppCompatActivity {

    private RecyclerView list;
    private ListAdapter adapter;
    /**
     * Page number sent to the server, starting at 1, so the first getdata fills the list rather
     * than appending to it.
     */
    private int pagecode = 1;
    /**
     * Set once the returned page equals the total page count; after that, load-more requests only
     * end the footer and make no network call.
     */
    private boolean isOver = false;
    private TextView text1,text3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheat_sum);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike text3, which uses Util.JumpActivity, this button goes through
                // Util.JumpActivityIsLogin.
                Util.JumpActivityIsLogin(CheatSumActivity.this, ComplaintActivity.class);
            }
        });
        findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openWeb(CheatSumActivity.this, "", HttpUrl.MAIN_URL + "Reportrole/prison?uname=10000000000");
            }
        });
        findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.JumpActivity(CheatSumActivity.this, LookUpBanActivity.class);
            }
        });
        findViewById(R.id.text4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openWeb(CheatSumActivity.this, "", HttpUrl.MAIN_URL + "Reportrole/rule");
            }
        });
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(CheatSumActivity.this, RecyclerView.VERTICAL, false));
        // The adapter starts with no data; the first successful page replaces it through
        // setNewData.
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    // The page number is raised before the request and rolled back if the request
                    // fails, so a retry asks for the same page.
                    pagecode++;
                    getdata();
                }
            }
        }, list);
        // Loads page 1 directly; the load-more listener requests every page after that.
        getdata();
    }

    public void getdata() {
        NetWork.getInstance(CheatSumActivity.this).getCheatList("" + pagecode, new OkHttpClientManager.ResultCallback<ComplaintRecord>() {
            @Override
            public void onResponse(ComplaintRecord result) {
                // A missing or empty list leaves both the adapter data and the load-more footer
                // untouched.
                if (result.getC().getLists() != null && result.getC().getLists().size() > 0) {
                    // Page 1 replaces the data, while later pages are appended to the adapter's
                    // own list and shown by the notifyDataSetChanged call below.
                    if (pagecode == 1) {
                        adapter.setNewData(result.getC().getLists());
                    } else {
                        adapter.getData().addAll(result.getC().getLists());
                    }
                    adapter.loadMoreComplete();
                    // Example: with total_page 3, page 3 arriving gives now_page 3, so isOver
                    // becomes true and the footer shows its end state; a single-page result ends
                    // right after the first load.
                    if (result.getC().getNow_page() == result.getC().getTotal_page()) {
                        isOver = true;
                        adapter.loadMoreEnd();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // If page 1 itself fails, pagecode drops to 0, so the next load-more request
                // increments it and asks for page 1 again; loadMoreFail puts the footer into its
                // failed state.
                pagecode--;
                adapter.loadMoreFail();
            }
        });
    }

    /**
     * Binds each record to the cheat_item layout, filling four text views with the server, role,
     * disable time and admin content.
     */
    class ListAdapter extends BaseQuickAdapter<ComplaintRecord.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter(List<ComplaintRecord.CBean.ListsBean> data) {
            super(R.layout.cheat_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ComplaintRecord.CBean.ListsBean item) {
            helper.setText(R.id.server, item.getServer());
            helper.setText(R.id.username, item.getRole());
            helper.setText(R.id.time, item.getDisabletime());
            helper.setText(R.id.context, item.getAdmincontent());
        }
    }
}
