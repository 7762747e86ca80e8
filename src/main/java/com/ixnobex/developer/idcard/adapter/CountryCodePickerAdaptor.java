/*
 * Shows country dialling codes in a spinner, with the first entry as an empty placeholder. getView
 * hands every row to getCustomView, which takes the code from countryCodes at the same position,
 * so that array needs at least as many entries as the adapter's list.
 */
package com.ixnobex.developer.idcard.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;

import java.util.List;

public class CountryCodePickerAdaptor extends ArrayAdapter<String>
{
    private String[] countryCodes;

    public CountryCodePickerAdaptor(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects, String[] countryCodes)
    {
        super(context, resource, objects);
        this.countryCodes = countryCodes;
    }

    @Override
    public void setDropDownViewResource(@LayoutRes int resource)
    {
        super.setDropDownViewResource(resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new row on each call and ignores convertView. Position 0 shows "+ ___" in grey,
     * and every other position shows "+ " and its code in white. For example, code "44" at
     * position 3 becomes "+ 44".
     */
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
        String code = countryCodes[position];

        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_individual_spinner_item, parent, false);
        AppCompatTextView tv = (AppCompatTextView) convertView.findViewById(R.id.spinner_text_view);
        tv.setText(position != 0 ? "+ " + code : "+ ___");
        tv.setTextColor(position != 0 ? IdCard.AppInstance.getResources().getColor(R.color.white) : IdCard.AppInstance.getResources().getColor(R.color.grey_dark_primary));

        return convertView;
    }
}
