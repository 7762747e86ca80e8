package com.ixnobex.developer.idcard.ui.cropoverlay.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    /**
     * The rectangle the bitmap takes inside the view when scaled to fit (never enlarged) and centred,
     * as ImageView.ScaleType.CENTER_INSIDE shows it.
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        float scale = Math.min(1f, Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight));
        int width = Math.round(bitmapWidth * scale);
        int height = Math.round(bitmapHeight * scale);
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
