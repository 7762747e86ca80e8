/*
 * Gives ActivityWebLock typed access to the progress bar and web view of activity_web_lock, plus a
 * bindable handler slot. Every inflate and bind overload ends at that one layout id, and the short
 * forms supply DataBindingUtil.getDefaultComponent(). ActivityWebLockBindingImpl provides
 * setHandler and attaches the back-view click that calls the handler; getHandler returns the last
 * handler set.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.priceLocking.ActivityWebLock;

/**
 * Holds the id-bearing views of activity_web_lock and the click handler that its back view calls.
 */
public abstract class ActivityWebLockBinding extends ViewDataBinding {
    /**
     * Filled from slot 3 of ActivityWebLockBindingImpl's view array.
     */
    @NonNull
    public final ProgressBar progressBar;
    /**
     * Filled from slot 2 of that array.
     */
    @NonNull
    public final WebView webView;
    // variables
    @Bindable
    protected ActivityWebLock.ClickHandlers mHandler;

    /**
     * ActivityWebLockBindingImpl passes 0 observable fields.
     */
    protected ActivityWebLockBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , ProgressBar progressBar
        , WebView webView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
        this.webView = webView;
    }
    //getters
    @Nullable
    public ActivityWebLock.ClickHandlers getHandler() {
        return mHandler;
    }
    /**
     * A null handler leaves the back-view click doing nothing.
     */
    public abstract void setHandler(@Nullable ActivityWebLock.ClickHandlers handler);
    @NonNull
    public static ActivityWebLockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityWebLockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a parent and attachToRoot false, the parent only supplies layout params.
        return DataBindingUtil.<ActivityWebLockBinding>inflate(inflater, R.layout.activity_web_lock, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityWebLockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityWebLockBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach the view.
        return DataBindingUtil.<ActivityWebLockBinding>inflate(inflater, R.layout.activity_web_lock, null, false, bindingComponent);
    }
    public static ActivityWebLockBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityWebLockBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view must be the root of an inflated activity_web_lock, or the cast does not hold.
        return (ActivityWebLockBinding)bind(bindingComponent, view, R.layout.activity_web_lock);
    }

}
