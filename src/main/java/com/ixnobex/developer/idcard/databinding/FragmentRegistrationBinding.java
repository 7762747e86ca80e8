/*
 * Holds fixed references to the fifteen views of the fragment_registration layout and gives
 * callers static ways to get an instance. Each inflate overload ends in DataBindingUtil.inflate
 * with that layout id. Each bind overload ends in ViewDataBinding.bind. Both use DataBindingUtil's
 * default component when none is passed. A concrete subclass locates the views and passes them to
 * the protected constructor, and the final fields keep them for the life of the binding.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ixnobex.developer.idcard.R;

public abstract class FragmentRegistrationBinding extends ViewDataBinding {
    /**
     * Typed as AppCompatTextView, unlike the other text fields here, so callers get TextView
     * methods rather than EditText ones.
     */
    @NonNull
    public final AppCompatTextView dateOfBirthEditText;
    /**
     * This field is separate from emailEditText. This class does not compare the two, so any match
     * check is left to callers.
     */
    @NonNull
    public final EditText emailConfirmEditText;
    @NonNull
    public final EditText emailEditText;
    @NonNull
    public final EditText firstNameEditText;
    @NonNull
    public final EditText lastNameEditText;
    @NonNull
    public final RadioButton radioEnglish;
    @NonNull
    public final RadioButton radioFemale;
    @NonNull
    public final RadioGroup radioGroupGender;
    /**
     * The gender and language groups and their four buttons are separate fields. Which button
     * belongs to which group is set by the layout.
     */
    @NonNull
    public final RadioGroup radioGroupLanguage;
    @NonNull
    public final RadioButton radioMale;
    @NonNull
    public final RadioButton radioSpanish;
    @NonNull
    public final Spinner regCountriesList;
    @NonNull
    public final Button registrationContinueButton;
    @NonNull
    public final Spinner stateList;
    @NonNull
    public final EditText statesNameEditTextForCanada;
    /**
     * Parameters follow the alphabetical order of the field names. So emailConfirmEditText
     * precedes emailEditText, and registrationContinueButton sits between the two spinners. A
     * subclass must pass the views in exactly this order.
     */
    protected FragmentRegistrationBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                          AppCompatTextView dateOfBirthEditText,
                                          EditText emailConfirmEditText, EditText emailEditText,
                                          EditText firstNameEditText, EditText lastNameEditText,
                                          RadioButton radioEnglish, RadioButton radioFemale,
                                          RadioGroup radioGroupGender,
                                          RadioGroup radioGroupLanguage, RadioButton radioMale,
                                          RadioButton radioSpanish, Spinner regCountriesList,
                                          Button registrationContinueButton, Spinner stateList,
                                          EditText statesNameEditTextForCanada) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dateOfBirthEditText = dateOfBirthEditText;
        this.emailConfirmEditText = emailConfirmEditText;
        this.emailEditText = emailEditText;
        this.firstNameEditText = firstNameEditText;
        this.lastNameEditText = lastNameEditText;
        this.radioEnglish = radioEnglish;
        this.radioFemale = radioFemale;
        this.radioGroupGender = radioGroupGender;
        this.radioGroupLanguage = radioGroupLanguage;
        this.radioMale = radioMale;
        this.radioSpanish = radioSpanish;
        this.regCountriesList = regCountriesList;
        this.registrationContinueButton = registrationContinueButton;
        this.stateList = stateList;
        this.statesNameEditTextForCanada = statesNameEditTextForCanada;
    }
    @NonNull
    public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Without an explicit component, this uses whatever default was set through
        // DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The parent, if given, is used for the root's layout parameters, and the view is attached
        // only when attachToRoot is true.
        return DataBindingUtil.<FragmentRegistrationBinding>inflate(inflater, R.layout.fragment_registration, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * A null parent with attachToRoot false returns a detached root whose layout parameters are
     * not resolved, so the caller must add it to a hierarchy.
     */
    @NonNull
    public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<FragmentRegistrationBinding>inflate(inflater, R.layout.fragment_registration, null, false, bindingComponent);
    }
    public static FragmentRegistrationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The view must be the root of a fragment_registration layout. The cast holds only when the
     * binding found or created for it is of this type.
     */
    public static FragmentRegistrationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentRegistrationBinding)bind(bindingComponent, view, R.layout.fragment_registration);
    }
}
