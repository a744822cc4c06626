/*
 * Encodes a bitmap as lossless PNG bytes in memory and recycles it afterwards on request; after
 * that the caller must not use the bitmap.
 */
package com.ml.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    // Bitmap -> PNG bytes (微信分享缩略图)
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
