/*
 * Keeps the end compound drawable in step with the text, and turns a tap on that drawable into
 * clearing the field. The TextWatcher added in init runs updateClearIcon after every edit and then
 * tells the single registered listener. onTouchEvent clears the field with setText(""), and that
 * clear goes back through the same watcher. The icon shows only while length() is above zero, so
 * the touch check compares the current end drawable with clearDrawable to decide whether the hit
 * strip is live.
 */
package com.ixnobex.developer.idcard.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear "x" at its end, shown while it holds text. Every text change, including a
 * clear, is reported to the onafterTextChanged listener.
 */
public class ClearableEditText extends EditText {

    public interface onafterTextChanged {
        void ontextchaged();
    }

    private Drawable clearDrawable;
    private onafterTextChanged listener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square 1.5 times the text size, so 20 px text gives a 30 px icon. Bounds
        // must be set because setCompoundDrawables, unlike the intrinsic-bounds variant, uses them
        // as they are.
        int size = (int) (getTextSize() * 1.5f);
        clearDrawable.setBounds(0, 0, size, size);
        // Text applied by the super constructor arrives before the watcher exists. This call gives
        // that text its icon, because the watcher only sees later changes.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (listener != null) {
                    listener.ontextchaged();
                }
            }
        });
    }

    public void setonafterTextChangedListner(onafterTextChanged listener) {
        this.listener = listener;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable end = length() > 0 ? clearDrawable : null;
        // Index 2 is the right-hand slot in left, top, right, bottom order. The drawables are
        // replaced only when that slot must change, and the other three slots are kept.
        if (drawables[2] != end) {
            setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is a strip as wide as the icon, ending at the right padding, measured in
        // the view's own x coordinates.
        if (getCompoundDrawables()[2] == clearDrawable && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Every event in the zone is consumed, including down and move, so the touch never
            // reaches the text field's own handling. Only the up event clears the text.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
