/*
 * Wraps the WeChat Open SDK. createApi builds the API object and registers the app, and
 * shareBitmap sends a bitmap as an image message with a square thumbnail to the given scene. It
 * returns the result of sendReq.
 */
package org.ixvitro.drawwallpaper.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 通过微信sdk分享图片
 */
public final class WeChatShare
{
    // 在微信开放平台申请的AppID
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 缩略图的边长
    private static final int THUMB_SIZE = 150;

    // 创建微信sdk的入口并把应用注册到微信
    public static IWXAPI createApi(Context context)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        return api;
    }

    // 把位图作为图片消息发送，scene为0发给好友，为1发到朋友圈
    public static boolean shareBitmap(IWXAPI api, Bitmap bitmap, int scene)
    {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is forced to 150×150, so a non-square bitmap is stretched; filtering
        // smooths the scaling.
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A transaction string taken from the clock, so requests made in different milliseconds
        // get different strings.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
