/*
 * Declares the typed view handles for the commission layout and the static ways to obtain them.
 * Each inflate overload fills in the default binding component or a null parent, then reaches
 * DataBindingUtil with R.layout.fragment_commission, and bind does the same for a view that is
 * already inflated. The concrete subclass supplies the views through the protected constructor.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;

public abstract class FragmentCommissionBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout codeContainer;
    @NonNull
    public final RecyclerView commissionRecycler;
    @NonNull
    public final View divider;
    @NonNull
    public final LinearLayout titleContainer;
    @NonNull
    public final TextView totalCommissionView;

    /**
     * localFieldCount sets how many observable slots the base class keeps; the five views are
     * stored in final fields and never change afterwards.
     */
    protected FragmentCommissionBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , LinearLayout codeContainer
        , RecyclerView commissionRecycler
        , View divider
        , LinearLayout titleContainer
        , TextView totalCommissionView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.codeContainer = codeContainer;
        this.commissionRecycler = commissionRecycler;
        this.divider = divider;
        this.titleContainer = titleContainer;
        this.totalCommissionView = totalCommissionView;
    }
    @NonNull
    public static FragmentCommissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentCommissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With attachToRoot false, root only supplies layout parameters and the new view is not
        // added to it.
        return DataBindingUtil.<FragmentCommissionBinding>inflate(inflater, R.layout.fragment_commission, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentCommissionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentCommissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the root view gets no parent layout
        // parameters.
        return DataBindingUtil.<FragmentCommissionBinding>inflate(inflater, R.layout.fragment_commission, null, false, bindingComponent);
    }
    public static FragmentCommissionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentCommissionBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast assumes the view was inflated from fragment_commission, since the lookup is
        // keyed by that layout id.
        return (FragmentCommissionBinding)bind(bindingComponent, view, R.layout.fragment_commission);
    }

}
