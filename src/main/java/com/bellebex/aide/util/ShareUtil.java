/*
 * Builds a share from one ShareInfo's title, description and URL. For WeChat it sends a web-page
 * message through the WeChat SDK. For QQ and QQ空间 it sends a plain-text ACTION_SEND intent to that
 * app's package. Each path first checks that the target app is installed and shows a toast if it
 * is not.
 */
package com.bellebex.aide.util;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bellebex.aide.domain.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares the ShareInfo link: to WeChat through its SDK, to QQ and QQ空间 through the system share
 * intent aimed at their apps. The ShareInfo is read at share time, so later changes count.
 */
public class ShareUtil {

    /**
     * Package names used both for the install check and as the intent's target.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    private FragmentActivity activity;
    private ShareInfo shareInfo;

    public ShareUtil(FragmentActivity activity, ShareInfo shareInfo) {
        this.activity = activity;
        this.shareInfo = shareInfo;
    }

    public void setShareQq() {
        shareToApp(QQ_PACKAGE, "您还未安装QQ客户端");
    }

    public void setShareQzone() {
        shareToApp(QZONE_PACKAGE, "您还未安装QQ空间客户端");
    }

    /**
     * scene 0: a WeChat chat; 1: 朋友圈.
     */
    public void setShareWeChat(int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "", true);
        // Without WeChat installed, a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.getTitle();
        msg.description = shareInfo.getDescribe();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each request's transaction string distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only 1 shares to 朋友圈; any other value goes to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private void shareToApp(String packageName, String notInstalled) {
        if (!Util.isAPPInstalled(activity, packageName)) {
            Toast.makeText(activity, notInstalled, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Sets the target package, so the system picker does not appear.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
        // QQ gets the share as text only: title, description and URL on separate lines.
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getTitle() + "\n" + shareInfo.getDescribe() + "\n" + shareInfo.getUrl());
        activity.startActivity(intent);
    }
}
