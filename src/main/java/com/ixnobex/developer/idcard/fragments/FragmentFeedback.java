/*
 * Loads the feedback questions for one location, collects a star rating for each question plus a
 * free-text note, and posts the result as JSON. onCreateView reads the fragment arguments and then
 * starts the question request. The adaptor reports each rating change to onFeedBackListener, which
 * keeps jsonFeedBack at one entry per question number. submitRating checks those entries against
 * questionsCount before sendRating posts them. Leaving the screen goes to the id card fragment,
 * back past the "ideal" back-stack entry, or finishes the activity, chosen by the isToCard and
 * isFromIdeals flags.
 */
package com.ixnobex.developer.idcard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.Utility.CShowProgress;
import com.ixnobex.developer.idcard.adapter.AdaptorFeedBackQuestions;
import com.ixnobex.developer.idcard.app.AdvertisementService;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.model.Questions;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives back presses from the hosting menu activity and per-question rating changes from the
 * adaptor, and carries state from the question fetch over to submission.
 */
public class FragmentFeedback extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener,
        AdaptorFeedBackQuestions.setFeedBackListener{

    /**
     * Compared against the "status" field of the list-questions response to pick a branch.
     */
    private final String SUCCESS_TAG = "success";
    private final String ERROR_TAG = "error";
    private final String _TAG = "Fragment Feed back";

    private AdaptorFeedBackQuestions adaptor;

    /**
     * Shared by reference with the adaptor, so clearing or refilling it here needs a
     * notifyDataSetChanged for the list to follow.
     */
    private List<Questions> questionsList = new ArrayList<>();
    /**
     * Holds one object per rated question_no, replaced in place when a question is rated again; it
     * is sent as "feedback_answers".
     */
    private JSONArray jsonFeedBack = new JSONArray();
    /**
     * Set from the "location_pin" argument, which falls back to "1501" when a bundle exists
     * without that key; it goes into the question URL and is parsed to an int for location_id.
     */
    private String LOCATION_PIN = "";
    private AdvertisementService service;
    private EditText editTextFeedBack;
    private Button sendFeedBack;
    private CShowProgress cShowProgress;
    private RecyclerView mRecycler;
    /**
     * Set true only in the success branch of the fetch; onFinish reads it to reveal the note field
     * and the send button.
     */
    private boolean isSuccess = false;
    /**
     * Number of questions the server returned; submission requires exactly this many rated
     * entries.
     */
    private int questionsCount = 0;
    /**
     * When true, no questions are loaded and a submission needs only a non-empty note.
     */
    private boolean isOnlyFeedBackMsg = false;

    /**
     * Read from "is_from_play_page"; makes the id card fragment the destination when leaving.
     */
    private boolean isToCard = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container,false);
        intiateUi(view);
        if (getArguments() != null) {
            LOCATION_PIN = getArguments().getString("location_pin", "1501");
            isToCard = getArguments().getBoolean("is_from_play_page", false);
            isFromIdeals = getArguments().getBoolean("ideal", false);
            Log.e(_TAG, " Received Location pin : " + LOCATION_PIN);
        }
        // Must follow the argument reading, since the request URL includes LOCATION_PIN.
        getQuestionList();
        // Keeps the keyboard shown and resizes the window so the note field stays above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    /**
     * The note field and the button stay hidden until a successful fetch; INVISIBLE keeps the
     * button's layout space while GONE removes the field's.
     */
    private void intiateUi(View view) {
        service = AdvertisementService.getInstance(getContext());

        setActionBarLogo(View.VISIBLE);
        cShowProgress = CShowProgress.getInstance();
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler_view_feedback_questions);
        sendFeedBack = (Button)view.findViewById(R.id.continue_button);
        editTextFeedBack =(EditText)view.findViewById(R.id.feed_back_edit_text);
        editTextFeedBack.setVisibility(View.GONE);
        sendFeedBack.setVisibility(View.INVISIBLE);

        sendFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRating();
            }
        });
        // The back image belongs to the host activity's layout, so a missing view or activity
        // surfaces as an exception, which is caught here.
        try {
            getActivity().findViewById(R.id.img_back).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isToCard wins over isFromIdeals here, while the no-feedback alert checks isFromIdeals first.
     */
    @Override
    public void OnBackButtonPressed() {
        if (isToCard) {
            replaceFragment(new FrgmentIdcard());

        } else {
            setActionBarLogo(View.GONE);
            if (isFromIdeals) {
                replaceToIdeals();
            } else {
                getActivity().supportFinishAfterTransition();
            }
        }
    }
    /**
     * Pops every back-stack entry down to and including the one named "ideal", returning to the
     * screen beneath it.
     */
    private void replaceToIdeals() {
        getActivity().getSupportFragmentManager().popBackStack("ideal", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }


    /**
     * The adapter is attached to the still-empty shared list before the request starts, so the
     * list shows nothing until the response fills it.
     */
    private void getQuestionList() {


        adaptor = new AdaptorFeedBackQuestions(getContext(), questionsList);
        adaptor.feedBackListener(FragmentFeedback.this);
        mRecycler.setAdapter(adaptor);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Allows up to 15 recycled rows of view type 0.
        mRecycler.getRecycledViewPool().setMaxRecycledViews(0,15);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Sends the device language so the server can return question text in that language.
        asyncHttpClient.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        asyncHttpClient.get("https://www.feedback-portal.example/dashboard/api/list-questions/?location=" + LOCATION_PIN,  new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The callback can arrive after the fragment is detached, when getContext would
                // return null.
                if(cShowProgress != null && isAdded())
                    cShowProgress.showProgress(getContext(), "", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    try {
                        Tools.debugResponse(new String(responseBody));

                        // Expects "status", then a "response" array: index 0 holds
                        // only_feeback_msg, and when that is false index 1 holds
                        // feedback_questions. A missing key throws JSONException, which skips the
                        // rest, including notifyDataSetChanged, and leaves isSuccess false.
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        switch (jsonObject.getString("status")){

                            case SUCCESS_TAG:
                                // A view shown again from the back stack loads the questions anew
                                questionsList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("response");
                                JSONObject jsonObjectFeedBackCondition = jsonArray.getJSONObject(0);
                                isOnlyFeedBackMsg = jsonObjectFeedBackCondition.getBoolean("only_feeback_msg");
                                if (!isOnlyFeedBackMsg) {
                                    JSONObject jsonObjectFeedBack = jsonArray.getJSONObject(1);
                                    JSONArray questionArray = jsonObjectFeedBack.getJSONArray("feedback_questions");
                                    questionsCount = questionArray.length();

                                    if (questionArray.length() > 0) {
                                        for (int i = 0; i < questionArray.length(); i++) {

                                            JSONObject eachQuestionObject = questionArray.getJSONObject(i);
                                            Questions questions = new Questions();
                                            questions.setQuestion(eachQuestionObject.getString("question"));
                                            questions.setQuestionNumber(eachQuestionObject.getInt("question_no"));
                                            // The index equals the list position, which the
                                            // adaptor later reports back as position.
                                            questions.setIndex(i);
                                            questions.setRating(0);
                                            questionsList.add(questions);
                                        }

                                    }
                                }
                                isSuccess = true;
                                break;

                            case ERROR_TAG:
                                // Above API 22 the dialog uses the device default alert theme;
                                // otherwise theme 0 lets the builder use its default.
                                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    showNoFeedbackAlert(android.R.style.Theme_DeviceDefault_Dialog_Alert);
                                } else {
                                    showNoFeedbackAlert(0);
                                }
                                break;


                            default:
                                toastError(getString(R.string.error));
                                break;
                        }
                        // Reached after every branch that does not throw, including the error and
                        // default cases.
                        adaptor.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Status 500 gets its own message; any other failure gets a retry message.
                if (statusCode == 500) {
                    if (isAdded())
                        toastError(getString(R.string.oops_something_went_wrong));
                } else {
                    if (isAdded())
                        toastError(getString(R.string.please_try_agian));
                }
                Tools.debugThrowable(error);
                // Keeps onFinish from revealing the input controls after a failed fetch.
                isSuccess =false;
            }

            @Override
            public void onFinish() {
                // onFinish runs after either success or failure, so the reveal depends on the
                // flag. In message-only mode it is also true, so the note field still appears.
                if (isSuccess) {
                    editTextFeedBack.setVisibility(View.VISIBLE);
                    sendFeedBack.setVisibility(View.VISIBLE);
                }
                if (isAdded()) {
                    cShowProgress.hideProgress();

                }

            }
        });
    }

    /**
     * Uses the application instance as context, so the toast does not depend on the activity,
     * though it is still shown only while the fragment is added.
     */
    private void toastError(String message) {
        if (isAdded())
        Toast.makeText(IdCard.AppInstance, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Passes isSuccessFullSubmission as "feed_back_submitted" to the new fragment and writes false
     * to the "show_succes_feedback" preference before swapping fragments.
     */
    private void replaceFragment(Fragment menuFragment) {

        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("feed_back_submitted", isSuccessFullSubmission);
            IdCard.setpreferenceBoolean("show_succes_feedback", false);
            menuFragment.setArguments(bundle);
            try {
                setActionBarLogo(View.GONE);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.menu_frame, menuFragment);
                // Keeps this screen on the back stack, so back from the new fragment returns here.
                ft.addToBackStack(null);
                ft.commit();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

        }
    }


    /**
     * Not cancelable, so OK is the only way out, and it always leaves this screen.
     */
    private void showNoFeedbackAlert(int themeResId) {
        if (getActivity() != null && isAdded()) {
            new AlertDialog.Builder(getActivity(), themeResId)
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.no_feed_back_from_sponsor))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (isAdded()) {
                                if (isFromIdeals) {
                                    replaceToIdeals();
                                } else if (isToCard) {
                                    replaceFragment(new FrgmentIdcard());
                                } else {
                                    getActivity().supportFinishAfterTransition();
                                }
                            }
                        }
                    })
                    .show();
        }
    }


    /**
     * Chooses among four outcomes. Example: with questionsCount 3 and two questions rated,
     * questionSize 2 fails the match and the toast shows. With three rated but one at 0,
     * isZeroRating blocks it. In message-only mode an empty note gets a field error, and a
     * non-empty one is sent without feedback_answers.
     */
    private void submitRating() {
        int questionSize = jsonFeedBack.length();
        Log.e(_TAG, " Submitting rating");
        String message = editTextFeedBack.getText().toString().trim();
        // The user's email is read from the "user_email_adddress" preference.
        String email = IdCard.getpreference("user_email_adddress");
        int locationID = Integer.parseInt(LOCATION_PIN);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("location_id",locationID);
            jsonObject.put("email",email);
            jsonObject.put("notes",message);

            if (isOnlyFeedBackMsg && (!message.isEmpty())) {
                sendRating(jsonObject);
            } else if (questionSize > 0 && questionSize == questionsCount && !isOnlyFeedBackMsg
                   && !isZeroRating()) {
                jsonObject.put("feedback_answers",jsonFeedBack);
                sendRating(jsonObject);
            } else if (isOnlyFeedBackMsg && (message.isEmpty())) {
                editTextFeedBack.setError(getString(R.string.error_field_message));
            } else {
                toastError(getString(R.string.no_rating_submitted_by_user));
            }
            // Logs the payload in every branch, including when nothing is sent.
            Log.e(_TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true at the first entry whose rating is 0. An entry without a readable rating is
     * logged and skipped, not treated as zero.
     */
    private boolean isZeroRating() {
        boolean isZeroRating = false;

        if ( jsonFeedBack.length() > 0 && jsonFeedBack != null ) {
            for (int i = 0; i < jsonFeedBack.length(); i++) {
                try {
                    JSONObject ratedObjects = jsonFeedBack.getJSONObject(i);
                    long rating = ratedObjects.getLong("rating");
                    if (rating == 0) {
                        isZeroRating = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return isZeroRating;
    }

    /**
     * Disables the button before the request to block repeat submissions; both result callbacks
     * enable it again.
     */
    private void sendRating(JSONObject jsonObject) {
        sendFeedBack.setClickable(false);
        Tools.debugResponse(jsonObject.toString());
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        ByteArrayEntity entity = null;
        try {
            // The note and question text are encoded as UTF-8 bytes and posted with an
            // application/json content type.
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        asyncHttpClient.post(getActivity(), "https://www.feedback-portal.example/dashboard/api/submit-feedback/", entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        cShowProgress.showProgress(getContext(), getString(R.string.pleasewait), true);
                        sendFeedBack.setClickable(false);
                    }



                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Log.e(_TAG, "Status code " + statusCode);
                            if (isAdded())
                            cShowProgress.hideProgress();
                            // Sets the preference before navigating; on the card path
                            // replaceFragment then writes false to it.
                            IdCard.setpreferenceBoolean("show_succes_feedback", true);
                            if (isToCard) {
                                // Must be set before replaceFragment, which copies it into the new
                                // fragment's arguments.
                                isSuccessFullSubmission = true;
                                replaceFragment(new FrgmentIdcard());
                            } else {
                                if (isAdded()) {
                                    if (isFromIdeals) {
                                        replaceToIdeals();
                                    } else {
                                        getActivity().supportFinishAfterTransition();
                                    }
                                }

                            }
                            sendFeedBack.setClickable(true);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            if (isAdded())
                            cShowProgress.hideProgress();
                            // Same status split as the question fetch: 500 gets its own message,
                            // anything else a retry message.
                            if (statusCode == 500) {
                                toastError(getString(R.string.oops_something_went_wrong));
                            } else {
                                toastError(getString(R.string.please_try_agian));
                            }
                            Tools.debugThrowable(error);
                            Log.e(_TAG, "Status code " + statusCode);
                            sendFeedBack.setClickable(true);
                        }
                    });
    }


    /**
     * position indexes questionsList, while questionId keys the entry in jsonFeedBack. Example:
     * rating question_no 4 with 3.0 and then 2.0 leaves a single entry for 4, holding 2.0.
     */
    @Override
    public void onFeedBackListener(int position, float rating, int questionId, String question) {
        questionsList.get(position).setRating(rating);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("question",question);
            jsonObject.put("question_no",questionId);
            // A half-star rating is sent as a full star
            if (rating == 0.5) {
                jsonObject.put("rating",1.0);
            } else {
                jsonObject.put("rating",rating);
            }
            Log.e(_TAG, " rating " + rating + " question number " + questionId);
            // Records the answer before the list refresh, so jsonFeedBack already holds it when
            // the adaptor rebinds.
            makeJsonResponse(questionId, jsonObject);
            adaptor.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Searches the array linearly for a matching question_no and uses JSONArray.put(index, value)
     * to overwrite it. Example: with entries for 2 and 5, a new rating for 5 replaces index 1,
     * while one for 7 is appended at index 2. An empty array also takes the append path.
     */
    private void makeJsonResponse(int questionNumber, JSONObject jsonObject) {
        try {
            if (jsonFeedBack.length() > 0) {
                boolean isRated = false;
                int positionToSet = 0;
                for (int i = 0; i < jsonFeedBack.length(); i++) {
                    JSONObject ratedObjects = jsonFeedBack.getJSONObject(i);
                    int questionNo = ratedObjects.getInt("question_no");
                    if (questionNo == questionNumber) {
                        isRated = true;
                        positionToSet = i;
                        break;
                    }
                }
                if (isRated) {
                    jsonFeedBack.put(positionToSet, jsonObject);
                } else {
                    jsonFeedBack.put(jsonObject);
                }

            } else {
                jsonFeedBack.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the advertisement service each time the fragment starts, and onResume stops it again;
     * the home logo is shown when the flow began from ideals.
     */
    @Override
    public void onStart() {
        service.stop();
        super.onStart();
        if (isFromIdeals) {
            try {
                getActivity().findViewById(R.id.activity_home_logo).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        service.stop();;
        super.onResume();
    }

    /**
     * Set true only after a successful post on the card path; replaceFragment reads it.
     */
    private boolean isSuccessFullSubmission = false;
    /**
     * Shows or hides the host activity's action-bar logo. It is shown when the UI is built and
     * hidden when leaving; a missing view or activity is caught.
     */
    private void setActionBarLogo(int visibility) {
        try {
            getActivity().findViewById(R.id.icActionBarLogo).setVisibility(visibility);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Read from the "ideal" argument; makes leaving pop back past the "ideal" back-stack entry.
     */
    private boolean isFromIdeals = false;
}
