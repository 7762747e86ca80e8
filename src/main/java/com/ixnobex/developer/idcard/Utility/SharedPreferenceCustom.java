/*
 * Wraps the app's default shared preferences so that every value is saved under a caller-given key
 * and read back as a string.
 */
package com.ixnobex.developer.idcard.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceCustom {
    private Context mContext;
    private String defValue = "";

    public SharedPreferenceCustom(Context mContext) {
        this.mContext = mContext;

    }

    public void setPreference(String key, Object value) {
        SharedPreferences.Editor sharedPrefrencecEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        // String.valueOf turns any value into text, e.g. 5 is stored as "5" and true as "true", so
        // callers must parse what getPreference returns.
        sharedPrefrencecEditor.putString(key, String.valueOf(value));
        sharedPrefrencecEditor.apply();
    }

    public String getPreference(String key) {
        SharedPreferences sharedPreferencec = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A key that was never set, or was removed by clearPrefernce, returns defValue.
        return sharedPreferencec.getString(key, defValue);

    }

    public void clearPrefernce(String key) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(key).apply();
    }

}
