/*
 * Builds view-binding objects for nine Android layouts and also looks up layout ids and binding
 * variable names. getDataBinder first turns a layout resource id into a small local number through
 * INTERNAL_LAYOUT_ID_LOOKUP. That number picks a switch case, and the case checks the root view's
 * tag string before it constructs the matching binding class. getLayoutId goes the other way, from
 * a tag string back to a resource id, and convertBrIdToString turns numeric binding-variable ids
 * into names. All tables are static and filled in static initializers, so no setup call is needed
 * before any lookup.
 */
package com.ixnobex.developer.idcard;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.ixnobex.developer.idcard.databinding.ActivityPriceLockBindingImpl;
import com.ixnobex.developer.idcard.databinding.ActivityWebLockBindingImpl;
import com.ixnobex.developer.idcard.databinding.FragmentChangeNumberInitialBindingImpl;
import com.ixnobex.developer.idcard.databinding.FragmentChangePhoneNumberBindingImpl;
import com.ixnobex.developer.idcard.databinding.FragmentCommissionBindingImpl;
import com.ixnobex.developer.idcard.databinding.FragmentIDealFeatureBindingImpl;
import com.ixnobex.developer.idcard.databinding.FragmentOtpSubmitBindingImpl;
import com.ixnobex.developer.idcard.databinding.FragmentProfilePageBindingImpl;
import com.ixnobex.developer.idcard.databinding.FragmentRegistrationBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends android.databinding.DataBinderMapper {
  
  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can only mean the resource id is not one of these layouts.
   */
  private static final int LAYOUT_ACTIVITYPRICELOCK = 1;
  
  private static final int LAYOUT_ACTIVITYWEBLOCK = 2;
  
  private static final int LAYOUT_FRAGMENTCHANGENUMBERINITIAL = 3;
  
  private static final int LAYOUT_FRAGMENTCHANGEPHONENUMBER = 4;
  
  private static final int LAYOUT_FRAGMENTCOMMISSION = 5;
  
  private static final int LAYOUT_FRAGMENTIDEALFEATURE = 6;
  
  private static final int LAYOUT_FRAGMENTOTPSUBMIT = 7;
  
  private static final int LAYOUT_FRAGMENTPROFILEPAGE = 8;
  
  private static final int LAYOUT_FRAGMENTREGISTRATION = 9;
  
  /**
   * Keyed by layout resource id, with values from the local numbers above; the capacity of 9
   * matches the nine entries put below.
   */
  private static final android.util.SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new android.util.SparseIntArray(9);
  
  static {
    // Each entry here must have a matching switch case in getDataBinder and a matching tag string
    // in InnerLayoutIdLookup, or that layout cannot bind.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.activity_price_lock, LAYOUT_ACTIVITYPRICELOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.activity_web_lock, LAYOUT_ACTIVITYWEBLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.fragment_change_number_initial, LAYOUT_FRAGMENTCHANGENUMBERINITIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.fragment_change_phone_number, LAYOUT_FRAGMENTCHANGEPHONENUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.fragment_commission, LAYOUT_FRAGMENTCOMMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.fragment_i_deal_feature, LAYOUT_FRAGMENTIDEALFEATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.fragment_otp_submit, LAYOUT_FRAGMENTOTPSUBMIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.fragment_profile_page, LAYOUT_FRAGMENTPROFILEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixnobex.developer.idcard.R.layout.fragment_registration, LAYOUT_FRAGMENTREGISTRATION);
  }
  
  /**
   * Returns the binding for a single-root layout, or null when layoutId is not one of the nine
   * known layouts. For example, R.layout.fragment_commission maps to local number 5. The view's
   * tag must then equal "layout/fragment_commission_0", or an IllegalArgumentException is thrown.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown resource id yields 0 here, which skips the tag check and reaches the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the layout the view was inflated from. For a known layout a null tag cannot
      // be matched, so it throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // A nonzero local number always has a case here, because the lookup table holds only the
      // nine constants the cases use.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPRICELOCK: {
          // equals is called on the string literal, so a tag of any other type or text fails the
          // match and falls through to the exception.
          if ("layout/activity_price_lock_0".equals(tag)) {
            return new ActivityPriceLockBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_price_lock is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBLOCK: {
          if ("layout/activity_web_lock_0".equals(tag)) {
            return new ActivityWebLockBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_lock is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHANGENUMBERINITIAL: {
          if ("layout/fragment_change_number_initial_0".equals(tag)) {
            return new FragmentChangeNumberInitialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_number_initial is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHANGEPHONENUMBER: {
          if ("layout/fragment_change_phone_number_0".equals(tag)) {
            return new FragmentChangePhoneNumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_phone_number is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCOMMISSION: {
          if ("layout/fragment_commission_0".equals(tag)) {
            return new FragmentCommissionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_commission is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIDEALFEATURE: {
          if ("layout/fragment_i_deal_feature_0".equals(tag)) {
            return new FragmentIDealFeatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_i_deal_feature is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTOTPSUBMIT: {
          if ("layout/fragment_otp_submit_0".equals(tag)) {
            return new FragmentOtpSubmitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_otp_submit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILEPAGE: {
          if ("layout/fragment_profile_page_0".equals(tag)) {
            return new FragmentProfilePageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTRATION: {
          if ("layout/fragment_registration_0".equals(tag)) {
            return new FragmentRegistrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * The variant for layouts with several root views. A null or empty array returns null before any
   * lookup.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; a null tag throws just as in the single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout with a tagged first view also ends at the null
      // return below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }
  
  /**
   * Inverse of the tag check in getDataBinder. For example, "layout/fragment_otp_submit_0" gives
   * R.layout.fragment_otp_submit. A null or unknown tag gives 0, the same "absent" value the
   * sparse lookup uses.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for unknown keys, and unboxing that null directly would throw,
    // hence the null test before returning.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
  
  /**
   * Returns the name stored for a binding variable id. Ids outside 0 to 28 return null, since
   * SparseArray.get yields null for missing keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }
  
  /**
   * Returns a list holding exactly one further mapper, from the baseAdapters package, for the
   * caller to consult as well.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  
  /**
   * Holds the names for binding variable ids 0 to 28. Because it is a nested class, its table is
   * filled on first use by convertBrIdToString rather than when the outer class loads.
   */
  private static class InnerBrLookup {
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(30);
    
    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "location_pin");
      sKeys.put(2, "handler");
      sKeys.put(3, "distance");
      sKeys.put(4, "deal_welcome_msg");
      sKeys.put(5, "convertedDistance");
      sKeys.put(6, "shopName");
      sKeys.put(7, "loc_lat");
      sKeys.put(8, "loc_secondary_address");
      sKeys.put(9, "isDiscountFavorite");
      sKeys.put(10, "loc_postal_code");
      sKeys.put(11, "deal_description");
      sKeys.put(12, "loc_street_address");
      sKeys.put(13, "sponsor_name");
      sKeys.put(14, "loc_city");
      sKeys.put(15, "streetLocationAddress");
      sKeys.put(16, "categorys");
      sKeys.put(17, "discountFavorite");
      sKeys.put(18, "deal_code");
      sKeys.put(19, "loc_state");
      sKeys.put(20, "sponsor_website");
      sKeys.put(21, "loc_country");
      sKeys.put(22, "deal_type");
      sKeys.put(23, "sponsor_id");
      sKeys.put(24, "loc_phone");
      sKeys.put(25, "loc_long");
      sKeys.put(26, "deal_expires");
      sKeys.put(27, "sponsor_logo");
      sKeys.put(28, "deal_disclaimer");
    }
  }
  
  /**
   * Maps root-view tag strings to layout resource ids. Its keys must stay identical to the
   * literals checked in getDataBinder, so a new layout needs this map, INTERNAL_LAYOUT_ID_LOOKUP
   * and the switch updated together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);
    
    static {
      sKeys.put("layout/activity_price_lock_0", com.ixnobex.developer.idcard.R.layout.activity_price_lock);
      sKeys.put("layout/activity_web_lock_0", com.ixnobex.developer.idcard.R.layout.activity_web_lock);
      sKeys.put("layout/fragment_change_number_initial_0", com.ixnobex.developer.idcard.R.layout.fragment_change_number_initial);
      sKeys.put("layout/fragment_change_phone_number_0", com.ixnobex.developer.idcard.R.layout.fragment_change_phone_number);
      sKeys.put("layout/fragment_commission_0", com.ixnobex.developer.idcard.R.layout.fragment_commission);
      sKeys.put("layout/fragment_i_deal_feature_0", com.ixnobex.developer.idcard.R.layout.fragment_i_deal_feature);
      sKeys.put("layout/fragment_otp_submit_0", com.ixnobex.developer.idcard.R.layout.fragment_otp_submit);
      sKeys.put("layout/fragment_profile_page_0", com.ixnobex.developer.idcard.R.layout.fragment_profile_page);
      sKeys.put("layout/fragment_registration_0", com.ixnobex.developer.idcard.R.layout.fragment_registration);
    }
  }
}
