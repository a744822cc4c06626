package com.ml.mladsdk;

import android.app.Activity;

import com.ml.mladsdk.config.Position;
import com.ml.mladsdk.listener.AdShareListener;
import com.ml.mladsdk.listener.AutoLoginListener;
import com.ml.mladsdk.listener.BindInvitationListener;
import com.ml.mladsdk.listener.BindListener;
import com.ml.mladsdk.listener.UploadFeedBackListener;
import com.ml.mladsdk.listener.UploadListener;
import com.ml.mladsdk.listener.WithdrawalCallBackListener;

import java.util.Map;

/**
 * Static facade: each method hands straight off to the MLADSDK singleton and adds no checks of its
 * own.
 */
public class MLAdCenterSDK {

    /**
     * sdk初始化
     *
     * @param activity activity
     * @param listener listener
     */
    public static void init(Activity activity, AdInitListener listener) {
        MLADSDK.getInstance().init(activity, listener);
    }

    /**
     * sdk登录
     *
     * @param listener listener
     */
    public static void login(AdLoginListener listener) {
        // This overload goes through loginOrRefresh, while the one below it calls login with an
        // explicit type.
        MLADSDK.getInstance().loginOrRefresh(listener);
    }

    /**
     * sdk登录
     *
     * @param loginType 登录方式
     * @param listener  listener
     */
    public static void login(int loginType, AdLoginListener listener) {
        MLADSDK.getInstance().login(loginType, listener);
    }

    /**
     * 展示广告
     *
     * @param channelSlot 广告位id
     * @param position    广告位位置
     * @param listener    listener
     */
    public static void showAd(String channelSlot, Position position, AdSdkListener listener) {
        // Despite the name, this registers the ad space with its position and listener and leaves
        // showing to MLADSDK.
        MLADSDK.getInstance().registerAdSpace(channelSlot, position, listener);
    }

    /**
     * 关闭广告
     *
     * @param position position
     */
    public static void closeAd(Position position) {
        // The Position and String overloads call different MLADSDK methods (closeInterstitial
        // versus closeInterstitialAd).
        MLADSDK.getInstance().closeInterstitial(position);
    }

    /**
     * 关闭广告
     *
     * @param channelSlot channelSlot
     */
    public static void closeAd(String channelSlot) {
        // This is not the same call as closeInterstitialAd below, which goes through
        // hideInterstitial.
        MLADSDK.getInstance().closeInterstitialAd(channelSlot);
    }

    /**
     * 重新展示广告
     *
     * @param channelSlot channelSlot
     * @param position    position
     */
    public static void reloadInterstitialAdViewAd(String channelSlot, Position position) {
        // Only stores a new position for the slot; no reload is started here.
        MLADSDK.getInstance().setAdPosition(channelSlot, position);
    }

    /**
     * show advertisement
     *
     * @param channelSlot channelSlot
     * @param listener    listener
     */
    public static void showInterstitialAd(String channelSlot, AdSdkListener listener) {
        MLADSDK.getInstance().showInterstitial(channelSlot, listener);
    }

    /**
     * 关闭广告
     *
     * @param channelSlot channelSlot
     */
    public static void closeInterstitialAd(String channelSlot) {
        MLADSDK.getInstance().hideInterstitial(channelSlot);
    }

    /***
     * 积分页面
     * @param params
     *  adName：币种名称
     *  currentCoinDict：当前积分字典
     *  currentMoneyDict：当前金额字典
     *  cashoutList：现金列表
     *  withdrawalInstructions：提现说明
     *  extData：透传字段
     *  showInvite：是否显示邀请入口
     */
    public static void showUserCenterWithUserInfo(MLWithdrawalParams params) {
        MLADSDK.getInstance().openWithdrawal(params);
    }

    /**
     * 提现
     *
     * @param params   params
     * @param listener listener
     */
    public static void startCashOutWithDict(Map<String, String> params, WithdrawalCallBackListener listener) {
        MLADSDK.getInstance().withdrawWithParams(params, listener);
    }

    /**
     * 微信分享
     *
     * @param scene    分享场景
     * @param params   params
     * @param listener listener
     */
    public static void shareToWechat(int scene, MLShareParams params, AdShareListener listener) {
        MLADSDK.getInstance().share(scene, params, listener);
    }

    /**
     * 邀请码
     *
     * @param params   params
     * @param listener listener
     */
    public static void sendInvitation(Map<String, String> params, BindInvitationListener listener) {
        MLADSDK.getInstance().bindInvitation(params, listener);
    }

    /**
     * 微信绑定
     *
     * @param listener listener
     */
    public static void bindWechat(BindListener listener) {
        MLADSDK.getInstance().bindWeChat(listener);

    }

    /**
     * 初始化广播接收器
     */
    public static void initReceiver() {
        // Pair with destoryReceiver so the registration does not outlive its owner.
        MLADSDK.getInstance().registerWechatReceiver();
    }

    /**
     * 销毁广播接收器
     */
    public static void destoryReceiver() {
        MLADSDK.getInstance().unregisterWechatReceiver();
    }

    /**
     * 是否登录
     *
     * @return true 已登录   false 未登录
     */
    public static boolean isLogin() {
        return MLADSDK.getInstance().isLoggedIn();
    }

    /**
     * 自动登录流程
     *
     * @param listener listener
     */
    public static void autoLogin(AutoLoginListener listener) {
        MLADSDK.getInstance().autoLogin(listener);
    }

    /**
     * 数据上传
     *
     * @param type     上传数据类型
     * @param params   params
     * @param listener listener
     */
    public static void upload(int type, Map<String, String> params, UploadListener listener) {
        MLADSDK.getInstance().upload(type, params, listener);
    }

    /**
     * 反馈系统
     *
     * @param content  内容
     * @param listener listener
     */

    public static void uploadFeedback(String content, UploadFeedBackListener listener) {
        MLADSDK.getInstance().submitFeedback(content, listener);
    }

    /**
     * 返回用户真实姓名
     *
     * @return 真实姓名
     */
    public static String getFullname() {
        return MLADSDK.getInstance().getFullname();
    }

    /**
     * 返回用户身份证号
     *
     * @return 身份证号
     */
    public static String getIdCard() {
        return MLADSDK.getInstance().getIdCard();
    }

    /**
     * 返回手机号国际区号
     *
     * @return 手机号国际区号
     */
    public static String getPhoneCode() {
        return MLADSDK.getInstance().getPhoneCode();
    }

    /**
     * 返回用户手机号
     *
     * @return 用户手机号
     */
    public static String getPhoneNumber() {
        return MLADSDK.getInstance().getPhoneNumber();
    }

    /**
     * 返回OaidID
     *
     * @return OaidID
     */
    public static String getOaId() {
        // Returns the value of getDeviceId.
        return MLADSDK.getInstance().getDeviceId();
    }
}
