/*
 * Drives page one of the business create or edit flow: cover photo, name, description, category,
 * founding year and working days. Choices are held in this fragment's fields until Next is
 * pressed. At that point they are validated and written into the Business object kept on
 * MainActivity (createEditBusiness), and CreateBusiness2Fragment is pushed. In edit mode,
 * startLoad first fills the form from that shared object and then fetches categories, and the
 * category callback reselects the saved category once the spinner has real entries. Image picking
 * goes through ImageSelectUtils, which gets its results through onActivityResult.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.dialog.SelectWorkingDaysDialog;
import com.zenneren.realm.Business;
import com.zenneren.realm.Category;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBusiness1Fragment extends BaseFragment {

    /**
     * Set by an unchecked cast in initObjects, so the fragment works only inside MainActivity; any
     * other host throws ClassCastException there.
     */
    private MainActivity mainActivity;
    private ImageSelectUtils imageSelectUtils;

    /**
     * Path of a newly picked cover image. It stays null until the user picks one, and in edit mode
     * that keeps the stored cover.
     */
    private String coverImagePath;

    private EditText edtBusinessName;
    private ImageView ivCoverPhoto;
    private EditText edtDescription;
    private TextView tvSince;
    private TextView tvWorkingDays;
    /**
     * Index into catRecord of the saved category; the matching spinner position is one higher
     * because of the placeholder row.
     */
    private int selectedCityPos;
    private String selectedSince;

    /**
     * JSON array text of day objects with "day" and "is_working" keys, as read by
     * getWorkingHoursSummary and produced by SelectWorkingDaysDialog.
     */
    private String selectedWorkingHours;
    private AppCompatSpinner categorySpinner;
    private ArrayAdapter<String> categoryAdapter;
    /**
     * Spinner labels: index 0 is the "Select Category" placeholder and index i+1 is the name of
     * catRecord entry i.
     */
    private List<String> catList;
    private List<Category> catRecord;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_business_1;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            // The title switches between the edit and create strings according to the activity's
            // isEditBusiness flag.
            mainActivity.updateTitle(getString(mainActivity.isEditBusiness ? R.string.edit_business : R.string.create_business));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {

        setupUI(getContentView());

        mainActivity = (MainActivity) mActivity;
        imageSelectUtils = new ImageSelectUtils(mActivity);

        edtBusinessName = (EditText) findViewById(R.id.edtBusinessName);
        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        edtDescription = (EditText) findViewById(R.id.edtDescription);
        tvSince = (TextView) findViewById(R.id.tvSince);
        tvWorkingDays = (TextView) findViewById(R.id.tvWorkingDays);

        // Marks the first page indicator as selected so the step indicator shows page one.
        findViewById(R.id.tvPage1).setSelected(true);

        findViewById(R.id.fabNext).setOnClickListener(this);
        findViewById(R.id.rlCoverPhoto).setOnClickListener(this);
        // The container, the gallery label and the image itself all open the same image picker in
        // onClick.
        findViewById(R.id.rllabel_gallery).setOnClickListener(this);
        findViewById(R.id.ivCoverPhoto).setOnClickListener(this);
        findViewById(R.id.lltvSince).setOnClickListener(this);
        findViewById(R.id.llWorkingDays).setOnClickListener(this);
        categorySpinner = (AppCompatSpinner) findViewById(R.id.spnCategory);

        // The list starts with only the placeholder, and fetchCategoryList reads a size of 1 as
        // "categories not loaded yet".
        catList = new ArrayList<>();
        catList.add("Select Category");

        // Set the categories in Spinner.
        categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_black_17, catList);
        categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner_17dp);
        categorySpinner.setAdapter(categoryAdapter);

    }

    @Override
    protected void startLoad() {
        // Edit mode fills the text fields first, but the category can only be selected after the
        // asynchronous fetch fills the spinner.
        if (mainActivity.isEditBusiness) {
            updateDetails();
        }
        fetchCategoryList();
    }

    private void updateDetails() {

        if (mainActivity.createEditBusiness != null) {

            // A stored cover is shown only when it is non-null and non-empty; the gallery label is
            // then hidden so the image shows.
            if (mainActivity.createEditBusiness.getCoverImage() != null && !mainActivity.createEditBusiness.getCoverImage().equals("")) {

                findViewById(R.id.rllabel_gallery).setVisibility(View.GONE);
                DisplayImageUtils.displayCoverImage(ivCoverPhoto, mainActivity.createEditBusiness.getCoverImage());
            }
            ivCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            edtBusinessName.setText(mainActivity.createEditBusiness.getTitle());
            // Moving the cursor to the end of the prefilled text lets the user keep typing after
            // it.
            edtBusinessName.setSelection(edtBusinessName.length());
            edtDescription.setText(mainActivity.createEditBusiness.getDescription());
            edtDescription.setSelection(edtDescription.length());

            selectedSince = mainActivity.createEditBusiness.getSince();
            tvSince.setText(selectedSince);

            try {
                selectedWorkingHours = mainActivity.createEditBusiness.getWorkingHours();
                tvWorkingDays.setText(getWorkingHoursSummary());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the comma-separated list of working days. For example,
     * [{"day":"Mon","is_working":1},{"day":"Tue","is_working":0},{"day":"Wed","is_working":1}]
     * gives "Mon, Wed". optInt returns 0 for a missing flag, so such a day counts as not working.
     * Null or unparsable text is caught and gives an empty string.
     */
    private String getWorkingHoursSummary() {
        String summary = "";
        try {
            StringBuilder summaryBuilder = new StringBuilder();
            JSONArray jsonArray = new JSONArray(selectedWorkingHours);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                if (jo.optInt("is_working") == 1) {
                    // A separator goes in only after the first day, so the result has no leading
                    // comma.
                    if (summaryBuilder.length() > 0) {
                        summaryBuilder.append(", ");
                    }
                    summaryBuilder.append(jo.get("day"));
                }
            }

            summary = summaryBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return summary;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fabNext:
                checkAndGoNext();
                break;
            case R.id.rlCoverPhoto:
            case R.id.rllabel_gallery:
            case R.id.ivCoverPhoto:

                // The picker answers asynchronously. On success it hides the label, shows the
                // bitmap and stores the file path that checkAndGoNext requires when creating.
                imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                    @Override
                    public void onSelect(Bitmap bitmap, byte[] bytes, String filePath) {

                        findViewById(R.id.rllabel_gallery).setVisibility(View.GONE);
                        ivCoverPhoto.setImageBitmap(bitmap);
                        ivCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        coverImagePath = filePath;
                    }

                    @Override
                    public void onError() {
                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
                    }
                });
                break;
            case R.id.lltvSince:
                KeyboardUtils.hideKeyboard(mActivity);
                displaySinceDialog();
                break;
            case R.id.llWorkingDays:
                KeyboardUtils.hideKeyboard(mActivity);
                displayWorkingDaysDialog();
                break;
        }
    }

    private void fetchCategoryList() {

        // Fetching only while the list holds just the placeholder keeps repeated startLoad calls
        // from refetching after a successful load, and it also needs the connectivity check to
        // pass.
        if ((catList == null || catList.size() == 1) && InternetUtils.checkAndShowAlert(getContext(), false)) {

            final List<Request> requests = new ArrayList<>();
            requests.add(new Request("type", "1", Request.TYPE.TEXT));

            new CallWebServiceTask(getContext(), "category/get_categories", requests, new OnResponseListener() {

                @Override
                public void onSuccess(String jsonData) {

                    try {

                        JSONObject jobj = new JSONObject(jsonData);

                        // getJSONArray throws JSONException when the key is absent; the catch
                        // below then leaves the spinner unchanged.
                        JSONArray jaData = jobj.getJSONArray("categories");


                        if (jaData != null && jaData.length() > 0) {

                            // Both lists are rebuilt only for a non-empty array, so an empty
                            // response keeps the previous lists.
                            catList = new ArrayList<>();
                            catRecord = new ArrayList<>();
                            catList.add("Select Category");

                            // This result replaces the empty list created just above.
                            catRecord = ApiConstants.parseCategories(jaData);

                            if (catRecord != null) {
                                for (int i = 0; i < catRecord.size(); i++) {
                                    catList.add(catRecord.get(i).getName());
                                }
                            }
                        }

                        // Set the categories in Spinner
                        categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_black_17, catList);
                        categoryAdapter.setDropDownViewResource(R.layout.custom_dropdown_spinner_17dp);
                        categorySpinner.setAdapter(categoryAdapter);

                        // The saved category is matched by id, and the spinner position adds one
                        // for the placeholder: a match at catRecord index 2 selects spinner row 3.
                        if (mainActivity.isEditBusiness && mainActivity.createEditBusiness.getCategoryId() > 0) {

                            for (int i = 0; i < catRecord.size(); i++) {

                                if (catRecord.get(i).getId() == mainActivity.createEditBusiness.getCategoryId()) {

                                    selectedCityPos = i;
                                    if (categoryAdapter.getCount() > selectedCityPos) {
                                        categorySpinner.setSelection(selectedCityPos + 1);
                                    }
                                    break;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                }
            }).execute();
        }
    }


    private void displaySinceDialog() {

        // Offers 50 years, newest first: items[0] is the current year and items[49] is 49 years
        // earlier. selected stays -1 when the stored year is not in that range, so no row is
        // preselected.
        int total = 50;
        String[] items = new String[total];
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int selected = -1;
        for (int i = 0; i < total; i++) {
            items[i] = String.valueOf(year);
            if (selectedSince != null && selectedSince.equalsIgnoreCase(items[i])) {
                selected = i;
            }
            year--;
        }

        AlertUtils.showSingleChoiceListAlert(getContext(), getString(R.string.hint_since), items, selected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative index clears the choice and puts the hint back, which makes
                        // checkAndGoNext reject the form.
                        if (which < 0) {
                            selectedSince = null;
                            tvSince.setText(getString(R.string.hint_since));
                        } else {
                            selectedSince = items[which];
                            tvSince.setText(selectedSince);
                        }
                    }
                });
    }

    private void displayWorkingDaysDialog() {
        // The dialog gets the current JSON so it can show the earlier choice. Its result replaces
        // the whole string, and the summary is rebuilt from it.
        new SelectWorkingDaysDialog(getContext(),
                selectedWorkingHours,
                new SelectWorkingDaysDialog.OnSelectDaysListener() {
                    @Override
                    public void onSelect(String jsonData) {
                        CreateBusiness1Fragment.this.selectedWorkingHours = jsonData;
                        tvWorkingDays.setText(getWorkingHoursSummary());
                    }
                }).show();
    }

    private void checkAndGoNext() {

        // A cover photo is required only when creating; in edit mode the existing cover is kept.
        if (!mainActivity.isEditBusiness && StringUtils.isEmpty(coverImagePath)) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.e_upload_high_res_cover_photo));
        } else {

            String name = edtBusinessName.getText().toString();

            if (StringUtils.isEmpty(name)) {
                edtBusinessName.setError(getString(R.string.e_required));
                edtBusinessName.requestFocus();
            } else {

                String description = edtDescription.getText().toString();

                if (StringUtils.isEmpty(description)) {
                    edtDescription.setError(getString(R.string.e_required));
                    edtDescription.requestFocus();
                } else if (StringUtils.isEmpty(selectedSince)) {
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_business_since));
                } else if (StringUtils.isEmpty(selectedWorkingHours)) {
                    AlertUtils.showErrorToast(getContext(), getString(R.string.e_working_days));
                } else {

                    // The shared Business is created here on the first Next that passes
                    // validation, before the category check, so it exists even if that check
                    // fails.
                    if (mainActivity.createEditBusiness == null) {
                        mainActivity.createEditBusiness = new Business();
                    }

                    // The placeholder is detected by its text, so it must match the literal added
                    // to catList.
                    if (categorySpinner == null || categorySpinner.getSelectedItem() == null || categorySpinner.getSelectedItem().toString().equals("Select Category")) {
                        AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_category));
                    } else {
                        long catId = -1;
                        if (catRecord != null && catRecord.size() > 0) {
                            for (int i = 0; i < catRecord.size(); i++) {
                                // The category is found by name, not by spinner position; if two
                                // categories share a name, the first one in catRecord wins.
                                if (catRecord.get(i).getName().toString().equals(categorySpinner.getSelectedItem().toString())) {
                                    catId = catRecord.get(i).getId();
                                    break;
                                }
                            }
                            // -1 means no entry matched, so nothing is written and the category
                            // error is shown.
                            if (catId != -1) {

                                mainActivity.createEditBusiness.setCatID(catId);
                                mainActivity.createEditBusiness.setTitle(name);
                                mainActivity.createEditBusiness.setDescription(description);
                                mainActivity.createEditBusiness.setSince(selectedSince);
                                mainActivity.createEditBusiness.setWorkingHours(selectedWorkingHours);

                                // The stored cover is replaced only when a new image was picked,
                                // which keeps the existing cover in edit mode.
                                if (!StringUtils.isEmpty(coverImagePath)) {
                                    mainActivity.createEditBusiness.setCoverImage(coverImagePath);
                                }

                                mainActivity.getFragmentUtils().pushFragment(new CreateBusiness2Fragment(), true, true);
                            } else {
                                AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_category));
                            }
                        } else {
                            AlertUtils.showErrorToast(getActivity(), getString(R.string.e_error_category));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes picker results on to ImageSelectUtils so its onSelect or onError callback fires;
        // the null check covers results that arrive before initObjects has run.
        if (imageSelectUtils != null) {
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
        }
    }
}
