// Stand-in for the GDT ad SDK's native ad data: text from the ids, images drawn locally; not an app-download ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeADDataRef {
    private final Context context;
    private final String appId;
    private final String posId;

    NativeADDataRef(Context context, String appId, String posId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.posId = posId;
    }

    public String getTitle() {
        return "广告 " + posId;
    }

    public String getDesc() {
        return "应用 " + appId + " 的广告位 " + posId;
    }

    public String getIconUrl() {
        return image("icon", 96, 96);
    }

    public String getImgUrl() {
        return image("img", 640, 320);
    }

    public boolean isAPP() {
        return false;
    }

    public int getAPPStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void onExposured(View view) {
        Log.d("NativeADDataRef", "exposure " + posId);
    }

    /**
     * This stub only logs the click, where the SDK itself handles it, such as by opening the ad's
     * target.
     */
    public void onClicked(View view) {
        Log.d("NativeADDataRef", "click " + posId);
    }

    public void negativeFeedback() {
        Log.d("NativeADDataRef", "negative feedback " + posId);
    }

    // 按广告位生成一张纯色图片，返回其file://地址
    private String image(String kind, int width, int height) {
        int color = 0xFF000000 | (appId + "/" + posId + "/" + kind).hashCode();
        File file = new File(context.getCacheDir(), "gdt_" + Integer.toHexString(color) + "_" + kind + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e("NativeADDataRef", e.toString());
            }
        }
        return Uri.fromFile(file).toString();
    }
}
