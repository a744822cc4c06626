/*
 * Builds the JSON body for a backend service call from the given params and the SDK's identity
 * fields, posts it, and turns the Base64 enc field of an answer back into JSON text. buildParams
 * and decode never throw; post is the only step that can.
 */
package com.ml.utils;

import android.app.Activity;
import android.util.Base64;

import com.ml.mladsdk.MLADSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 后台请求: JSON 请求体 {service, params, appId, appKey, packId, imei, userToken};
 * 应答 {"enc": Base64(JSON), "sign": ...}.
 */
public class RequestCodec {

    public static String buildParams(Map<String, String> params, String service) {
        MLADSDK sdk = MLADSDK.getInstance();
        Activity activity = sdk.getActivity();
        JSONObject body = new JSONObject();
        try {
            body.put("service", service);
            body.put("params", new JSONObject(params));
            body.put("appId", sdk.getAppId());
            body.put("appKey", sdk.getAppKey());
            body.put("packId", sdk.getPackId());
            // Without an activity the device id is sent as "", because getDeviceImei needs an
            // activity.
            body.put("imei", activity == null ? "" : sdk.getDeviceImei(activity));
            // org.json drops a key that is put with a null value, so a null token leaves userToken
            // out of the body.
            body.put("userToken", sdk.getUserToken());
        } catch (JSONException e) {
            // A failed put keeps the keys added before it, and that partial body is still
            // returned.
            e.printStackTrace();
        }
        return body.toString();
    }

    // POST, 返回应答文本; 网络失败或非 2xx 抛出 IOException
    public static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and waits for the status; e.g. a 500 throws "HTTP
            // 500 " plus the url, and the finally block still disconnects.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    // enc -> JSON 文本, 无法解码时返回 ""
    public static String decode(String enc) {
        try {
            // Bad Base64 or a null enc gives ""; bytes that are not valid UTF-8 become replacement
            // characters rather than an error.
            return new String(Base64.decode(enc, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
