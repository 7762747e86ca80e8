/*
 * Finds the fifteen id-bearing views of fragment_registration in one pass and hands them to the
 * superclass. The static sViewsWithIds table gives each view id a slot in the array that
 * ViewDataBinding.mapBindings fills while walking the root. The private constructor reads the
 * slots back with casts. The layout has no variables or expressions, so the dirty-flag cycle only
 * sets and clears one bit.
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

public class FragmentRegistrationBindingImpl extends FragmentRegistrationBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ScrollView mboundView0;
    /**
     * All bits start set, so the binding counts as pending until the constructor's invalidateAll
     * narrows the value to 0x1.
     */
    private long mDirtyFlags = -1;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.first_name_edit_text, 1);
        sViewsWithIds.put(R.id.last_name_edit_text, 2);
        sViewsWithIds.put(R.id.email_edit_text, 3);
        sViewsWithIds.put(R.id.email_confirm_edit_text, 4);
        sViewsWithIds.put(R.id.radioGroupGender, 5);
        sViewsWithIds.put(R.id.radio_female, 6);
        sViewsWithIds.put(R.id.radio_male, 7);
        sViewsWithIds.put(R.id.radioGroupLanguage, 8);
        sViewsWithIds.put(R.id.radio_english, 9);
        sViewsWithIds.put(R.id.radio_spanish, 10);
        sViewsWithIds.put(R.id.date_of_birth_edit_text, 11);
        sViewsWithIds.put(R.id.regCountriesList, 12);
        sViewsWithIds.put(R.id.stateList, 13);
        sViewsWithIds.put(R.id.states_name_edit_text_for_canada, 14);
        sViewsWithIds.put(R.id.registration_continue_button, 15);
    }
    public FragmentRegistrationBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 16 is the fifteen mapped ids plus slot 0 for the root ScrollView.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentRegistrationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order, not slot order: dateOfBirthEditText comes
        // from slot 11 and firstNameEditText from slot 1. A mismatched slot and type fails with
        // ClassCastException at construction.
        super(bindingComponent, root, 0
                , (android.support.v7.widget.AppCompatTextView) bindings[11]
                , (android.widget.EditText) bindings[4]
                , (android.widget.EditText) bindings[3]
                , (android.widget.EditText) bindings[1]
                , (android.widget.EditText) bindings[2]
                , (android.widget.RadioButton) bindings[9]
                , (android.widget.RadioButton) bindings[6]
                , (android.widget.RadioGroup) bindings[5]
                , (android.widget.RadioGroup) bindings[8]
                , (android.widget.RadioButton) bindings[7]
                , (android.widget.RadioButton) bindings[10]
                , (android.widget.Spinner) bindings[12]
                , (android.widget.Button) bindings[15]
                , (android.widget.Spinner) bindings[13]
                , (android.widget.EditText) bindings[14]
        );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the root, so the binding
        // can be retrieved from that view later.
        this.mboundView0.setTag(null);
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
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Read and clear share the lock used by invalidateAll, so an invalidation arriving after
        // this block stays pending for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
