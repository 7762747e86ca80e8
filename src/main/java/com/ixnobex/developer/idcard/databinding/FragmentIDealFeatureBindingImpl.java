/*
 * Fills a deal card from an IDeals and routes three icon taps to an IdealsClickHandler. Setters
 * and observed property changes set bits in mDirtyFlags and request a rebind. executeBindings
 * takes and clears those bits under the lock, reads only the deal properties whose own bit, the
 * shopName bit (0x1) or the full-invalidate bit (0x200) is set, and writes them to the matching
 * views. The tap listeners are attached on a full invalidation and read mHandler and mShopName
 * only when tapped, so changing the handler needs no rebind.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixnobex.developer.idcard.R;

public class FragmentIDealFeatureBindingImpl extends FragmentIDealFeatureBinding implements com.ixnobex.developer.idcard.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 13 to 18 hold views that only need an id; the bound views take slots 0 to 12.
        sViewsWithIds.put(R.id.textTimer, 13);
        sViewsWithIds.put(R.id.buttons_container_red_green, 14);
        sViewsWithIds.put(R.id.ccc, 15);
        sViewsWithIds.put(R.id.view, 16);
        sViewsWithIds.put(R.id.l_bottom, 17);
        sViewsWithIds.put(R.id.feedbackIcon, 18);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Slot 4 shows the deal disclaimer and is reachable only through this field.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public FragmentIDealFeatureBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nineteen slots: root 0, bound views 1 to 12, id-only views 13 to 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentIDealFeatureBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, is reserved for shopName.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[14]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[13]
            , (android.view.View) bindings[16]
            );
        this.iconContactPhone.setTag(null);
        this.iconMap.setTag(null);
        this.iconWebSite.setTag(null);
        this.iconfav.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.sponsorMessage.setTag(null);
        this.sponsorName.setTag(null);
        this.sponsorWhiteBox.setTag(null);
        this.textDistance.setTag(null);
        this.textLocation.setTag(null);
        this.textShopType.setTag(null);
        this.textStreet.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.ixnobex.developer.idcard.generated.callback.OnClickListener(this, 2);
        // Each callback forwards a tap to _internalCallbackOnClick with the id given here: 1 here,
        // 2 above, 3 below.
        mCallback1 = new com.ixnobex.developer.idcard.generated.callback.OnClickListener(this, 1);
        mCallback3 = new com.ixnobex.developer.idcard.generated.callback.OnClickListener(this, 3);
        // Runs after the listeners exist, because the pass it schedules attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 is the full-invalidate bit: every block in executeBindings tests it, so
                // the next pass rereads all properties and reattaches the listeners.
                mDirtyFlags = 0x200L;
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
        // Ids 2 and 6 are the handler and shopName ids also passed to notifyPropertyChanged; any
        // other id is refused with false.
        boolean variableSet = true;
        // 2: handler, 6: shopName
        if (2 == variableId) {
            setHandler((com.ixnobex.developer.idcard.binders.IdealsClickHandler) variable);
        }
        else if (6 == variableId) {
            setShopName((com.ixnobex.developer.idcard.model.IDeals) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.ixnobex.developer.idcard.binders.IdealsClickHandler Handler) {
        // Bit 0x2 is outside every mask in executeBindings, so this rebind writes nothing; the new
        // handler is read on the next tap.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setShopName(@Nullable com.ixnobex.developer.idcard.model.IDeals ShopName) {
        // Moves observable slot 0 from the previous deal to this one, so later property changes on
        // it arrive at onFieldChange.
        updateRegistration(0, ShopName);
        this.mShopName = ShopName;
        synchronized(this) {
            // Bit 0x1 is in every property mask, so replacing the deal rereads all of its text and
            // the favourite state.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only slot 0 exists; a change from any other slot is ignored.
                return onChangeShopName((com.ixnobex.developer.idcard.model.IDeals) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a property id of the observed deal to its own dirty bit, per the flag mapping below,
     * and returns true so the caller schedules a rebind; an unknown id returns false and nothing
     * refreshes. Example: id 28 sets 0x20, so only the disclaimer block (mask 0x221) runs.
     */
    private boolean onChangeShopName(com.ixnobex.developer.idcard.model.IDeals ShopName, int fieldId) {
        // fieldId 0 means every property of shopName changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing under the lock means bits set by another thread during this pass wait
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals keep their defaults (0, null, false) when a block is skipped; the setter blocks
        // further down test the same masks, so they use only values that were read.
        int androidDrawableRoundSelectIconfavAndroidDrawableSelectorRoundView2 = 0;
        android.graphics.drawable.Drawable drawableRoundIconfav = null;
        com.ixnobex.developer.idcard.binders.IdealsClickHandler handler = mHandler;
        java.lang.String shopNameSponsorName = null;
        java.lang.String shopNameDealDisclaimer = null;
        java.lang.String shopNameLocStreetAddress = null;
        boolean shopNameDiscountFavorite = false;
        java.lang.String shopNameCategorys = null;
        java.lang.String shopNameConvertedDistance = null;
        java.lang.String shopNameStreetLocationAddress = null;
        com.ixnobex.developer.idcard.model.IDeals shopName = mShopName;
        java.lang.String shopNameDealWelcomeMsg = null;
        java.lang.String shopNameDealDescription = null;

        // 0x3fd is every bit from 0x1 to 0x200 except 0x2, the handler bit, since no view reads
        // the handler here.
        if ((dirtyFlags & 0x3fdL) != 0) {


            // Each mask is 0x200 | 0x1 | the property's own bit; 0x211 adds 0x10, so
            // deal_description is reread on invalidation, on a new deal, or when that property
            // alone changes. A null deal leaves the value null, which empties the view.
            if ((dirtyFlags & 0x211L) != 0) {

                    if (shopName != null) {
                        // read shopName.deal_description
                        shopNameDealDescription = shopName.getDeal_description();
                    }
            }
            // 0x241: loc_street_address has bit 0x40, set by property id 12.
            if ((dirtyFlags & 0x241L) != 0) {

                    if (shopName != null) {
                        // read shopName.loc_street_address
                        shopNameLocStreetAddress = shopName.getLoc_street_address();
                    }
            }
            if ((dirtyFlags & 0x301L) != 0) {

                    if (shopName != null) {
                        // read shopName.discountFavorite
                        shopNameDiscountFavorite = shopName.getDiscountFavorite();
                    }
                // Bits 0x400 and 0x800 record which branch of the favourite test was taken; they
                // go into the local copy only.
                if((dirtyFlags & 0x301L) != 0) {
                    if(shopNameDiscountFavorite) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                // With no deal, shopNameDiscountFavorite stays false, so the icon gets selector_round_view2.
                androidDrawableRoundSelectIconfavAndroidDrawableSelectorRoundView2 = shopNameDiscountFavorite ? com.ixnobex.developer.idcard.R.drawable.round_select : com.ixnobex.developer.idcard.R.drawable.selector_round_view2;

                    // Resolves the chosen drawable against iconfav's context; the background is
                    // replaced only when mask 0x301 matched.
                    drawableRoundIconfav = getDrawableFromResource(iconfav, androidDrawableRoundSelectIconfavAndroidDrawableSelectorRoundView2);
            }
            // 0x281: streetLocationAddress has bit 0x80, set by property id 15.
            if ((dirtyFlags & 0x281L) != 0) {

                    if (shopName != null) {
                        // read shopName.streetLocationAddress
                        shopNameStreetLocationAddress = shopName.getStreetLocationAddress();
                    }
            }
            if ((dirtyFlags & 0x221L) != 0) {

                    if (shopName != null) {
                        // read shopName.deal_disclaimer
                        shopNameDealDisclaimer = shopName.getDeal_disclaimer();
                    }
            }
            // 0x201 has no property bit, so distance and category text refresh only on a new deal
            // or a full invalidation.
            if ((dirtyFlags & 0x201L) != 0) {

                    if (shopName != null) {
                        // read shopName.convertedDistance
                        shopNameConvertedDistance = shopName.getConvertedDistance();
                        // read shopName.categorys
                        shopNameCategorys = shopName.getCategorys();
                    }
            }
            // 0x205: sponsor_name's own bit 0x4 is set by property id 13.
            if ((dirtyFlags & 0x205L) != 0) {

                    if (shopName != null) {
                        // read shopName.sponsor_name
                        shopNameSponsorName = shopName.getSponsor_name();
                    }
            }
            // 0x209: deal_welcome_msg has bit 0x8, set by property id 4.
            if ((dirtyFlags & 0x209L) != 0) {

                    if (shopName != null) {
                        // read shopName.deal_welcome_msg
                        shopNameDealWelcomeMsg = shopName.getDeal_welcome_msg();
                    }
            }
        }
        // Listeners are attached only on a full invalidation; setShopName and setHandler never
        // reattach them, and they keep working because they read the fields at tap time.
        if ((dirtyFlags & 0x200L) != 0) {

            this.iconContactPhone.setOnClickListener(mCallback3);
            this.iconMap.setOnClickListener(mCallback2);
            this.iconWebSite.setOnClickListener(mCallback1);
        }
        // Same mask as the favourite block above, so drawableRoundIconfav is always set when this
        // runs.
        if ((dirtyFlags & 0x301L) != 0) {

            android.databinding.adapters.ViewBindingAdapter.setBackground(this.iconfav, drawableRoundIconfav);
        }
        if ((dirtyFlags & 0x221L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, shopNameDealDisclaimer);
        }
        if ((dirtyFlags & 0x209L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.sponsorMessage, shopNameDealWelcomeMsg);
        }
        if ((dirtyFlags & 0x205L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.sponsorName, shopNameSponsorName);
        }
        if ((dirtyFlags & 0x211L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.sponsorWhiteBox, shopNameDealDescription);
        }
        if ((dirtyFlags & 0x201L) != 0) {

            // Both views share mask 0x201, so they always refresh together.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textDistance, shopNameConvertedDistance);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textShopType, shopNameCategorys);
        }
        if ((dirtyFlags & 0x241L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.textLocation, shopNameLocStreetAddress);
        }
        if ((dirtyFlags & 0x281L) != 0) {

            // textStreet shows streetLocationAddress while textLocation above shows
            // loc_street_address; each has its own bit (0x80 and 0x40).
            android.databinding.adapters.TextViewBindingAdapter.setText(this.textStreet, shopNameStreetLocationAddress);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each callback in the constructor: 1 web site icon, 2 map
        // icon, 3 phone icon; any other id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // handler
                com.ixnobex.developer.idcard.binders.IdealsClickHandler handler = mHandler;
                // shopName
                com.ixnobex.developer.idcard.model.IDeals shopName = mShopName;
                // handler != null
                boolean handlerJavaLangObjectNull = false;



                // A null handler makes the tap a no-op; the deal is passed as it stands, so
                // openWebPage can receive null.
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {




                    // Passes the root view's context and the deal held at the moment of the tap.
                    handler.openWebPage(getRoot().getContext(), shopName);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // handler
                com.ixnobex.developer.idcard.binders.IdealsClickHandler handler = mHandler;
                // shopName
                com.ixnobex.developer.idcard.model.IDeals shopName = mShopName;
                // handler != null
                boolean handlerJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {




                    // Same null handling as case 1; only the handler method differs.
                    handler.openMap(getRoot().getContext(), shopName);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // handler
                com.ixnobex.developer.idcard.binders.IdealsClickHandler handler = mHandler;
                // shopName
                com.ixnobex.developer.idcard.model.IDeals shopName = mShopName;
                // handler != null
                boolean handlerJavaLangObjectNull = false;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {




                    // Phone icon, wired through mCallback3 in the listener block.
                    handler.openPhoneDial(getRoot().getContext(), shopName);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): shopName
        flag 1 (0x2L): handler
        flag 2 (0x4L): shopName.sponsor_name
        flag 3 (0x8L): shopName.deal_welcome_msg
        flag 4 (0x10L): shopName.deal_description
        flag 5 (0x20L): shopName.deal_disclaimer
        flag 6 (0x40L): shopName.loc_street_address
        flag 7 (0x80L): shopName.streetLocationAddress
        flag 8 (0x100L): shopName.discountFavorite
        flag 9 (0x200L): null
        flag 10 (0x400L): shopName.discountFavorite is false
        flag 11 (0x800L): shopName.discountFavorite is true
    flag mapping end*/
}
