/*
 * Buys a top placement for the post whose id arrives in the "tid" extra. The price options load
 * once into a three-column grid with the first one selected, and tapping another option moves the
 * selection and records its index in CommodityPosition. Two rows act as the choice between WeChat
 * and Alipay, and the pay button starts the chosen path. Each path asks the server in a background
 * AsyncTask for an order built from the selected option's day and amount, then hands the returned
 * data to that payment SDK. The Alipay result comes back from a worker thread through mHandler,
 * which shows it on the main thread.
 */
package com.bellebex.aide.ui.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.domain.PayResult;
import com.bellebex.aide.domain.PostTopPriceBean;
import com.bellebex.aide.domain.ResultCode;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.network.NetWork;
import com.bellebex.aide.network.OkHttpClientManager;
import com.bellebex.aide.util.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买帖子置顶
 */
public class PostBuyTopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once by getList; each bean's selected flag drives the grid, and CommodityPosition
     * indexes into this list when paying.
     */
    private List<PostTopPriceBean.CBean> prices = new ArrayList<>();
    private PostTopPriceAdapter adapter;
    private RecyclerView rv;
    private LinearLayout iv1;
    private LinearLayout iv2;
    private RadioButton rb1;
    private RadioButton rb2;
    private TextView tvPay;

    //购买的时长
    private int CommodityPosition = 0;
    //贴子id
    private String tid = "";

    //支付宝支付
    private JSONObject payDate;

    /**
     * Message code that links the Alipay worker thread in payTask to mHandler.
     */
    private static final int RQF_PAY = 1000;

    //订单号
    private String orderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle(R.string.post_buy_top);
        ImmersionBar.with(mContext).statusBarColor(R.color.transparent)
                .statusBarDarkFont(false).init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.post_buy_top_activity;
    }

    @Override
    protected void initView() {
        // The id of the post being placed on top, sent with both payment requests.
        tid = getIntent().getStringExtra("tid");

        iv1 = (LinearLayout) findViewById(R.id.iv1);
        iv1.setOnClickListener(this);
        rb1 = (RadioButton) findViewById(R.id.rb1);

        iv2 = (LinearLayout) findViewById(R.id.iv2);
        iv2.setOnClickListener(this);
        rb2 = (RadioButton) findViewById(R.id.rb2);

        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(this);

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PostTopPriceAdapter(prices);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears every flag before setting the tapped one, so exactly one option shows as
                // selected.
                for (PostTopPriceBean.CBean bInfo : prices) {
                    bInfo.setSelected(false);
                }
                CommodityPosition = position;
                prices.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });

        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two rows act as a radio group by checking one button and unchecking the other by
            // hand.
            case R.id.iv1:
                rb1.setChecked(true);
                rb2.setChecked(false);
                break;
            case R.id.iv2:
                rb1.setChecked(false);
                rb2.setChecked(true);
                break;
            case R.id.tv_pay:
                // WeChat is used only when the first button is checked; any other state, including
                // neither checked, goes to Alipay.
                if (rb1.isChecked()) {
                    //微信支付
                    wechatPay();
                } else {
                    //支付宝支付
                    zfbPay();
                }
                break;
        }
    }

    /**
     * 随机生成订单号
     */
    private String getOutTradeNo() {
        // Builds the order number as the prefix, the current time in milliseconds and a four-digit
        // random number.
        StringBuffer sb = new StringBuffer();
        sb.append("zd");
        sb.append(System.currentTimeMillis());
        Random random = new Random();
        int i = random.nextInt(9999);
        // Keeps the number between 1000 and 9999: a draw of 0 gives 1000, 8999 gives 9999, and
        // 9500 wraps to 500 and gives 1500.
        i = i % 9000 + 1000;
        sb.append(i);
        return sb.toString();
    }

    /**
     * 进行支付
     */
    private void payTask(final String payInfo) {

        // payV2 blocks until the user finishes in the Alipay SDK, so it runs on a new thread and
        // the result map is passed back as a message.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    //支付宝返回的信息
                    String result = payResult.getResult();
                    // An empty result text is replaced by a fallback message so the toast is never
                    // blank.
                    result = "".equals(result) ? "支付失败" : result;
                    // Only the status "9000" counts as paid; any other status shows the result
                    // text.
                    if (payResult.getResultStatus().equals("9000")) {
                        toast("支付成功！");
                    } else {
                        toast(result);
                    }
                    break;
            }
        }
    };

    /**
     * Created on the first WeChat payment and reused by later ones.
     */
    private IWXAPI WXapi;

    /**
     * 支付宝支付
     */
    private void zfbPay() {
        // Nothing to buy until the price list has loaded.
        if (prices.isEmpty()) return;
        // A new order number is made for each attempt and sent with the request, so every attempt
        // has its own.
        orderId = getOutTradeNo();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // Runs off the main thread and sends the selected option's day and amount with the
                // post id and order number.
                return GetDataImpl.getInstance(mContext).alipayBuyTop(prices.get(CommodityPosition).getDay(), prices.get(CommodityPosition).getAmount(), tid, orderId);
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                if (result == null) {
                    return;
                }
                // Only code "1" carries order data; any other code shows the server message or a
                // fallback.
                if (result != null && result.code.equals("1")) {
                    LogUtils.e("支付宝支付服务器返回数据：：：：：" + result.data);
                    try {
                        // The data is stored under one key and read back, and that string becomes
                        // the order info given to payTask.
                        payDate = new JSONObject();
                        payDate.put("PRIVATE", result.data);
                        payTask(payDate.getString("PRIVATE"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast("服务端异常请稍后重试！");
                    }
                } else {
                    String msg = result.msg == null ? "支付宝本地服务器错误！" : result.msg;
                    toast(msg);
                }
            }
        }.execute();
    }

    /**
     * 微信支付
     */
    private void wechatPay() {
        // Unlike the Alipay path, no local order number is made here; the request carries only the
        // day, amount and post id.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                try {
                    // Any exception in the request turns into a null result, which onPostExecute
                    // handles as a failure.
                    ResultCode result = GetDataImpl.getInstance(mContext).wechatBuyTop(prices.get(CommodityPosition).getDay(), prices.get(CommodityPosition).getAmount(), tid);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // A null result, or any code other than "1", shows a message and stops before the
                // WeChat API is touched.
                if (result == null || !result.code.equals("1")) {
                    String msg = "数据返回为空";
                    if (result != null)
                        msg = result.msg == null ? "微信本地服务器错误！" : result.msg;
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                String wechatAppId = null;
                try {
                    // If the data is not valid JSON or has no appid, the id stays null and is
                    // still used to create the API object.
                    wechatAppId = new JSONObject(result.data).getString("appid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.e("微信支付服务器返回数据：：：：：" + result.data);
                if (WXapi == null) {
                    //通过WXAPIFactory工厂获取IWXApI的示例

                    WXapi = WXAPIFactory.createWXAPI(mContext, wechatAppId, true);
                }
                // Without the WeChat app installed the payment cannot start, so the flow stops
                // here with a toast.
                if (!WXapi.isWXAppInstalled()) {
                    Toast.makeText(mContext, "请安装微信后在进行授权登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                //将应用的appId注册到微信
                WXapi.registerApp(wechatAppId);
                PayReq req = new PayReq();

                JSONObject json = null;
                try {
                    // Copies the signed fields from the server reply; if one is missing, parsing
                    // stops and the request is sent with only the fields set before it.
                    json = new JSONObject(result.data);
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    req.extData = "app data"; // optional
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //发起支付请求

                if (!WXapi.sendReq(req)) {

                    // A rejected request shows a message and closes the screen.
                    Toast.makeText(mContext, "签名失败!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }.execute();
    }


    /**
     * Loads the price options; an error or an empty reply closes the screen, since nothing can be
     * bought without prices.
     */
    private void getList() {
        NetWork.getInstance(mContext).getTopPrice(new OkHttpClientManager.ResultCallback<PostTopPriceBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(e.toString());
                toast("请重新打开页面");
                finish();
            }

            @Override
            public void onResponse(PostTopPriceBean result) {
                if (result != null) {
                    prices.addAll(result.getC());
                    // Preselects the first option so the grid matches CommodityPosition's starting
                    // value of 0.
                    prices.get(0).setSelected(true);
                    adapter.notifyDataSetChanged();
                } else {
                    toast("请重新打开页面");
                    finish();
                }
            }
        });
    }

}
