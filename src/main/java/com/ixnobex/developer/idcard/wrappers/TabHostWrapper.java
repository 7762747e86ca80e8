package com.ixnobex.developer.idcard.wrappers;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The FragmentTabHost of the main screen, declared in its layout as @android:id/tabhost.
 */
public class TabHostWrapper extends FragmentTabHost {

    public TabHostWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
