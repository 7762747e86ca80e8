/*
 * Gives ActivityPriceLock typed access to the button container and the two plan buttons of
 * activity_price_lock, plus a bindable handler slot. Every static inflate and bind overload
 * resolves to that one layout id, and the shorter forms pass
 * DataBindingUtil.getDefaultComponent(). Storing the handler is left to
 * ActivityPriceLockBindingImpl, which also wires the back view and both buttons to call it.
 * getHandler returns whatever was last set.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.priceLocking.ActivityPriceLock;

/**
 * Holds the id-bearing views of activity_price_lock and the click handler that its back view and
 * both plan buttons call.
 */
public abstract class ActivityPriceLockBinding extends ViewDataBinding {
    /**
     * ActivityPriceLockBindingImpl fills it from slot 4 of its mapped view array.
     */
    @NonNull
    public final LinearLayout buttonContainer;
    /**
     * Set from slot 2; its click reaches the handler's firstPlan.
     */
    @NonNull
    public final Button buttonPerMonth;
    /**
     * Set from slot 3; its click reaches the handler's secondPlan.
     */
    @NonNull
    public final Button buttonPerYear;
    // variables
    @Bindable
    protected ActivityPriceLock.ClickHandlers mHandler;

    /**
     * localFieldCount is the number of observable fields the binding watches;
     * ActivityPriceLockBindingImpl passes 0.
     */
    protected ActivityPriceLockBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , LinearLayout buttonContainer
        , Button buttonPerMonth
        , Button buttonPerYear
        ) {
        super(bindingComponent, root, localFieldCount);
        this.buttonContainer = buttonContainer;
        this.buttonPerMonth = buttonPerMonth;
        this.buttonPerYear = buttonPerYear;
    }
    //getters
    @Nullable
    public ActivityPriceLock.ClickHandlers getHandler() {
        return mHandler;
    }
    /**
     * ActivityPriceLockBindingImpl stores the handler and notifies listeners of the change. A null
     * handler makes all three clicks do nothing.
     */
    public abstract void setHandler(@Nullable ActivityPriceLock.ClickHandlers handler);
    @NonNull
    public static ActivityPriceLockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityPriceLockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a parent and attachToRoot false, the parent only supplies layout params and the
        // view is not added to it.
        return DataBindingUtil.<ActivityPriceLockBinding>inflate(inflater, R.layout.activity_price_lock, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityPriceLockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityPriceLockBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach the view.
        return DataBindingUtil.<ActivityPriceLockBinding>inflate(inflater, R.layout.activity_price_lock, null, false, bindingComponent);
    }
    public static ActivityPriceLockBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityPriceLockBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view must be the root of an inflated activity_price_lock, or the cast does not hold.
        return (ActivityPriceLockBinding)bind(bindingComponent, view, R.layout.activity_price_lock);
    }

}
