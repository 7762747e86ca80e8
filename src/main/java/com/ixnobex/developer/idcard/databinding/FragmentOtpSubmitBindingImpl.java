/*
 * Finds the nine id-bearing views of fragment_otp_submit in one pass and hands them to the
 * superclass. The static sViewsWithIds table gives each view id a slot in the array that
 * ViewDataBinding.mapBindings fills while walking the root, and the private constructor reads
 * those slots back. The layout has no variables or expressions, so the invalidateAll,
 * requestRebind and executeBindings cycle only sets and clears a dirty flag.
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

public class FragmentOtpSubmitBindingImpl extends FragmentOtpSubmitBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ScrollView mboundView0;
    /**
     * All bits start set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows the value to 0x1.
     */
    private long mDirtyFlags = -1;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_container, 1);
        sViewsWithIds.put(R.id.done_edit_text, 2);
        sViewsWithIds.put(R.id.phone_number_title, 3);
        sViewsWithIds.put(R.id.alert_title, 4);
        sViewsWithIds.put(R.id.alert_title1, 5);
        sViewsWithIds.put(R.id.otp_received_number_container, 6);
        sViewsWithIds.put(R.id.otp_received_number, 7);
        sViewsWithIds.put(R.id.countdown_txtview, 8);
        sViewsWithIds.put(R.id.otp_submit, 9);
    }
    public FragmentOtpSubmitBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 10 is the nine mapped ids plus slot 0, which holds the root. Adding an id
        // needs both a table entry and a higher count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentOtpSubmitBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow the superclass parameter order, not slot order: alertTitle comes from slot
        // 4 and titleContainer from slot 1.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[2]
                , (android.widget.EditText) bindings[7]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.Button) bindings[9]
                , (android.widget.TextView) bindings[3]
                , (android.widget.LinearLayout) bindings[1]
        );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root so that it can be found from that view later.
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
        // Read and clear happen under the same lock as invalidateAll, so an invalidation that
        // lands after this block stays pending.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
