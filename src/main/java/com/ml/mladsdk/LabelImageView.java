/*
 * Paints the view's content description as centred white text after the image, sized from the
 * view's shorter side.
 */
package com.ml.mladsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that writes its contentDescription over its image in white, so a plain placeholder shows
 * what it does; hiding the view hides the word with it, and a click on the word is the view's click.
 */
public class LabelImageView extends ImageView {

    /**
     * Set to anti-alias and centre alignment once in the constructor; only the text size changes
     * per draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label != null) {
            // The text size is 36% of the shorter side: a 100x50 view draws 18px text.
            paint.setTextSize(Math.min(getWidth(), getHeight()) * 0.36f);
            // The baseline is offset by half of ascent plus descent so the glyphs sit centred
            // vertically; because ascent is negative, the baseline lands below the view's
            // midpoint.
            canvas.drawText(label.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
