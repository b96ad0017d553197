/*
 * Collects the second step of creating or editing an event (contact email, phone, city, venue text
 * and coordinates, and an optional ticket URL) and writes it into the activity's shared
 * createEditEvents object before pushing CreateEvent3Fragment. initObjects binds the views and
 * click handlers, then startLoad requests the city list and either copies the stored event's
 * values (edit mode) or prefills email and phone from the logged-in user. Cities come from the
 * "setting/get_city" web call and feed a single-choice dialog. Coordinates come from a PlacePicker
 * result that returns through onActivityResult under request code 2154. checkAndGoNext validates
 * the fields in a fixed order and only touches createEditEvents once every check passes.
 */
package com.zenneren.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.realm.City;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.MyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateEvent2Fragment extends BaseFragment {

    private MainActivity mainActivity;

    /**
     * Index into cityList, or -1 for no choice; checkAndGoNext refuses to continue while it is
     * negative.
     */
    private int selectedCityPos = -1;

    /**
     * Stays null until a fetch yields at least one city; once non-null, fetchCityList skips
     * further requests.
     */
    private List<City> cityList;

    /**
     * Null until edit mode loads stored coordinates or the place picker returns a place;
     * checkAndGoNext requires it.
     */
    private LatLng selectedLatLng;

    private EditText edtEmail, edtPhoneNo, edtAddress;
    private EditText tvDropLocationPin, edtBookinUrl;

    private TextView tvSelectCity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_event_2;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        mainActivity.updateTitle(getString(mainActivity.isEditEvents ? R.string.edit_event : R.string.create_event));
        mainActivity.updateToolbarOptions(null);
    }

    @Override
    protected void initObjects() {
        setupUI(getContentView());
        // startLoad, the click handlers and the fetch callback all read mainActivity, so they
        // depend on this cast having run.
        mainActivity = (MainActivity) mActivity;

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPhoneNo = (EditText) findViewById(R.id.edtPhoneNo);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtBookinUrl = (EditText) findViewById(R.id.edtBookTicketUrl);
        tvDropLocationPin = (EditText) findViewById(R.id.tvDropLocationPin);
        tvSelectCity = (MyTextView) findViewById(R.id.tvSelectCity);
        tvSelectCity.setOnClickListener(this);
        findViewById(R.id.tvPage2).setSelected(true);

        findViewById(R.id.fabNext).setOnClickListener(this);
        findViewById(R.id.ivDropLocationPin).setOnClickListener(this);
    }

    @Override
    protected void startLoad() {
        // The fetch runs in both modes because in edit mode its success handler is where the
        // stored city gets preselected; updateDetails does not set the city.
        fetchCityList();
        if (mainActivity.isEditEvents) {
            updateDetails();
        } else {
            if (!StringUtils.isEmpty(loginUser.getWorkEmail()) && !loginUser.getWorkEmail().equalsIgnoreCase("-")) {
                edtEmail.setText(loginUser.getWorkEmail());
            } else if (!StringUtils.isEmpty(loginUser.getEmail()) && !loginUser.getEmail().equalsIgnoreCase("-")) {
                edtEmail.setText(loginUser.getEmail());
            }
            // Puts the cursor after any prefilled text.
            edtEmail.setSelection(edtEmail.length());

            if (!StringUtils.isEmpty(loginUser.getWorkPhone()) && !loginUser.getWorkPhone().equalsIgnoreCase("-")) {
                edtPhoneNo.setText(loginUser.getWorkPhone());
            } else if (!StringUtils.isEmpty(loginUser.getPhone()) && !loginUser.getPhone().equalsIgnoreCase("-")) {
                edtPhoneNo.setText(loginUser.getPhone());
            }
        }
    }

    /**
     * Building selectedLatLng from the stored coordinates lets an edit pass checkAndGoNext without
     * picking the place again; the stored location text fills both the address field and the pin
     * field.
     */
    private void updateDetails() {
        edtEmail.setText(mainActivity.createEditEvents.getEmail());
        edtEmail.setSelection(edtEmail.length());
        edtPhoneNo.setText(mainActivity.createEditEvents.getPhone());
        edtBookinUrl.setText(mainActivity.createEditEvents.getTicketUrl());
        selectedLatLng = new LatLng(mainActivity.createEditEvents.getLatitude(),
                mainActivity.createEditEvents.getLongitude());
        edtAddress.setText(mainActivity.createEditEvents.getLocation());
        tvDropLocationPin.setText(mainActivity.createEditEvents.getLocation());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabNext) {
            checkAndGoNext();
        } else if (v.getId() == R.id.ivDropLocationPin) {
            KeyboardUtils.hideKeyboard(mActivity);

            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            // Bounds are set only for a positive latitude, so a stored point at or south of the
            // equator opens the picker without them; both corners being the same point focuses the
            // picker on it.
            if (selectedLatLng != null && selectedLatLng.latitude > 0) {
                builder = builder.setLatLngBounds(new LatLngBounds(selectedLatLng, selectedLatLng));
            }
            try {
                // The request code must match the one checked in onActivityResult.
                startActivityForResult(builder.build(getActivity()), 2154);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tvSelectCity) {
            displayCityDialog();
        }
    }

    private void displayCityDialog() {
        // With no cities loaded, the tap starts a fetch instead, and the user must tap again once
        // it finishes.
        if (cityList != null && cityList.size() > 0) {
            final String[] items = new String[cityList.size()];
            for (int i = 0; i < cityList.size(); i++) {
                items[i] = cityList.get(i).getName();
            }
            // Passing selectedCityPos marks the current choice as checked; -1 leaves no item
            // checked.
            AlertUtils.showSingleChoiceListAlert(getContext(), getString(R.string.hint_select_city), items, selectedCityPos,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedCityPos = which;
                            // A negative index puts the hint text back in place of a city name.
                            if (which < 0) {
                                tvSelectCity.setText(getString(R.string.hint_select_city));
                            } else {
                                tvSelectCity.setText(items[which]);
                            }
                        }
                    });
        } else {
            fetchCityList();
        }
    }

    private void fetchCityList() {
        // Returns early when cities are already loaded or the connectivity check fails, so
        // repeated taps never start a second request once a list exists.
        if (cityList != null || !InternetUtils.checkAndShowAlert(getContext(), false)) return;
        mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
        new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {
            @Override
            public void onSuccess(String jsonData) {
                mActivity.progressUtils.dismissProgressDialog();
                try {
                    JSONArray jaData = new JSONArray(jsonData);
                    if (jaData != null && jaData.length() > 0) {
                        cityList = new ArrayList<>();
                        for (int i = 0; i < jaData.length(); i++) {
                            JSONObject jo = jaData.getJSONObject(i);
                            City city = ApiConstants.parseCity(jo);
                            cityList.add(city);
                        }
                        // Maps the stored city id to its list index, e.g. id 7 found at position 3
                        // gives selectedCityPos 3; an id of 0 or below, or one not in the list,
                        // leaves no city selected.
                        if (mainActivity.isEditEvents && mainActivity.createEditEvents.getCityId() > 0) {
                            for (int i = 0; i < cityList.size(); i++) {
                                if (cityList.get(i).getId() == mainActivity.createEditEvents.getCityId()) {
                                    selectedCityPos = i;
                                    tvSelectCity.setText(cityList.get(selectedCityPos).getName());
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty array or a parse failure before any city is added resets cityList to
                // null, so the next city tap retries the fetch.
                if (cityList == null || cityList.size() <= 0) {
                    cityList = null;
                    // Reuses onError so the failure path dismisses the progress dialog and shows
                    // the same toast as a network error.
                    onError(-1, null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                mActivity.progressUtils.dismissProgressDialog();
                AlertUtils.showErrorToast(getContext(), getString(R.string.e_fetch_city_list));
            }
        }).execute();
    }

    /**
     * Checks run as email present, email format, phone present, city chosen, pin text present,
     * coordinates known; the first failure stops the chain, so with a valid email and an empty
     * phone only the phone error shows.
     */
    private void checkAndGoNext() {
        String email = edtEmail.getText().toString();
        if (StringUtils.isEmpty(email)) {
            edtEmail.setError(getString(R.string.e_required));
            edtEmail.requestFocus();
        } else if (StringUtils.isInValidEmail(email)) {
            edtEmail.setError(getString(R.string.e_incorrect_email));
            edtEmail.requestFocus();
        } else {
            String phone = edtPhoneNo.getText().toString();
            if (StringUtils.isEmpty(phone)) {
                edtPhoneNo.setError(getString(R.string.e_required));
                edtPhoneNo.requestFocus();
            } else if (selectedCityPos < 0) {
                AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_city));
            } else {
                // The saved address is read from the pin field; edtAddress is filled in edit mode
                // but not read here.
                String address = tvDropLocationPin.getText().toString();
                if (StringUtils.isEmpty(address)) {
                    tvDropLocationPin.setError(getString(R.string.e_required));
                    tvDropLocationPin.requestFocus();
                } else {
                    // The ticket URL is not validated and may be empty.
                    String bookingUrl = edtBookinUrl.getText().toString();

                    if (selectedLatLng == null) {
                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_location_event));
                    } else {
                        // selectedCityPos is only set after cityList holds that index, so this
                        // lookup follows a successful fetch.
                        mainActivity.createEditEvents.setCityId(cityList.get(selectedCityPos).getId());
                        mainActivity.createEditEvents.setEmail(email);
                        mainActivity.createEditEvents.setPhone(phone);
                        mainActivity.createEditEvents.setTicketUrl(bookingUrl);
                        mainActivity.createEditEvents.setLocation(address);
                        // The same pin text is stored as both location and venue.
                        mainActivity.createEditEvents.setVenue(address);
                        mainActivity.createEditEvents.setLatitude(selectedLatLng.latitude);
                        mainActivity.createEditEvents.setLongitude(selectedLatLng.longitude);
                        mainActivity.getFragmentUtils().pushFragment(new CreateEvent3Fragment(), true, true);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2154 && resultCode == Activity.RESULT_OK) {
            Place place = PlacePicker.getPlace(data, getActivity());
            // A cancelled or empty pick leaves the previous coordinates and text unchanged.
            if (place != null) {
                selectedLatLng = place.getLatLng();

                // Name and address go on two lines; on Next this whole text becomes the event's
                // location and venue.
                tvDropLocationPin.setText(place.getName() + "\n" + place.getAddress());
            }
        }
    }
}
