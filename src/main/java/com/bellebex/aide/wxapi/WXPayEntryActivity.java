/*
 * Receives WeChat SDK callbacks for payment results, shows a short toast with the outcome and
 * closes with result code 600. Intents from onCreate and onNewIntent go through the SDK to onResp,
 * and requests from WeChat are ignored.
 */
package com.bellebex.aide.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private IWXAPI api;
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {

    }


    @Override
    public void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        // Only payment responses are handled; other response types leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String result = "支付失败!";
            // Maps 0 to success and -2 to cancellation; -1 and any other code keep the default
            // failure text.
            switch (resp.errCode) {
                case 0:
                    result = "支付成功!";
                    break;
                case -1:
                    break;
                case -2:
                    result = "您取消了支付!";
                    break;
            }
            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            // Result code 600 is set for every payment response, whatever the outcome.
            setResult(600);
            finish();
        }
    }
}
