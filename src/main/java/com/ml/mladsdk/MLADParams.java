/*
 * Response to an ad space request: a result code, a message, a request id and a time, with the
 * space data in data.
 */
package com.ml.mladsdk;

import com.ml.mladsdk.config.MLADDataBean;

/**
 * 广告位请求结果
 */
public class MLADParams {
    /**
     * Only result and data have getters; msg, requestId and time can be set but not read back
     * through this class.
     */
    private int result;
    private String msg;
    private String requestId;
    private long time;
    private MLADDataBean data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public MLADDataBean getData() {
        return data;
    }

    public void setData(MLADDataBean data) {
        this.data = data;
    }
}
