/*
 * Lists stored alerts from ChekingDb in a ListView and keeps the app icon badge and the activity's
 * badge in line with the unread count. Tapping an alert shows its message, and closing that dialog
 * marks the alert read and reloads the list. A delete request asks for confirmation, then deletes
 * the alert, which also records its id, and reloads with the delete controls visible. The host
 * must be an ActivityMenu: the fragment casts it to register itself as edit listener and
 * CallbackListener, and the activity's edit toggle switches the delete controls.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.adapter.AlertAdapter;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.db.ChekingDb;
import com.ixnobex.developer.idcard.model.AlertModel;
import com.ixnobex.developer.idcard.util.Const;

import java.util.ArrayList;

public class FragmentAlert extends Fragment implements AlertAdapter.OnClickListener, ActivityMenu.OnEditClickListener, ActivityMenu.onFragmentBackButtonPressedListener {

    private ListView listView;
    private AlertAdapter alertAdapter;
    private ChekingDb chekingDb;
    /**
     * Replaced by a fresh list on each reload. checkEdittextisVisble reads its size to decide
     * whether the edit control is shown.
     */
    ArrayList<AlertModel> alertModels;
    ActivityMenu activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alerts, null);
        intiateView(v);

        return v;
    }

    /**
     * The first load shows the list with the delete controls hidden. The activity field is set
     * here before checkEdittextisVisble uses it.
     */
    private void intiateView(View v) {
        chekingDb = new ChekingDb(getActivity());
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(2);
        alertModels = chekingDb.getAllAlerts();
        alertAdapter = new AlertAdapter(getActivity(), alertModels);
        alertAdapter.setOnItemClicListener(this);
        alertAdapter.setEditable(false);
        listView.setAdapter(alertAdapter);

        activity = (ActivityMenu) getActivity();
        activity.setonEditClickListener(this);

        checkEdittextisVisble();

    }

    /**
     * Shows the activity's edit control only when at least one alert exists. Any
     * NullPointerException is only printed.
     */
    private void checkEdittextisVisble() {
        try {
            if (alertModels.size() > 0) {
                activity.isEditTextVisible(true);
            } else {
                activity.isEditTextVisible(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * The badge is updated before the dialog opens, while this alert still counts as unread. Above
     * API 22 the device-default alert theme is used; theme 0 falls back to the activity's dialog
     * theme.
     */
    @Override
    public void onClick(int position, final int id, String message) {
        setIntentForAppBadge();
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            alertBuild(android.R.style.Theme_DeviceDefault_Dialog_Alert, message, id);
        } else {
            alertBuild(0, message, id);
        }
    }

    /**
     * The dialog cannot be cancelled, so only Close dismisses it. The list is reloaded only when
     * marking the alert read changed a row, but the activity badge is always refreshed.
     */
    private void alertBuild(int theme, String message, final int id) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), theme)
                        .setTitle(getString(R.string.message))
                        .setMessage(message)
                        .setCancelable(false).setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chekingDb.update(id, true)) {
                            updateAdapter(false);
                        }
                        ((ActivityMenu) getActivity()).setBadge(true, chekingDb.getUnreadCount(), true);
                    }
                });

        builder.show();
    }

    /**
     * Reloads every alert from the database and installs a new adapter rather than updating the
     * old one. isDelVisible sets whether the delete controls are visible.
     */
    private void updateAdapter(boolean isDelVisible) {
        alertModels = chekingDb.getAllAlerts();
        checkEdittextisVisble();
        alertAdapter = new AlertAdapter(getActivity(), alertModels);
        alertAdapter.setOnItemClicListener(this);
        alertAdapter.setEditable(isDelVisible);
        listView.setAdapter(alertAdapter);
    }

    /**
     * Picks the same theme as onClick before asking for confirmation.
     */
    @Override
    public void removed(int position, final int id) {

        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            removeAlertBuild(android.R.style.Theme_DeviceDefault_Dialog_Alert, position, id);
        } else {
            removeAlertBuild(0, position, id);
        }
    }

    private void removeAlertBuild(int theme, int position, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme)
                .setTitle(getString(R.string.remove))
                .setMessage(getString(R.string.do_you_want_to_delete))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only a successful delete refreshes the badge and the list. The list is
                        // reloaded with delete controls shown, since the user is still in edit
                        // mode.
                        if (chekingDb.deleteAlert(id)) {
                            setIntentForAppBadge();
                            updateAdapter(true);
                            ((ActivityMenu) getActivity()).setBadge(true, chekingDb.getUnreadCount(), true);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), null);
        builder.show();

    }

    /**
     * The badge is the stored msgs_count plus the unread alert count, and -1 counts as 0. For
     * example, 3 and 2 give 5; -1 and 2 give 2; -1 and 0 fail the test and give 0.
     */
    private void setIntentForAppBadge() {
        int val = IdCard.getpreferenceInt("msgs_count");

        if (chekingDb.getUnreadCount() > 0 || val > 0) {
            val = val == -1 ? 0 : val;
            IdCard.setAppBadges(val + chekingDb.getUnreadCount(), getActivity());
        } else {
            IdCard.setAppBadges(0, getActivity());
        }
    }

    /**
     * Shows or hides the delete controls on the current adapter without reloading from the
     * database.
     */
    @Override
    public void onEditClick(boolean isDelVisible, TextView view) {
        alertAdapter.setEditable(isDelVisible);
        alertAdapter.notifyDataSetChanged();
    }


    /**
     * The context must be an ActivityMenu. The fragment stores itself in the activity's
     * CallbackListener here, and onDetach clears that field again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((ActivityMenu) context).CallbackListener = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((ActivityMenu) getContext()).CallbackListener = null;
    }

    /**
     * Same behaviour as the advertising fragment: the host activity is finished with no exit
     * animation.
     */
    @Override
    public void OnBackButtonPressed() {
        getActivity().supportFinishAfterTransition();
        getActivity().overridePendingTransition(0, 0);
    }
}
