/*
 * Declares the view handles and the two bindable variables for a deal card layout: a click handler
 * and the deal whose text fills the views. Callers get an instance through inflate or bind, which
 * resolve R.layout.fragment_i_deal_feature through DataBindingUtil, then call setShopName and
 * setHandler. The concrete subclass stores those values, marks the matching dirty bits and
 * schedules a rebind. The getters only return what the last setter stored.
 */
package com.ixnobex.developer.idcard.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.binders.IdealsClickHandler;
import com.ixnobex.developer.idcard.model.IDeals;

public abstract class FragmentIDealFeatureBinding extends ViewDataBinding {
    @NonNull
    public final Button buttonsContainerRedGreen;
    @NonNull
    public final RelativeLayout ccc;
    @NonNull
    public final ImageView feedbackIcon;
    @NonNull
    public final ImageView iconContactPhone;
    @NonNull
    public final ImageView iconMap;
    @NonNull
    public final ImageView iconWebSite;
    @NonNull
    public final ImageView iconfav;
    @NonNull
    public final LinearLayout lBottom;
    @NonNull
    public final TextView sponsorMessage;
    @NonNull
    public final TextView sponsorName;
    @NonNull
    public final TextView sponsorWhiteBox;
    @NonNull
    public final TextView textDistance;
    @NonNull
    public final TextView textLocation;
    @NonNull
    public final TextView textShopType;
    @NonNull
    public final TextView textStreet;
    @NonNull
    public final TextView textTimer;
    @NonNull
    public final View view;
    // variables
    @Bindable
    protected IdealsClickHandler mHandler;
    /**
     * Holds the IDeals whose properties fill the text views; the subclass registers it in
     * observable slot 0 so its property changes refresh them.
     */
    @Bindable
    protected IDeals mShopName;

    /**
     * Stores the seventeen views the subclass found; localFieldCount is the number of observable
     * slots the base class reserves.
     */
    protected FragmentIDealFeatureBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , Button buttonsContainerRedGreen
        , RelativeLayout ccc
        , ImageView feedbackIcon
        , ImageView iconContactPhone
        , ImageView iconMap
        , ImageView iconWebSite
        , ImageView iconfav
        , LinearLayout lBottom
        , TextView sponsorMessage
        , TextView sponsorName
        , TextView sponsorWhiteBox
        , TextView textDistance
        , TextView textLocation
        , TextView textShopType
        , TextView textStreet
        , TextView textTimer
        , View view
        ) {
        super(bindingComponent, root, localFieldCount);
        this.buttonsContainerRedGreen = buttonsContainerRedGreen;
        this.ccc = ccc;
        this.feedbackIcon = feedbackIcon;
        this.iconContactPhone = iconContactPhone;
        this.iconMap = iconMap;
        this.iconWebSite = iconWebSite;
        this.iconfav = iconfav;
        this.lBottom = lBottom;
        this.sponsorMessage = sponsorMessage;
        this.sponsorName = sponsorName;
        this.sponsorWhiteBox = sponsorWhiteBox;
        this.textDistance = textDistance;
        this.textLocation = textLocation;
        this.textShopType = textShopType;
        this.textStreet = textStreet;
        this.textTimer = textTimer;
        this.view = view;
    }
    //getters
    @Nullable
    public IDeals getShopName() {
        // Returns the stored deal, which stays null until setShopName is called with a value.
        return mShopName;
    }
    @Nullable
    public IdealsClickHandler getHandler() {
        return mHandler;
    }
    /**
     * Implemented by the subclass, which reads the stored handler only when an icon is tapped, so
     * a handler set after binding still applies and a null one turns the taps into no-ops.
     */
    public abstract void setHandler(@Nullable IdealsClickHandler handler);
    /**
     * Implemented by the subclass, which also observes the new deal and drops observation of the
     * previous one.
     */
    public abstract void setShopName(@Nullable IDeals shopName);
    @NonNull
    public static FragmentIDealFeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in DataBindingUtil's default component and forwards.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentIDealFeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Returns the binding for the inflated layout; with attachToRoot true the new view is
        // added to root.
        return DataBindingUtil.<FragmentIDealFeatureBinding>inflate(inflater, R.layout.fragment_i_deal_feature, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentIDealFeatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentIDealFeatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // No parent, so the view is returned detached and without parent layout parameters.
        return DataBindingUtil.<FragmentIDealFeatureBinding>inflate(inflater, R.layout.fragment_i_deal_feature, null, false, bindingComponent);
    }
    public static FragmentIDealFeatureBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentIDealFeatureBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Binds a view already inflated from this layout, found by its layout id.
        return (FragmentIDealFeatureBinding)bind(bindingComponent, view, R.layout.fragment_i_deal_feature);
    }

}
