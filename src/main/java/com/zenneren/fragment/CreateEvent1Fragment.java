/*
 * Runs the first page of an event create or edit flow. It collects a cover photo, a name, a
 * description, start and end date-times and a category. It validates them, writes them into the
 * Event held in mainActivity.createEditEvents, and then pushes CreateEvent2Fragment. initObjects
 * binds the views and seeds the spinner with a placeholder. startLoad pre-fills fields from an
 * existing event in edit mode and then loads categories from the web service, rebuilding the
 * spinner and preselecting the event's category. Start and end fields are filled by a date dialog
 * followed by a time dialog, and each field bounds the other's date picker.
 */
package com.zenneren.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.MyDatePickerDialog;
import com.zenneren.dialog.MyTimePickerDialog;
import com.zenneren.realm.Category;
import com.zenneren.realm.Event;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DateUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all form state in fields. startLoad and checkAndGoNext dereference mainActivity, so
 * initObjects must have run before either of them.
 */
public class CreateEvent1Fragment extends BaseFragment {

    private EditText edtEventName, edtEventDesc;
    private TextView tvDayStartTime, tvDayEndTime;
    private ImageView ivCoverPhoto;

    /**
     * Opens the image chooser; it receives picker results only through the forwarding in
     * onActivityResult.
     */
    private ImageSelectUtils imageSelectUtils;
    /**
     * Spinner labels with the placeholder at index 0, so label i+1 names catRecord entry i;
     * catRecord stays null until a category fetch succeeds.
     */
    private List<String> catList;
    private List<Category> catRecord;
    private ArrayAdapter<String> categoryAdapter;
    private AppCompatSpinner categorySpinner;
    private MainActivity mainActivity;
    /**
     * Index into catRecord of the edited event's category; the matching spinner position is one
     * higher because of the placeholder.
     */
    private int selectedCityPos;
    /**
     * Set only when the user picks an image; a new event cannot proceed without it, while an
     * edited event may keep its existing cover.
     */
    private String coverImagePath;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_events_1;
    }

    /**
     * The title switches between edit and create wording from the activity's isEditEvents flag,
     * and the toolbar options are cleared.
     */
    @Override
    protected void updateToolbar() {
        super.updateToolbar();

        if (mActivity instanceof MainActivity) {
            mainActivity.updateTitle(getString(mainActivity.isEditEvents ? R.string.edit_event : R.string.create_event));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        setupUI(getContentView());
        // Casts without a check, so the host activity must be a MainActivity for the rest of this
        // class to work.
        mainActivity = (MainActivity) mActivity;
        imageSelectUtils = new ImageSelectUtils(mActivity);
        edtEventName = (EditText) findViewById(R.id.edtEventsName);
        edtEventDesc = (EditText) findViewById(R.id.edtDescription);
        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        ivCoverPhoto.setOnClickListener(this);
        tvDayStartTime = (TextView) findViewById(R.id.tvDayStartTime);
        // The two date-time rows go to the inner OnClickListener rather than to this fragment's
        // onClick.
        findViewById(R.id.llDayStartTime).setOnClickListener(new OnClickListener());
        tvDayEndTime = (TextView) findViewById(R.id.tvDayEndTime);
        findViewById(R.id.llDayEndTime).setOnClickListener(new OnClickListener());
        findViewById(R.id.tvPage1).setSelected(true);
        findViewById(R.id.fabNext).setOnClickListener(this);
        findViewById(R.id.rlCoverPhoto).setOnClickListener(this);
        findViewById(R.id.rllabel_gallery).setOnClickListener(this);
        findViewById(R.id.ivCoverPhoto).setOnClickListener(this);
        categorySpinner = (AppCompatSpinner) findViewById(R.id.spnCategory);
        catList = new ArrayList<>();
        // This placeholder text is compared literally in checkAndGoNext, and a list holding only
        // this entry is what makes fetchCategoryList request categories.
        catList.add("Select Category");
        categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_black, catList);
        categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
        categorySpinner.setAdapter(categoryAdapter);
    }

    @Override
    protected void startLoad() {
        // Text fields are filled here, but the category can only be selected later, inside the
        // fetch callback, once the spinner has real entries.
        if (mainActivity.isEditEvents) {
            updateDetails();
        }
        fetchCategoryList();
    }

    private void updateDetails() {
        if (mainActivity.createEditEvents != null) {
            ivCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With a null or empty cover string the gallery label stays visible and the image view
            // is left as is.
            if (mainActivity.createEditEvents.getCoverImage() != null && !mainActivity.createEditEvents.getCoverImage().equals("")) {
                findViewById(R.id.rllabel_gallery).setVisibility(View.GONE);
                DisplayImageUtils.displayCoverImage(ivCoverPhoto, mainActivity.createEditEvents.getCoverImage());
            }

            edtEventName.setText(mainActivity.createEditEvents.getTitle());
            // Moves the cursor to the end of the restored text.
            edtEventName.setSelection(edtEventName.length());
            edtEventDesc.setText(mainActivity.createEditEvents.getDescription());
            edtEventDesc.setSelection(edtEventDesc.length());
            // These texts are parsed back with getDateFromDisplayNewDate in checkAndGoNext, so the
            // display and parse formats have to agree.
            tvDayStartTime.setText(DateUtils.getDisplayNewDate(mainActivity.createEditEvents.getStartTime()));
            tvDayEndTime.setText(DateUtils.getDisplayNewDate(mainActivity.createEditEvents.getEndTime()));
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.fabNext) {
            checkAndGoNext();
        } else if (vId == R.id.rlCoverPhoto || vId == R.id.rllabel_gallery || vId == R.id.ivCoverPhoto) {
            imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                @Override
                public void onSelect(Bitmap bitmap, byte[] bytes, String path) {
                    // On success the gallery label is hidden, the bitmap is shown cropped, and the
                    // path is kept for checkAndGoNext.
                    findViewById(R.id.rllabel_gallery).setVisibility(View.GONE);
                    ivCoverPhoto.setImageBitmap(bitmap);
                    ivCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    coverImagePath = path;
                }

                @Override
                public void onError() {
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
                }
            });
        }
    }

    /**
     * Checks run in a fixed order: cover (new events only), name, description, start, end,
     * category, then end not before start. The first failure shows an error and stops. Only a full
     * pass writes to the shared Event and moves to page two.
     */
    private void checkAndGoNext() {
        if (!mainActivity.isEditEvents) {
            // In edit mode a missing new path is accepted because the event already carries a
            // cover.
            if (StringUtils.isEmpty(coverImagePath)) {
                AlertUtils.showErrorToast(getContext(), getString(R.string.e_upload_high_res_cover_photo));
                return;
            }
        }
        String name = edtEventName.getText().toString();
        if (StringUtils.isEmpty(name)) {
            edtEventName.setError(getString(R.string.e_required));
            edtEventName.requestFocus();
            return;
        } else {
            String desc = edtEventDesc.getText().toString();
            if (StringUtils.isEmpty(desc)) {
                edtEventDesc.setError(getString(R.string.e_required));
                edtEventDesc.requestFocus();
            } else {
                String startDate = tvDayStartTime.getText().toString();
                // Shorter text means only the date was picked, without a time
                if (StringUtils.isEmpty(startDate)) {
                    AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_startDate));
                } else if (startDate.length() < 17) {
                    AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_startTime));
                } else {
                    String endDate = tvDayEndTime.getText().toString();
                    if (StringUtils.isEmpty(endDate)) {
                        AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_endDate));
                    } else if (endDate.length() < 17) {
                        AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_endTime));
                    } else {
                        // The Event is created before the category checks, so an early return
                        // below leaves it in place and a retry reuses it.
                        if (mainActivity.createEditEvents == null) {
                            mainActivity.createEditEvents = new Event();
                        }
                        // -1 marks "no category matched"; an id is only written to the Event when
                        // a name match replaces it.
                        long catID = -1;
                        if (categorySpinner != null && categorySpinner.getSelectedItem() != null) {
                            // Relies on the same literal added as the first spinner entry.
                            if (categorySpinner.getSelectedItem().toString().equals("Select Category")) {
                                AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_category));
                                return;
                            } else {
                                if (catRecord != null && catRecord.size() > 0) {
                                    // Matches by display name, so if two categories share a name
                                    // the first one's id is used.
                                    for (int i = 0; i < catRecord.size(); i++) {
                                        if (catRecord.get(i).getName().toString().equals(categorySpinner.getSelectedItem().toString())) {
                                            catID = catRecord.get(i).getId();
                                            break;
                                        }
                                    }
                                    if (catID != -1) {
                                        mainActivity.createEditEvents.setCategoryId(catID);
                                    } else {
                                        AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_category));
                                        return;
                                    }
                                } else {
                                    AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_category));
                                    return;
                                }
                            }
                        } else {
                            AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_category));
                            return;
                        }

                        // If either text fails to parse, the ordering check is skipped. Because
                        // before is strict, equal start and end pass; an end of 09:30 against a
                        // start of 10:00 on the same day fails.
                        Date startAt = DateUtils.getDateFromDisplayNewDate(startDate);
                        Date endAt = DateUtils.getDateFromDisplayNewDate(endDate);
                        if (startAt != null && endAt != null && endAt.before(startAt)) {
                            AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_endTime));
                            return;
                        }

                        mainActivity.createEditEvents.setTitle(name);
                        mainActivity.createEditEvents.setDescription(desc);
                        // Parses the texts again rather than reusing startAt and endAt, so a null
                        // parse result is stored as is.
                        mainActivity.createEditEvents.setStartTime(DateUtils.getDateFromDisplayNewDate(startDate));
                        mainActivity.createEditEvents.setEndTime(DateUtils.getDateFromDisplayNewDate(endDate));

                        // Only a newly picked image replaces the cover, so editing without picking
                        // keeps the event's current cover.
                        if (!StringUtils.isEmpty(coverImagePath))
                            mainActivity.createEditEvents.setCoverImage(coverImagePath);

                        mainActivity.getFragmentUtils().pushFragment(new CreateEvent2Fragment(), true, true);
                    }
                }
            }
        }
    }

    /**
     * Forwards picker results so ImageSelectUtils can call back onSelect or onError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageSelectUtils != null)
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
    }

    private void fetchCategoryList() {
        // Requests only while the list holds just the placeholder, so returning to this page after
        // a successful load does not fetch again.
        if (catList == null || (catList != null && catList.size() == 1)) {
            // When there is no connection, no request is made and the spinner keeps only the
            // placeholder.
            if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                List<Request> requests = new ArrayList<>();
                requests.add(new Request("type", "2", Request.TYPE.TEXT));
                new CallWebServiceTask(getContext(), "category/get_categories", requests, new OnResponseListener() {
                    @Override
                    public void onSuccess(String jsonData) {
                        try {
                            JSONObject jo = new JSONObject(jsonData);
                            JSONArray jaData = jo.getJSONArray("categories");
                            // With an empty array, catList and catRecord keep their previous
                            // contents, but the adapter is still rebuilt below.
                            if (jaData != null && jaData.length() > 0) {
                                catList = new ArrayList<>();
                                catRecord = new ArrayList<>();
                                catList.add("Select Category");
                                // catRecord is replaced by the parsed list, and the labels are
                                // appended in the same order, which preserves the offset of one.
                                catRecord = ApiConstants.parseCategories(jaData);
                                if (catRecord != null) {
                                    for (int i = 0; i < catRecord.size(); i++) {
                                        catList.add(catRecord.get(i).getName());
                                    }
                                }
                            }
                            // A new adapter is built because catList may now be a different list
                            // object than the one the old adapter wraps.
                            categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_black, catList);
                            categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner);
                            categorySpinner.setAdapter(categoryAdapter);

                            // For example, if the event's category id equals
                            // catRecord.get(2).getId(), selectedCityPos becomes 2 and spinner
                            // position 3 is selected.
                            if (mainActivity.isEditEvents && mainActivity.createEditEvents.getCategoryId() > 0) {
                                for (int i = 0; i < catRecord.size(); i++) {
                                    if (catRecord.get(i).getId() == (mainActivity.createEditEvents.getCategoryId())) {
                                        selectedCityPos = i;
                                        // The first spinner entry is the "Select Category" hint
                                        if (categoryAdapter.getCount() > selectedCityPos) {
                                            categorySpinner.setSelection(selectedCityPos + 1);
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertUtils.showErrorToast(mActivity, getStringA(R.string.e_unknown));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertUtils.showErrorToast(mActivity, getStringA(R.string.e_unknown));
                        }
                    }

                    @Override
                    public void onError(int responseCode, String errorMsg) {
                    }
                }).execute();
            }
        }
    }

    /**
     * Handles both date-time rows. Each opens a date dialog and writes the date-only text at once,
     * then opens a time dialog that appends the time. If the time dialog is dismissed, the field
     * holds a date without a time, which the length checks then reject.
     */
    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llDayStartTime) {
                // Refuses to open while the other field holds a date without a time, because that
                // text could not serve as a bound.
                if (!StringUtils.isEmpty(tvDayEndTime.getText().toString()))
                    if (tvDayEndTime.getText().toString().length() < 17) {
                        AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_endTime));
                        return;
                    }
                // The dialog opens at the field's current value, or at now when the field is empty
                // or unparsable.
                Date currentDate = DateUtils.getDateFromDisplayNewDate(tvDayStartTime.getText().toString());
                if(currentDate==null)
                {
                    currentDate = new Date();
                }
                // The end date-time caps the start picker; -1 is passed when no end is set.
                Date maxDate = DateUtils.getDateFromDisplayNewDate(tvDayEndTime.getText().toString());
                new MyDatePickerDialog(getContext(), -1, maxDate != null ? maxDate.getTime() : -1, currentDate.getTime(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newCal = Calendar.getInstance();
                        // clear() zeroes every field, so only the picked year, month and day reach
                        // the formatted date.
                        newCal.clear();
                        newCal.set(Calendar.YEAR, year);
                        newCal.set(Calendar.MONTH, monthOfYear);
                        newCal.set(Calendar.DATE, dayOfMonth);
                        tvDayStartTime.setText(DateUtils.getDisplayDate(newCal.getTime()));
                        // The time dialog starts from the current time rather than from any
                        // previously chosen time.
                        new MyTimePickerDialog(getContext(), new Date().getTime(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                // Only hour and minute are set here because this value is
                                // formatted as a time alone.
                                Calendar newCal = Calendar.getInstance();
                                newCal.clear();
                                newCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                newCal.set(Calendar.MINUTE, minute);
                                // Appends a space and the time to the date written moments
                                // earlier, producing the full text that checkAndGoNext expects.
                                tvDayStartTime.append(" " + DateUtils.getDisplayNewTime(newCal.getTime()));
                            }
                        }).show();
                    }
                }).show();
            } else if (v.getId() == R.id.llDayEndTime) {

                // Mirrors the start-row guard: an incomplete start value blocks opening the end
                // picker.
                if (!StringUtils.isEmpty(tvDayStartTime.getText().toString()))
                    if (tvDayStartTime.getText().toString().length() < 17) {
                        AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_startTime));
                        return;
                    }
                // The end dialog opens at the end field's current value, or at now when it is
                // empty or unparsable.
                Date currentDate = DateUtils.getDateFromDisplayNewDate(tvDayEndTime.getText().toString());
                if(currentDate==null)
                {
                    currentDate = new Date();
                }
                // The start date-time sets the end picker's minimum; -1 is passed when no start is
                // set.
                Date minDate = DateUtils.getDateFromDisplayNewDate(tvDayStartTime.getText().toString());
                new MyDatePickerDialog(getContext(), (minDate != null ? minDate.getTime() : -1), -1, currentDate.getTime(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newCal = Calendar.getInstance();
                        newCal.clear();
                        newCal.set(Calendar.YEAR, year);
                        newCal.set(Calendar.MONTH, monthOfYear);
                        newCal.set(Calendar.DATE, dayOfMonth);
                        // Writes the date-only text first, exactly as the start row does, so a
                        // dismissed time dialog leaves an incomplete end value.
                        tvDayEndTime.setText(DateUtils.getDisplayDate(newCal.getTime()));
                        new MyTimePickerDialog(getContext(), new Date().getTime(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                Calendar newCal = Calendar.getInstance();
                                newCal.clear();
                                newCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                newCal.set(Calendar.MINUTE, minute);
                                // Completes the end field with a space and the time, the form the
                                // end length checks and the parse in checkAndGoNext rely on.
                                tvDayEndTime.append(" " + DateUtils.getDisplayNewTime(newCal.getTime()));
                            }
                        }).show();
                    }
                }).show();
            }
        }
    }
}
