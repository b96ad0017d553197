/*
 * Shows a form that creates a new offer for a locally stored business, or edits an existing one,
 * and sends it to a web service. The business and, in edit mode, the offer are loaded from Realm
 * by the ids in the arguments bundle. Whether an offer was found decides the toolbar title, the
 * delete action, the button label and which fields are prefilled. startLoad fetches the city list
 * asynchronously and prefills the form; the user then picks a cover image, a city and dates, and
 * accepts the terms. Submitting checks each field in a fixed order, posts one request, updates the
 * local offer count for new offers and pops back to the previous screen.
 */
package com.zenneren.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.MyDatePickerDialog;
import com.zenneren.realm.Business;
import com.zenneren.realm.City;
import com.zenneren.realm.Offer;
import com.zenneren.realm.OfferSubscriptionData;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.FragmentUtils;
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.MyTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferSubscriptionFragment extends BaseFragment {

    private ImageView ivCoverPhoto;
    private Button btnCreateOffer;
    private ImageSelectUtils imageSelectUtils;
    /**
     * File path delivered by the image picker. Null or empty means no new image was picked, which
     * submit only allows in edit mode; an edit without one sends an empty text "image" field
     * instead.
     */
    private String selectedImagePath;
    private EditText edtTitle;
    private EditText edtDescription;
    private Business business;
    /**
     * Null in create mode. When non-null it switches the title, toolbar, button text, prefill, the
     * "offer_id" request field and the skipped count increment to edit behaviour.
     */
    private Offer offer;
    private TextView tvSelectCity, tvEndDate, tvStartDate, tvTermsConditions;
    /**
     * Index into cityList, with -1 meaning no city chosen. A non-negative value only comes from
     * the city dialog or from the edit-mode prefill, and both need a loaded cityList.
     */
    private int selectedCityPos = -1;
    /**
     * Stays null until a fetch returns a non-empty array. fetchCityList only sends a request while
     * this is null, so a loaded list is never fetched again.
     */
    private List<City> cityList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offer_subscription;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        // Both keys are optional. Each Realm query keeps the first row whose "id" matches, and the
        // field stays null when the key is absent.
        super.loadBundleExtras(extra);
        if (extra.containsKey("id_key")) {
            long businessId = extra.getLong("id_key");
            business = realm.where(Business.class).equalTo("id", businessId).findFirst();
        }
        if (extra.containsKey("offer_id_key")) {
            long offerId = extra.getLong("offer_id_key");
            offer = realm.where(Offer.class).equalTo("id", offerId).findFirst();
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();

        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            // The title comes from the edit-mode check, so loadBundleExtras must have run before
            // the toolbar is updated.
            mainActivity.updateTitle(getString(offer != null ? R.string.edit_offer : R.string.create_offer));
            if (offer != null) {
                // Reuses the business menu layout with only the delete icon active. Its clicks
                // reach onClick, where R.id.ivDelete opens the delete confirmation; in create mode
                // the toolbar options are cleared with null.
                LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.menu_my_business, null, false);
                layout.findViewById(R.id.ivEdit).setVisibility(View.GONE);
                layout.findViewById(R.id.ivDelete).setOnClickListener(this);
                mainActivity.updateToolbarOptions(layout);
            } else {
                mainActivity.updateToolbarOptions(null);
            }
        }
    }

    @Override
    protected void initObjects() {
        setupUI(getContentView());

        // Created here so onActivityResult can forward picker results to it. That method's null
        // check covers results that arrive before initObjects has run.
        imageSelectUtils = new ImageSelectUtils(mActivity);

        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        ivCoverPhoto.setOnClickListener(this);

        btnCreateOffer = (Button) findViewById(R.id.btnCreateOffer);
        btnCreateOffer.setOnClickListener(this);

        findViewById(R.id.ivInfoTermsConditions).setOnClickListener(this);
        findViewById(R.id.llAdvertisementConditions).setOnClickListener(this);

        // The view is cast to MyTextView, but only the TextView API is used through the field.
        tvSelectCity = (MyTextView) findViewById(R.id.tvSelectCity);
        tvSelectCity.setOnClickListener(this);

        edtTitle = (EditText) findViewById(R.id.edtTitle);
        edtDescription = (EditText) findViewById(R.id.edtDescription);

        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        tvEndDate.setOnClickListener(this);

        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        tvStartDate.setOnClickListener(this);

        tvTermsConditions = (TextView) findViewById(R.id.tvTermsConditions);
        tvTermsConditions.setOnClickListener(this);
    }

    @Override
    protected void startLoad() {
        // The fetch is asynchronous, so updateDetails runs before the cities arrive. The city
        // label for an edited offer is therefore set later, in the fetch callback, and not in
        // updateDetails.
        fetchCityList();

        updateDetails();

    }

    private void updateDetails() {
        if (offer != null) {
            btnCreateOffer.setText(R.string.edit_offer);
            // Uses the same scale type the picker callback sets, so an existing cover and a newly
            // picked one fill the view the same way.
            ivCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            DisplayImageUtils.displayCoverImage(ivCoverPhoto, offer.getCoverImage());
            edtTitle.setText(offer.getTitle());
            // Puts the cursor after the prefilled title text instead of at its start.
            edtTitle.setSelection(edtTitle.length());
            edtDescription.setText(offer.getDescription());
            // Dates are written in display format. Both the pickers and submit parse them back
            // with getDateFromDisplayDate, so the display format has to round-trip.
            tvStartDate.setText(DateUtils.getDisplayDate(offer.getStartDate()));
            tvEndDate.setText(DateUtils.getDisplayDate(offer.getEndDate()));
            // The selected state works as the terms checkbox value. An edited offer starts as
            // already accepted, so submit passes the terms check without a tap.
            tvTermsConditions.setSelected(true);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (imageSelectUtils != null) {
            // Forwarding the result lets the picker started from the cover photo click deliver its
            // onSelect or onError callback.
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCreateOffer) {
            checkAndCreateOffer();
        } else if (id == R.id.ivCoverPhoto) {
            // Only the preview bitmap and the file path are kept. The byte array is ignored
            // because submit uploads the file by path.
            imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                @Override
                public void onSelect(Bitmap bitmap, byte[] bytes, String filePath) {
                    ivCoverPhoto.setImageBitmap(bitmap);
                    ivCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    selectedImagePath = filePath;
                }

                @Override
                public void onError() {
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
                }
            });
        } else if (id == R.id.tvStartDate) {
            // The current label is parsed back to open the picker on the date already chosen. A
            // placeholder or unparsable label gives null, so the picker falls back to today.
            Date date = DateUtils.getDateFromDisplayDate(tvStartDate.getText().toString());
            if (date == null) {
                date = new Date();
            }
            new MyDatePickerDialog(getContext(), new Date().getTime(), -1, date.getTime(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar c = Calendar.getInstance();
                    // clear() zeroes every field, so the result is midnight of the chosen day in
                    // the default time zone. monthOfYear is zero-based, just as Calendar.MONTH is,
                    // so it is passed unchanged.
                    c.clear();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tvStartDate.setText(DateUtils.getDisplayDate(c.getTime()));
                }
            }).show();
        } else if (id == R.id.tvEndDate) {
            Date date = DateUtils.getDateFromDisplayDate(tvEndDate.getText().toString());
            if (date == null) {
                date = new Date();
            }
            // Same dialog arguments and handling as the start date picker; only the target label
            // differs.
            new MyDatePickerDialog(getContext(), new Date().getTime(), -1, date.getTime(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Builds the end date the same way as the start date, so the two compare at
                    // whole-day precision in submit.
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tvEndDate.setText(DateUtils.getDisplayDate(c.getTime()));
                }
            }).show();
        } else if (id == R.id.tvTermsConditions) {
            // Toggles the accepted state that submit checks before any request is sent.
            tvTermsConditions.setSelected(!tvTermsConditions.isSelected());
        } else if (id == R.id.ivInfoBannerAds || id == R.id.ivInfoFooterAds) {
            // Do nothing
        } else if (id == R.id.ivInfoTermsConditions) {
            // The title comes from string resources and the page opens in-app through openWebLink.
            openWebLink(getContext().getString(R.string.terms_conditions), "http://publisher.example/about-2/");
        } else if (id == R.id.llAdvertisementConditions) {
            openWebLink(getContext().getString(R.string.how_it_work), "http://publisher.example/how-it-works/");
        } else if (id == R.id.tvSelectCity) {
            displayCityDialog();
        } else if (id == R.id.ivDelete) {
            // The delete icon is only installed in edit mode, so offer is non-null when this runs.
            AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm),
                    getString(R.string.confirm_delete_offer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            List<Request> mRequests = new ArrayList<>();
                            // Ids are sent as text fields, built by concatenating them with an
                            // empty string.
                            mRequests.add(new Request("offer_id", "" + offer.getId(), Request.TYPE.TEXT));
                            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                            new CallSimpleWebServiceTask(mActivity,
                                    "user/delete_offer", mRequests, new OnResponseListener() {
                                @Override
                                public void onSuccess(String data) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    AlertUtils.showSuccessToast(mActivity, data);
                                    // The delete icon is only added when the activity is a
                                    // MainActivity, so this cast holds. Popping one fragment
                                    // returns to the screen that opened this form.
                                    FragmentUtils fragmentUtils = ((MainActivity) mActivity).getFragmentUtils();
                                    fragmentUtils.popFragments(1, true);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    mActivity.progressUtils.dismissProgressDialog();
                                    // Shows the server's message, or a generic error when it is
                                    // empty.
                                    AlertUtils.showErrorToast(mActivity,
                                            StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                                }
                            }).execute();
                        }
                    });
        }
    }

    private void openWebLink(String title, String website) {
        // Empty links and links starting with "-" open nothing. Any other link is pushed as a
        // WeblinkFragment, with the title and URL passed as arguments.
        if (!StringUtils.isEmpty(website) && !website.startsWith("-")) {
            WeblinkFragment weblinkFragment = new WeblinkFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title_key", title);
            bundle.putString("url_key", website);
            weblinkFragment.setArguments(bundle);
            ((MainActivity) mActivity).getFragmentUtils().pushFragment(weblinkFragment, true, true);
        }
    }

    private void displayCityDialog() {
        if (cityList != null && cityList.size() > 0) {
            // Builds an array of names parallel to cityList, so the dialog's "which" index maps
            // straight onto cityList and into selectedCityPos.
            final String[] items = new String[cityList.size()];
            for (int i = 0; i < cityList.size(); i++) {
                items[i] = cityList.get(i).getName();
            }

            AlertUtils.showSingleChoiceListAlert(getContext(), getString(R.string.hint_select_city),
                    items, selectedCityPos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A negative "which" is stored as well: the label resets to the hint
                            // and submit later rejects the missing city.
                            selectedCityPos = which;
                            if (which < 0) {
                                tvSelectCity.setText(getString(R.string.hint_select_city));
                            } else {
                                tvSelectCity.setText(items[which]);
                            }
                        }
                    });
        } else {
            // Without a loaded list, tapping the city field retries the fetch instead of showing
            // an empty dialog.
            fetchCityList();
        }
    }

    private void fetchCityList() {
        // Runs only while no list is loaded and the connectivity check passes; otherwise nothing
        // happens and no progress dialog is shown.
        if (cityList == null && InternetUtils.checkAndShowAlert(getContext(), false)) {
            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
            new CallWebServiceTask(getContext(), "setting/get_city", null, new OnResponseListener() {
                @Override
                public void onSuccess(String jsonData) {
                    mActivity.progressUtils.dismissProgressDialog();

                    try {
                        // Expects a JSON array of city objects. A parse exception is caught and
                        // logged, and can leave cityList null or only partly filled.
                        JSONArray jaData = new JSONArray(jsonData);
                        if (jaData != null && jaData.length() > 0) {
                            cityList = new ArrayList<>();
                            for (int i = 0; i < jaData.length(); i++) {
                                JSONObject jo = jaData.getJSONObject(i);
                                City city = ApiConstants.parseCity(jo);
                                cityList.add(city);
                            }
                            // In edit mode, selects the city whose id matches the offer's. For
                            // example, if the third city matches, selectedCityPos becomes 2 and
                            // the label shows its name; with no match the position stays -1.
                            if (offer != null) {
                                for (int i = 0; i < cityList.size(); i++) {
                                    if (cityList.get(i).getId() == offer.getCityId()) {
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

                    // An empty array, or a failure before any city was added, goes through the
                    // same onError path. That path dismisses the progress dialog and shows the
                    // fetch-failed toast.
                    if (cityList == null || cityList.size() <= 0) {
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
    }

    /**
     * Checks each field in a fixed order and stops at the first failure: image, title,
     * description, city, start date, start not before today, end date, end not before start,
     * terms, connectivity. Only a form that passes every check sends a request.
     */
    private void checkAndCreateOffer() {
        // A new image is required only when creating. An edit can keep the existing cover.
        if (offer == null && StringUtils.isEmpty(selectedImagePath)) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.e_upload_high_res_photo));
        } else {
            String title = edtTitle.getText().toString();
            if (StringUtils.isEmpty(title)) {
                edtTitle.setError(getString(R.string.e_required));
                edtTitle.requestFocus();
            } else {
                String description = edtDescription.getText().toString();
                if (StringUtils.isEmpty(description)) {
                    edtDescription.setError(getString(R.string.e_required));
                    edtDescription.requestFocus();
                } else {
                    if(selectedCityPos < 0) {
                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_city));
                    } else {
                        Date startDate = DateUtils.getDateFromDisplayDate(tvStartDate.getText().toString());
                        if (startDate == null) {
                            AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_start_date_offer));
                        } else {
                            // Turns now into a display date and back, which drops the time of day.
                            // A start date of today then equals currDate and passes, while
                            // yesterday is smaller and is rejected.
                            Date currDate = DateUtils.getDateFromDisplayDate(DateUtils.getDisplayDate(new Date()));
                            if (startDate.getTime() < currDate.getTime()) {
                                AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_valid_start_date_offer));
                            } else {
                                Date endDate = DateUtils.getDateFromDisplayDate(tvEndDate.getText().toString());
                                if (endDate == null) {
                                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_end_date_offer));
                                } else {
                                    // Only an end date strictly before the start is rejected, so
                                    // an offer that starts and ends on the same day is allowed.
                                    if (startDate.getTime() > endDate.getTime()) {
                                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_select_valid_end_date_offer));
                                    } else {
                                        if (!tvTermsConditions.isSelected()) {
                                            AlertUtils.showErrorToast(getContext(), getString(R.string.e_terms_conditions));
                                        } else if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                                            // Create and edit share one endpoint; an edit is
                                            // marked only by the extra "offer_id" field.
                                            String URL = "business/create_business_offers";
                                            List<Request> mRequests = new ArrayList<>();
                                            if (offer != null) {
                                                mRequests.add(new Request("offer_id", "" + offer.getId(), Request.TYPE.TEXT));
                                            }
                                            // selectedCityPos was checked to be non-negative
                                            // above, so it points into a loaded cityList.
                                            mRequests.add(new Request("cityID", "" + cityList.get(selectedCityPos).getId(), Request.TYPE.TEXT));
                                            mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                                            mRequests.add(new Request("business_id", "" + business.getId(), Request.TYPE.TEXT));
                                            mRequests.add(new Request("name", title, Request.TYPE.TEXT));
                                            mRequests.add(new Request("description", description, Request.TYPE.TEXT));

                                            // A picked image is sent as a file through the PATH
                                            // type; otherwise an empty text "image" field is sent.
                                            if (!StringUtils.isEmpty(selectedImagePath)) {
                                                mRequests.add(new Request("image", selectedImagePath, Request.TYPE.PATH));
                                            } else {
                                                mRequests.add(new Request("image", "", Request.TYPE.TEXT));
                                            }

                                            // Dates are sent in the server format from
                                            // getServerDate, not in the display format shown in
                                            // the labels.
                                            mRequests.add(new Request("start_time", DateUtils.getServerDate(startDate), Request.TYPE.TEXT));
                                            mRequests.add(new Request("end_time", DateUtils.getServerDate(endDate), Request.TYPE.TEXT));

                                            OfferSubscriptionData offerSubscriptionData = business.getOfferSubscriptionData();
                                            // Sends the transaction id from the business's
                                            // subscription data, with "is_payment" fixed to "1".
                                            mRequests.add(new Request("transaction_id", offerSubscriptionData.getTransactionId(), Request.TYPE.TEXT));
                                            mRequests.add(new Request("is_payment", "1", Request.TYPE.TEXT));

                                            mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                                            new CallSimpleWebServiceTask(mActivity,
                                                    URL, mRequests, new OnResponseListener() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    mActivity.progressUtils.dismissProgressDialog();
                                                    AlertUtils.showSuccessToast(mActivity, data);
                                                    // Only a new offer raises the local total, so an
                                                    // edit leaves the count unchanged. Realm changes
                                                    // must happen inside a write transaction, hence the
                                                    // begin and commit around the setter.
                                                    if (offer == null) {
                                                        realm.beginTransaction();
                                                        business.getOfferSubscriptionData().setTotalOffers(business.getOfferSubscriptionData().getTotalOffers() + 1);
                                                        realm.commitTransaction();
                                                    }
                                                    // After a successful save, pops this form to return
                                                    // to the previous screen.
                                                    FragmentUtils fragmentUtils = ((MainActivity) mActivity).getFragmentUtils();
                                                    fragmentUtils.popFragments(1, true);
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    mActivity.progressUtils.dismissProgressDialog();
                                                    // Shows the server's message, or a generic error
                                                    // when it is empty; the form stays open so the user
                                                    // can retry.
                                                    AlertUtils.showErrorToast(mActivity,
                                                            StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                                                }
                                            }).execute();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
