/*
 * Static helpers send a web page or a bitmap to WeChat, either to a chat (WXSceneSession) or to
 * the timeline (WXSceneTimeline). Each call reads the app id from the SDK init params, then
 * creates and registers a fresh IWXAPI. If WeChat is installed it wraps the content in a
 * WXMediaMessage with a thumbnail and sends it with sendReq; otherwise it only shows a toast. The
 * four methods differ only in the kind of content and the scene, and none of them keeps state
 * between calls.
 */
package com.ml.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.ml.mladsdk.MLADSDK;
import com.ml.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {

    /**
     * 分享网页给好友
     *
     * @param context      上下文
     * @param title        网页标题
     * @param webPageUrl   网页Url
     * @param description  网页描述
     * @param thumbnailBmp 网页图标
     */
    public static void shareWebpageToSession(Context context, String title, String webPageUrl, String description, Bitmap thumbnailBmp) {
        // Needs the SDK to be initialised with a WeChat channel config; the id is read again on
        // every share.
        String APP_ID = MLADSDK.getInstance().getInitParams().getData().getChannelConfigs().getWeChat().getAppId();

        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        // Registers before each send, so sharing works even if nothing else has registered the app
        // id.
        wxapi.registerApp(APP_ID);
        if (wxapi.isWXAppInstalled()) {
            WXWebpageObject webPageObject = new WXWebpageObject();
            webPageObject.webpageUrl = webPageUrl;
            WXMediaMessage msg = new WXMediaMessage(webPageObject);
            msg.title = title;
            msg.description = description;

            // setThumbImage turns the given bitmap into the message thumbnail; unlike the image
            // methods, nothing is scaled here.
            msg.setThumbImage(thumbnailBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the current time in milliseconds as text, so two sends in the
            // same millisecond share an id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The session scene sends the page to a chat the user picks in WeChat.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        } else {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same steps as shareWebpageToSession; only the scene differs.
     */
    public static void shareWebpageToTimeline(Context context, String title, String webPageUrl, String description, Bitmap thumbnailBmp) {
        String APP_ID = MLADSDK.getInstance().getInitParams().getData().getChannelConfigs().getWeChat().getAppId();

        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        wxapi.registerApp(APP_ID);
        if (wxapi.isWXAppInstalled()) {
            WXWebpageObject webPageObject = new WXWebpageObject();
            webPageObject.webpageUrl = webPageUrl;

            WXMediaMessage msg = new WXMediaMessage(webPageObject);
            msg.title = title;
            msg.description = description;

            msg.setThumbImage(thumbnailBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The timeline scene posts to the user's timeline instead of a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxapi.sendReq(req);
        } else {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The shared image is the full bitmap, and a scaled copy serves as its thumbnail.
     */
    public static void shareImageToTimeline(Context context, Bitmap bmp) {
        String APP_ID = MLADSDK.getInstance().getInitParams().getData().getChannelConfigs().getWeChat().getAppId();

        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        wxapi.registerApp(APP_ID);
        if (wxapi.isWXAppInstalled()) {
            WXImageObject imageObject = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            // Scaled to exactly 150 by 150 with filtering, so a non-square image is stretched; for
            // example, 300 by 150 becomes 150 by 150.
            Bitmap bmpToShare = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            // The thumbnail bytes come from BitmapUtils, and the caller's bmp is still used as the
            // full image above.
            msg.thumbData = BitmapUtils.bmpToByteArray(bmpToShare, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxapi.sendReq(req);
        } else {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same steps as shareImageToTimeline, except the message goes to a chat.
     */
    public static void shareImageToSession(Context context, Bitmap bmp) {
        String APP_ID = MLADSDK.getInstance().getInitParams().getData().getChannelConfigs().getWeChat().getAppId();

        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        wxapi.registerApp(APP_ID);
        if (wxapi.isWXAppInstalled()) {
            WXImageObject imageObject = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            Bitmap bmpToShare = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            msg.thumbData = BitmapUtils.bmpToByteArray(bmpToShare, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The session scene sends the image to a chat the user picks in WeChat.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        } else {
            // Without WeChat installed no request is built; the user sees only this toast.
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

}
