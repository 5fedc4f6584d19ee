/*
 * Shows the user's listings in a load-more list, and each row can get a new price or be taken
 * down. getdata fetches page pagecode and either replaces or extends the adapter data. The
 * load-more listener raises pagecode until isOver is set. The two row buttons open dialogs that
 * answer through ReleaseListener: a price change edits one row in place, and a take-down reloads
 * from page 1.
 */
package com.bellebex.aide.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealMyReleaseResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.dialog.DealChangeValueDialog;
import com.bellebex.aide.ui.dialog.DealMyOffDialog;

import java.util.List;

import okhttp3.Request;

/**
 * 我的发布: the user's listings, paged; each can get a new price or be taken down.
 */
public class DealMyrelease extends AppCompatActivity {
    private RecyclerView list;
    /**
     * Set once the server reports the current page at or past the total. After that, load-more
     * just ends instead of asking for another page.
     */
    private boolean isOver = false;
    /**
     * Page that getdata asks for. It is raised before the request, so it already names the page in
     * flight when the reply arrives.
     */
    private int pagecode = 1;
    private ListAdapter adapter;

    /**
     * The price and take-down dialogs report back through this.
     */
    private ReleaseListener listener = new ReleaseListener() {
        @Override
        public void changeValue(int position, String money) {
            // Only the local row changes, at the position the dialog was opened with. For example,
            // a new price on row 2 redraws just row 2, with no request from this screen.
            adapter.getData().get(position).setPrices(money);
            adapter.notifyItemChanged(position);
        }

        @Override
        public void changeList() {
            // A listing taken down leaves the list, so it is loaded again from the first page.
            pagecode = 1;
            isOver = false;
            getdata();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_myrelease);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        ImmersionBar.with(this).statusBarColor(R.color.colorWhite).init();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts with null data; the first reply's setNewData fills it.
        adapter = new ListAdapter(null);
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // isOver skips the request. For example, after page 3 of 3 the next scroll ends
                // load-more without raising pagecode.
                if (isOver) {
                    adapter.loadMoreEnd();
                } else {
                    pagecode++;
                    getdata();
                }
            }
        }, list);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is found by the position the library passes, and the item's id and
                // current price go to the dialogs.
                DealMyReleaseResult.CBean.ListsBean item = (DealMyReleaseResult.CBean.ListsBean) adapter.getData().get(position);
                if (view.getId() == R.id.change_value) {
                    new DealChangeValueDialog(DealMyrelease.this, listener, position, item.getPrices(), item.getId()).show();
                } else if (view.getId() == R.id.off) {
                    new DealMyOffDialog(DealMyrelease.this, listener, item.getId()).show();
                }
            }
        });
        getdata();
    }

    private void getdata() {
        // The page number is sent as a string; for example, pagecode 2 becomes "2".
        NetWork.getInstance(this).DealMyRelease("" + pagecode, new OkHttpClientManager.ResultCallback<DealMyReleaseResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(DealMyReleaseResult response) {
                // A missing reply, c or list leaves the data and both paging fields as they were.
                if (response == null || response.getC() == null || response.getC().getLists() == null) {
                    return;
                }
                // The first page replaces the data and later pages append.
                if (pagecode == 1) {
                    adapter.setNewData(response.getC().getLists());
                } else {
                    // Rows are appended to the adapter's own list, and the notifyDataSetChanged
                    // below redraws them.
                    adapter.getData().addAll(response.getC().getLists());
                }
                // Paging ends when now_page reaches total_page, for example now 2 of total 2.
                // Otherwise load-more is marked complete, so the next scroll can ask for the next
                // page.
                if (response.getC().getNow_page() >= response.getC().getTotal_page()) {
                    isOver = true;
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * changeValue gets the row position and the new price; changeList follows a take-down.
     */
    public interface ReleaseListener {
        void changeValue(int position, String money);

        void changeList();
    }

    /**
     * Binds one listing per row from deal_myrelease_item.
     */
    class ListAdapter extends BaseQuickAdapter<DealMyReleaseResult.CBean.ListsBean, BaseViewHolder> {

        public ListAdapter(List<DealMyReleaseResult.CBean.ListsBean> data) {
            super(R.layout.deal_myrelease_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DealMyReleaseResult.CBean.ListsBean item) {
            helper.setText(R.id.deal_name, item.getGamename());
            helper.setText(R.id.title, item.getTitle());
            helper.setText(R.id.status, item.getStr_status());
            helper.setText(R.id.value_number, item.getPrices());
            ImageView imageView = helper.getView(R.id.deal_icon);
            // Shows the first picture, or no_png when it fails to load.
            Glide.with(mContext).load(item.getPic1()).error(R.mipmap.no_png).into(imageView);
            // Registering both buttons routes their taps to the item child listener set in
            // onCreate, where the view id picks the dialog.
            helper.addOnClickListener(R.id.change_value);
            helper.addOnClickListener(R.id.off);
        }
    }
}
