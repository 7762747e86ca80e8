/*
 * Keeps an offscreen ARGB bitmap painted in the cover colour and erases round strokes from it with
 * a CLEAR paint as the finger moves; onDraw only draws that bitmap over the view. Next to the
 * pixels, a grid of cells, each a third of the stroke width, records which cell centres have
 * fallen inside a stroke. The count of marked cells over the grid size gives the reported
 * percentage. onSizeChanged must run before any scratching, because it builds the bitmap, its
 * canvas and the grid and then applies the scratch-all flag again. As a result, a resize brings
 * back a whole or fully cleared cover and drops earlier strokes.
 */
package com.ixnobex.developer.idcard.ui.ScratchViewLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A silver cover that the finger scratches away, showing what lies beneath the view. While scratching it
 * reports the scratched share of its area (0-100); lifting the finger reports onDetach(true).
 */
public class WScratchView extends View {

    public interface OnScratchCallback {
        void onScratch(float percentage);

        void onDetach(boolean fromUser);
    }

    private static final int COVER_COLOR = 0xFFC0C0C0;
    private static final float STROKE_DP = 30;

    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mStrokeWidth;
    private final float mCellSize;

    private Bitmap mCover;
    private Canvas mCoverCanvas;
    private boolean mScratchAll;
    private OnScratchCallback mCallback;

    private boolean[] mCells;
    private int mColumns;
    private int mRows;
    private int mScratchedCells;
    private float mLastX;
    private float mLastY;

    public WScratchView(Context context) {
        this(context, null);
    }

    public WScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At density 2 the stroke is 60 px wide and the cells are 20 px.
        mStrokeWidth = STROKE_DP * getResources().getDisplayMetrics().density;
        mCellSize = mStrokeWidth / 3;
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeWidth(mStrokeWidth);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnScratchCallback(OnScratchCallback callback) {
        mCallback = callback;
    }

    /** true clears the whole cover at once; false puts the whole cover back. */
    public void setScratchAll(boolean scratchAll) {
        mScratchAll = scratchAll;
        if (mCover != null) {
            mCover.eraseColor(scratchAll ? Color.TRANSPARENT : COVER_COLOR);
        }
        if (mCells != null) {
            java.util.Arrays.fill(mCells, scratchAll);
            // Keeps the counter equal to the number of true cells, so later percentages stay
            // exact.
            mScratchedCells = scratchAll ? mCells.length : 0;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        mCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCoverCanvas = new Canvas(mCover);
        // Rounding up gives a partial last column or row its own cells: a width of 1000 with 20 px
        // cells gives 50 columns, and 1010 gives 51.
        mColumns = (int) Math.ceil(w / mCellSize);
        mRows = (int) Math.ceil(h / mCellSize);
        mCells = new boolean[mColumns * mRows];
        // A new bitmap starts fully transparent, so this call paints it with the cover colour,
        // unless scratch-all is set, and fills the fresh grid to match.
        setScratchAll(mScratchAll);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCover != null) {
            canvas.drawBitmap(mCover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCover == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture in the middle of a
                // scratch.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastX = event.getX();
                mLastY = event.getY();
                // A zero-length segment, so a tap on its own erases a dot and marks its cells.
                scratch(mLastX, mLastY, mLastX, mLastY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Replays the batched historical points so a fast move draws connected segments
                // instead of one jump to the final point.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    scratch(mLastX, mLastY, event.getHistoricalX(i), event.getHistoricalY(i));
                    mLastX = event.getHistoricalX(i);
                    mLastY = event.getHistoricalY(i);
                }
                scratch(mLastX, mLastY, event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onDetach(true) is sent on cancel as well as on a real lift.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mCallback != null) {
                    mCallback.onDetach(true);
                }
                break;
        }
        // Once a cover exists, every action is consumed so the view keeps getting the rest of the
        // gesture.
        return true;
    }

    private void scratch(float fromX, float fromY, float toX, float toY) {
        if (mScratchAll) {
            return;
        }
        mCoverCanvas.drawLine(fromX, fromY, toX, toY, mErasePaint);
        // The round-capped point covers the zero-length segment that ACTION_DOWN sends.
        mCoverCanvas.drawPoint(toX, toY, mErasePaint);
        int before = mScratchedCells;
        float length = (float) Math.hypot(toX - fromX, toY - fromY);
        // Samples the segment every half cell so no cell between the end points is skipped. A 50
        // px segment with 20 px cells gives ceil(50/10) = 5 steps, which is 6 sample points
        // including both ends.
        int steps = Math.max(1, (int) Math.ceil(length / (mCellSize / 2)));
        for (int i = 0; i <= steps; i++) {
            markCells(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        }
        invalidate();
        // Reports only when new cells were marked, so going over an already cleared area stays
        // silent.
        if (mScratchedCells != before && mCallback != null) {
            mCallback.onScratch(mScratchedCells * 100f / mCells.length);
        }
    }

    private void markCells(float x, float y) {
        float radius = mStrokeWidth / 2;
        // First finds the box of cells the stroke circle can reach, clamped to the grid. A cell
        // then counts only if its centre lies within the radius. For x = 100, a radius of 30 and
        // 20 px cells, the columns run from (int) 3.5 = 3 to (int) 6.5 = 6.
        int firstColumn = Math.max(0, (int) ((x - radius) / mCellSize));
        int lastColumn = Math.min(mColumns - 1, (int) ((x + radius) / mCellSize));
        int firstRow = Math.max(0, (int) ((y - radius) / mCellSize));
        int lastRow = Math.min(mRows - 1, (int) ((y + radius) / mCellSize));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                float dx = (column + 0.5f) * mCellSize - x;
                float dy = (row + 0.5f) * mCellSize - y;
                int index = row * mColumns + column;
                // Cells already marked are skipped, so the counter never counts a cell twice.
                if (!mCells[index] && dx * dx + dy * dy <= radius * radius) {
                    mCells[index] = true;
                    mScratchedCells++;
                }
            }
        }
    }
}
