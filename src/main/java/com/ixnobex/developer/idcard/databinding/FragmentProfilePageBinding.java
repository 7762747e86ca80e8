/*
 * Holds fixed references to the twenty views of the fragment_profile_page layout and gives callers
 * static ways to get an instance. Each inflate overload ends in DataBindingUtil.inflate with that
 * layout id. Each bind overload ends in ViewDataBinding.bind. Both fall back to DataBindingUtil's
 * default component when none is passed. A concrete subclass locates the views and passes them to
 * the protected constructor, and the final fields never change after that.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ixnobex.developer.idcard.R;

public abstract class FragmentProfilePageBinding extends ViewDataBinding {
    /**
     * Typed as AppCompatTextView, as is phoneEditText, so callers get TextView methods here rather
     * than EditText ones.
     */
    @NonNull
    public final AppCompatTextView dateOfEditText;
    @NonNull
    public final ImageView editButton;
    @NonNull
    public final AppCompatEditText emailEditText;
    @NonNull
    public final AppCompatEditText firstNameEditText;
    @NonNull
    public final AppCompatEditText lastNameEditText;
    @NonNull
    public final AppCompatTextView phoneEditText;
    @NonNull
    public final LinearLayout phoneNumberContainer;
    @NonNull
    public final ImageView photo;
    @NonNull
    public final ImageView photoFrame;
    @NonNull
    public final RadioButton radioEnglish;
    @NonNull
    public final RadioButton radioFemale;
    /**
     * Both radio groups and each of their four buttons are exposed as separate fields. Which
     * button sits in which group is fixed by the layout, not by this class.
     */
    @NonNull
    public final RadioGroup radioGroupGender;
    @NonNull
    public final RadioGroup radioGroupLanguage;
    @NonNull
    public final RadioButton radioMale;
    @NonNull
    public final RadioButton radioSpanish;
    /**
     * This class sets no adapter on either spinner, so any item list must come from the code that
     * uses the binding.
     */
    @NonNull
    public final Spinner regCountriesList;
    @NonNull
    public final Spinner stateList;
    @NonNull
    public final EditText statesNameEditTextForCanada;
    @NonNull
    public final Button submitButton;
    @NonNull
    public final LinearLayout titleContainer;
    /**
     * Parameters follow the alphabetical order of the field names, from dateOfEditText to
     * titleContainer, not layout order, so a subclass must pass the views in exactly this order.
     * _localFieldCount tells ViewDataBinding how many observable fields to track.
     */
    protected FragmentProfilePageBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                         AppCompatTextView dateOfEditText, ImageView editButton,
                                         AppCompatEditText emailEditText, AppCompatEditText firstNameEditText,
                                         AppCompatEditText lastNameEditText, AppCompatTextView phoneEditText,
                                         LinearLayout phoneNumberContainer, ImageView photo,
                                         ImageView photoFrame, RadioButton radioEnglish,
                                         RadioButton radioFemale, RadioGroup radioGroupGender,
                                         RadioGroup radioGroupLanguage, RadioButton radioMale,
                                         RadioButton radioSpanish, Spinner regCountriesList,
                                         Spinner stateList, EditText statesNameEditTextForCanada,
                                         Button submitButton, LinearLayout titleContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dateOfEditText = dateOfEditText;
        this.editButton = editButton;
        this.emailEditText = emailEditText;
        this.firstNameEditText = firstNameEditText;
        this.lastNameEditText = lastNameEditText;
        this.phoneEditText = phoneEditText;
        this.phoneNumberContainer = phoneNumberContainer;
        this.photo = photo;
        this.photoFrame = photoFrame;
        this.radioEnglish = radioEnglish;
        this.radioFemale = radioFemale;
        this.radioGroupGender = radioGroupGender;
        this.radioGroupLanguage = radioGroupLanguage;
        this.radioMale = radioMale;
        this.radioSpanish = radioSpanish;
        this.regCountriesList = regCountriesList;
        this.stateList = stateList;
        this.statesNameEditTextForCanada = statesNameEditTextForCanada;
        this.submitButton = submitButton;
        this.titleContainer = titleContainer;
    }
    @NonNull
    public static FragmentProfilePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Without an explicit component, this uses whatever default was set through
        // DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfilePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Passing a parent lets the root's layout parameters be resolved against it, even when
        // attachToRoot is false.
        return DataBindingUtil.<FragmentProfilePageBinding>inflate(inflater, R.layout.fragment_profile_page, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentProfilePageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentProfilePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Returns a detached root: with no parent, the root's layout parameters are not resolved,
        // and the caller must add the view to a hierarchy.
        return DataBindingUtil.<FragmentProfilePageBinding>inflate(inflater, R.layout.fragment_profile_page, null, false, bindingComponent);
    }
    public static FragmentProfilePageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The view must be the root of a fragment_profile_page layout. The cast holds only when the
     * binding found or created for it is of this type.
     */
    public static FragmentProfilePageBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentProfilePageBinding)bind(bindingComponent, view, R.layout.fragment_profile_page);
    }
}
