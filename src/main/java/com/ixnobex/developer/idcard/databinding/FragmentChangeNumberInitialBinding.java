/*
 * Gives callers the root of fragment_change_number_initial, and nothing more, as a typed binding.
 * Every inflate and bind overload resolves to that one layout, and the shorter forms supply
 * DataBindingUtil.getDefaultComponent(). bind casts the binding recorded for a view that was
 * already inflated from this layout.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.developer.idcard.R;

/**
 * Binding for fragment_change_number_initial, a layout with no ids and no variables.
 */
public abstract class FragmentChangeNumberInitialBinding extends ViewDataBinding {

    /**
     * There are no views to keep, and FragmentChangeNumberInitialBindingImpl passes 0 fields.
     */
    protected FragmentChangeNumberInitialBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }
    @NonNull
    public static FragmentChangeNumberInitialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChangeNumberInitialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a parent and attachToRoot false, the parent only supplies layout params.
        return DataBindingUtil.<FragmentChangeNumberInitialBinding>inflate(inflater, R.layout.fragment_change_number_initial, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentChangeNumberInitialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChangeNumberInitialBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach the view.
        return DataBindingUtil.<FragmentChangeNumberInitialBinding>inflate(inflater, R.layout.fragment_change_number_initial, null, false, bindingComponent);
    }
    public static FragmentChangeNumberInitialBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentChangeNumberInitialBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view must be the root of fragment_change_number_initial, or the cast does not hold.
        return (FragmentChangeNumberInitialBinding)bind(bindingComponent, view, R.layout.fragment_change_number_initial);
    }

}
