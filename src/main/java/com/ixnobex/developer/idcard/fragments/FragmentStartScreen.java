/*
 * Inflates the fragment_policy layout with no parent and keeps a reference to its textStart view.
 * Its onCreate and onActivityCreated only call through to the superclass.
 */
package com.ixnobex.developer.idcard.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnobex.developer.idcard.R;

public class FragmentStartScreen extends Fragment {

    TextView tvStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null root, the layout's own root parameters are not resolved against the
        // container, and the view is not attached here.
        View vRoot = inflater.inflate(R.layout.fragment_policy, null);

        initaiteUi(vRoot);

        return vRoot;
    }

    private void initaiteUi(View vRoot) {
        tvStart = (TextView) vRoot.findViewById(R.id.textStart);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
