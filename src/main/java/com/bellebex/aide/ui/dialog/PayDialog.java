/*
 * Shows an amount and lets the user pay the order given by id through Alipay or WeChat. Each pay
 * button starts an AsyncTask that fetches order data from GetDataImpl off the main thread and
 * continues in onPostExecute on the main thread. The WeChat path turns that data into a PayReq for
 * the WeChat app, and the Alipay path runs PayTask on a new thread and posts its result back
 * through mHandler. On success both paths end in dismiss and listener.success. Failures the code
 * detects show a toast and keep the dialog open, except a null Alipay reply, which ends silently.
 */
package com.bellebex.aide.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.PayResult;
import com.bellebex.aide.domain.ResultCode;
import com.bellebex.aide.network.GetDataImpl;
import com.bellebex.aide.ui.activity.DealDetalisActivity;
import com.bellebex.aide.util.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择的对话框
 */

public class PayDialog extends AlertDialog {
    private TextView tv_price;
    private ImageView iv_close;
    private Activity activity;
    private String money;
    private DealDetalisActivity.DetaListener listener;
    private String id;
    /**
     * Holds the Alipay order string under the key PRIVATE from the moment it arrives until payTask
     * starts.
     */
    private JSONObject payDate;


    /**
     * Created on the first successful WeChat reply using that reply's appid, then reused for later
     * attempts.
     */
    private IWXAPI WXapi;
    public PayDialog(Activity activity , String money , String id , DealDetalisActivity.DetaListener listener) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        this.money = money;
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        //支付宝支付

        findViewById(R.id.btn_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zfbPay();
            }
        });
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_price.setText(money);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayDialog.this.dismiss();
            }
        });
        //微信支付
        findViewById(R.id.btn_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxPay();
            }
        });
    }

    /**
     * 微信支付
     */
    private void wxPay() {
        new AsyncTask<Void , Void , ResultCode>(){
            @Override
            protected ResultCode doInBackground(Void... voids) {
                try {
                    // Any exception from the request is printed and turned into null, which
                    // onPostExecute reports with a toast.
                    return GetDataImpl.getInstance(getContext()).Dealwechatpay(money, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Success requires code "1". On failure the toast text is picked in order: a null
                // result gives the empty-data text, a null msg gives the local-server text, and
                // otherwise the server's own msg is shown.
                if (resultCode == null || !resultCode.code.equals("1")){
                    String msg = resultCode == null ? "数据返回为空" : resultCode.msg == null ? "微信本地服务器错误！" : resultCode.msg;
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                String appid = null;
                try {
                    // If data is not JSON or lacks appid, the exception is printed and appid stays
                    // null for the calls below.
                    appid = new JSONObject(resultCode.data).getString("appid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.e("微信支付服务器返回数据：：：：："+resultCode.data);
                if (WXapi == null){
                    WXapi = WXAPIFactory.createWXAPI(activity, appid, true);
                }
                if (!WXapi.isWXAppInstalled()){
                    Toast.makeText(activity , "请安装微信后在进行授权登录" , Toast.LENGTH_SHORT).show();
                    return;
                }
                WXapi.registerApp(appid);
                PayReq req = new PayReq();
                try {
                    // Each PayReq field is copied from the key of the same name in the server
                    // data, except packageValue, which comes from package, and extData, which is
                    // fixed. A missing key throws, the exception is printed and the remaining
                    // fields stay unset, yet the request is still sent.
                    JSONObject json = new JSONObject(resultCode.data);
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    req.extData = "app data";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A true result only means the request was handed to the WeChat app. The dialog is
                // dismissed and listener.success fires at that point, without waiting for the
                // payment outcome.
                final boolean res = WXapi.sendReq(req);
                if (!res){
                    Toast.makeText(activity, "签名失败!", Toast.LENGTH_SHORT).show();
                }else {
                    PayDialog.this.dismiss();
                    listener.success();
                }
            }
        }.execute();
    }

    /**
     * 支付宝支付
     */
    private void zfbPay() {
        new AsyncTask<Void , Void , ResultCode>(){
            @Override
            protected ResultCode doInBackground(Void... voids) {
               return GetDataImpl.getInstance(activity).Dealpay("zfb" , money, id);
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
               if (resultCode == null){
                   return;
               }
                if (resultCode == null || !resultCode.code.equals("1")){
                    String msg = resultCode.msg == null ? "支付宝本地服务器错误！" : resultCode.msg;
                    Toast.makeText(activity , msg , Toast.LENGTH_SHORT).show();
                }else {
                    LogUtils.e("支付宝支付服务器返回数据：：：：："+resultCode.data);
                    try {
                        payDate = new JSONObject();
                        // The data string is stored in payDate and read straight back, so payTask
                        // receives exactly resultCode.data. If data is null, getString throws and
                        // the server-error toast is shown instead.
                        payDate.put("PRIVATE" ,resultCode.data);
                        payTask(payDate.getString("PRIVATE"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "服务端异常请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    //调起支付宝支付密码
    private void payTask(final String orderInfo) {

        // payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the true
        // argument asks the SDK to show its loading indicator. The result map is posted with what
        // 1000 for mHandler to handle.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);

                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1000;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the dialog. Messages from the pay thread are therefore handled there, where
     * toasts and dismiss can run.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    // 支付宝返回此次支付结果及加签，建议上送服务器进行验签
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if ("".equals(resultInfo)){
                        resultInfo = "支付失败";
                    }
                    // Only status 9000 is treated as success. On that path listener.success runs
                    // before dismiss, the reverse of the WeChat path. Any other status shows
                    // resultInfo and leaves the dialog open.
                    if (resultStatus.equals("9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。

                        Toast.makeText(getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                        listener.success();
                        dismiss();

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(getContext(), resultInfo, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
