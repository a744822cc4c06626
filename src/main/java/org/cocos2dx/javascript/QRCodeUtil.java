/*
 * Renders content as a QR code with ZXing, turns the module matrix into a black-and-white bitmap
 * of the requested size, optionally stamps a logo in the centre and writes the result as PNG to
 * filePath. The return value is the result of compress itself.
 */
package org.cocos2dx.javascript;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * 生成二维码 PNG 到 filePath, with logoBm (if any) in the middle at a fifth of the size.
     * Returns false on any failure.
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The margin is counted in modules, so the quiet zone is one module wide.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Row-major index: pixel (x, y) sits at y * widthPix + x; set modules become
                    // opaque black and the rest opaque white.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                // E.g. a 500×500 code gets a 100×100 logo drawn at (200, 200); a size under 5
                // gives a zero logo size, and the scaling then throws before any file is written.
                int w = widthPix / 5, h = heightPix / 5;
                Bitmap logo = Bitmap.createScaledBitmap(logoBm, w, h, true);
                new Canvas(bitmap).drawBitmap(logo, (widthPix - w) / 2f, (heightPix - h) / 2f, null);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
