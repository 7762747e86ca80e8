/*
 * Home screen with two buttons that each open ActivityHome with a different which_frag value. The
 * layoutDis button opens 101 only when Const.canGetLocation() is true, and otherwise shows a
 * location-disabled alert. The layoutCat button opens 102 and passes the region stored in
 * preferences. onCreate derives isValidUser from two stored flags, and onResume asks MainActivity
 * to update its badge.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnobex.developer.idcard.ActivityHome;
import com.ixnobex.developer.idcard.MainActivity;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

public class FragmentHome extends Fragment {
    LinearLayout btnCat;
    LinearLayout btnDis;
    boolean isValidUser;
    private CShowProgress cShowProgress;
    private boolean isFromIdeal;
    /**
     * Holds the region read by the last startHomeActivity call; it starts at -1.
     */
    int id=-1;
    /**
     * Refers to the l_view child, not the root returned by onCreateView, whose local variable
     * shadows this field.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        /*user is valid if he has an ID card and it has not been expired*/
        isValidUser = (IdCard.getpreferenceBoolean("user_having_id_card") && !IdCard.getpreferenceBoolean("has_card_expired"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        getActivity().setTitle("");
        initiateUi(view);
        this.view=view.findViewById(R.id.l_view);
        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * The cast requires the host to be MainActivity; any other host throws ClassCastException
     * here.
     */
    @Override
    public void onResume() {
        ((MainActivity) getActivity()).setBadge(true);
        super.onResume();
    }

    private void initiateUi(View view) {
        cShowProgress = CShowProgress.getInstance();
        btnDis = (LinearLayout) view.findViewById(R.id.layoutDis);
        btnCat = (LinearLayout) view.findViewById(R.id.layoutCat);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because btnDis and btnCat are found in onCreateView, which
        // runs earlier.
        btnDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Const.canGetLocation()) {
                    startHomeActivity(101);
                } else if (isAdded()) {
                    showLocationDisabledAlert();
                }
            }
        });
        btnCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startHomeActivity(102);
            }
        });

    }

    /**
     * To start home activity
     *
     * @param whichFrag Which Frag
     */
    private void startHomeActivity(int whichFrag) {
        id=IdCard.getpreferenceInt("region_selected_by_user");
        Intent intent = new Intent(getActivity(), ActivityHome.class);
        // Only 102 sends the stored region. For example, with region 5 saved, 102 puts 5 and 101
        // puts -1.
        if (whichFrag==102){
            intent.putExtra("user_provided_region", id);
        }else {
            intent.putExtra("user_provided_region", -1);
        }
        intent.putExtra("which_frag", whichFrag);
        startActivity(intent);
    }

    private void showLocationDisabledAlert() {
        // When Const.CURRENT_API is above LOLLIPOP_MR1 (22), the device default alert theme is
        // passed; otherwise 0 is passed.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Tools.locationDisabledAlert(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert);
        } else {
            Tools.locationDisabledAlert(getActivity(), 0);
        }
    }



}
