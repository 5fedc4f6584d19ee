/*
 * Listing screen for one listing type, with a hot list loaded on start and a searchable, paged
 * result list. Three filter tabs open panels from DealScreenView, which report choices through
 * TextListener into gamename, rank, minmoney and maxmoney. getdata sends those fields with the
 * search text and pagecode, so a filter takes effect only on the next search or page load. The
 * result list loads only when down_search is tapped or the adapter asks for more. down_search
 * restarts at page 1, and later pages are appended to datas until the server reports the last
 * page.
 */
package com.bellebex.aide.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealListDataResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class DealUserActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView text1;
    private TextView text2;
    private TextView text3;
    private RecyclerView hot_list;
    private RecyclerView screen_list;
    /**
     * The result adapter is built on this list and getdata refills or extends it, so it is the
     * list screen_list shows.
     */
    private List<DealListDataResult.CBean.ListsBean> datas = new ArrayList<>();
    private ListAdapter adapter;
    private ListAdapter hotadapter;
    private TextView down_search;
    private LinearLayout screen_li;
    private DealScreenView dealScreenView;
    /**
     * True while a filter panel sits in screen_li; any tab tap then closes the panel instead of
     * opening another.
     */
    private boolean screen_isShow = false;
    private EditText key_edit;
    /**
     * The listing type from the "type" extra; it is sent with both list requests and passed on to
     * the detail screen.
     */
    private String type;
    /**
     * Set once the server reports the last page and cleared by a new search; while it is true,
     * load-more ends without a request.
     */
    private boolean isOver = false;
    /**
     * 1-based page number; down_search resets it to 1.
     */
    private int pagecode = 1;
    private String gamename = "";
    /**
     * Any other sort label passed to rankChosen leaves rank unchanged.
     */
    private int rank = 0;  // 0 默认排序，1 价格最高，2 价格最低
    private String minmoney = "";
    private String maxmoney = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_user);
        ImmersionBar.with(this).statusBarColor(R.color.colortitle).init();
        type = getIntent().getStringExtra("type");
        screen_li = findViewById(R.id.screen_li);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        screen_li.setOnClickListener(this);
        // DealScreenView receives this activity and the listener; onClick adds its three views to
        // screen_li.
        dealScreenView = new DealScreenView(this, new TextListener() {
            @Override
            public void gameChosen(String str) {
                gamename = str;
                text1.setText(str);
            }

            @Override
            public void rankChosen(String str) {
                // The tab shows the label even when the switch below matches none of its cases.
                text2.setText(str);
                switch (str) {
                    case "默认排序":
                        rank = 0;
                        break;
                    case "价格最低":
                        rank = 2;
                        break;
                    case "价格最高":
                        rank = 1;
                        break;
                }
            }

            @Override
            public void priceChosen(String min, String max) {
                // Both values are stored as given and only sent with the next getdata call;
                // nothing is reloaded here.
                minmoney = min;
                maxmoney = max;
            }
        });
        // initlist must run before any getdata call, because getdata reads key_edit and updates
        // adapter, both of which are set up there.
        initlist();
        inithotlist();
        gethotdata();
    }

    private void inithotlist(){
        hot_list = findViewById(R.id.hot_list);
        hot_list.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        hotadapter = new ListAdapter(null);
        hot_list.setAdapter(hotadapter);
        hotadapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(DealUserActivity.this,DealDetalisActivity.class);
                // Reads the id from the hot adapter's own data, not from datas, which belongs to
                // the result list.
                intent.putExtra("id", ((DealListDataResult.CBean.ListsBean) adapter.getData().get(position)).getId());
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }
    private void initlist() {
        key_edit = findViewById(R.id.key_edit);
        down_search = findViewById(R.id.down_search);


        screen_list = findViewById(R.id.screen_list);
        screen_list.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter = new ListAdapter(datas);
        screen_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(DealUserActivity.this, DealDetalisActivity.class);
                // Indexes datas directly, which is the same list the result adapter shows.
                intent.putExtra("id", datas.get(position).getId());
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        // The third argument binds load-more to screen_list, so scrolling to its end calls this
        // listener.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(isOver){
                    adapter.loadMoreEnd();
                }else {
                    // pagecode is increased before the request; a failed request rolls it back,
                    // so the footer's retry asks for that page again.
                    pagecode += 1;
                    getdata();
                }
            }
        },screen_list);
        down_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search clears isOver and restarts at page 1, so getdata's response
                // replaces datas instead of appending to it.
                isOver = false;
                pagecode = 1;
                getdata();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_li:
                // Tapping the panel area closes it and deselects all three tabs, the same reset as
                // tapping any tab while a panel is open.
                screen_isShow = false;
                text1.setSelected(false);
                text2.setSelected(false);
                text3.setSelected(false);
                screen_li.removeAllViews();
                screen_li.setVisibility(View.GONE);
                break;
            case R.id.text1:
                // With a panel open, a tab tap only closes it, so switching from one tab's panel
                // to another's takes two taps.
                if (screen_isShow) {
                    text1.setSelected(false);
                    text2.setSelected(false);
                    text3.setSelected(false);
                    screen_li.setVisibility(View.GONE);
                    screen_isShow = false;
                    // The child must be removed before a later addView, because adding the same
                    // view while it still has a parent throws IllegalStateException.
                    screen_li.removeAllViews();
                } else {
                    screen_isShow = true;
                    text1.setSelected(true);
                    screen_li.addView(dealScreenView.getView1());
                    screen_li.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.text2:
                if (screen_isShow) {
                    text1.setSelected(false);
                    text2.setSelected(false);
                    text3.setSelected(false);
                    screen_li.setVisibility(View.GONE);
                    screen_li.removeAllViews();
                    screen_isShow = false;
                } else {
                    screen_isShow = true;
                    text2.setSelected(true);
                    screen_li.setVisibility(View.VISIBLE);
                    screen_li.addView(dealScreenView.getView2());
                }
                break;
            case R.id.text3:
                if (screen_isShow) {
                    screen_isShow = false;
                    text1.setSelected(false);
                    text2.setSelected(false);
                    text3.setSelected(false);
                    screen_li.setVisibility(View.GONE);
                    screen_li.removeAllViews();
                } else {
                    screen_isShow = true;
                    text3.setSelected(true);
                    screen_li.setVisibility(View.VISIBLE);
                    screen_li.addView(dealScreenView.getView3());
                }
                break;
        }
    }

    class ListAdapter extends BaseQuickAdapter<DealListDataResult.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter(List<DealListDataResult.CBean.ListsBean> data) {
            super(R.layout.deal_main_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealListDataResult.CBean.ListsBean item) {
            ImageView icon = helper.getView(R.id.deal_icon);
            Glide.with(mContext).load(item.getPic1()).into(icon);
            helper.setText(R.id.deal_name,item.getGamename());
            helper.setText(R.id.title_deal,item.getTitle());
            helper.setText(R.id.server_deal,item.getServer());
            helper.setText(R.id.value_number,item.getPrices());

        }
    }
    public void gethotdata(){
        // Loaded once from onCreate; a null, empty or failed result leaves the hot list empty.
        NetWork.getInstance(this).hotdealList(type, new OkHttpClientManager.ResultCallback<DealListDataResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DealListDataResult response) {
                if(response != null && response.getC()!=null&& response.getC().getLists()!=null &&
                        response.getC().getLists().size()>0){
                    hotadapter.setNewData(response.getC().getLists());
                    hotadapter.notifyDataSetChanged();
                }
            }
        });
    }
    public  void getdata() {
        // rank and pagecode are sent as strings; empty minmoney/maxmoney presumably mean no price
        // bound.
        NetWork.getInstance(this).DealList(type, rank+"", key_edit.getText().toString(),pagecode+"",
                gamename, minmoney, maxmoney, new OkHttpClientManager.ResultCallback<DealListDataResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // After a failed first-page search this leaves pagecode at 0, and the
                        // footer retry's increment brings it back to 1.
                        pagecode--;
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onResponse(DealListDataResult response) {
                        if(response != null && response.getC() != null && response.getC().getLists() != null){
                            // Reads pagecode when the response arrives: page 1 replaces datas and
                            // rebinds it with setNewData, and later pages append to the same list.
                            if(pagecode == 1){
                                datas.clear();
                                datas.addAll(response.getC().getLists());
                                adapter.setNewData(datas);
                            }else {
                                datas.addAll(response.getC().getLists());
                            }
                            // For example, now_page 3 with total_page 3 ends paging and sets
                            // isOver, while now_page 2 of 3 only completes this load so another
                            // can follow. A null response or list calls neither loadMoreComplete
                            // nor loadMoreFail.
                            if(response.getC().getNow_page() == response.getC().getTotal_page()){
                                adapter.loadMoreEnd();
                                isOver = true;
                            }else {
                                adapter.loadMoreComplete();
                            }
                            // This call is needed on the append path, where datas grew without the
                            // adapter being told.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Callbacks from DealScreenView: gameChosen gets the game name, rankChosen the sort label,
     * priceChosen the price range as strings.
     */
    public interface TextListener{
        void gameChosen(String str);
        void rankChosen(String str);
        void priceChosen(String min, String max);
    }
}
