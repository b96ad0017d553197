/*
 * Second step of a business create or edit flow: collects contact details, social links, a city
 * and a map location, then writes them into the business object held by MainActivity and moves on
 * to the next step. In edit mode the fields are loaded from that shared object; in create mode the
 * email and phone are prefilled from the logged-in user. The city list is fetched once from the
 * web service and backs a single-choice dialog. The location comes back from the Place Picker
 * through onActivityResult and is kept in selectedLatLng, which checkAndGoNext requires before it
 * saves anything.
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

public class CreateBusiness2Fragment extends BaseFragment {

    /**
     * Set in initObjects; updateToolbar, startLoad and the click handlers all read isEditBusiness
     * and createEditBusiness through it, so they depend on initObjects having run.
     */
    private MainActivity mainActivity;
    private EditText edtEmail, edtPhoneNo, edtWebsite, edtFbProfile, edtTwitterProfile, edtGPlusProfile, tvDropLocationPin;
    private TextView tvSelectCity;
    /**
     * Stays null until a fetch returns a non-empty array; fetchCityList only calls the service
     * while it is null.
     */
    private List<City> cityList;
    /**
     * Index into cityList, -1 meaning no city chosen; checkAndGoNext refuses to continue while it
     * is negative.
     */
    private int selectedCityPos = -1;
    /**
     * Null until a place is picked or edit mode loads stored coordinates.
     */
    private LatLng selectedLatLng;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_business_2;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        mainActivity.updateTitle(getString(mainActivity.isEditBusiness ? R.string.edit_business : R.string.create_business));
        mainActivity.updateToolbarOptions(null);
    }

    @Override
    protected void initObjects() {
        setupUI(getContentView());
        mainActivity = (MainActivity) mActivity;

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPhoneNo = (EditText) findViewById(R.id.edtPhoneNo);
        edtWebsite = (EditText) findViewById(R.id.edtWebsite);
        edtFbProfile = (EditText) findViewById(R.id.edtFbProfile);
        edtTwitterProfile = (EditText) findViewById(R.id.edtTwitterProfile);
        edtGPlusProfile = (EditText) findViewById(R.id.edtGPlusProfile);
        tvDropLocationPin = (EditText) findViewById(R.id.tvDropLocationPin);

        tvSelectCity = (MyTextView) findViewById(R.id.tvSelectCity);
        tvSelectCity.setOnClickListener(this);

        findViewById(R.id.tvPage2).setSelected(true);
        findViewById(R.id.fabNext).setOnClickListener(this);
        findViewById(R.id.ivDropLocationPin).setOnClickListener(this);
    }

    @Override
    protected void startLoad() {
        // Runs in both modes, so in edit mode the saved city can be preselected once the list
        // arrives.
        fetchCityList();

        if (mainActivity.isEditBusiness) {
            updateDetails();
        } else {
            // Prefers the work email over the account email and skips any value equal to "-"
            // ignoring case; if neither qualifies the field is left empty.
            if (!StringUtils.isEmpty(loginUser.getWorkEmail()) && !loginUser.getWorkEmail().equalsIgnoreCase("-")) {
                edtEmail.setText(loginUser.getWorkEmail());
            } else if (!StringUtils.isEmpty(loginUser.getEmail()) && !loginUser.getEmail().equalsIgnoreCase("-")) {
                edtEmail.setText(loginUser.getEmail());
            }
            // Puts the cursor after the prefilled text.
            edtEmail.setSelection(edtEmail.length());

            // Same rule for the phone: work phone first, then the account phone.
            if (!StringUtils.isEmpty(loginUser.getWorkPhone()) && !loginUser.getWorkPhone().equalsIgnoreCase("-")) {
                edtPhoneNo.setText(loginUser.getWorkPhone());
            } else if (!StringUtils.isEmpty(loginUser.getPhone()) && !loginUser.getPhone().equalsIgnoreCase("-")) {
                edtPhoneNo.setText(loginUser.getPhone());
            }
        }
    }

    private void updateDetails() {
        edtEmail.setText(mainActivity.createEditBusiness.getEmail());
        edtEmail.setSelection(edtEmail.length());

        edtPhoneNo.setText(mainActivity.createEditBusiness.getPhone());

        edtWebsite.setText(mainActivity.createEditBusiness.getWebsite());
        edtFbProfile.setText(mainActivity.createEditBusiness.getFbLink());
        edtTwitterProfile.setText(mainActivity.createEditBusiness.getTwitterLink());
        edtGPlusProfile.setText(mainActivity.createEditBusiness.getGooglePlusLink());

        // Restoring the stored coordinates lets the user continue without picking the location
        // again, since checkAndGoNext only needs selectedLatLng to be non-null.
        selectedLatLng = new LatLng(mainActivity.createEditBusiness.getLatitude(), mainActivity.createEditBusiness.getLongitude());
        tvDropLocationPin.setText(mainActivity.createEditBusiness.getLocation());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fabNext) {
            checkAndGoNext();
        } else if (id == R.id.ivDropLocationPin) {
            KeyboardUtils.hideKeyboard(mActivity);
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            // Bounds are set only when latitude is above zero; a zero-size box with both corners
            // on the saved point centres the picker there.
            if (selectedLatLng != null && selectedLatLng.latitude > 0) {
                builder.setLatLngBounds(new LatLngBounds(selectedLatLng, selectedLatLng));
            }
            try {
                // 2154: place picker request code
                startActivityForResult(builder.build(getActivity()), 2154);
            } catch (GooglePlayServicesRepairableException e) {
                // If Play Services is missing or needs repair, the error is only printed and the
                // picker does not open, with no message shown.
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.tvSelectCity) {
            displayCityDialog();
        }
    }

    private void displayCityDialog() {
        // With no list to show, tapping the city field starts a fetch instead; the user must tap
        // again once it completes.
        if (cityList != null && cityList.size() > 0) {
            final String[] items = new String[cityList.size()];
            for (int i = 0; i < cityList.size(); i++) {
                items[i] = cityList.get(i).getName();
            }
            AlertUtils.showSingleChoiceListAlert(getContext(), getString(R.string.hint_select_city), items, selectedCityPos,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A negative index clears the choice and restores the hint text.
                            selectedCityPos = which;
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
        // Needs both an unloaded list and a passing connectivity check; a progress dialog covers
        // the call until either callback dismisses it.
        if (cityList == null && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
            new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {
                @Override
                public void onSuccess(final String jsonData) {
                    mActivity.progressUtils.dismissProgressDialog();
                    try {
                        // The response must be a JSON array of city objects, each turned into a
                        // City by ApiConstants.parseCity.
                        JSONArray jaData = new JSONArray(jsonData);
                        if (jaData != null && jaData.length() > 0) {
                            cityList = new ArrayList<>();
                            for (int i = 0; i < jaData.length(); i++) {
                                final JSONObject jo = jaData.getJSONObject(i);
                                City city = ApiConstants.parseCity(jo);
                                cityList.add(city);
                            }

                            // In edit mode the saved city id is matched against the list; for
                            // example, id 7 found at index 2 sets selectedCityPos to 2 and shows
                            // that city's name.
                            if (mainActivity.isEditBusiness && mainActivity.createEditBusiness.getCityId() > 0) {
                                for (int i = 0; i < cityList.size(); i++) {
                                    if (cityList.get(i).getId() == mainActivity.createEditBusiness.getCityId()) {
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

                    // An empty array or a parse failure is reported through onError with code -1,
                    // which shows the fetch-city error toast.
                    if (cityList == null || cityList.size() <= 0) {
                        onError(-1, null);
                    }
                }

                @Override
                public void onError(final int errorCode, final String message) {
                    mActivity.progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_fetch_city_list));
                }
            }).execute();
        }
    }

    /**
     * Validation stops at the first failure in this order: email present, email well-formed,
     * website, phone, city, location text, coordinates; only that one field is flagged. Social
     * links are optional.
     */
    private void checkAndGoNext() {
        final String email = edtEmail.getText().toString();
        if (StringUtils.isEmpty(email)) {
            edtEmail.setError(getString(R.string.e_required));
            edtEmail.requestFocus();
        } else if (StringUtils.isInValidEmail(email)) {
            edtEmail.setError(getString(R.string.e_incorrect_email));
            edtEmail.requestFocus();
        } else {
            final String website = edtWebsite.getText().toString();
            if (StringUtils.isEmpty(website)) {
                edtWebsite.setError(getString(R.string.e_required));
                edtWebsite.requestFocus();
            } else {
                final String phone = edtPhoneNo.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    edtPhoneNo.setError(getString(R.string.e_required));
                    edtPhoneNo.requestFocus();
                } else if (selectedCityPos < 0) {
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_city));
                } else {
                    // Reads the text the picker wrote, or the stored location in edit mode.
                    final String address = tvDropLocationPin.getText().toString();
                    if (StringUtils.isEmpty(address)) {
                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_location_business));
                    } else {
                        final String fbProfile = edtFbProfile.getText().toString();
                        final String twitterProfile = edtTwitterProfile.getText().toString();
                        final String gPlusProfile = edtGPlusProfile.getText().toString();

                        if (selectedLatLng == null) {
                            AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_location_business));
                        } else {
                            // Only reached with selectedCityPos at or above zero, an index set
                            // from this same list.
                            mainActivity.createEditBusiness.setCityId(cityList.get(selectedCityPos).getId());
                            mainActivity.createEditBusiness.setEmail(email);
                            mainActivity.createEditBusiness.setPhone(phone);
                            mainActivity.createEditBusiness.setWebsite(website);

                            mainActivity.createEditBusiness.setFbLink(fbProfile);
                            mainActivity.createEditBusiness.setTwitterLink(twitterProfile);
                            mainActivity.createEditBusiness.setGooglePlusLink(gPlusProfile);

                            mainActivity.createEditBusiness.setAddress(address);
                            // The same picked text is saved as both address and location;
                            // updateDetails reads location back into this field in edit mode.
                            mainActivity.createEditBusiness.setLocation(address);
                            mainActivity.createEditBusiness.setLatitude(selectedLatLng.latitude);
                            mainActivity.createEditBusiness.setLongitude(selectedLatLng.longitude);

                            // The next step works on the same createEditBusiness object, so
                            // nothing is passed to it directly.
                            mainActivity.getFragmentUtils().pushFragment(new CreateBusiness3Fragment(), true, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used when the picker was started; cancelled or other results
        // change nothing.
        if (requestCode == 2154 && resultCode == Activity.RESULT_OK) {
            Place place = PlacePicker.getPlace(data, getActivity());
            if (place != null) {
                selectedLatLng = place.getLatLng();
                // Shows the place name and address on two lines; checkAndGoNext later saves this
                // whole text as the address.
                tvDropLocationPin.setText(place.getName() + "\n" + place.getAddress());
            }
        }
    }
}
