/*
 * Gives callers typed access to the done button, the old and new phone inputs and the two
 * country-code spinners of fragment_change_phone_number. It declares no bindable variables, so it
 * only carries views. Every inflate and bind overload loads or wraps that one layout, and the
 * shorter forms pass DataBindingUtil.getDefaultComponent(). The five view fields are final and are
 * set once in the constructor.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.ixnobex.developer.idcard.R;

/**
 * Holds the id-bearing views of fragment_change_phone_number: the old and new number, each with
 * its country-code spinner, and the done button.
 */
public abstract class FragmentChangePhoneNumberBinding extends ViewDataBinding {
    /**
     * Non-null fields, assigned only by the constructor below.
     */
    @NonNull
    public final Button doneButton;
    @NonNull
    public final AppCompatEditText phoneEditTextNew;
    @NonNull
    public final AppCompatEditText phoneEditTextOld;
    @NonNull
    public final Spinner spinnerCountryCode;
    @NonNull
    public final Spinner spinnerCountryCodeNew;

    /**
     * Parameters come in alphabetical field order, not layout order. The two edit texts share a
     * type, and so do the two spinners, so the compiler cannot catch a swapped pair; a caller must
     * keep this exact sequence.
     */
    protected FragmentChangePhoneNumberBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , Button doneButton
        , AppCompatEditText phoneEditTextNew
        , AppCompatEditText phoneEditTextOld
        , Spinner spinnerCountryCode
        , Spinner spinnerCountryCodeNew
        ) {
        super(bindingComponent, root, localFieldCount);
        this.doneButton = doneButton;
        this.phoneEditTextNew = phoneEditTextNew;
        this.phoneEditTextOld = phoneEditTextOld;
        this.spinnerCountryCode = spinnerCountryCode;
        this.spinnerCountryCodeNew = spinnerCountryCodeNew;
    }
    @NonNull
    public static FragmentChangePhoneNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChangePhoneNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a parent and attachToRoot false, the parent only supplies layout params.
        return DataBindingUtil.<FragmentChangePhoneNumberBinding>inflate(inflater, R.layout.fragment_change_phone_number, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentChangePhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentChangePhoneNumberBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach the view.
        return DataBindingUtil.<FragmentChangePhoneNumberBinding>inflate(inflater, R.layout.fragment_change_phone_number, null, false, bindingComponent);
    }
    public static FragmentChangePhoneNumberBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentChangePhoneNumberBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view must be the root of fragment_change_phone_number, or the cast does not hold.
        return (FragmentChangePhoneNumberBinding)bind(bindingComponent, view, R.layout.fragment_change_phone_number);
    }

}
