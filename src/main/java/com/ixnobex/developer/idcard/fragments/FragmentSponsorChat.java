/*
 * Shows a chat thread with one sponsor and posts new messages to it. onCreateView reads the
 * sponsor name, sponsor id and message array from the arguments, then binds that array to a
 * bottom-anchored RecyclerView. The send button posts the trimmed text as JSON, and parse reads
 * the reply. On success the text is appended to a longer copy of the array and a new adapter is
 * set; on failure an alert dialog is shown. The shared service is stopped each time the fragment
 * starts or resumes.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.adapter.AdaptorChat;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Messages;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSponsorChat extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener {
    /**
     * Log tag for the outgoing JSON body in sendMessage.
     */
    private final String _TAG = "FragmentSponsorChat ";
    /**
     * Compared against the "status" field of the server reply in parse.
     */
    private final String SUCCESS_TAG = "success";
    /**
     * Defaults to "" when arguments exist but lack the key, and stays null when there are no
     * arguments at all.
     */
    private String sponorName;
    /**
     * Sent as "sponsor_id" in each post. It defaults to "0" when the arguments lack the key.
     */
    private String sponorId;
    /**
     * The array the adapter shows. Each successful send replaces it with a copy one element longer
     * rather than changing it in place.
     */
    private Messages[] messages;
    private CShowProgress cShowProgress;
    private RecyclerView mRecyclerView;
    private ImageView buttonSend;
    private EditText composeMsg;
    private AdaptorChat adaptorChat;
    AdvertisementService service;

    public FragmentSponsorChat() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponosr_chat, container, false);
        // Set here because onStart and onResume call service.stop(), and those lifecycle steps
        // always follow onCreateView.
        service = AdvertisementService.getInstance(getActivity());
        // Must run before initiateUi, which passes messages to the adapter and shows sponorName in
        // the title.
        getArgument();
        initiateUi(view);
        return view;
    }

    private void getArgument() {
        if (getArguments() != null) {
            sponorName = getArguments().getString("sponsor_name", "");
            sponorId = getArguments().getString("sponsor_id", "0");
            messages = (Messages[]) getArguments().getSerializable("messages");
        }
    }

    private void initiateUi(View view) {
        TextView textSponsorName = (TextView) view.findViewById(R.id.textViewSponsorName);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.messages_list_sponsor);
        buttonSend = (ImageView) view.findViewById(R.id.send_button);
        composeMsg = (EditText) view.findViewById(R.id.compose_edit_text);
        cShowProgress = CShowProgress.getInstance();
        adaptorChat = new AdaptorChat(getActivity(), messages);
        // The adapter is attached before the layout manager. The list only lays out once both are
        // set.
        mRecyclerView.setAdapter(adaptorChat);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end fills the list from the bottom, so the newest messages are in view
        // when the thread opens.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        textSponsorName.setText("" + sponorName);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String message = composeMsg.getText().toString().trim();
                // trim() makes input that is only spaces count as empty, so it takes the
                // shake-and-error branch instead of being sent.
                if (!message.isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before the request so the progress indicator shown in
                    // onStart is not covered.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    sendMessage(message);
                } else {
                    // The 100 ms duration overrides whatever duration the shake resource defines.
                    Animation anim = initializeAnim(R.anim.shake, 100);
                    buttonSend.setAnimation(anim);
                    composeMsg.setError(getString(R.string.please_enter_message));
                }
            }
        });
    }

    private void sendMessage(final String message) {
        // A new client is created for each send, so headers added below apply to this request
        // only.
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("email", IdCard.getpreference("user_email_adddress"));
            jsonParams.put("sponsor_id", sponorId);
            jsonParams.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(_TAG, "" + jsonParams.toString());
        ByteArrayEntity entity = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run and entity is set.
            entity = new ByteArrayEntity(jsonParams.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Both headers depend on a stored token other than "no-data". X-User-Phone carries the
        // stored email value and is added only when that value is also not "no-data".
        if (!IdCard.getpreference("user_authentication_key").equals("no-data")) {
            client.addHeader("X-User-Token", IdCard.getpreference("user_authentication_key"));
            if (!IdCard.getpreference("user_email_adddress").equals("no-data")) {
                client.addHeader("X-User-Phone", IdCard.getpreference("user_email_adddress"));
            }
        }
        // The JSON bytes are posted with an application/json content type. The handler's callbacks
        // deliver start, success or failure, and then finish.
        client.post(getActivity(), "https://www.service.example/dashboard/api/post-message/", entity, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress indicator opened here is closed in onFinish, and also
                        // earlier in parse when the reply reports success.
                        cShowProgress.showProgress(getActivity(), getString(R.string.sending_message), true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A null body on success skips parsing, so no message is added and no
                        // dialog is shown. onFinish still hides the progress.
                        if (responseBody != null) {
                            Tools.debugResponse(new String(responseBody));
                            parse(new String(responseBody), message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        if (responseBody != null) {
                            Tools.debugResponse(new String(responseBody));
                            Tools.debugThrowable(error);
                        }
                        // getString needs the fragment attached to an activity, so the error
                        // dialog is skipped once the fragment is detached.
                        if (isAdded()) {
                            // Above LOLLIPOP_MR1 the device-default alert theme is used. Otherwise
                            // 0 lets AlertDialog.Builder use the activity's default dialog theme.
                            if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                popUp(
                                        android.R.style.Theme_DeviceDefault_Dialog_Alert,
                                        getString(R.string.error) + "! ",
                                        getString(R.string.failed_to_send_message));
                            } else {
                                popUp(0, getString(R.string.error) + "! ",
                                        getString(R.string.failed_to_send_message));
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Progress is hidden only while attached. Under the isAdded check, a
                        // detached fragment skips it.
                        if (isAdded()) {
                            cShowProgress.hideProgress();
                        }
                    }
                });
    }

    /**
     * Expects an object with "status" and, on error, "code". On "success", the message that was
     * sent becomes an outgoing ("to") message stamped with the current UTC time. Otherwise
     * "code" is shown as the error text. Malformed JSON or a missing key is only logged.
     */
    private void parse(String response, String message) {

        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(response);
            // getString throws JSONException when "status" is absent, so that reply goes straight
            // to the catch block.
            if (jsonResponse.getString("status").equals(SUCCESS_TAG)) {
                if (isAdded()) {
                    cShowProgress.hideProgress();
                }

                Messages newMessage = new Messages();
                newMessage.setMessage(message);
                // The field is emptied once the server has taken the message.
                composeMsg.setText("");
                newMessage.setType("to");
                newMessage.setDate_time(Tools.getCurrentDateToUTC());
                // For example, a thread of 3 messages becomes a new 4-element array with the sent
                // text at index 3.
                messages = addMessageElement(messages, newMessage);
                // A fresh adapter is built over the new array reference and set on the list,
                // instead of notifying the old one.
                adaptorChat = new AdaptorChat(getActivity(), messages);
                mRecyclerView.setAdapter(adaptorChat);
            } else {
                if (isAdded()) {
                    if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        popUp(
                                android.R.style.Theme_DeviceDefault_Dialog_Alert,
                                getString(R.string.error) + "! ",
                                jsonResponse.getString("code"));
                    } else {
                        popUp(0, getString(R.string.error) + "! ",
                                jsonResponse.getString("code"));
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the animation resource and forces the given duration onto it. The attached listener
     * reacts to no event.
     */
    private Animation initializeAnim(int animationResource, long duration) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animationResource);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        return animation;
    }

    /**
     * Does nothing when the fragment has no activity. Theme 0 falls back to the activity's default
     * alert dialog theme.
     */
    private void popUp(int Theme, String title, String message) {

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), Theme);
            builder.setTitle(title);
            builder.setMessage(message);
            // Cancelable, so back or a tap outside closes the dialog as well as the OK button.
            builder.setCancelable(true);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }

    /**
     * Returns a new array one longer with element appended. For a 3-element array the result has
     * length 4 with element at index 3. array must not be null.
     */
    static Messages[] addMessageElement(Messages[] array, final Messages element) {
        array = Arrays.copyOf(array, array.length + 1);
        array[array.length - 1] = element;
        return array;
    }

    @Override
    public void OnBackButtonPressed() {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Pops the top back-stack entry of the activity's fragment manager, which returns to
            // whatever screen added this fragment.
            fm.popBackStack();
        }
    }

    @Override
    public void onResume() {
        // Called on resume as well as on start, so the service is stopped again when returning
        // from a paused state.
        service.stop();
        super.onResume();
    }

    @Override
    public void onStart() {
        service.stop();
        super.onStart();
    }
}
