/*
 * Plain holder for share content; all four fields start as null and are set one by one.
 */
package com.ml.mladsdk;

import android.graphics.Bitmap;

/**
 * 微信分享参数: title, content and thumb for a webpage, pic for a picture.
 */
public class MLShareParams {
    private String title;
    private String content;
    /**
     * The Bitmaps are stored by reference, so the caller should not recycle them until sharing is
     * done.
     */
    private Bitmap thumb;
    private Bitmap pic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public Bitmap getPic() {
        return pic;
    }

    public void setPic(Bitmap pic) {
        this.pic = pic;
    }
}
