/*
 * Builds a screen of social-page rows, each opening a fixed URL through a Tools helper created
 * from the host activity. initiateUI routes every row through setPageLink, so adding a page needs
 * only one more call with its row id and URL.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.util.Tools;

/**
 * Social pages; each row opens its page through Tools. A back press finishes the host activity
 * without an exit animation.
 */
public class FragmentFollowUs extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {

    /**
     * Set in onCreateView before the rows are wired. The listeners made in setPageLink read it
     * when clicked.
     */
    Tools tools;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_us, null);
        tools = new Tools(getActivity());
        initiateUI(view);
        return view;
    }

    private void initiateUI(View view) {
        TextView head = (TextView) view.findViewById(R.id.textHeading);
        head.setText(getString(R.string.follow_us_like_us));

        setPageLink(view, R.id.followFacebook, "https://facebook.example.com/idcard");
        setPageLink(view, R.id.followTwitter, "https://twitter.example.com/idcard");
        setPageLink(view, R.id.followInstagram, "https://instagram.example.com/idcard");
    }

    /**
     * url is final so the anonymous listener can capture it. Each row gets its own listener
     * holding its own URL.
     */
    private void setPageLink(View view, int rowId, final String url) {
        LinearLayout row = (LinearLayout) view.findViewById(rowId);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tools.openWebPage(url);
            }
        });
    }

    @Override
    public void OnBackButtonPressed() {
        // Back ends the host activity, and the zero animation ids that follow cancel its
        // transition.
        getActivity().supportFinishAfterTransition();
        getActivity().overridePendingTransition(0, 0);
    }
}
