/*
 * Android screen that creates a spotlight for a business or edits an existing one. Bundle extras
 * look up the Business and, optionally, the Spotlight in Realm; a non-null spotlight switches the
 * toolbar title, adds a delete icon and prefills the form. Tapping the cover runs
 * ImageSelectUtils, whose picked image path is kept for upload. Submitting checks image, title and
 * description in that order, then sends one request for both create and edit; on success a new
 * spotlight raises the business's spotlight count and the screen pops back one fragment. Delete
 * asks for confirmation, posts the spotlight and user ids, and also pops back.
 */
package com.zenneren.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.Request;
import com.zenneren.realm.Business;
import com.zenneren.realm.Spotlight;
import com.zenneren.realm.SpotlightSubscriptionData;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.FragmentUtils;
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.widgets.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class SpotlightSubscribefragment extends BaseFragment {
    private ImageView ivCoverPhoto;
    private Button btnCreateOffer;
    private MyTextView edtBusinessName;
    private EditText edtTitle, edtDescription;
    /**
     * Dereferenced without null checks in updateDetails and checkAndCreateOffer, so the "id_key"
     * extra must match a stored Business.
     */
    private Business business;
    private ImageSelectUtils imageSelectUtils;
    /**
     * Set only by the image picker callback; while empty, a new spotlight cannot be submitted and
     * the request sends an empty text "image" field instead of a file path.
     */
    private String selectedImagePath;
    /**
     * Null means create mode; non-null means edit mode, which changes the toolbar, the prefilled
     * fields, the button label, the image requirement and adds a "spotlight_id" field to the
     * request.
     */
    private Spotlight spotlight;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_spotlight;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // A missing key leaves the field null, and findFirst also yields null when no row has that
        // id.
        if (extra.containsKey("id_key")) {
            long businessId = extra.getLong("id_key");
            business = realm.where(Business.class).equalTo("id", businessId).findFirst();
        }
        if (extra.containsKey("spotlight_id_key")) {
            long id = extra.getLong("spotlight_id_key");
            spotlight = realm.where(Spotlight.class).equalTo("id", id).findFirst();
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString((spotlight != null) ? R.string.edit_spotlight : R.string.create_spotlight));
            if (spotlight != null) {
                // Reuses the business menu layout with its edit icon hidden, so the only action is
                // delete, which reaches the ivDelete case in onClick.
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
        // Created before any click listener is set, because both the cover click and
        // onActivityResult route through this instance.
        imageSelectUtils = new ImageSelectUtils(mActivity);
        ivCoverPhoto = (ImageView) findViewById(R.id.ivCoverPhoto);
        ivCoverPhoto.setOnClickListener(this);
        btnCreateOffer = (Button) findViewById(R.id.btnCreateOffer);
        btnCreateOffer.setOnClickListener(this);
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        edtBusinessName = (MyTextView) findViewById(R.id.edtBusinessName);
        edtDescription = (EditText) findViewById(R.id.edtDescription);

    }

    @Override
    protected void startLoad() {
        updateDetails();
    }

    private void updateDetails() {
        // Always runs, so business must be loaded before startLoad even in create mode.
        edtBusinessName.setText(business.getTitle());
        if (spotlight != null) {
            btnCreateOffer.setText(R.string.edit_spotlight);
            // Applies before the image check, so an edited spotlight keeps the cropped scale even
            // when it has no cover yet.
            ivCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With no stored cover the gallery label stays visible as the prompt to pick one; with
            // one, the label is hidden so it does not overlap the image.
            if (spotlight.getCoverImage() != null) {
                findViewById(R.id.rllabel_gallery).setVisibility(View.GONE);
                DisplayImageUtils.displayCoverImage(ivCoverPhoto, spotlight.getCoverImage());
            }else{
                findViewById(R.id.rllabel_gallery).setVisibility(View.VISIBLE);
            }
            edtTitle.setText(spotlight.getTitle());
            // Moves the cursor to the end of the prefilled title instead of leaving it at the
            // start.
            edtTitle.setSelection(edtTitle.length());
            edtDescription.setText(spotlight.getDescription());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so the picker can deliver the chosen image to the listener
        // registered in onClick; the guard covers a result arriving before initObjects has run.
        if (imageSelectUtils != null) {
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreateOffer:
                checkAndCreateOffer();
                break;
            case R.id.ivCoverPhoto:
                imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                    @Override
                    public void onSelect(Bitmap selectedImage, byte[] imageByte, String imagePath) {
                        ivCoverPhoto.setImageBitmap(selectedImage);
                        ivCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The picked bitmap is only shown; the upload later uses this file path,
                        // not the bitmap or byte array.
                        SpotlightSubscribefragment.this.selectedImagePath = imagePath;
                        findViewById(R.id.rllabel_gallery).setVisibility(View.GONE);

                    }

                    @Override
                    public void onError() {
                        AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
                    }
                });
                break;

            case R.id.ivDelete:
                AlertUtils.showConfirmAlert(mActivity, getString(R.string.confirm), getString(R.string.confirm_delete_spolight), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        List<Request> mRequests = new ArrayList<>();
                        // Delete uses the key "spot_id", while create and edit send
                        // "spotlight_id".
                        mRequests.add(new Request("spot_id", "" + spotlight.getId(), Request.TYPE.TEXT));
                        mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                        // Each callback below dismisses this dialog, so neither success nor error
                        // leaves it on screen.
                        mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                        new CallSimpleWebServiceTask(mActivity, "user/delete_spotlight", mRequests,
                                new OnResponseListener() {
                                    @Override
                                    public void onSuccess(String data) {
                                        mActivity.progressUtils.dismissProgressDialog();
                                        AlertUtils.showSuccessToast(mActivity, data);
                                        FragmentUtils fragmentUtils = ((MainActivity) mActivity).getFragmentUtils();
                                        // Pops one fragment, returning to the screen that opened
                                        // this one.
                                        fragmentUtils.popFragments(1, true);
                                    }

                                    @Override
                                    public void onError(int code, String errorMessage) {
                                        mActivity.progressUtils.dismissProgressDialog();
                                        AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(errorMessage) ? getString(R.string.e_unknown) : errorMessage);
                                    }
                                }).execute();
                    }
                });
                break;
        }
    }

    private void checkAndCreateOffer() {
        // Only a new spotlight must have a picked image; an edit may keep its stored cover. The
        // checks stop at the first failure, e.g. a blank title shows the error and focuses it
        // before the description is looked at.
        if (spotlight == null && StringUtils.isEmpty(selectedImagePath)) {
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
                    // The request is built and sent only when this check returns true; otherwise
                    // nothing else happens here.
                    if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                        List<Request> mRequests = new ArrayList<>();
                        // Create and edit share one endpoint; the presence of this id is what
                        // separates them.
                        if (spotlight != null) {
                            mRequests.add(new Request("spotlight_id", "" + spotlight.getId(), Request.TYPE.TEXT));
                        }
                        mRequests.add(new Request("cityID", "" + business.getCityId(), Request.TYPE.TEXT));
                        mRequests.add(new Request("category_id", "" + business.getCategoryId(), Request.TYPE.TEXT));
                        mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
                        mRequests.add(new Request("business_id", "" + business.getId(), Request.TYPE.TEXT));
                        mRequests.add(new Request("name", title, Request.TYPE.TEXT));
                        mRequests.add(new Request("description", description, Request.TYPE.TEXT));
                        // A picked image is sent as a PATH field for the file; otherwise an empty
                        // text value is sent, e.g. editing only the title sends image = "".
                        if (!StringUtils.isEmpty(selectedImagePath)) {
                            mRequests.add(new Request("image", selectedImagePath, Request.TYPE.PATH));
                        }else{
                            mRequests.add(new Request("image", "", Request.TYPE.TEXT));
                        }
                        // Dereferenced without a check, so the business must carry subscription
                        // data; its transaction id goes with every create or edit, and is_payment
                        // is always sent as 1.
                        SpotlightSubscriptionData offerSubscriptionData = business.getSpotlightSubscriptionData();
                        mRequests.add(new Request("transaction_id", offerSubscriptionData.getTransactionId(), Request.TYPE.TEXT));
                        mRequests.add(new Request("is_payment", "" + 1, Request.TYPE.TEXT));
                        mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));
                        new CallSimpleWebServiceTask(mActivity, "business/create_business_spotlight", mRequests,
                                new OnResponseListener() {
                                    @Override
                                    public void onSuccess(String data) {
                                        mActivity.progressUtils.dismissProgressDialog();
                                        AlertUtils.showSuccessToast(mActivity, data);
                                        // Only a new spotlight raises the count, e.g. 2 becomes 3;
                                        // edits leave it unchanged. The write sits between
                                        // beginTransaction and commitTransaction because Realm
                                        // allows changes to stored objects only inside a
                                        // transaction.
                                        if(spotlight==null){
                                            realm.beginTransaction();
                                            business.getSpotlightSubscriptionData().setTotalSpotlight(business.getSpotlightSubscriptionData().getTotalSpotlight()+1L);
                                            realm.commitTransaction();
                                        }
                                        // Pops one fragment on both create and edit success,
                                        // returning to the previous screen.
                                        FragmentUtils fragmentUtils = ((MainActivity) mActivity).getFragmentUtils();
                                        fragmentUtils.popFragments(1, true);
                                    }

                                    @Override
                                    public void onError(int code, String errorMessage) {
                                        // The server message is shown when present; a null or
                                        // empty one falls back to the generic unknown-error text.
                                        mActivity.progressUtils.dismissProgressDialog();
                                        AlertUtils.showErrorToast(mActivity, StringUtils.isEmpty(errorMessage) ? getString(R.string.e_unknown) : errorMessage);
                                    }
                                }).execute();
                    }
                }

            }
        }

    }
}
