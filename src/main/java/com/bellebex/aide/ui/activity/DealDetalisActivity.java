/*
 * Shows one deal's details, fetched by an id from the launching intent, and lets the user browse,
 * collect and pay for it. onCreate builds the two-tab container and requests the deal. Each
 * successful response stores the result and the id, then initview binds the text, banner and click
 * handlers and initlist rebuilds the recommended list. Tapping a recommended row repeats that
 * request with the row's id inside this same activity. The collect button and the pay dialog both
 * act on the stored dealId, so they follow whichever deal loaded last.
 */
package com.bellebex.aide.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.ABCResult;
import com.bellebex.aide.domain.DealDetailsResult;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.ui.View.DealDetalisChildView;
import com.bellebex.aide.ui.dialog.DealDetailsDialog1;
import com.bellebex.aide.ui.dialog.DealDetailsDialog2;
import com.bellebex.aide.ui.dialog.PayDialog;
import com.bellebex.aide.util.Util;

import java.util.List;

import okhttp3.Request;

/**
 * Every handler that reads dealDetailsResult is wired only after a successful load, except the pay
 * button, which checks for null itself.
 */
public class DealDetalisActivity extends AppCompatActivity {


    private LinearLayout lin_dialog1;
    private LinearLayout lin_dialog2;
    private ImageView comment;
    private TextView title;
    private TextView said;
    private TextView value_number;
    private RecyclerView list;
    private TextView text1;
    private TextView text2;
    private View view1;
    private View view2;
    private ImageView collection;
    private TextView real_name;//身份证
    private TextView real_phone;//手机
    private TextView real_mail;//qq邮箱
    private ConvenientBanner cb_tab;
    private LinearLayout container_re;
    private String dealId;
    private ListAdapter adapter;//适配器对象
    private DealDetalisChildView childView;
    /**
     * Stays null until the first valid response and is replaced on each later one; all bound views
     * read from it.
     */
    private DealDetailsResult dealDetailsResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detalis);
        // The status bar gets dark icons over a white bar, so both ImmersionBar calls configure
        // the same bar.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .init();
        // The extra "id" picks the deal to load; a recommended item's id replaces it once that
        // deal has loaded, so collection and payment act on the deal shown.
        dealId = getIntent().getStringExtra("id");
        // This must run before getdata, because the response handler calls childView.setdata and
        // childView is created here.
        initContainer();

        getdata(dealId);

        findViewById(R.id.show_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the first response arrives is ignored, since there is no price yet.
                if (dealDetailsResult == null) return;
                // The dialog gets the current deal's price and id. On success it opens the order
                // list and closes this screen, so back does not return to a deal already paid.
                PayDialog payDialog = new PayDialog(DealDetalisActivity.this, dealDetailsResult.getC().getPrices(), dealId, new DetaListener() {
                    @Override
                    public void success() {
                        Util.JumpActivity(DealDetalisActivity.this, DealMyOrder.class);
                        finish();
                    }
                });
                // The dialog cannot be dismissed by back or an outside tap, only by its own
                // controls.
                payDialog.setCancelable(false);
                payDialog.setCanceledOnTouchOutside(false);
                payDialog.show();
            }
        });
    }


    /**
     * 给list初始化数值
     */
    private void initlist() {
        // This runs after every successful load, so each new deal gets a fresh adapter over its
        // own recommended list.
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));//垂直线性布局
        adapter = new ListAdapter(dealDetailsResult.getC().getCnxh());
        //创建适配器
        list.setAdapter(adapter);

        //点击事件

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's deal is loaded into this screen. dealId changes only when that
                // response is valid, so a failed load keeps the old deal for collect and pay.
                getdata(DealDetalisActivity.this.adapter.getData().get(position).getId());
            }
        });
    }

    /**
     * Assumes getC and its fields are non-null, because the flag checks call equals on them
     * directly. Each run sets the listeners again, replacing those from the previous deal.
     */
    private void initview() {

        lin_dialog2 = findViewById(R.id.lin_dialog2);
        lin_dialog1 = findViewById(R.id.lin_dialog1);
        lin_dialog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DealDetailsDialog1 dealDetailsDialog1 = new DealDetailsDialog1(DealDetalisActivity.this);
                dealDetailsDialog1.show();
            }
        });
        lin_dialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DealDetailsDialog2 dealDetailsDialog2 = new DealDetailsDialog2(DealDetalisActivity.this);

                dealDetailsDialog2.show();
            }
        });

        childView.setdata(dealDetailsResult);

        findViewById(R.id.game_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DealDetalisActivity.this,GameDetailActivity.class);
                intent.putExtra("gid",dealDetailsResult.getC().getGid());
                startActivity(intent);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        collection = findViewById(R.id.collection);
        collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sumbitCollection();
            }
        });
        real_name = findViewById(R.id.real_name);
        real_phone = findViewById(R.id.real_phone);
        real_mail = findViewById(R.id.real_mail);
        comment = findViewById(R.id.comment);
        title = findViewById(R.id.title);
        said = findViewById(R.id.said);
        value_number = findViewById(R.id.value_number);
        // The identity, email and phone flags all use "1" for bound; any other value shows the
        // unbound text.
        if (dealDetailsResult.getC().getIdcard().equals("1")) {
            real_name.setText("已绑定身份证");
        } else {
            real_name.setText("未绑定身份证");
        }
        if (dealDetailsResult.getC().getQq().equals("1")) {
            real_mail.setText("已绑定邮箱");
        } else {
            real_mail.setText("未绑定邮箱");
        }
        if (dealDetailsResult.getC().getTel().equals("1")) {
            real_phone.setText("已绑定手机号");
        } else {
            real_phone.setText("未绑定手机号");
        }


        // A collect flag of "1" shows the collected icon (collection2), matching the icon that
        // sumbitCollection sets when the server answers "1".
        if (dealDetailsResult.getC().getCollect().equals("1")) {
            collection.setImageResource(R.mipmap.deal_details_collection2);
        } else {
            collection.setImageResource(R.mipmap.deal_details_collection1);

        }

        said.setText("创建时间: " + dealDetailsResult.getC().getTime() + "天  上架时间: " + dealDetailsResult.getC().getUptime());
        title.setText(dealDetailsResult.getC().getTitle());
        value_number.setText(dealDetailsResult.getC().getPrices());
        cb_tab = findViewById(R.id.cb_tab);
        // The banner shows the deal's picture URLs, advances every 2000 ms and draws the two dot
        // images as its page indicator.
        cb_tab.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Holder createHolder(View itemView) {
                        return new NetWorkImageHolderView(itemView, DealDetalisActivity.this);
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.item_localimage;
                    }
                }, dealDetailsResult.getC().getPic()).setPointViewVisible(true)
                .startTurning(2000)
                .setPageIndicator(new int[]{R.mipmap.wancms_point_black, R.mipmap.wancms_point_bule})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The picture URLs are copied into an array so ImageActivity can open them
                        // all, starting at the tapped index.
                        String[] imgurl = new String[dealDetailsResult.getC().getPic().size()];
                        for (int i = 0; i < dealDetailsResult.getC().getPic().size(); i++) {
                            imgurl[i] = dealDetailsResult.getC().getPic().get(i);
                        }

                        Intent intent2 = new Intent(DealDetalisActivity.this, ImageActivity.class);
                        intent2.putExtra("imgurl", imgurl);
                        intent2.putExtra("index", position);
                        startActivity(intent2);
                    }
                });
        // With zero or one picture there is nothing to cycle through, so looping is turned off.
        if (dealDetailsResult.getC().getPic().size() < 2) {
            cb_tab.setCanLoop(false);
        }
    }


    /**
     * 当前页面的主体框架
     */
    private void initContainer() {
        // The first tab's view is shown at start. Each tab click moves the underline and the red
        // highlight, then swaps childView's matching view into container_re.
        container_re = findViewById(R.id.container_re);
        childView = new DealDetalisChildView(this);
        container_re.addView(childView.getView1());

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                text1.setTextColor(Color.parseColor("#FF564D"));
                text2.setTextColor(Color.parseColor("#000000"));
                // The container is cleared first so only one tab's view is attached at a time.
                container_re.removeAllViews();
                container_re.addView(childView.getView1());

            }
        });

        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view2.setVisibility(View.VISIBLE);
                view1.setVisibility(View.GONE);
                text2.setTextColor(Color.parseColor("#FF564D"));
                text1.setTextColor(Color.parseColor("#000000"));
                container_re.removeAllViews();
                container_re.addView(childView.getView2());
            }
        });

    }

    /**
     * 收藏或取消收藏
     */
    private void sumbitCollection() {
        // The server toggles the state. A result of "1" means the deal is now collected and "2"
        // means it is not; the server's message is shown either way. On a network error nothing
        // happens and the icon keeps its state.
        NetWork.getInstance(this).DealCollection(dealId, new OkHttpClientManager.ResultCallback<ABCResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ABCResult data) {
                if (data.getA().equals("1")) {
                    collection.setImageResource(R.mipmap.deal_details_collection2);
                }
                if (data.getA().equals("2")) {
                    collection.setImageResource(R.mipmap.deal_details_collection1);
                }
                Toast.makeText(DealDetalisActivity.this, data.getB(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The id is final so the callback can store it as dealId only once its data is known to be
     * valid.
     */
    private void getdata(final String id) {
        NetWork.getInstance(this).DealDetalis(id, new OkHttpClientManager.ResultCallback<DealDetailsResult>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(DealDetailsResult data) {
                // A failed or empty response leaves the screen and dealId as they were; errors
                // are dropped silently.
                if (data != null && data.getC() != null) {
                    dealId = id;
                    dealDetailsResult = data;
                    initview();
                    initlist();
                }
            }
        });
    }

    /**
     * Each recommended row shows the item's picture, title, price and server.
     */
    class ListAdapter extends BaseQuickAdapter<DealDetailsResult.CBean.CnxhBean, BaseViewHolder> {


        public ListAdapter(List<DealDetailsResult.CBean.CnxhBean> datas) {

            super(R.layout.deal_user_like_item, datas);
        }


        @Override
        protected void convert(BaseViewHolder holder, DealDetailsResult.CBean.CnxhBean cnxhBean) {
            ImageView imageView = holder.getView(R.id.icon);
            Glide.with(mContext).load(cnxhBean.getPic()).into(imageView);
            holder.setText(R.id.title, cnxhBean.getTitle());
            holder.setText(R.id.value, cnxhBean.getPrices());
            holder.setText(R.id.server, cnxhBean.getServer());
            // Only the last row matches this test. With three items, position 2 gives 3 == 2 + 1,
            // so only that row gets setGone(R.id.view, false).
            if (getData().size() == holder.getAdapterPosition() + 1) {
                holder.setGone(R.id.view, false);
            } else {
                holder.setGone(R.id.view, true);

            }
        }

    }

    /**
     * Banner pages load each URL through Glide with 40px rounded corners, showing no_png while
     * loading and on failure.
     */
    class NetWorkImageHolderView extends Holder<String> {
        private ImageView ivPost;
        private Context context;
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.no_png)
                .error(R.mipmap.no_png).transform(new RoundedCorners(40));

        public NetWorkImageHolderView(View itemView, Context context) {
            super(itemView);
            this.context = context;

        }

        @Override
        protected void initView(View itemView) {
            ivPost = itemView.findViewById(R.id.ivPost);

        }

        @Override
        public void updateUI(String data) {
            Glide.with(context).load(data).apply(options).into(ivPost);

        }

    }


    /**
     * PayDialog is given this callback and calls success when payment completes.
     */
    public interface DetaListener {
        void success();
    }
}
