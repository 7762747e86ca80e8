/*
 * Shows sponsor message conversations to a signed-in card holder and lets the user open or delete
 * them. onStart calls getMessages, which checks stored preferences for credentials and a valid
 * card, sends an authenticated GET, and hands the JSON body to parse. parse fills
 * messagesModelList, the list given to AdaptorMessages. A tap on a sponsor opens
 * FragmentSponsorChat, while a long tap or remove action goes through popUpRemove to
 * deleteConversation and parseResponse, which removes the row. setEditTextVisibility keeps the
 * host ActivityMenu's edit control in step with whether the list has entries.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.adapter.AdaptorMessages;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Messages;
import com.ixnobex.developer.idcard.model.Sponsors;
import com.ixnobex.developer.idcard.model.TotalMessagesModel;
import com.ixnobex.developer.idcard.services.MessagesService;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host activity's back-button listener, the adapter's sponsor click and remove
 * callback, and the activity's edit-toggle listener, so the activity and adapter drive it through
 * these three interfaces.
 */
public class FragmentMessages extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener, AdaptorMessages.iSponsorMessage, ActivityMenu.OnEditClickListener {


    RecyclerView mMessagesRecyclerView;
    /**
     * Built only by parse after a successful response, so it stays null until the first load
     * succeeds; onSponsorMessageClick uses that null check to ignore taps before then.
     */
    TotalMessagesModel model;
    AdaptorMessages adaptorMessages;
    /**
     * The same list object is handed to the adapter in initiateUi; the fragment mutates it and
     * then calls notifyDataSetChanged rather than giving the adapter a new list.
     */
    List<Sponsors> messagesModelList = new ArrayList<>();
    CShowProgress cShowProgress;
    private final String _TAG = "FragmentMessages ";
    private final String SUCCESS_TAG = "success";
    AdvertisementService service;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Cached cast of getActivity from onCreateView; the fragment therefore only works when hosted
     * by ActivityMenu, and other hosts fail with a ClassCastException.
     */
    ActivityMenu activityMenu;

    /**
     * Android recreates fragments through a public no-argument constructor, so it must stay and
     * take no arguments.
     */
    public FragmentMessages() {
    }


