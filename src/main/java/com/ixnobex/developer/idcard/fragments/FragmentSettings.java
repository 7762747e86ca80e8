/*
 * Builds a settings screen with a country, state and region picker filled from a web service, an
 * alert on/off choice, a distance toggle, three location buttons and a masked phone number with an
 * edit link. Choices are saved through IdCard preference getters and setters, and the screen reads
 * the same keys on start to restore itself. Picking a country empties the state and region lists
 * and fetches states. Picking a state fetches regions. Each fetch parses a JSON array into a
 * name-to-id map sorted by name: the keys fill the spinner, and the values, in the same order,
 * give the id for each position. Saved positions wait in state_selected and region_selected until
 * their list arrives, and are then applied through a helper that detaches the spinner's listener
 * while it sets the selection.
 */
package com.ixnobex.developer.idcard.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnobex.developer.idcard.ActivityHome;
import com.ixnobex.developer.idcard.ActivityMenu;
import com.ixnobex.developer.idcard.ActivityUserVerification;
import com.ixnobex.developer.idcard.R;
import com.ixnobex.developer.idcard.app.IdCard;
import com.ixnobex.developer.idcard.services.RegistrationIntentService;
import com.ixnobex.developer.idcard.util.Const;
import com.ixnobex.developer.idcard.util.Tools;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettings extends Fragment implements ActivityMenu.onFragmentBackButtonPressedListener
{

    private final String _TAG = "FragmentSettings ";
    private Spinner countrySpinner;
    /**
     * Mirrors the "set_alert_toggle" preference: true means alerts are off, false means on.
     */
    private boolean isAlertOFF;
    private RadioButton alertOn;
    private RadioButton alertOff;
    private RadioButton toggleUs;
    private RadioButton toggleCan;
    private RadioButton toggleColombia;
    private RadioGroup alertToggle;
    /**
     * Spinner labels for states. stateListId holds the id at the same index, so the two arrays are
     * always replaced together.
     */
    private String[] stateList;
    private String[] stateListId;
    /**
     * Region labels. regionListId holds the matching id at each index, the same way as for states.
     */
    private String[] regionList;
    private String[] regionListId;
    private int countryId = 0;
    private Spinner stateSpinner;
    private Spinner regionSpinner;
    private int stateId = 0;
    private int regionId = 0;

    private ArrayAdapter<String> stateAdaptor;
    private ArrayAdapter<String> regionAdaptor;
    /**
     * Starts as a saved spinner position, but setSpinnerSelections overwrites it with the country
     * id used in the request URL. -1 means nothing is saved.
     */
    private int country_selected = -1;
    /**
     * A saved state position waiting for the state list to load. loadStates applies it and then
     * loads that state's regions. -1 means none, and any state selection event resets it to -1.
     */
    private int state_selected = -1;
    /**
     * A saved region position waiting for the region list to load. loadRegions applies it when it
     * is not -1.
     */
    private int region_selected = -1;
    private ToggleButton parentMode;
    private TextView phone_number;
    private TextView EditTextView;
    private LinearLayout phoneHolder;
    /**
     * True while the region spinner's next selection event comes from filling the list rather than
     * from the user, so regionSpinnerOnCLick does not save it. loadRegions clears it before
     * restoring a saved position.
     */
    private boolean isRegionFirstCall;


    public FragmentSettings()
    {
        //Required Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here, and the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_settings, null);
        initiateUi(view);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initiateUi(View view)
    {

        TextView virtualCardText = (TextView) view.findViewById(R.id.virtual_Card_text);
        TextView alertMessageText = (TextView) view.findViewById(R.id.text_message_alerts);
        phoneHolder = (LinearLayout) view.findViewById(R.id.relativeidCard);
        LinearLayout alertToggleHolder = (LinearLayout) view.findViewById(R.id.linearAlertToggle);

        phoneHolder.setVisibility(View.GONE);
        virtualCardText.setVisibility(View.GONE);
        parentMode = (ToggleButton) view.findViewById(R.id.modeDistance);
        alertToggle = (RadioGroup) view.findViewById(R.id.radioGroupAlertToggle);
        phone_number = (TextView) view.findViewById(R.id.id_card);
        EditTextView = (TextView) view.findViewById(R.id.phone_edit);
        alertOn = (RadioButton) view.findViewById(R.id.text_alert_on);
        alertOff = (RadioButton) view.findViewById(R.id.text_alert_off);

        toggleUs = (RadioButton) view.findViewById(R.id.toggle_us);
        toggleCan = (RadioButton) view.findViewById(R.id.toggle_canada);
        toggleColombia = (RadioButton) view.findViewById(R.id.toggle_colombia);

        countrySpinner = (Spinner) view.findViewById(R.id.countriesList);
        stateSpinner = (Spinner) view.findViewById(R.id.statesList);
        regionSpinner = (Spinner) view.findViewById(R.id.regionList);

        // The state and region listeners go on first. setSpinnerSelectionWithoutCallingListener
        // reads a spinner's current listener and later puts it back, so it must find a real
        // listener, not null.
        stateSpinnerOnCLick();
        regionSpinnerOnCLick();
        try
        {
            // Adds the country adapter and listener. setSpinnerSelections below needs both in
            // place.
            setSpinnerData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        setLocationContainer();

        // Runs after setSpinnerData, so the restored country position lands on a filled adapter
        // and the country listener it detaches is restored afterwards.
        setSpinnerSelections();
        setLocationsToggle();
        setAlertToggleContainer(alertMessageText, alertToggleHolder);
        setPhoneEditContainer(virtualCardText);


    }

    /**
     * Wires the three location buttons as one exclusive choice. A click unchecks the other two if
     * they are checked, then opens the location screen with that button's fixed value.
     */
    private void setLocationsToggle()
    {
        //Button Click Listeners
        toggleUs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.e(_TAG, "onCheckedChanged: US is selected");
                if (toggleCan.isChecked())
                {
                    toggleCan.setChecked(false);
                }
                if (toggleColombia.isChecked())
                {
                    toggleColombia.setChecked(false);
                }

                // 238 goes out unchanged as the "which_state" extra. The other two buttons pass 40
                // and 3 the same way.
                startLocationActivity(238);
            }
        });

        toggleCan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.e(_TAG, "onCheckedChanged: Canada is selected");
                if (toggleUs.isChecked())
                {
                    toggleUs.setChecked(false);
                }
                if (toggleColombia.isChecked())
                {
                    toggleColombia.setChecked(false);
                }

                startLocationActivity(40);
            }
        });

        toggleColombia.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.e(_TAG, "onCheckedChanged: Colombia is selected");
                if (toggleUs.isChecked())
                {
                    toggleUs.setChecked(false);
                }
                if (toggleCan.isChecked())
                {
                    toggleCan.setChecked(false);
                }

                startLocationActivity(3);
            }
        });

    }

    /**
     * Shows the alert section and restores the saved choice before the listener is attached, so
     * setting the radio buttons here never opens the confirmation dialog.
     */
    private void setAlertToggleContainer(TextView alertMessageText, LinearLayout alertToggleHolder)
    {
        alertMessageText.setVisibility(View.VISIBLE);
        alertToggleHolder.setVisibility(View.VISIBLE);
        // When the preference is false nothing is changed here, and the buttons keep whatever
        // state they already have.
        isAlertOFF = IdCard.getpreferenceBoolean("set_alert_toggle");
        if (isAlertOFF)
        {
            alertOn.setChecked(false);
            alertOff.setChecked(true);
        }

        alertToggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, int i)
            {
                // An unknown id is treated as OFF, the same as the off button.
                switch (i)
                {
                    case R.id.text_alert_on:

                        isAlertOFF = false;
                        break;
                    case R.id.text_alert_off:
                        isAlertOFF = true;
                        break;
                    default:
                        isAlertOFF = true;
                        break;
                }
                Log.e(_TAG, "onCheckedChanged:  (" + isAlertOFF + ") : false for ON and true for OFF");

                setToggleBoolean(isAlertOFF);

            }

            // Turning alerts on saves false at once and starts RegistrationIntentService. Turning
            // them off only asks for confirmation, and the preference is written in the dialog's
            // handlers.
            void setToggleBoolean(boolean isOff)
            {
                if (isOff)
                {
                    showAlertMessage();
                }
                else
                {
                    //Alert ON
                    IdCard.setpreferenceBoolean("set_alert_toggle", false);
                    getActivity().startService(new Intent(getActivity(), RegistrationIntentService.class));
                }
            }
        });
    }

    private void showAlertMessage()
    {
        // Above LOLLIPOP_MR1 the device-default alert theme is used. Otherwise 0 lets
        // AlertDialog.Builder take the host activity's default dialog theme.
        if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            showAlert(android.R.style.Theme_DeviceDefault_Dialog_Alert);
        }
        else
        {
            showAlert(0);
        }
    }

    /**
     * The parameter is passed on unchanged as "which_state", with "which_frag" fixed at 11101.
     * Nothing happens if the fragment is detached. Both transition animations are set to none, so
     * the swap is not animated.
     */
    private void startLocationActivity(int stateId)
    {
        if (getActivity() != null)
        {
            Intent locationIntent = new Intent(getActivity(), ActivityHome.class);
            locationIntent.putExtra("which_frag", 11101);
            locationIntent.putExtra("which_state", stateId);
            startActivity(locationIntent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must answer. Yes stores alerts OFF and starts
     * RegistrationIntentService. No sets the radio buttons back to ON and does not write the
     * preference in its own handler.
     */
    private void showAlert(final int theme)
    {
        // Skipped when the fragment is not attached, because getString and getActivity need a
        // host.
        if (isAdded())
            new AlertDialog.Builder(getActivity(), theme)
                    .setTitle(getString(R.string.bad_move))
                    .setMessage(getString(R.string.alert_toggle_message))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                            IdCard.setpreferenceBoolean("set_alert_toggle", true);
                            getActivity().startService(new Intent(getActivity(), RegistrationIntentService.class));
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                    alertOn.setChecked(true);
                    alertOff.setChecked(false);
                }
            }).show();
    }

    /**
     * Restores the saved country on start and requests its states, leaving state_selected and
     * region_selected set so the loads that follow can restore them.
     */
    private void setSpinnerSelections()
    {
        try
        {
            // Marks the first region selection event to be ignored, because it comes from filling
            // the list, not from the user.
            isRegionFirstCall = true;
            country_selected = IdCard.getpreferenceInt("country_selected_by_user");
            // Runs once, for a country an older install saved ("location_rest" is set wherever a
            // country is chosen). It clears every saved location value, marks the reset as done,
            // and falls back to position 2 / country_id 1.
            if (!IdCard.getpreferenceBoolean("location_rest") && country_selected != -1)
            {
                IdCard.setpreferenceInt("country_selected_by_user", -1);
                IdCard.setpreferenceInt("state_selected_by_user_position", -1);
                IdCard.setpreferenceInt("region_selected_by_user_position", -1);
                IdCard.setpreferenceInt("region_selected_by_user", -1);
                IdCard.setpreferenceBoolean("location_rest", true);
                setSpinnerSelectionWithoutCallingListener(countrySpinner, 2, false, false);
                country_selected = 1;
                loadStates("https://staging.locations.example/api/areas.json?country_id=" + country_selected);
            }
            else
            {
                country_selected = IdCard.getpreferenceInt("country_selected_by_user");
                state_selected = IdCard.getpreferenceInt("state_selected_by_user_position");
                region_selected = IdCard.getpreferenceInt("region_selected_by_user_position");
                // -1 means no country was ever chosen, so no request is made and the state list
                // stays empty.
                if (country_selected != -1)
                {
                    IdCard.setpreferenceInt("country_selected_by_user", country_selected);
                    // A saved position 1 keeps spinner position 1 and becomes country id 2. A
                    // saved 3 is used unchanged as both position and id. Anything else falls back
                    // to position 2 and country id 1; for example, a saved 2 selects position 2
                    // and loads country_id=1.
                    if (country_selected == 1)
                    {
                        setSpinnerSelectionWithoutCallingListener(countrySpinner, country_selected, false, false);
                        country_selected = 2;
                    }
                    else if (country_selected == 3)
                    {
                        setSpinnerSelectionWithoutCallingListener(countrySpinner, country_selected, false, false);
                        country_selected = 3;
                    }
                    else
                    {
                        setSpinnerSelectionWithoutCallingListener(countrySpinner, 2, false, false);
                        country_selected = 1;
                    }
                    loadStates("https://staging.locations.example/api/areas.json?country_id=" + country_selected);
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fills the country spinner with a placeholder at position 0 and two countries. It also
     * installs the listener that empties the lower lists and fetches states.
     */
    private void setSpinnerData()
    {
        String countryList[] = {getString(R.string.selector), "Canada", "United States"};
        ArrayAdapter<String> countryAdaptor = new ArrayAdapter<String>(getContext(), R.layout.settings_spinner_layout, countryList);
        countrySpinner.setAdapter(countryAdaptor);
        country_selected = IdCard.getpreferenceInt("country_selected_by_user");
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id)
            {
                // Runs only after a first load has created both adapters and both label arrays. It
                // empties the lists and drops the pending positions, so no state or region of the
                // old country stays selected.
                if (stateAdaptor != null && regionAdaptor != null && regionList != null && stateList != null)
                {
                    regionList = new String[0];
                    regionListId = new String[0];

                    stateList = new String[0];
                    stateListId = new String[0];

                    stateAdaptor = new ArrayAdapter<>(getContext(), R.layout.settings_spinner_layout, stateList);
                    stateSpinner.setAdapter(stateAdaptor);

                    regionAdaptor = new ArrayAdapter<>(getContext(), R.layout.settings_spinner_layout, regionList);
                    regionSpinner.setAdapter(regionAdaptor);
                    state_selected = -1;
                    region_selected = -1;

                }
                // Positions map to server ids: position 1 requests country_id 2. Any other
                // position, including the placeholder 0, is forced to position 2 and requests
                // country_id 1.
                int requestedCountryId = 2;
                int selectedPosition = 1;
                if (i == 1)
                {
                    // The position is reapplied through the helper that detaches this listener
                    // while it sets the selection.
                    setSpinnerSelectionWithoutCallingListener(countrySpinner, 1, false, false);
                    selectedPosition = 1;
                    requestedCountryId = 2;
                }
                else
                {
                    setSpinnerSelectionWithoutCallingListener(countrySpinner, 2, false, false);
                    selectedPosition = 2;
                    requestedCountryId = 1;
                }
                // Once a position is stored and "location_rest" is set, the one-time reset in
                // setSpinnerSelections will not run again.
                IdCard.setpreferenceInt("country_selected_by_user", selectedPosition);
                IdCard.setpreferenceBoolean("location_rest", true);

                // The saved state and region positions belong to the old country, so they are
                // cleared. The saved region id is left in place and only logged.
                IdCard.setpreferenceInt("state_selected_by_user_position", -1);
                IdCard.setpreferenceInt("region_selected_by_user_position", -1);

                Log.e(_TAG, " Region id reset " + IdCard.getpreferenceInt("region_selected_by_user"));


                loadStates("https://staging.locations.example/api/areas.json?country_id=" + requestedCountryId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                countryId = 0;
            }
        });
    }

    /**
     * Fetches the state list from the given URL and fills the state spinner. It then reapplies any
     * pending state_selected and requests that state's regions using the saved state id.
     */
    private void loadStates(String url)
    {

        Log.e(_TAG, "States fetch started ");

        AsyncHttpClient client = new AsyncHttpClient();
        // Sends the device's language code, for example "en", as Accept-Language.
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.get(url, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String jsonResponse = new String(responseBody).trim();
                // parse returns an empty map when the fragment is detached, so the size check also
                // skips the adapter code below, which needs getContext().
                TreeMap<String, String> stateMaps = parse(jsonResponse);
                if (stateMaps.size() > 0)
                {
                    Log.e("Settings State list", String.valueOf(stateMaps));
                    stateList = new String[stateMaps.size()];
                    stateListId = new String[stateMaps.size()];
                    // TreeMap keys and values iterate in the same sorted-key order, so
                    // stateList[i] and stateListId[i] describe the same state. For example, names
                    // B(7) and A(9) give labels [A, B] and ids [9, 7], plus the placeholder
                    // wherever its text sorts.
                    stateList = stateMaps.keySet().toArray(new String[(stateMaps.keySet().size())]);
                    stateListId = stateMaps.values().toArray(new String[(stateMaps.values().size())]);
                    stateAdaptor = new ArrayAdapter<>(getContext(), R.layout.settings_spinner_layout, stateList);
                    stateSpinner.setAdapter(stateAdaptor);
                    if (state_selected != -1)
                    {
                        // Restored through the listener-detaching helper. This code saves the
                        // position itself and requests the regions with the saved state id, not
                        // with the id at the restored position.
                        setSpinnerSelectionWithoutCallingListener(stateSpinner, state_selected, true, false);
                        int state_selected_id = IdCard.getpreferenceInt("state_selected_by_user");
                        IdCard.setpreferenceInt("state_selected_by_user_position", state_selected);
                        String endPoints = "https://staging.locations.example/api/areas.json?state_id=" + state_selected_id;
                        loadRegions(endPoints);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable t)
            {
                if (responseBody != null)
                {
                    String jsonResponse = new String(responseBody);
                    Tools.debugResponse(jsonResponse);
                }
                // A 500 status gets its own message; every other failure status gets the generic
                // error. Toasts are shown only while the fragment is attached.
                if (statusCode == 500)
                {
                    if (getContext() != null && isAdded())
                        Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                }
                else
                {
                    if (getContext() != null && isAdded())
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    /**
     * A real state choice stores both its id and its position, then requests that state's regions.
     * In every case the pending restore position is dropped afterwards.
     */
    private void stateSpinnerOnCLick()
    {
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id)
            {
                // Sorting can put the placeholder at any index and a state at index 0, so every
                // position is taken and only the placeholder's text is skipped.
                if (i >= 0)
                {
                    if (!stateSpinner.getSelectedItem().toString().equals(getString(R.string.selector)))
                    {
                        // parse stores ids as numeric strings, so the id is parsed back to an int.
                        stateId = Integer.parseInt(stateListId[i]);
                        IdCard.setpreferenceInt("state_selected_by_user", stateId);
                        IdCard.setpreferenceInt("state_selected_by_user_position", i);
                        String endPoints = "https://staging.locations.example/api/areas.json?state_id=" + stateId;
                        loadRegions(endPoints);
                        // A newly chosen state's regions must not restore a region position saved
                        // before the choice.
                        region_selected = -1;
                    }
                }
                // Any selection event, from the user or from a list load, ends the pending restore
                // of a saved state position.
                state_selected = -1;
                Log.e(_TAG, "State id " + stateId + " state name " + stateSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                stateId = 0;
                state_selected = -1;
                // An emptied list (a new country) leaves nothing saved, so the next visit does not
                // restore a state of the previous country.
                IdCard.setpreferenceInt("state_selected_by_user_position", -1);
            }
        });
    }

    /**
     * Same flow as loadStates, for the region spinner: parse, rebuild the adapter, then reapply
     * any pending region_selected.
     */
    private void loadRegions(String url)
    {
        Log.e(_TAG, "Regions fetch started ");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Language", Locale.getDefault().getLanguage());
        client.get(url, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String jsonResponse = new String(responseBody).trim();
                // As with states, an empty map only happens when the fragment is detached.
                // Otherwise the list holds at least the all-regions entry.
                TreeMap<String, String> regionMaps = parseRegions(jsonResponse);
                if (regionMaps.size() > 0)
                {
                    regionList = new String[regionMaps.size()];
                    regionListId = new String[regionMaps.size()];
                    regionList = regionMaps.keySet().toArray(new String[(regionMaps.keySet().size())]);
                    regionListId = regionMaps.values().toArray(new String[(regionMaps.values().size())]);
                    regionAdaptor = new ArrayAdapter<>(getContext(), R.layout.settings_spinner_layout, regionList);
                    regionSpinner.setAdapter(regionAdaptor);
                    if (region_selected != -1)
                    {
                        // Cleared first, so a later user pick of a region is saved. This restore
                        // itself goes through the listener-detaching helper.
                        isRegionFirstCall = false;
                        setSpinnerSelectionWithoutCallingListener(regionSpinner, region_selected, true, false);
                        IdCard.setpreferenceInt("region_selected_by_user_position", region_selected);
                    }
                    else
                    {
                        region_selected = -1;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable t)
            {
                if (responseBody != null)
                {
                    String jsonResponse = new String(responseBody);
                    Tools.debugResponse(jsonResponse);
                }
                if (statusCode == 500)
                {
                    if (getContext() != null && isAdded())
                        Toast.makeText(getContext(), getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                }
                else
                {
                    if (getContext() != null && isAdded())
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Builds a name-to-id map for regions, sorted by name, with the all-regions entry at id "0". A
     * JSON error stops the loop and returns what was read so far, and a detached fragment returns
     * an empty map. A repeated name keeps the last id read.
     */
    TreeMap<String, String> parseRegions(String jsonArray)
    {
        TreeMap<String, String> regionsList = new TreeMap<>();
        String regionName;
        String regionId;
        try
        {
            // getString needs an attached fragment.
            if(isAdded())
            {
                regionsList.put(getString(R.string.all_region), "0");
                JSONArray stateArray = new JSONArray(jsonArray);
                for (int j = 0; j < stateArray.length(); j++)
                {
                    JSONObject stateObject = stateArray.getJSONObject(j);
                    regionName = stateObject.getString("name");
                    regionId = String.valueOf(stateObject.getInt("id"));
                    regionsList.put(regionName, regionId);
                }
            }
        }
        catch (JSONException ignored)
        {
        }
        return regionsList;
    }

    /**
     * Saves the picked region's id and position, except for the first event after
     * setSpinnerSelections, which comes from filling the list.
     */
    private void regionSpinnerOnCLick()
    {
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id)
            {
                if (!isRegionFirstCall)
                {
                    // Both branches store the id at that position and the position itself. Only a
                    // position above 0 also updates the regionId field used in the log.
                    if (i > 0)
                    {
                        regionId = Integer.parseInt(regionListId[i]);
                        IdCard.setpreferenceInt("region_selected_by_user", regionId);
                        IdCard.setpreferenceInt("region_selected_by_user_position", i);
                    }
                    else
                    {
                        IdCard.setpreferenceInt("region_selected_by_user", Integer.parseInt(regionListId[i]));
                        IdCard.setpreferenceInt("region_selected_by_user_position", i);
                    }
                }
                // Any event ends both the pending region restore and the first-call skip.
                region_selected = -1;
                isRegionFirstCall = false;
                Log.e(_TAG, "Region id " + regionId + " region name " + regionSpinner.getSelectedItem().toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                regionId = 0;
                // Here the saved position becomes 0, not -1 as for states, so a later restore
                // selects the first entry.
                IdCard.setpreferenceInt("region_selected_by_user_position", 0);
                region_selected = -1;
            }
        });
    }

    /**
     * Builds the state name-to-id map used by loadStates. The placeholder text maps to "0", each
     * JSON object adds its "name" and integer "id", and sorting by name sets the spinner order.
     * Errors, detachment and repeated names behave as in parseRegions.
     */
    TreeMap<String, String> parse(String jsonArray)
    {
        TreeMap<String, String> stateList = new TreeMap<>();
        String stateName;
        String stateId;
        try
        {
            if(isAdded())
            {
                stateList.put(getString(R.string.selector), "0");
                JSONArray stateArray = new JSONArray(jsonArray);
                for (int j = 0; j < stateArray.length(); j++)
                {
                    JSONObject stateObject = stateArray.getJSONObject(j);
                    stateName = stateObject.getString("name");
                    stateId = String.valueOf(stateObject.getInt("id"));
                    stateList.put(stateName, stateId);
                }
            }
        }
        catch (JSONException ignored)
        {
        }
        return stateList;
    }

    /**
     * The distance toggle's listener is attached here, after onCreateView has restored its checked
     * state, so the restore itself is not written back.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        parentMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // Stores the new checked state directly: true when on, false when off.
                if (b)
                {
                    IdCard.setpreferenceBoolean("convert_distance", true);
                }
                else
                {
                    IdCard.setpreferenceBoolean("convert_distance", false);
                }
            }
        });


    }

    /**
     * Ends the host activity through supportFinishAfterTransition, with no window animation.
     */
    @Override
    public void OnBackButtonPressed()
    {
        getActivity().supportFinishAfterTransition();
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Asks before editing the phone number. Continue opens ActivityUserVerification with CLEAR_TOP
     * and passes the host activity's toString as "coming_from". The dialog is cancelable, and
     * dismissing it does nothing else.
     */
    private void showPopUp(final int theme)
    {
        if (getActivity() != null && isAdded())
        {
            new AlertDialog.Builder(getActivity(), theme)
                    .setTitle(getString(R.string.edit_phone_number))
                    .setMessage(getString(R.string.procced_editing))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.continue_button_text), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();

                            Intent verifyActivityIntent = new Intent(getActivity(), ActivityUserVerification.class);
                            verifyActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            verifyActivityIntent.putExtra("coming_from", getActivity().toString());
                            startActivity(verifyActivityIntent);
                        }
                    }).setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }


    /**
     * Shows the saved phone number masked when one exists, and wires the edit link that opens the
     * confirmation popup.
     */
    private void setPhoneEditContainer(TextView virtualCardText)
    {
        String userPhone = IdCard.getpreference("user_phone_number");
        // "no-data" means no number is saved, so the number row and its label both stay hidden.
        if (userPhone.equals("no-data"))
        {
            phoneHolder.setVisibility(View.GONE);
            virtualCardText.setVisibility(View.GONE);
        }
        else
        {
            phoneHolder.setVisibility(View.VISIBLE);
            virtualCardText.setVisibility(View.VISIBLE);
            // Only the last four characters are shown; for example, "5551234567" becomes "
            // ******4567" after the account label.
            phone_number.setText(getString(R.string.account_phone) + " ******" + userPhone.substring(userPhone.length() - 4));
        }

        // Replaces the view's paint flags with the underline flag, so the text draws underlined.
        EditTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        EditTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same theme choice as showAlertMessage.
                if (Const.CURRENT_API > Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    showPopUp(android.R.style.Theme_DeviceDefault_Dialog_Alert);
                }
                else
                {
                    showPopUp(0);
                }

            }
        });
    }

    /**
     * Picks the distance toggle's background from the "IS_JAPPAN" preference and restores its
     * checked state from "convert_distance".
     */
    @SuppressWarnings("deprecation")
    private void setLocationContainer()
    {
        if (IdCard.getpreferenceBoolean("IS_JAPPAN"))
        {
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                parentMode.setBackground(getResources().getDrawable(R.drawable.selector_toggle_japanese));
            else
                parentMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_toggle_japanese));
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                parentMode.setBackground(getResources().getDrawable(R.drawable.selector_toggle));
            else
                parentMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_toggle));
        }

        // Runs before onActivityCreated attaches the toggle's listener.
        if (IdCard.getpreferenceBoolean("convert_distance"))
        {
            parentMode.setChecked(true);
        }
        else
        {
            parentMode.setChecked(false);
        }

    }

    /**
     * Sets a spinner's selection while its listener is detached. The listener is taken off, then
     * two runnables are posted to the spinner: the first sets the selection and the second puts
     * the listener back. They run in that order after this method returns, so callers see the
     * change only later. withAnimate picks the two-argument setSelection, with animate as its
     * flag.
     */
    private void setSpinnerSelectionWithoutCallingListener(final Spinner spinner, final int selection, final boolean withAnimate, final boolean animate)
    {
        try
        {
            final AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
            spinner.setOnItemSelectedListener(null);
            spinner.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (!withAnimate)
                        {
                            spinner.setSelection(selection);
                        }
                        else
                        {
                            spinner.setSelection(selection, animate);
                        }
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        // An out-of-range position is logged and the selection is left as it was.
                        // The next runnable still restores the listener.
                        e.printStackTrace();
                    }
                }
            });
            spinner.post(new Runnable()
            {
                @Override
                public void run()
                {
                    spinner.setOnItemSelectedListener(listener);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
