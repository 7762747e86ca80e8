/*
 * Shows the order screen's prompt line with a small dollar icon placed inline after each of two
 * prompt strings, the icons sized to the text's line height. A back press from ActivityMenu
 * finishes the whole activity with no exit animation rather than popping a fragment.
 */
package com.ixnobex.developer.idcard.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;

public class FragmentOrder extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    public FragmentOrder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstance) {
        View view = inflate.inflate(R.layout.fragment_fragment_order, container, false);

        TextView messageTextView = (TextView) view.findViewById(R.id.title_message);

        // The icon is squared to one line height, so it matches the text size whatever the layout
        // sets.
        int textHeight = messageTextView.getLineHeight();
        Drawable unselectedImage = getResources().getDrawable(R.drawable.dollar_unchecked);
        unselectedImage.setBounds(0, 0, textHeight, textHeight);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.one_prompt));
        // Two spaces are added and only the last becomes the image, leaving one plain space as a
        // gap; for a prompt of length 5 the builder reaches length 7 and the span covers index 6
        // to 7.
        builder.append("  ");
        // Span flags of 0 mean the default behavior; the same Drawable object is reused for both
        // spans.
        builder.setSpan(new ImageSpan(unselectedImage), builder.length() - 1, builder.length(), 0);
        builder.append(" ");
        builder.append(getString(R.string.two_prompt));
        builder.append("  ");
        builder.setSpan(new ImageSpan(unselectedImage), builder.length() - 1, builder.length(), 0);

        messageTextView.setText(builder);

        return view;
    }

    @Override
    public void OnBackButtonPressed() {
        getActivity().supportFinishAfterTransition();
        // Passing 0 and 0 removes the closing animation, matching how ActivityMenu is opened from
        // the drawer.
        getActivity().overridePendingTransition(0, 0);
    }
}
