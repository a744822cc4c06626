/*
 * Holds shared SDK settings: server base URLs, the service paths appended to them, local broadcast
 * action names and integer request codes.
 */
package com.ml.mladsdk.config;

public class Constant {
    public static String BASE_PIC_SERVER_URL = "https://pic.service.example/gu/";

    public static String BASE_SERVER_URL = "https://api.service.example/g1";//正式用;

    public static String BASE_TEST_SERVER_URL = "https://test.service.example/gu";//测试用;

    public static String BASE_AD_UPLOAD_SERVER_URL = "https://log.service.example/g1";

    /**
     * Service paths are relative and carry no leading slash.
     */
    public static String INIT_SERVICE = "app/init";//初始化接口

    public static String LOGIN_SERVICE = "user/login";//登录接口

    public static String REFRESH_SERVICE = "user/refresh";//刷新接口

    public static String TEST_SERVICE = "test/callback";//测试接口

    public static String AD_SERVICE = "ad/request";//广告接口

    public static String INVITATION_SERVICE = "user/setInvitationCode";//设置邀请码接口

    public static String USER_REALNAME = "user/realname";//用户实名制上传接口

    public static String SEND_VERIFYCODE = "g1/sendVerifyCode";//获取验证码接口

    public static String USER_BINDPHONE = "user/bindPhone";//用户绑定手机号接口

    public static String AD_UPLOAD_LOG = "ad/log";//广告上报接口

    public static String LOGIN_BY_BING = "user/bind";//第三方绑定接口

    public static String WITHDRAWAL_PATH = "pay/cash";

    public static String FILE_PATH = "system_ad_log";

    /**
     * WithdrawalActivity sends this action with type "withdrawal_success" and a JSON extra holding
     * cashId.
     */
    public static String SEND_ACTION = "send_action";

    /**
     * Received by WithdrawalActivity, where its "num" extra replaces the shown balance.
     */
    public static String RECEIVE_ACTION = "receive_action";

    public static String AD_FEEDBACK = "user/feedback";//意见反馈

    /**
     * The request codes are distinct: 0 through 13, plus 101 for feedback.
     */
    public static int ADCODE = 1;

    public static int LOGINCODE = 2;

    public static int BINGCODE = 3;

    public static int LOOPCALLBACK = 4;

    public static int LOOPCALLBACKOTHER = 5;

    public static int INITCODE = 0;

    public static int WITHDRAWALCODE = 6;

    public static int WITHDRAWALLOOPCALLBACKCODE = 7;

    public static int INVITIONCODE = 8;

    public static int REFRESHCODE = 9;

    public static int REALNAME = 10;

    public static int BINDPHONE = 11;

    public static int FEEDBACKCODE = 101;

    public static int GETCODE = 12;

    public static int ADBANNERCODE = 13;

    /**
     * Carries the auth code in the "WeChatCode" extra; WithdrawalActivity binds it only in login
     * mode 1 with no bind pending.
     */
    public static String WECHAT_AUTH_ACTION = "wechat_auth_action";

    public static String WECHAT_SHARE_SUCCESS_ACTION = "wechat_share_success_action";

    public static String WECHAT_SHARE_FAIL_ACTION = "wechat_share_fail_action";

    /**
     * On this action WithdrawalActivity reads the SDK's WeChat bind info again.
     */
    public static String BING_OTHER_SUCCESS = "bing_other_success";

    public static String BING_OTHER_FAIL = "bing_other_fail";
}
