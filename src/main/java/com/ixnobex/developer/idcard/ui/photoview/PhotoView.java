/*
 * Hands all zoom and pan work to a PhotoViewAttacher that each constructor creates. The scale
 * setters and addListener pass straight through. Image and size changes mark the attacher for a
 * fresh layout, and onDraw lets it apply that layout just before the image is drawn. Touches go to
 * the attacher first, and the ImageView's own handling runs only when the attacher declines, which
 * happens when there is no drawable or no layout yet.
 */
package com.ixnobex.developer.idcard.ui.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView the user can pinch-zoom, drag and double-tap, within the scale limits set on it.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        super(context);
        mAttacher = new PhotoViewAttacher(this);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void addListener(PhotoViewAttacher.IGetImageBounds listener) {
        mAttacher.addListener(listener);
    }

    public void setMinimumScale(float scale) {
        mAttacher.setMinimumScale(scale);
    }

    public void setMediumScale(float scale) {
        mAttacher.setMediumScale(scale);
    }

    public void setMaximumScale(float scale) {
        mAttacher.setMaximumScale(scale);
    }

    public void setScale(float scale) {
        mAttacher.setScale(scale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check matters because ImageView's constructor can set an image, for example
        // from a src attribute, before mAttacher is assigned.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Unlike the image setters, this has no null check; it relies on the constructor having
        // already created the attacher.
        mAttacher.update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The attacher lays out before super draws, so the first frame after a change already uses
        // the new matrix.
        mAttacher.onDraw();
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mAttacher.onTouch(event) || super.onTouchEvent(event);
    }
}
