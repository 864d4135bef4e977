/*
 * Records the canvas's maximum bitmap width and height into the static MaxTextureSize fields the
 * first time the layout draws. Both constructors turn drawing on so onDraw runs, and onDraw turns
 * it off again afterwards. A first draw without hardware acceleration stores nothing but still
 * turns drawing off.
 */
package com.quavovo.lyricdev;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // set to false so onDraw() is called
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // set to false so onDraw() is called
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // get max bitmap size (API 14+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
            MaxTextureSize.width = canvas.getMaximumBitmapWidth();
            MaxTextureSize.height = canvas.getMaximumBitmapHeight();
        }

        // Drawing is turned off again after this first draw, so later frames skip this onDraw.
        setWillNotDraw(true);
    }
}
