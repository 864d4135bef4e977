/*
 * Checks that MaxTextureSizeLinearLayout copies the canvas's maximum bitmap size into
 * MaxTextureSize only when it is drawn on a hardware-accelerated canvas, and that it then stops
 * drawing.
 */
package com.quavovo.lyricdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaxTextureSizeLinearLayoutTest {

    @Test
    public void recordsTheMaximumBitmapSizeOnlyFromAnAcceleratedCanvas() {
        // These static fields outlive each test, so they are reset to 0 first.
        MaxTextureSize.width = 0;
        MaxTextureSize.height = 0;
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(RuntimeEnvironment.getApplication(), null);
        // A plain Canvas isn't accelerated, so nothing is recorded.
        layout.onDraw(new Canvas());
        assertEquals(0, MaxTextureSize.width);

        layout = new MaxTextureSizeLinearLayout(RuntimeEnvironment.getApplication(), null);
        // The subclassed canvas reports itself as accelerated, with a size of 4096 by 2048.
        layout.onDraw(new Canvas() {
            @Override
            public boolean isHardwareAccelerated() {
                return true;
            }

            @Override
            public int getMaximumBitmapWidth() {
                return 4096;
            }

            @Override
            public int getMaximumBitmapHeight() {
                return 2048;
            }
        });
        assertEquals(4096, MaxTextureSize.width);
        assertEquals(2048, MaxTextureSize.height);
        // After recording, the layout turns its own drawing off.
        assertTrue(layout.willNotDraw());
    }
}
