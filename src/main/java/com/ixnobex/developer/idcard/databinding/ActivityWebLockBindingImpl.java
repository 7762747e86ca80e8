/*
 * Maps the views of activity_web_lock into a four-slot array and sends clicks on the back text
 * view to the handler's actionBack. The single listener is built in the constructor and attached
 * when executeBindings sees bit 0x2, which invalidateAll sets. setHandler sets only bit 0x1 and
 * notifies property 2, because the click looks up mHandler when it fires. Every read and write of
 * the flags is synchronized on this.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixnobex.developer.idcard.R;

/**
 * Binds the handler's actionBack to the back view through _internalCallbackOnClick.
 */
public class ActivityWebLockBindingImpl extends ActivityWebLockBinding implements com.ixnobex.developer.idcard.generated.callback.OnClickListener.Listener {

    /**
     * activity_web_lock includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 1 is the click-bound back view, found by its binding_1 tag.
        sViewsWithIds = new android.util.SparseIntArray();
        // web_view and progress_bar carry no expressions, so they are found by id into slots 2 and
        // 3.
        sViewsWithIds.put(R.id.web_view, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Slot 1 is the back view that carries mCallback1.
     */
    @NonNull
    private final android.widget.TextView mboundView1;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ActivityWebLockBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 4 slots: root 0, back view 1, web view 2, progress bar 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityWebLockBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 3 and 2 go to the base class's progressBar and webView, in that parameter order.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[3]
            , (android.webkit.WebView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The lookup tags are cleared once the views are found.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // Records this binding on the root, so bind on the same view returns it.
        setRootTag(root);
        // listeners
        mCallback1 = new com.ixnobex.developer.idcard.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x2, so the first pass attaches the back listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 2, the handler, is taken; any other id returns false.
        boolean variableSet = true;
        // 2: handler
        if (2 == variableId) {
            setHandler((com.ixnobex.developer.idcard.priceLocking.ActivityWebLock.ClickHandlers) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.ixnobex.developer.idcard.priceLocking.ActivityWebLock.ClickHandlers Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Outside the listener mask 0x2: the click reads mHandler when it happens.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers that property 2, the handler, changed.
        notifyPropertyChanged(2);
        // The rebind finds only 0x1 set and leaves the listener in place.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so every change report is ignored.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock keeps a flag set during this pass for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only invalidateAll's bit reattaches the back listener.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler
        com.ixnobex.developer.idcard.priceLocking.ActivityWebLock.ClickHandlers handler = mHandler;
        // handler != null
        boolean handlerJavaLangObjectNull = false;

        // sourceId is not checked, because mCallback1 is the only listener here. Copying mHandler
        // first keeps the null test and the call on one reference.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {

            handler.actionBack(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
