/*
 * Binds the change-phone-number screen's views: the constructor looks up a RelativeLayout root and
 * five views by id, passes the five to the superclass, then marks everything dirty. With no
 * variables or observed fields, a rebind only clears the dirty flags and writes to no view.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixnobex.developer.idcard.R;

public class FragmentChangePhoneNumberBindingImpl extends FragmentChangePhoneNumberBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Values are slots in the array mapBindings returns, and the private constructor casts
        // those same slots, so both sides must change together.
        sViewsWithIds.put(R.id.spinner_country_code, 1);
        sViewsWithIds.put(R.id.phone_edit_text_old, 2);
        sViewsWithIds.put(R.id.spinner_country_code_new, 3);
        sViewsWithIds.put(R.id.phone_edit_text_new, 4);
        sViewsWithIds.put(R.id.done_button, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentChangePhoneNumberBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 6 covers slot 0 for the root plus slots 1 to 5 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentChangePhoneNumberBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields are registered, so onFieldChange never sees a field id.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[5]
            , (android.support.v7.widget.AppCompatEditText) bindings[4]
            , (android.support.v7.widget.AppCompatEditText) bindings[2]
            , (android.widget.Spinner) bindings[1]
            , (android.widget.Spinner) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves only flag 0x1 set, so hasPendingBindings returns true until executeBindings runs.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and returns true for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing inside one lock means a flag set by another thread afterwards
            // survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
