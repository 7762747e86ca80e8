/*
 * Holds one Matrix that is both the image transform and the source of the current scale. Every
 * change, whether the first layout in reset, a pinch or double-tap zoom in zoomTo, or a drag in
 * onTouch, ends in applyMatrix. applyMatrix maps the drawable's rectangle through the matrix and
 * shifts it along each axis so it covers the keep bounds or the view. mNeedsReset blocks zooming
 * until reset succeeds, and reset needs a drawable with a positive intrinsic size and a laid-out
 * view. update and addListener set that flag, so the next draw or touch lays the image out again.
 * The effective scales are worked out again on each use from the drawable, view and bounds, so
 * they follow size changes.
 */
package com.ixnobex.developer.idcard.ui.photoview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Pinch zoom, drag and double-tap zoom for an ImageView shown with ScaleType.MATRIX. A scale is the
 * size of one drawable pixel on screen. When an IGetImageBounds listener gives a non-empty rectangle,
 * the image is kept covering it; otherwise the image is kept inside, or centred in, the view.
 */
public class PhotoViewAttacher {

    public interface IGetImageBounds {
        Rect getImageBounds();
    }

    private final ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    private IGetImageBounds mBoundsListener;
    private float mMinScale = 1f;
    private float mMediumScale = 2f;
    private float mMaxScale = 3f;
    private boolean mNeedsReset = true;

    private float mLastFocusX;
    private float mLastFocusY;
    private int mLastPointerCount;

    PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by this step's factor. zoomTo clamps the result, so
                // a pinch past the maximum stops there.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float next;
                // Cycles medium, then max, then back to min. The 0.001 tolerance keeps float error
                // after zoomTo from reading a level as not yet reached. With min 1, medium 2, max
                // 3 and no raising, scale 1 goes to 2, 2 to 3, and 3 back to 1.
                if (scale < effectiveScale(mMediumScale) - 0.001f) {
                    next = effectiveScale(mMediumScale);
                } else if (scale < effectiveScale(mMaxScale) - 0.001f) {
                    next = effectiveScale(mMaxScale);
                } else {
                    next = effectiveMinScale();
                }
                zoomTo(next, e.getX(), e.getY());
                return true;
            }
        });
    }

    void addListener(IGetImageBounds listener) {
        mBoundsListener = listener;
        // New bounds can change the minimum scale, so the image is laid out again on the next
        // draw.
        mNeedsReset = true;
        mImageView.invalidate();
    }

    void setMinimumScale(float scale) {
        // The scale setters only store values; the current matrix is not re-clamped until the next
        // zoom or reset.
        mMinScale = scale;
    }

    void setMediumScale(float scale) {
        mMediumScale = scale;
    }

    void setMaximumScale(float scale) {
        mMaxScale = scale;
    }

    void setScale(float scale) {
        // If the view cannot be laid out yet, the requested scale is dropped rather than kept for
        // later.
        if (mNeedsReset && !reset()) {
            return;
        }
        zoomTo(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
    }

    /** Called when the drawable or the view size changes: the image is laid out again before the next draw. */
    void update() {
        mNeedsReset = true;
    }

    void onDraw() {
        if (mNeedsReset) {
            reset();
        }
    }

    boolean onTouch(MotionEvent event) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (mNeedsReset && !reset()) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        int count = event.getPointerCount();
        // On ACTION_POINTER_UP the lifting pointer is still in the event, so it is left out. The
        // focus is the mean of the remaining pointers and does not jump toward the finger that is
        // leaving.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int used = 0;
        for (int i = 0; i < count; i++) {
            if (i == skip) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            used++;
        }
        // Guards the division below.
        if (used == 0) {
            return true;
        }
        float focusX = sumX / used;
        float focusY = sumY / used;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mImageView.getParent() != null) {
                    mImageView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when the pointer count matches the previous event. When a finger is
                // added or lifted, the focus jumps, and that event only records the new focus.
                // With two fingers, this pan and the scale detector's zoom act together.
                if (used == mLastPointerCount) {
                    mMatrix.postTranslate(focusX - mLastFocusX, focusY - mLastFocusY);
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mImageView.getParent() != null) {
                    mImageView.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Stored for every action, including DOWN, so the first MOVE measures from the touch-down
        // point.
        mLastFocusX = focusX;
        mLastFocusY = focusY;
        mLastPointerCount = used;
        return true;
    }

    private boolean reset() {
        Drawable drawable = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return false;
        }
        // Cleared only after the checks pass, so a failed reset is tried again on the next draw or
        // touch.
        mNeedsReset = false;
        float scale = effectiveMinScale();
        mMatrix.reset();
        // A 400×300 drawable in a 1000×600 view, with no bounds and a min of 1, gets base min(2.5,
        // 2) = 2. It scales to 800×600 and is shifted by (100, 0).
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        applyMatrix();
        return true;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        if (mImageView.getDrawable() == null || mNeedsReset) {
            return;
        }
        float target = Math.max(effectiveMinScale(), Math.min(scale, effectiveScale(mMaxScale)));
        // postScale multiplies, so the factor is relative to the current scale: going from 2 to a
        // target of 3 gives 1.5. The focus point stays fixed on screen.
        float factor = target / getScale();
        mMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        // Only the x entry is read; the matrix here is only ever scaled equally on both axes, so x
        // and y agree.
        return mValues[Matrix.MSCALE_X];
    }

    private Rect getKeepBounds() {
        Rect bounds = mBoundsListener != null ? mBoundsListener.getImageBounds() : null;
        // Null or empty bounds from the listener mean the view itself is used.
        return bounds != null && !bounds.isEmpty() ? bounds : null;
    }

    /** The smallest scale allowed: the set minimum, raised so the image covers the bounds (or fits the view when none). */
    private float effectiveMinScale() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return mMinScale;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        Rect bounds = getKeepBounds();
        float base;
        if (bounds != null) {
            // Taking the larger ratio makes both sides cover the bounds; the smaller ratio in the
            // else branch fits the whole image inside the view.
            base = Math.max(bounds.width() / width, bounds.height() / height);
        } else {
            base = Math.min(mImageView.getWidth() / width, mImageView.getHeight() / height);
        }
        return Math.max(mMinScale, base);
    }

    /** A medium or maximum scale, keeping its ratio to the minimum when the minimum had to be raised. */
    private float effectiveScale(float scale) {
        float min = effectiveMinScale();
        if (mMinScale > 0 && min > mMinScale) {
            // If min 1 is raised to 2.5, medium 2 becomes 5 and max 3 becomes 7.5, keeping their
            // ratios to the minimum. This is skipped when mMinScale is 0 or below, which avoids
            // dividing by it.
            scale = scale * min / mMinScale;
        }
        // The result is never below the minimum, so the clamp range in zoomTo is never empty.
        return Math.max(min, scale);
    }

    private void applyMatrix() {
        Drawable drawable = mImageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // rect is now the image's rectangle in view coordinates.
            mMatrix.mapRect(rect);
            Rect bounds = getKeepBounds();
            if (bounds == null) {
                bounds = new Rect(0, 0, mImageView.getWidth(), mImageView.getHeight());
            }
            // The correction is post-applied, so it is a shift in view coordinates. Because every
            // matrix update ends here, the image is always brought back within the bounds.
            mMatrix.postTranslate(fixOffset(rect.left, rect.right, bounds.left, bounds.right),
                    fixOffset(rect.top, rect.bottom, bounds.top, bounds.bottom));
        }
        mImageView.setImageMatrix(mMatrix);
    }

    private static float fixOffset(float start, float end, float boundStart, float boundEnd) {
        // If the image is no larger than the bounds on this axis, it is centred on them. If it is
        // larger, an edge that has moved inside the bounds is pulled back to them, so no gap
        // shows. An image spanning 50 to 1050 over bounds 0 to 1000 is shifted by -50.
        if (end - start <= boundEnd - boundStart) {
            return (boundStart + boundEnd) / 2f - (start + end) / 2f;
        }
        if (start > boundStart) {
            return boundStart - start;
        }
        if (end < boundEnd) {
            return boundEnd - end;
        }
        return 0;
    }
}
