/*
 * Holds fixed references to the views of the fragment_otp_submit layout and gives callers static
 * ways to get an instance. Every inflate overload ends in DataBindingUtil.inflate with that layout
 * id. Every bind overload ends in ViewDataBinding.bind. Each uses DataBindingUtil's default
 * component when none is passed. A concrete subclass finds the views and passes them to the
 * protected constructor, and the fields never change after that.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;

public abstract class FragmentOtpSubmitBinding extends ViewDataBinding {
    @NonNull
    public final TextView alertTitle;
    @NonNull
    public final TextView alertTitle1;
    @NonNull
    public final TextView countdownTxtview;
    @NonNull
    public final TextView doneEditText;
    @NonNull
    public final EditText otpReceivedNumber;
    @NonNull
    public final LinearLayout otpReceivedNumberContainer;
    @NonNull
    public final Button otpSubmit;
    @NonNull
    public final TextView phoneNumberTitle;
    @NonNull
    public final LinearLayout titleContainer;
    /**
     * Parameters follow the alphabetical order of the field names, not their order in the layout,
     * so a subclass must pass the views in exactly this order. _localFieldCount tells
     * ViewDataBinding how many observable fields it tracks.
     */
    protected FragmentOtpSubmitBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                       TextView alertTitle, TextView alertTitle1, TextView countdownTxtview,
                                       TextView doneEditText, EditText otpReceivedNumber,
                                       LinearLayout otpReceivedNumberContainer, Button otpSubmit,
                                       TextView phoneNumberTitle, LinearLayout titleContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.alertTitle = alertTitle;
        this.alertTitle1 = alertTitle1;
        this.countdownTxtview = countdownTxtview;
        this.doneEditText = doneEditText;
        this.otpReceivedNumber = otpReceivedNumber;
        this.otpReceivedNumberContainer = otpReceivedNumberContainer;
        this.otpSubmit = otpSubmit;
        this.phoneNumberTitle = phoneNumberTitle;
        this.titleContainer = titleContainer;
    }
    @NonNull
    public static FragmentOtpSubmitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Without an explicit component, this uses whatever default was set through
        // DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOtpSubmitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentOtpSubmitBinding>inflate(inflater, R.layout.fragment_otp_submit, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentOtpSubmitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * A null parent with attachToRoot false returns a detached root whose layout parameters are
     * not resolved against any container, so the caller must add it to a hierarchy itself.
     */
    @NonNull
    public static FragmentOtpSubmitBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentOtpSubmitBinding>inflate(inflater, R.layout.fragment_otp_submit, null, false, bindingComponent);
    }
    /**
     * The view must be the root of a fragment_otp_submit layout. The cast in the overload below
     * holds only when the binding found or created for that view is of this type.
     */
    public static FragmentOtpSubmitBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOtpSubmitBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentOtpSubmitBinding)bind(bindingComponent, view, R.layout.fragment_otp_submit);
    }
}
