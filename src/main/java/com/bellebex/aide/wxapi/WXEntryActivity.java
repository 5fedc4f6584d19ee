/*
 * Receives WeChat SDK callbacks and, on a successful authorization response, runs a two-step
 * login. A worker thread exchanges the returned code for a token through the URL in static
 * codeRequest and posts the raw body to handlerWX. That handler parses the body, stores openid,
 * expires_in and unionid on MyApplication, and builds the user-info URL in static userRequest. A
 * second worker thread fetches that URL and posts to handlerWeChatUserInfo, which passes nickname
 * and avatar URL to Util and closes the activity. Each handler must be created before its thread
 * starts, since the thread sends to it.
 */
package com.bellebex.aide.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.WeChatUserInfo;
import com.bellebex.aide.domain.WeiXinInfo;
import com.bellebex.aide.network.HttpUrl;
import com.bellebex.aide.network.NetworkManage;
import com.bellebex.aide.util.LogUtils;
import com.bellebex.aide.util.Util;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private LinearLayout ll_back;
    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    /**
     * Static, so shared by all instances of this activity: getCodeRequest writes codeRequest and
     * the token handler writes userRequest, and the worker threads read them.
     */
    private static String codeRequest, userRequest;
    private Thread thread;
    private Handler handlerWX;
    private JSONObject wxgson;
    private Handler handlerWeChatUserInfo;


    private Context mContext = this;

    /**
     * Runs on the thread started in onResp and depends on codeRequest and handlerWX being set
     * first.
     */
    public Runnable downloadRun = new Runnable() {
        @Override
        public void run() {
            WXGetAccessToken();
        }
    };

    /**
     * WeChatThreadUserInfo
     */
    private Thread threadUserInfo = null;


    /**
     * 生成用code换取access_token的请求地址
     *
     * @param code
     * @return
     */
    public static String getCodeRequest(String code) {
        // Fills the APPID, SECRET and CODE placeholders of the template in turn, each URL-encoded,
        // and keeps the result in the static codeRequest that WXGetAccessToken reads, so callers
        // may ignore the return value.
        codeRequest = HttpUrl.GET_CODE_REQUEST.replace("APPID",
                urlEnodeUTF8(""));
        codeRequest = codeRequest.replace("SECRET", urlEnodeUTF8(""));
        codeRequest = codeRequest.replace("CODE", urlEnodeUTF8(code));
        return codeRequest;
    }

    /**
     * 生成获取用户信息的请求地址
     *
     * @param access_token
     * @param openid
     * @return
     */
    public static String getUserInfo(String access_token, String openid) {
        // Fills the ACCESS_TOKEN and OPENID placeholders with URL-encoded values; unlike
        // getCodeRequest it sets no static field.
        String userInfo = HttpUrl.GET_USER_INFO.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
        userInfo = userInfo.replace("OPENID", urlEnodeUTF8(openid));
        return userInfo;
    }

    public static String urlEnodeUTF8(String str) {
        String result = str;
        try {
            // Form-encodes as UTF-8, so "a b&c" becomes "a+b%26c"; if encoding throws, the input
            // is returned unchanged.
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "", false);
        // Routes the launching intent to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);

        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_back.performClick();
    }


    /**
     * Showing a message also closes the activity, so callers return right after calling this.
     */
    private void showToast(String toast) {
        Toast.makeText(this, toast,
                Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the new one, then routes it
        // through the SDK as onCreate does.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Only SendAuth responses start the login; any other successful response shows
                    // a toast and closes.
                    if (!(resp instanceof SendAuth.Resp)) {
                        showToast("发送成功");
                        break;
                    }
                    String code = ((SendAuth.Resp) resp).code;
                    LogUtils.e("第三方登录获取code=" + code);
                    // Called for its side effect of setting the static codeRequest that the worker
                    // thread reads.
                    getCodeRequest(code);
                    //获取到授权成功
                    handlerWeChat();
                    thread = new Thread(downloadRun);
                    thread.start();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    showToast("发送取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    showToast("发送被拒绝");
                    break;
                default:
                    showToast("发送返回");
                    break;
            }
        }
    }


    /**
     * 获取openid accessToken值用于后期操作
     */
    private void WXGetAccessToken() {
        try {
            String path = codeRequest;
            // Blocking network call on the worker thread; if it throws, nothing is posted and the
            // login stops without a toast.
            String token = NetworkManage.getInstance().doGetHttpResponse(path);
            LogUtils.e("第三方登录url=" + path);
            LogUtils.e("第三方登录获取openid=" + token);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("token", token);
            LogUtils.e("bundle数据=" + data.getString("token"));
            msg.setData(data);
            // Hands the raw body back so parsing, toasts and finish run on the handler's looper
            // thread.
            handlerWX.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlerWeChat() {
        handlerWX = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String data = msg.getData().getString("token");
                LogUtils.e("bundle接收到的数据=" + data);
                try {
                    // A body that is not a JSON object fails here and closes the activity with a
                    // failure toast.
                    wxgson = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("登录失败");
                    return;
                }
                WeiXinInfo weixininfo = new WeiXinInfo();
                // Keys are read in order and the first missing one throws, skipping the rest: if
                // only unionid is missing, the earlier fields are set and login continues, while a
                // missing openid key leaves openid unassigned for the check below.
                try {
                    weixininfo.access_token = wxgson.getString("access_token");
                    weixininfo.openid = wxgson.getString("openid");
                    weixininfo.expires_in = wxgson.getInt("expires_in");
                    weixininfo.refresh_token = wxgson.getString("refresh_token");
                    weixininfo.scope = wxgson.getString("scope");
                    weixininfo.unionid = wxgson.getString("unionid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (weixininfo.openid == null) {
                    showToast("登录失败");
                    return;
                }
                LogUtils.e("weixininfo=" + weixininfo.toString());
                MyApplication.openid = weixininfo.openid;
                MyApplication.expires_in= weixininfo.expires_in;
                MyApplication.unionid = weixininfo.unionid;
                LogUtils.e("微信第三方登录openID=" + weixininfo.openid);
                // 获取用户信息
                userRequest = getUserInfo(weixininfo.access_token, weixininfo.openid);
                WXGetUserInfo(userRequest);
            }
        };
    }

    private void WXGetUserInfo(String userRequest) {
        // Creates handlerWeChatUserInfo before starting the thread that sends to it.
        handlerUserInfo();
        threadUserInfo = new Thread(downloadWeChatUserInfo);
        threadUserInfo.start();
    }

    private void handlerUserInfo() {
        handlerWeChatUserInfo = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String data = msg.getData().getString("user");

                Gson gson = new Gson();
                WeChatUserInfo weChatUserInfo = null;
                try {
                    // Unparsable JSON is swallowed, leaving weChatUserInfo null so the failure
                    // branch below runs.
                    weChatUserInfo = gson.fromJson(data, WeChatUserInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A reply that parses but has no nickname still counts as a failed login.
                if (weChatUserInfo == null || weChatUserInfo.nickname == null) {
                    showToast("登录失败");
                    return;
                } else {
                    LogUtils.e("微信第三方登录nickname=" + weChatUserInfo.nickname);
                    String nickname = weChatUserInfo.nickname;
                    String headimgurl_weixin = weChatUserInfo.headimgurl;

                    // Only nickname and avatar URL come from the reply; the other arguments are
                    // constants.
                    Util.saveUserInfo(mContext, nickname, "", headimgurl_weixin, "", "", true);

                    finish();
                }
            }
        };
    }


    /*获取微信第三方登录用户数据 */
    private void getUserWeChatData() {
        try {
            String path = userRequest;
            // Runs on the worker thread; if it throws, nothing is posted, so handlerWeChatUserInfo
            // never runs for this attempt.
            String wechatuser = NetworkManage.getInstance().doGetHttpResponse(path);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("user", wechatuser);
            msg.setData(data);
            handlerWeChatUserInfo.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable downloadWeChatUserInfo = new Runnable() {
        @Override
        public void run() {
            getUserWeChatData();
        }
    };
}