    /**
     * Order matters: the edit listener and the activity's inti call run before initiateUi builds
     * the views and adapter, and the adapter must exist before onStart calls getMessages.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        service = AdvertisementService.getInstance(getContext());
        activityMenu = (ActivityMenu) getActivity();
        activityMenu.setonEditClickListener(this);
        activityMenu.inti();
        initiateUi(view);
        activityMenu.setEditTextSize();
        cShowProgress = CShowProgress.getInstance();

        return view;
    }

    /**
     * Loads conversations only when the auth key and stored email are both set, the user has a
     * card and it is not expired; otherwise it shows a non-cancelable dialog whose OK closes the
     * activity.
     */
    private void getMessages() {


        Log.e(_TAG, " Messages fetch started.. ");

        if ((!IdCard.getpreference("user_authentication_key").equals("no-data") && !IdCard.getpreference("user_email_adddress").equals("no-data")) &&
                (IdCard.getpreferenceBoolean("user_having_id_card")
                        && !IdCard.getpreferenceBoolean("has_card_expired"))) {

            if (activityMenu != null) {
                activityMenu.setBadge(true, MessagesService.resetMessageCount(), false);
            }

            // The email parameter comes from the email_value_message preference, while the headers
            // and deleteConversation use user_email_adddress.
            RequestParams params = new RequestParams();
            params.add("email", IdCard.getpreference("email_value_message"));

            String currentDate = Tools.getCurrentDate();

            // Both branches send the literal string null as last_sync_time; only when
            // last_sync_always is unset is the current date also recorded. parseResponse resets
            // that preference to no-data after a delete, so the next fetch takes the first branch
            // again.
            if (IdCard.getpreference("last_sync_always").equals("no-data")) {
                params.add("last_sync_time", "null");
                IdCard.setpreference("last_sync_always",currentDate);
            } else {
                params.add("last_sync_time", "null");
            }

            // The adapter is cleared and reattached with a fresh vertical layout manager on every
            // fetch, so repeated calls from onStart and pull-to-refresh rebuild the list setup
            // each time.
            adaptorMessages.clearAdaptor();
            mMessagesRecyclerView.setAdapter(adaptorMessages);
            mMessagesRecyclerView.setHasFixedSize(true);
            adaptorMessages.setOnSponsorClick(FragmentMessages.this);
            mMessagesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            Log.e(_TAG, " params " + params.toString());

            final AsyncHttpClient client = new AsyncHttpClient();

            // The token header is sent only if a key is stored, and the X-User-Phone header, which
            // carries the stored email value, is added only alongside it.
            if (!IdCard.getpreference("user_authentication_key").equals("no-data")) {

                client.addHeader("X-User-Token", IdCard.getpreference("user_authentication_key"));
                if (!IdCard.getpreference("user_email_adddress").equals("no-data")) {
                    client.addHeader("X-User-Phone", IdCard.getpreference("user_email_adddress"));
                }
            }

            client.get(getActivity(), "https://www.sample-host.example/dashboard/api/get-messages-list/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();

                    // Shows the spinner and the progress dialog while the request runs, whether
                    // the user pulled to refresh or onStart started the load.
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                    cShowProgress.showProgress(getActivity(), "", true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // parse runs only on a non-null body; with an empty body the list stays as it
                    // was, and both progress indicators are still stopped.
                    if (responseBody != null) {
                        Log.e(_TAG, new String(responseBody));
                        parse(new String(responseBody));
                    }
                    cShowProgress.hideProgress();
                    mSwipeRefreshLayout.setRefreshing(false);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    if (responseBody != null) {
                        Tools.debugResponse(new String(responseBody));
                        Tools.debugThrowable(error);
                    }

                    if (isAdded()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    // A 500 status gets its own message and any other failure a generic error;
                    // both toasts require the fragment to be attached, because getString needs a
                    // context.
                    if (statusCode == 500) {
                        if (getContext() != null) {
                            if (isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (getContext() != null) {
                            if (isAdded()) {
                                Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Guarded by isAdded because the reply can arrive after the fragment is
                    // detached; it re-evaluates the edit control now that the list has its final
                    // contents.
                    if (isAdded()) {
                        if (!mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        setEditTextVisibility();
                        cShowProgress.hideProgress();
                    }
                }
            });


        } else {

            if (isAdded()) {
                // API levels above 22 get the device-default alert theme; style 0 makes
                // AlertDialog.Builder use the activity's default dialog theme. The same choice
                // recurs in every popup call.
                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.aloha),
                            getString(R.string.not_authorized_message_feature), true);
                } else {
                    popUp(0, getString(R.string.aloha),
                            getString(R.string.not_authorized_message_feature), true);
                }
            }


        }

    }

    /**
     * Expects an object with a status string; on success, response holds last_sync_time and a
     * sponsors array whose entries have sponsor_id, sponsor_logo, sponsor_name and a messages
     * array. A missing key makes the getter throw JSONException, which ends parsing and shows the
     * no-messages toast.
     */
    private void parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.getString("status").equals(SUCCESS_TAG)) {
                JSONObject jsonObject = json.getJSONObject("response");

                model = new TotalMessagesModel();
                model.setLast_sync_time(jsonObject.getString("last_sync_time"));

                // The server's sync time is stored under last_synced, a key separate from the
                // last_sync_always preference that getMessages reads.
                IdCard.setpreference("last_synced",jsonObject.getString("last_sync_time") );

                JSONArray jsonArray = jsonObject.getJSONArray("sponsors");

                // An empty sponsors array leaves model without sponsors and the list unchanged, so
                // setEditTextVisibility later hides the edit control.
                if (jsonArray.length() > 0) {

                    Sponsors[] sponsorsArray = new Sponsors[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);

                        Sponsors sponsors = new Sponsors();
                        sponsors.setSponsor_id(jObj.getString("sponsor_id"));
                        sponsors.setSponsor_logo(jObj.getString("sponsor_logo"));
                        sponsors.setSponsor_name(jObj.getString("sponsor_name"));


                        JSONArray msgArray = jObj.getJSONArray("messages");

                        // Sponsors with no messages are skipped: for three sponsors where the
                        // second has none, sponsorsArray keeps length 3 with a null at index 1,
                        // and only two entries are added to messagesModelList.
                        if (msgArray.length() > 0) {

                            Messages[] messagesArray = new Messages[msgArray.length()];

                            for (int j = 0; j < msgArray.length(); j++) {
                                JSONObject msgObj = msgArray.getJSONObject(j);

                                Messages messages = new Messages();
                                messages.setMessage(msgObj.getString("message"));
                                messages.setDate_time(msgObj.getString("date_time"));
                                messages.setType(msgObj.getString("type"));

                                messagesArray[j] = messages;

                            }


                            // The sponsor's last message time is taken from the first message in
                            // the order the server sent, so the list row depends on that order.
                            sponsors.setLast_message_time(messagesArray[0].getDate_time());
                            sponsors.setMessages(messagesArray);
                            sponsorsArray[i] = sponsors;
                            // Rows are appended to the existing list; onRefresh clears the list
                            // before fetching, so a pull-to-refresh does not keep old rows.
                            messagesModelList.add(sponsors);
                        }

                    }
                    model.setSponsors(sponsorsArray);

                }

            } else if (isAdded()) {
                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.error), getString(R.string.validation_error), true);
                } else {
                    popUp(0, getString(R.string.error), getString(R.string.validation_error), true);
                }
            }

            // Runs after both success and a non-success status so the adapter redraws from
            // whatever the list now holds.
            adaptorMessages.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            if (isAdded()) {
                Toast.makeText(IdCard.AppInstance, getString(R.string.no_messages_to_display), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void initiateUi(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.get_total_messages_swipe_refresh_layout);
        mMessagesRecyclerView = (RecyclerView) view.findViewById(R.id.messages_list);


        // Clearing the list and updating the edit control before the request means the screen
        // empties at once while the new fetch runs.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (adaptorMessages != null) {
                    messagesModelList.clear();
                    adaptorMessages.notifyDataSetChanged();
                    setEditTextVisibility();
                }
                getMessages();
            }
        });


        // Created once per view and shared with getMessages, which clears and reattaches it; it
        // starts in non-editable mode so rows show no delete controls until the user taps edit.
        adaptorMessages = new AdaptorMessages(getContext(), messagesModelList);
        adaptorMessages.setViewEditable(false);


    }

    @Override
    public void OnBackButtonPressed() {
        // Finishes the whole activity rather than popping this fragment, with the exit animation
        // suppressed.
        getActivity().supportFinishAfterTransition();
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onSponsorMessageClick(String sponsor_id, String sponsor_name, Messages[] messages) {
        // Ignores taps until data has loaded at least once; the chat fragment receives the
        // sponsor's id, name and message array through its arguments bundle.
        if (messagesModelList.size() > 0) {
            if (model != null) {
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();

                    bundle.putString("sponsor_id", sponsor_id);
                    bundle.putString("sponsor_name", sponsor_name);
                    bundle.putSerializable("messages", messages);

                    FragmentSponsorChat fragmentSponsorChat = new FragmentSponsorChat();
                    fragmentSponsorChat.setArguments(bundle);
                    if (getActivity() != null) {
                        try {
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Replaces the content of menu_frame and adds the transaction to the
                            // back stack, so Back returns to this list. commit throws
                            // IllegalStateException after the activity has saved its state; that
                            // case is only logged and the tap has no effect.
                            transaction.replace(R.id.menu_frame, fragmentSponsorChat);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onSponsorLongMessageClick(String sponserId, int position) {
        // A long tap and the adapter's remove callback both lead to the same confirmation dialog;
        // note that removed receives position first and id second.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            popUpRemove(android.R.style.Theme_DeviceDefault_Dialog_Alert, sponserId, position);
        } else {
            popUpRemove(0, sponserId, position);
        }

    }

    @Override
    public void removed(int position, String id) {
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
            popUpRemove(android.R.style.Theme_DeviceDefault_Dialog_Alert, id, position);
        } else {
            popUpRemove(0, id, position);
        }
    }

    /**
     * Only the Yes button starts the delete; No has a null listener, so it just dismisses the
     * dialog.
     */
    private void popUpRemove(int style, final String id, final int pos) {
        new AlertDialog.Builder(getActivity(), style)
                .setTitle(getString(R.string.remove))
                .setMessage(getString(R.string.do_you_want_to_delete))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteConversation(id, pos);
                    }
                })
                .setNegativeButton(getString(R.string.no), null).show();
    }

    /**
     * Sends a GET with the sponsor id and stored email, using the same token headers as
     * getMessages; pos is carried through so the matching adapter row can be removed once the
     * server confirms.
     */
    private void deleteConversation(final String sponsorId, final int pos) {

        final AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("sponsor_id", sponsorId);
        params.put("email", IdCard.getpreference("user_email_adddress"));


        if (!IdCard.getpreference("user_authentication_key").equals("no-data")) {

            client.addHeader("X-User-Token", IdCard.getpreference("user_authentication_key"));
            if (!IdCard.getpreference("user_email_adddress").equals("no-data")) {
                client.addHeader("X-User-Phone", IdCard.getpreference("user_email_adddress"));

            }
        }

        client.get(getActivity(), "https://www.sample-host.example/dashboard/api/delete-messages", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                cShowProgress.showProgress(getActivity(), getString(R.string.delete_conversation), true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a non-null body is parsed; a success reply without a body leaves the row in
                // place and shows no message.
                if (responseBody != null) {
                    Log.e(_TAG, new String(responseBody));

                    parseResponse(new String(responseBody), pos);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    Tools.debugResponse(new String(responseBody));
                    Tools.debugThrowable(error);
                }

                // The toast uses the application instance as context, but getString still needs
                // the fragment attached, hence the isAdded check.
                if (isAdded()) {
                    Toast.makeText(IdCard.AppInstance, getString(R.string.error), Toast.LENGTH_LONG).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Re-checks the edit control after the delete attempt, because removing the last
                // row should hide it.
                setEditTextVisibility();
                cShowProgress.hideProgress();
            }
        });


    }

    /**
     * The dialog is not cancelable, so only OK closes it; when goBack is true OK also finishes the
     * host activity without a transition animation, which getMessages and parse use to leave the
     * screen.
     */
    private void popUp(int style, String title, String message, final boolean goBack) {

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), style);
            builder.setTitle(title).setMessage(message);
            builder.setCancelable(false);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (goBack) {
                        if (getActivity() != null) {
                            getActivity().supportFinishAfterTransition();
                            getActivity().overridePendingTransition(0, 0);
                        }
                    }

                }
            });
            builder.create().show();
        }
    }


    @Override
    public void onStart() {
        // The advertisement service is stopped before the load starts; onResume stops it again
        // each time the fragment returns to the foreground.
        service.stop();
        super.onStart();
        activityMenu.isEditTextVisible(false);
        // getMessages is asynchronous, so the setEditTextVisibility call after it sees the list as
        // it was before the response; onFinish in the request handler evaluates it again.
        getMessages();
        setEditTextVisibility();
    }

    @Override
    public void onEditClick(boolean isEdit, TextView editText) {
        adaptorMessages.setViewEditable(isEdit);
        adaptorMessages.notifyDataSetChanged();
    }

    private void setEditTextVisibility() {
        try {
            // A non-empty list shows the edit control; an empty list resets and hides it and turns
            // off adapter edit mode, so edit mode cannot stay on with nothing to edit.
            if (messagesModelList.size() > 0) {

                activityMenu.isEditTextVisible(true);

            } else {
                activityMenu.resetEditText();
                activityMenu.isEditTextVisible(false);
                if (adaptorMessages != null) {
                    adaptorMessages.setViewEditable(false);
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause because the edit control lives in the shared activity toolbar and should
        // not stay visible while this screen is not in the foreground.
        activityMenu.isEditTextVisible(false);
    }

    /**
     * Expects a status string; on success it confirms with a dialog that keeps the user on this
     * screen, removes the row at pos, and clears last_sync_always. Malformed JSON is only logged,
     * so the user sees no message in that case.
     */
    private void parseResponse(String data, int pos) {

        try {
            JSONObject json = new JSONObject(data);
            if (json.getString("status").equals(SUCCESS_TAG)) {

                // The reply can arrive after the fragment is detached, when getString throws
                if (isAdded()) {
                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.success), getString(R.string.conversation_deleted), false);
                    } else {
                        popUp(0, getString(R.string.success), getString(R.string.conversation_deleted), false);
                    }
                }

                // Removal uses the position captured when the dialog was opened, so it assumes the
                // list has not been reordered or refreshed while the request was running.
                if (adaptorMessages != null) {
                    adaptorMessages.removeItem(pos);
                }
                IdCard.setpreference("last_sync_always", "no-data");

            } else if (isAdded()) {
                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    popUp(android.R.style.Theme_DeviceDefault_Dialog_Alert, getString(R.string.error), getString(R.string.please_try_again_later), false);
                } else {
                    popUp(0, getString(R.string.error), getString(R.string.please_try_again_later), false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Also stopped here because onResume runs each time the fragment comes back to the
        // foreground, including cases where onStart is not called again.
        service.stop();
        super.onResume();
    }
}
