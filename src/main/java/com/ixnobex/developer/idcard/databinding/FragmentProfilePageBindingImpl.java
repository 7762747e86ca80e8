/*
 * Finds the twenty id-bearing views of fragment_profile_page in one pass and hands them to the
 * superclass. The static sViewsWithIds table maps each view id to a slot of the array that
 * ViewDataBinding.mapBindings fills while walking the root. The private constructor reads each
 * slot back with a cast to that view's type. The layout has no variables or expressions, so
 * invalidateAll, requestRebind and executeBindings only set and clear a single dirty flag.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import com.ixnobex.developer.idcard.R;

public class FragmentProfilePageBindingImpl extends FragmentProfilePageBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ScrollView mboundView0;
    /**
     * Starts with all bits set, so hasPendingBindings is true until the first executeBindings. The
     * constructor's invalidateAll narrows the value to 0x1.
     */
    private long mDirtyFlags = -1;
    static {
        sIncludes = null;
        // Slots start at 1 because slot 0 holds the root ScrollView, which the constructor reads
        // separately.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_container, 1);
        sViewsWithIds.put(R.id.photo, 2);
        sViewsWithIds.put(R.id.photo_frame, 3);
        sViewsWithIds.put(R.id.edit_button, 4);
        sViewsWithIds.put(R.id.first_name_edit_text, 5);
        sViewsWithIds.put(R.id.last_name_edit_text, 6);
        sViewsWithIds.put(R.id.email_edit_text, 7);
        sViewsWithIds.put(R.id.phone_number_container, 8);
        sViewsWithIds.put(R.id.phone_edit_text, 9);
        sViewsWithIds.put(R.id.radioGroupLanguage, 10);
        sViewsWithIds.put(R.id.radio_english, 11);
        sViewsWithIds.put(R.id.radio_spanish, 12);
        sViewsWithIds.put(R.id.radioGroupGender, 13);
        sViewsWithIds.put(R.id.radio_female, 14);
        sViewsWithIds.put(R.id.radio_male, 15);
        sViewsWithIds.put(R.id.date_of_edit_text, 16);
        sViewsWithIds.put(R.id.regCountriesList, 17);
        sViewsWithIds.put(R.id.stateList, 18);
        sViewsWithIds.put(R.id.states_name_edit_text_for_canada, 19);
        sViewsWithIds.put(R.id.submit_button, 20);
    }
    public FragmentProfilePageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 21 is the twenty mapped ids plus slot 0. Adding an id needs both a table
        // entry and a higher count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentProfilePageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order, not slot order: the first argument,
        // dateOfEditText, is slot 16, and the last, titleContainer, is slot 1. A slot paired with
        // the wrong type fails with ClassCastException when the binding is built.
        super(bindingComponent, root, 0
                , (android.support.v7.widget.AppCompatTextView) bindings[16]
                , (android.widget.ImageView) bindings[4]
                , (android.support.v7.widget.AppCompatEditText) bindings[7]
                , (android.support.v7.widget.AppCompatEditText) bindings[5]
                , (android.support.v7.widget.AppCompatEditText) bindings[6]
                , (android.support.v7.widget.AppCompatTextView) bindings[9]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.RadioButton) bindings[11]
                , (android.widget.RadioButton) bindings[14]
                , (android.widget.RadioGroup) bindings[13]
                , (android.widget.RadioGroup) bindings[10]
                , (android.widget.RadioButton) bindings[15]
                , (android.widget.RadioButton) bindings[12]
                , (android.widget.Spinner) bindings[17]
                , (android.widget.Spinner) bindings[18]
                , (android.widget.EditText) bindings[19]
                , (android.widget.Button) bindings[20]
                , (android.widget.LinearLayout) bindings[1]
        );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view so that it can be retrieved from that view later.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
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
        boolean variableSet = true;
            // Stores nothing and returns true for every variableId and value, null included.
            return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0, no observable is registered, so nothing calls this to
        // mark the binding dirty.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
