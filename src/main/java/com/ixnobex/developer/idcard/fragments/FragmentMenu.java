/*
 * Menu screen whose onResume expects MainActivity as host. Each view creation clears the whole
 * fragment back stack. When the "isComingFromHome" argument is true, it hides the logo and
 * immediately launches ActivityMenu with which_frag 9 and two true flags; otherwise the logo is
 * shown and the title hidden. onResume pushes ChekingDb's unread count to MainActivity's badge,
 * and the recycler click callback does nothing.
 */
package com.ixnobex.developer.idcard.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.interfaces.RecyclerCallBacks;

public class FragmentMenu extends Fragment implements RecyclerCallBacks {

    private ChekingDb chekingDb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.menu));
        View view= inflater.inflate(R.layout.fragment_menu,null);
        // A new ChekingDb is made for each view and read in onResume for the unread count.
        chekingDb = new ChekingDb(getActivity());
        ImageView imageView = (ImageView) view.findViewById(R.id.action_bar_logo);
        TextView menu_fragment_title = (TextView) view.findViewById(R.id.menu_fragment_title);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // In this branch the title's visibility is left as the layout sets it.
            if (bundle.getBoolean("isComingFromHome",false)) {
                imageView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(getActivity(), ActivityMenu.class);
                intent.putExtra("which_frag", 9);
                intent.putExtra("is_from_home", true);
                intent.putExtra("dollar_blue", true);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            } else {
                imageView.setVisibility(View.VISIBLE);
                menu_fragment_title.setVisibility(View.INVISIBLE);
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
            menu_fragment_title.setVisibility(View.INVISIBLE);
        }
        // Passing null with POP_BACK_STACK_INCLUSIVE removes every back stack entry; the pop is
        // queued and runs after this method returns.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A host other than MainActivity, or a database error, is caught here and only printed, so
        // the badge is simply not updated.
        try {
            ((MainActivity) getActivity()).setBadge(true, chekingDb.getUnreadCount(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recyclerOnItemClicked(int position) {

    }
}
