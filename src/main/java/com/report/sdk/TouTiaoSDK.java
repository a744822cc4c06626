/*
 * Connects the ad-report SDK to the ByteDance AppLog library. initSDK(params) first stores the app
 * id from the params in a field, then builds an InitConfig with it and starts AppLog with the host
 * context. reportData later sends a register event through GameReportHelper. Calling initSDK()
 * alone uses whatever id was parsed earlier, or null if none was.
 */
package com.report.sdk;

import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.report.mladsdk.MLAdReportData;
import com.report.mladsdk.MLAdReportSDK;
import com.report.mladsdk.MLReportSDKParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class TouTiaoSDK {
    private static TouTiaoSDK instance;
    private String TAG = "TouTiaoSDK";
    private TouTiaoSDK() {
    }
    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static TouTiaoSDK getInstance() {
        if (instance == null) {
            instance = new TouTiaoSDK();
        }
        return instance;
    }

    private String toutiao_appId;


    /**
     * On null params this returns early and leaves toutiao_appId as it was.
     */
    private void parseSDKParams(MLReportSDKParams params){
        if(params == null){
            Log.d(TAG,"MLReportSDKParams is null");
            return;
        }

        //根据sdk配置的参数解析
        toutiao_appId = params.getString("toutiao_appId");

        Log.d(TAG,"toutiao_appId："+toutiao_appId);
    }

    /**
     * application 初始化
     * 没有的话可以不用处理
     */
    public void onApplicationCreate(MLReportSDKParams params){


    }
    /**
     * sdk初始化
     */
    public void initSDK(MLReportSDKParams params) {
        // Parsing must come first so the InitConfig built next receives the app id.
        parseSDKParams(params);
        initSDK();

    }

    public void initSDK(){
        Log.d(TAG, MLAdReportSDK.getInstance().getApplication().toString());
        InitConfig config = new InitConfig(toutiao_appId, "mladGame");//mladGame  为应用程序的渠道
        //uriConfig,填 0（中国大陆），1（新加坡），2（美国）。
        config.setUriConfig(0);
        //打开日志开关
        AppLog.setEnableLog(true);

        //开启游戏模块
        config.setEnablePlay(true);
        AppLog.init(MLAdReportSDK.getInstance().getContext(), config);
    }


    /**
     * 数据事件上报
     */
    public void reportData(MLAdReportData extraData) {
        Log.d(TAG,"reportData");
        Map<String,String> map = extraData.getMapUserExtraData();
        if(map == null){
            return;
        }

        // If "eventName" is absent, event is null and the call below throws, which the catch
        // swallows, so nothing is reported; "REGISTER" also matches.
        String event = map.get("eventName");
        try {
            if(event.equalsIgnoreCase("register")){
                //注册
                GameReportHelper.onEventRegister("phone",true);
            }
        }catch (Exception e){

        }
    }




    /**
     * The day is formatted in the default time zone, so day D of month M in year Y becomes Y*10000
     * + M*100 + D.
     */
    private int getCurDayDate(long currentTime){
        SimpleDateFormat formatters = new SimpleDateFormat("yyyyMMdd");      //设置日期格式
        Date date = new Date(currentTime);
        String dateStrs = formatters.format(date);
        int dateInt = Integer.parseInt(dateStrs);
        return  dateInt;
    }




}
