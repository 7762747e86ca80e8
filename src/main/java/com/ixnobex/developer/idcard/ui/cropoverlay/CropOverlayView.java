/*
 * On each size change, computes a square centred in the view whose side is the shorter view side
 * minus a margin on each side, and writes that square's sides into the Edge values. It also builds
 * an even-odd path made of the whole view with the inscribed circle as a hole. onDraw fills that
 * path with translucent black so only the circle stays clear, then strokes a white ring on the
 * circle's edge. Edge constants are single shared instances, so the overlay sized most recently
 * sets the crop window for every reader.
 */
package com.ixnobex.developer.idcard.ui.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixnobex.developer.idcard.ui.cropoverlay.edge.Edge;

/**
 * Darkens everything outside a centred circle. The circle's square (a margin inside the view's shorter
 * side) is the crop window, published through the Edge coordinates.
 */
public class CropOverlayView extends View {

    private static final float MARGIN_DP = 16;
    private static final float BORDER_DP = 2;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mOutsidePath = new Path();
    private float mMargin;
    private float mRadius;

    public CropOverlayView(Context context) {
        super(context);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_DP, getResources().getDisplayMetrics());
        mBackgroundPaint.setColor(0xB0000000);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setColor(0xFFFFFFFF);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_DP, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 1080×1920 view with a 32 px margin (16 dp at density 2) gives side 1016, left 32 and
        // top 452. The side is clamped at 0, so a view smaller than both margins gets an empty
        // square instead of a negative one.
        float side = Math.max(0, Math.min(w, h) - 2 * mMargin);
        float left = (w - side) / 2;
        float top = (h - side) / 2;
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(left + side);
        Edge.BOTTOM.setCoordinate(top + side);

        // The circle is inscribed in the crop square, so the clear area touches all four crop
        // edges.
        mRadius = side / 2;
        mOutsidePath.reset();
        // With even-odd filling, the circle, which lies inside the rectangle, becomes a hole that
        // the dark fill skips.
        mOutsidePath.setFillType(Path.FillType.EVEN_ODD);
        mOutsidePath.addRect(0, 0, w, h, Path.Direction.CW);
        mOutsidePath.addCircle(w / 2f, h / 2f, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mOutsidePath, mBackgroundPaint);
        // The ring is drawn after the dark fill, so it sits on top of the fill's edge.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius, mBorderPaint);
    }
}
