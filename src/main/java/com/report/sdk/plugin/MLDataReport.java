/*
 * Keeps one shared reporter that forwards custom events to a data-report plugin obtained from
 * MLReportPluginFactory. init must run first to fetch the plugin. Until it does, isSupport answers
 * false and reportData drops the event.
 */
package com.report.sdk.plugin;

import com.report.mladsdk.MLAdReportData;
import com.report.mladsdk.MLDataReporting;
import com.report.mladsdk.MLReportPluginFactory;
import com.report.mladsdk.utils.MLAdReportLog;

/**
 * 自定义类，用于注册和管理游戏SDK事件
 */
public class MLDataReport {
    private static MLDataReport instance;

    private MLDataReporting dataPlugin;

    protected MLDataReport() {
    }

    /** 初始化数据上报插件 */
    public void init(){
        dataPlugin = (MLDataReporting) MLReportPluginFactory.getInstance().initPlugin(101);
    }

    public static MLDataReport getInstance() {
        // Created on the first call and reused by every later call.
        if (instance == null) {
            instance = new MLDataReport();
        }
        return instance;
    }

    /** 判断数据上报插件是否支持该方法 */
    public boolean isSupport(String eventCode) {
        if (dataPlugin == null){
            return false;
        }

        return dataPlugin.isSupportMethod(eventCode);
    }

    /** 上报自定义事件 */
    public void reportData(MLAdReportData data) {
        if (dataPlugin == null) {
            // An event reported before init is dropped without a log entry.
            return;
        }
        MLAdReportLog.d("reportData接口调用成功");
        dataPlugin.reportData(data);
    }

}
