/*
 * Wraps the WeChat open SDK for login, webpage and image sharing, and in-app payment. The
 * constructor reads the app id from SDKWrapper, creates the IWXAPI, records whether the
 * com.tencent.mm package is installed and registers the app; the share methods are gated on both
 * of these flags. The constructor also stores itself as the static instance. login keeps its
 * callback in a static field and a fresh state string, and AppPay keeps its order in a static
 * field, so both can be read back later through _listener, getState and getPayData.
 */
package com.alritra.gamecenter.android.third;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKBitmapScale;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;
import com.alritra.gamesdk.util.WXUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CWeiXin {
    /**
     * Set by the constructor, so getInstance returns null until a CWeiXin is built, and the most
     * recently built one after that.
     */
    private static CWeiXin instance = null;
    /**
     * Callback of the latest login call; each login replaces it.
     */
    static SDKCallBack.Login _listener = null;
    // IWXAPI是第三方app和微信通信的openapi接口
    private IWXAPI api = null;
    /**
     * Result of registerApp; the share methods refuse to send when it is false, but login and
     * AppPay don't check it.
     */
    private boolean bInit = false;
    /**
     * Computed once in the constructor, so installing WeChat later is not seen by this instance.
     */
    private boolean bInstalled = false;
    private String wxappName = "com.tencent.mm";

    /**
     * Static, so it holds the order from the latest AppPay call on any instance until the next
     * call replaces it.
     */
    private static PayEventData.PayData payData;
    // 缩略图的边长
    private static final int THUMB_SIZE = 48;
    Context context;

    public CWeiXin(Context context) {
        instance = this;
        this.context = context;
        // The same app id is used to create the API and to register it, so the two steps must stay
        // in this order.
        String appId = SDKWrapper.getInstance().getStringData("WXAPPID");
        api = WXAPIFactory.createWXAPI(context, appId);
        bInstalled = isInstalled(this.context, wxappName);
        bInit = api.registerApp(appId);

    }

    public static CWeiXin getInstance() {
        return instance;
    }

    /**
     * Linear scan of every installed package; a null name yields false because equals is never
     * reached.
     */
    private boolean isInstalled(Context cx, String pckName) {
        boolean bInstalled = false;

        // 取所有已安装的应用程序的包信息
        List<PackageInfo> packages = cx.getPackageManager()
                .getInstalledPackages(0);

        for (PackageInfo pi : packages) {
            if (pckName != null && pckName.equals(pi.packageName)) {
                bInstalled = true;
                break;
            }
        }

        return bInstalled;
    }

    private void tip(String strErr) {
        SDKToast.Toast(strErr, Toast.LENGTH_SHORT);
    }

    /**
     * 微信登录
     */
    public void login(SDKCallBack.Login listener) {
        // Stored before the request goes out, so the callback is in place before any response can
        // arrive.
        _listener = listener;
        // 没有安装微信时提示，但仍发送登录请求
        if (!bInstalled) {
            SDKToast.Toast("没有安装微信客户端");

        }

        SendAuth.Req req = new SendAuth.Req();
        // 作用域，获取用户个人信息
        req.scope = "snsapi_userinfo";
        // Also written to the state field, so a later response can be compared against getState;
        // each login overwrites the previous value.
        req.state = state = String.valueOf(System.nanoTime());

        // 向微信发送请求
        api.sendReq(req);
    }

    /**
     * 微信app分享
     *
     * @param strTitle
     * @param strDes
     * @param id
     * @param strUrl
     * @return
     */
    public boolean SendApp(String strTitle, String strDes, int id, String strUrl, int type, String picResPath) {

        // Stays false on every early exit; only a true result from sendReq makes it true.
        boolean bSendOK = false;
        if (!bInit) {
            SDKLog.e("app registed failed...");
        } else if (!bInstalled) {
            tip("没有安装微信客户端");
        } else {

            SDKLog.d("Send WX web news, Check OK, begin to share...");

            // 初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = strUrl;

            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = strTitle;
            msg.description = strDes;

            // 缩略图取自资源id，否则取自文件路径
            Bitmap thumbBmp = null;
            // A non-zero resource id wins; the file path is used only when id is 0 and the path is
            // non-empty, so id 0 with an empty path leaves the thumbnail null and the share fails.
            if (id != 0) {
                thumbBmp = BitmapFactory.decodeResource(SDKWrapper.getInstance().getAct().getResources(), id);
            } else if (picResPath != null && picResPath.length() > 0) {
                thumbBmp = BitmapFactory.decodeFile(picResPath);
            }


            if (thumbBmp == null) {
                SDKLog.e("微信分享用的缩略图为空，分享失败");
                tip("提取缩略图失败，分享失败");
                return false;
            }

            // Only the width is checked. A tall, narrow image is not scaled, and any image wider
            // than THUMB_SIZE is forced to a THUMB_SIZE square whatever its aspect ratio.
            if (thumbBmp.getWidth() > THUMB_SIZE) {
                SDKLog.d("缩略图太大，压缩一下");
                thumbBmp = SDKBitmapScale.scaleImg(thumbBmp, THUMB_SIZE, THUMB_SIZE);
            }
            msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is "webpage" followed by the current millisecond count, so it
            // differs between calls made in different milliseconds.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // 0 posts to the Timeline; any other value, not only 1, sends to a chat session.
            req.scene = (type == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
            bSendOK = api.sendReq(req);

            if (bSendOK) {
                SDKLog.d("Share OK>>>>");
            } else {
                tip("微信分享失败");
                SDKLog.d("Share failed>>>>>");
            }

        }

        return bSendOK;
    }

    /**
     * Title, description and id are ignored; only the path and the type reach the share.
     */
    public boolean SendPicToWeChat(String strTitle, String strDes, int id, String strPic, int nType) {
        return SendPicToWeChat(strPic, nType);
    }

    /**
     * 微信分享单张图片
     *
     * @param strPic 图片路径
     * @param type   0 朋友圈 1分享给朋友
     * @return
     */
    public boolean SendPicToWeChat(String strPic, int type) {

        boolean bSendOK = false;
        if (!bInit) {
            SDKLog.e("app registed failed...");
        }
        else if (!bInstalled) {
            tip("没有安装微信客户端");
        } else {

            SDKLog.d("Send WX pic news, Check OK, begin to share...");

            // decodeFile gives null for a missing or undecodable file, which ends the share before
            // any request is built.
            Bitmap bmp = BitmapFactory.decodeFile(strPic);
            if (bmp == null) {
                tip("微信分享失败");
                SDKLog.d("Share failed>>>>>");
                return false;
            }
            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail is forced to 48x48 whatever the aspect ratio, and it is made before
            // recycle because it must read from bmp.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
                    THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = (type == 0 ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession);
            bSendOK = api.sendReq(req);

            if (bSendOK) {
                SDKLog.d("Share OK>>>>");
            } else {
                tip("微信分享失败");
                SDKLog.d("Share failed>>>>>");
            }

        }

        return bSendOK;
    }

    private String state = null;

    public synchronized String getState() {
        return state;
    }

    public synchronized void clearState() {
        this.state = null;
    }
    
    /**
     * A null type yields just the millisecond count.
     */
    private String buildTransaction(final String type)
    {
       return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns nothing, so a failure shows only as a toast or a log line.
     */
    public void AppPay(PayEventData.PayData payData) {
        this.payData = payData;
        if(!bInstalled){
            tip("没有安装微信客户端");
        }else{
            //创建支付应用的对象
            try{
                // All seven keys must be present; any missing key makes getString throw, and the
                // catch below then skips sendReq.
                JSONObject jo  = payData.orderInfo.chargeData;
                PayReq request = new PayReq();
                request.appId = jo.getString("appid");
                request.partnerId = jo.getString("partnerid");
                request.prepayId= jo.getString("prepayid");
                request.packageValue = jo.getString("package");
                request.nonceStr = jo.getString("noncestr");
                request.timeStamp = jo.getString("timestamp");
                request.sign = jo.getString("sign");
                api.sendReq(request);
            }catch (JSONException e){
                SDKLog.e("WeiXinPay JSON wrong");
            }
        }
    }

    public static PayEventData.PayData getPayData() {
        return payData;
    }
}
