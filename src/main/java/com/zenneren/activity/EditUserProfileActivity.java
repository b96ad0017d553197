/*
 * Shows the signed-in user's profile in text fields and, once confirmed, posts the edited values
 * and an optional picked image to the update endpoint. onCreate fills the fields from loginUser
 * and then switches straight into edit mode. The floating button either enters edit mode or, when
 * already editing, validates the fields and submits them. A successful response is parsed into a
 * LoginUser, stored in Realm inside a transaction and announced with a broadcast, and then the
 * screen closes. isEditMode is the shared state: it decides whether image taps open the picker,
 * what the button does, and whether back asks to discard changes.
 */
package com.zenneren.activity;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenneren.R;
import com.zenneren.api.ApiConstants;
import com.zenneren.api.Request;
import com.zenneren.realm.LoginUser;
import com.zenneren.tasks.CallWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.ImageSelectUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.KeyboardUtils;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;

import java.util.ArrayList;
import java.util.List;

public class EditUserProfileActivity extends BaseActivity {
	protected View contentView;
	private ImageView ivEditImage, ivProfileImage;
	private AppBarLayout appBarLayout;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	private FloatingActionButton fab;
	private EditText edtName, edtWorkNumber, edtPersonalNumber, edtWorkEmail, edtPersonalEmail, edtDescription,
			edtFbProfile, edtTwitterProfile, edtGPlusProfile, edtFavBook, edtFavMusic, edtFavFood, edtFavDrink,
			edtFavPlace;

	/**
	 * Set to false in onCreate, inverted by toggleEditModeUI, and cleared after a successful save.
	 */
	private boolean isEditMode;
	private ImageSelectUtils imageSelectUtils;
	/**
	 * File path of the last picked image; while it is empty, the save request carries no image
	 * entry.
	 */
	private String selectedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);
		initObjects();
		// The fields must already be bound by initObjects before updateData writes into them.
		updateData();
		setupUI(findViewById(android.R.id.content).getRootView());
		// Starting from false, the toggle below takes its else branch and ends with isEditMode
		// true, so the screen opens ready for editing.
		isEditMode = false;
		toggleEditModeUI();
	}

	@Override
	public void initObjects() {
		super.initObjects();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		imageSelectUtils = new ImageSelectUtils(getContext());
		appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
		collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
		Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_helvetica_neue_lt));
		collapsingToolbarLayout.setExpandedTitleTypeface(font);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);
		ivEditImage = (ImageView) findViewById(R.id.ivEditImage);
		ivEditImage.setOnClickListener(this);
		ivProfileImage = (ImageView) findViewById(R.id.ivProfileImage);
		ivProfileImage.setOnClickListener(this);
		edtName = (EditText) findViewById(R.id.edtName);
		edtWorkNumber = (EditText) findViewById(R.id.edtWorkNumber);
		edtPersonalNumber = (EditText) findViewById(R.id.edtPersonalNumber);
		edtWorkEmail = (EditText) findViewById(R.id.edtWorkEmail);
		edtPersonalEmail = (EditText) findViewById(R.id.edtPersonalEmail);
		edtDescription = (EditText) findViewById(R.id.edtDescription);
		edtFbProfile = (EditText) findViewById(R.id.edtFbProfile);
		edtTwitterProfile = (EditText) findViewById(R.id.edtTwitterProfile);
		edtGPlusProfile = (EditText) findViewById(R.id.edtGPlusProfile);
		edtFavBook = (EditText) findViewById(R.id.edtFavBook);
		edtFavMusic = (EditText) findViewById(R.id.edtFavMusic);
		edtFavFood = (EditText) findViewById(R.id.edtFavFood);
		edtFavDrink = (EditText) findViewById(R.id.edtFavDrink);
		edtFavPlace = (EditText) findViewById(R.id.edtFavPlace);
	}

	/**
	 * Copies each loginUser value into its field and writes "-" for an empty value;
	 * checkAndToggleUI turns an exact "-" back into an empty string before sending. The name has
	 * no placeholder, so an empty name stays empty and is later rejected. Nothing happens when
	 * loginUser is null, and the fields keep their layout contents.
	 */
	private void updateData() {
		if (loginUser != null) {
			setTitle(loginUser.getName());
			edtName.setText(loginUser.getName());
			DisplayImageUtils.displayFillCoverImage(ivProfileImage, loginUser.getImage());
			edtWorkNumber.setText(StringUtils.isEmpty(loginUser.getWorkPhone()) ? "-" : loginUser.getWorkPhone());
			edtPersonalNumber.setText(StringUtils.isEmpty(loginUser.getPhone()) ? "-" : loginUser.getPhone());
			edtWorkEmail.setText(StringUtils.isEmpty(loginUser.getWorkEmail()) ? "-" : loginUser.getWorkEmail());
			edtPersonalEmail.setText(StringUtils.isEmpty(loginUser.getEmail()) ? "-" : loginUser.getEmail());
			edtDescription.setText(StringUtils.isEmpty(loginUser.getDescription()) ? "-" : loginUser.getDescription());
			edtFbProfile.setText(StringUtils.isEmpty(loginUser.getFbLink()) ? "-" : loginUser.getFbLink());
			edtTwitterProfile
					.setText(StringUtils.isEmpty(loginUser.getTwitterLink()) ? "-" : loginUser.getTwitterLink());
			edtGPlusProfile
					.setText(StringUtils.isEmpty(loginUser.getGooglePlusLink()) ? "-" : loginUser.getGooglePlusLink());
			edtFavBook.setText(StringUtils.isEmpty(loginUser.getFavBook()) ? "-" : loginUser.getFavBook());
			edtFavMusic.setText(StringUtils.isEmpty(loginUser.getFavMusic()) ? "-" : loginUser.getFavMusic());
			edtFavFood.setText(StringUtils.isEmpty(loginUser.getFavFood()) ? "-" : loginUser.getFavFood());
			edtFavDrink.setText(StringUtils.isEmpty(loginUser.getFavDrink()) ? "-" : loginUser.getFavDrink());
			edtFavPlace.setText(StringUtils.isEmpty(loginUser.getFavPlace()) ? "-" : loginUser.getFavPlace());

			edtWorkNumber.setOnClickListener(this);
			edtPersonalNumber.setOnClickListener(this);
			edtWorkEmail.setOnClickListener(this);
			edtPersonalEmail.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fab:
			checkAndToggleUI();
			break;
		// Both image views open the same picker, and only in edit mode; in view mode taps on them
		// are ignored.
		case R.id.ivEditImage:
			if (isEditMode) {
				imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
					@Override
					public void onSelect(Bitmap bitmap, byte[] tempBytes, String path) {
						// Only the path is kept for the upload, while the bitmap is shown at once
						// and CENTER_CROP makes it fill the view.
						selectedImage = path;
						ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ivProfileImage.setImageBitmap(bitmap);
					}

					@Override
					public void onError() {
						AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
					}
				});
			}
			break;
		case R.id.ivProfileImage:
			if (isEditMode) {
				imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
					@Override
					public void onSelect(Bitmap bitmap, byte[] tempBytes, String path) {
						selectedImage = path;
						ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ivProfileImage.setImageBitmap(bitmap);
					}

					@Override
					public void onError() {
						AlertUtils.showErrorToast(getContext(), getString(R.string.e_unknown));
					}
				});
			}
			break;
		}
	}

	/**
	 * In edit mode this is the save path. It stops when the connectivity check returns false,
	 * rejects an empty name with a toast and focuses that field, and otherwise builds and sends
	 * the request. Outside edit mode it only enters edit mode.
	 */
	private void checkAndToggleUI() {
		if (isEditMode) {
			if (InternetUtils.checkAndShowAlert(getContext(), false)) {
				KeyboardUtils.hideKeyboard(getContext());
				String name = edtName.getText().toString();
				if (StringUtils.isEmpty(name)) {
					AlertUtils.showErrorToast(getContext(), getString(R.string.e_empty_name));
					edtName.requestFocus();
				} else {
					String workNumber = edtWorkNumber.getText().toString();
					// Only an exact "-" (the placeholder updateData writes) is sent as empty. For
					// example, an untouched empty work phone shows "-" and goes out as "", while
					// any other text is sent as typed.
					if (workNumber.equalsIgnoreCase("-"))
						workNumber = "";
					String personalNumber = edtPersonalNumber.getText().toString();
					if (personalNumber.equalsIgnoreCase("-"))
						personalNumber = "";
					String workEmail = edtWorkEmail.getText().toString();
					if (workEmail.equalsIgnoreCase("-"))
						workEmail = "";
					String personalEmail = edtPersonalEmail.getText().toString();
					if (personalEmail.equalsIgnoreCase("-"))
						personalEmail = "";
					String description = edtDescription.getText().toString();
					if (description.equalsIgnoreCase("-"))
						description = "";
					String fbLink = edtFbProfile.getText().toString();
					if (fbLink.equalsIgnoreCase("-"))
						fbLink = "";
					String twLink = edtTwitterProfile.getText().toString();
					if (twLink.equalsIgnoreCase("-"))
						twLink = "";
					String gPLink = edtGPlusProfile.getText().toString();
					if (gPLink.equalsIgnoreCase("-"))
						gPLink = "";
					String favBook = edtFavBook.getText().toString();
					if (favBook.equalsIgnoreCase("-"))
						favBook = "";
					String favMusic = edtFavMusic.getText().toString();
					if (favMusic.equalsIgnoreCase("-"))
						favMusic = "";
					String favFood = edtFavFood.getText().toString();
					if (favFood.equalsIgnoreCase("-"))
						favFood = "";
					String favDrink = edtFavDrink.getText().toString();
					if (favDrink.equalsIgnoreCase("-"))
						favDrink = "";
					String favPlace = edtFavPlace.getText().toString();
					if (favPlace.equalsIgnoreCase("-"))
						favPlace = "";
					// Every entry is plain text except image, which is sent as a file PATH and
					// added only when a picture was picked; user_id becomes a string by
					// concatenation with "".
					List<Request> mRequests = new ArrayList<>();
					mRequests.add(new Request("user_id", "" + loginUser.getUserId(), Request.TYPE.TEXT));
					mRequests.add(new Request("name", name, Request.TYPE.TEXT));
					mRequests.add(new Request("email", personalEmail, Request.TYPE.TEXT));
					mRequests.add(new Request("phone", personalNumber, Request.TYPE.TEXT));
					mRequests.add(new Request("work_email", workEmail, Request.TYPE.TEXT));
					mRequests.add(new Request("work_phone", workNumber, Request.TYPE.TEXT));
					if (!StringUtils.isEmpty(selectedImage))
						mRequests.add(new Request("image", selectedImage, Request.TYPE.PATH));
					mRequests.add(new Request("description", description, Request.TYPE.TEXT));
					mRequests.add(new Request("fb_link", fbLink, Request.TYPE.TEXT));
					mRequests.add(new Request("twitter_link", twLink, Request.TYPE.TEXT));
					mRequests.add(new Request("gplus_link", gPLink, Request.TYPE.TEXT));
					mRequests.add(new Request("fav_book", favBook, Request.TYPE.TEXT));
					mRequests.add(new Request("fav_music", favMusic, Request.TYPE.TEXT));
					mRequests.add(new Request("fav_food", favFood, Request.TYPE.TEXT));
					mRequests.add(new Request("fav_drink", favDrink, Request.TYPE.TEXT));
					mRequests.add(new Request("fav_place", favPlace, Request.TYPE.TEXT));

					// Both the success path and the error path dismiss this dialog.
					progressUtils.showProgressDialog(getString(R.string.pd_wait));
					new CallWebServiceTask(getContext(), "user/update_profile_data", mRequests,
							new OnResponseListener() {
								@Override
								public void onSuccess(String data) {
									try {
										// The transaction is opened before parsing; it is committed
										// only when parsing and saving succeed, and cancelled otherwise.
										realm.beginTransaction();
										// The response body is parsed into a LoginUser, and
										// copyToRealmOrUpdate then replaces the stored user that
										// has the same primary key.
										LoginUser loginUser = ApiConstants.parseUser(data);
										realm.copyToRealmOrUpdate(loginUser);
										realm.commitTransaction();
										progressUtils.dismissProgressDialog();
										AlertUtils.showSuccessToast(getContext(), getString(R.string.success_updated));
										// Broadcast action
										Intent mIntent = new Intent("com.sampleproject.UPDATE_ACTION");
										mIntent.putExtra("update_key", BundleKey.OBJECT_PROFILE);
										sendBroadcast(mIntent);
										// Clearing the flag first makes onBackPressed take the
										// plain back path instead of asking whether to discard
										// changes.
										isEditMode = false;
										onBackPressed();
									} catch (Exception e) {
										e.printStackTrace();
										// Cancels a transaction that is still open, so a failed
										// parse or save writes nothing to Realm. It then reuses
										// onError to dismiss the dialog and show the alert.
										if (realm != null && !realm.isClosed() && realm.isInTransaction())
											realm.cancelTransaction();
										onError(HTTP_BAD_REQUEST, getString(R.string.e_unknown));
									}
								}

								@Override
								public void onError(int errorCode, String message) {
									progressUtils.dismissProgressDialog();
									// Falls back to the generic error string when the server
									// message is empty.
									AlertUtils.showSimpleAlert(getContext(),
											StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
								}
							}).execute();
				}
			}
		} else {
			toggleEditModeUI();
		}
	}

	/**
	 * Changes only focus and clickability, not the enabled state, so a locked field keeps its
	 * normal appearance but cannot take input.
	 */
	private void enableEditText(EditText edt, boolean isEnable) {
		edt.setFocusable(isEnable);
		edt.setFocusableInTouchMode(isEnable);
		edt.setClickable(isEnable);
	}

	/**
	 * Switches layouts according to the current isEditMode and then inverts it, so callers must
	 * not flip the flag themselves first. Leaving edit mode locks every field except the name,
	 * hides the name field and shows its text as the collapsing title. Entering edit mode unlocks
	 * the fields, clears the title, and shows the name field with the cursor at its end.
	 */
	private void toggleEditModeUI() {
		if (isEditMode) {
			enableEditText(edtWorkNumber, false);
			enableEditText(edtPersonalNumber, false);
			enableEditText(edtWorkEmail, false);
			enableEditText(edtPersonalEmail, false);
			enableEditText(edtDescription, false);
			enableEditText(edtFbProfile, false);
			enableEditText(edtTwitterProfile, false);
			enableEditText(edtGPlusProfile, false);
			enableEditText(edtFavBook, false);
			enableEditText(edtFavMusic, false);
			enableEditText(edtFavFood, false);
			enableEditText(edtFavDrink, false);
			enableEditText(edtFavPlace, false);
			collapsingToolbarLayout.setTitle(edtName.getText().toString());
			setTitle(edtName.getText().toString());
			edtName.setVisibility(View.GONE);
			// SCROLL together with EXIT_UNTIL_COLLAPSED lets the header collapse down to the
			// toolbar while the profile is only being viewed.
			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
			params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
					| AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
			collapsingToolbarLayout.setLayoutParams(params);
			fab.setImageResource(R.drawable.ic_edit);
			ivEditImage.setVisibility(View.GONE);
		} else {
			enableEditText(edtWorkNumber, true);
			enableEditText(edtPersonalNumber, true);
			enableEditText(edtWorkEmail, true);
			enableEditText(edtPersonalEmail, true);
			enableEditText(edtDescription, true);
			enableEditText(edtFbProfile, true);
			enableEditText(edtTwitterProfile, true);
			enableEditText(edtGPlusProfile, true);
			enableEditText(edtFavBook, true);
			enableEditText(edtFavMusic, true);
			enableEditText(edtFavFood, true);
			enableEditText(edtFavDrink, true);
			enableEditText(edtFavPlace, true);
			collapsingToolbarLayout.setTitle("");
			setTitle("");
			edtName.setVisibility(View.VISIBLE);
			// The header is expanded with animation so that the name field and the image edit icon
			// are in view.
			appBarLayout.setExpanded(true, true);
			AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
			// Without SCROLL in the flags, the header does not scroll away while the user edits.
			params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
			collapsingToolbarLayout.setLayoutParams(params);
			edtName.setSelection(edtName.length());
			edtName.requestFocus();
			fab.setImageResource(R.drawable.ic_right);
			ivEditImage.setVisibility(View.VISIBLE);
		}
		isEditMode = !isEditMode;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to the image helper, and the null check guards against it not
		// having been created yet.
		if (imageSelectUtils != null)
			imageSelectUtils.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// In edit mode back asks for confirmation, and the confirm listener calls finish() without
		// saving anything.
		if (isEditMode) {
			AlertUtils.showConfirmAlert(getContext(), getString(R.string.discard_changes),
					getString(R.string.confirm_discard_changes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					});
		} else {
			super.onBackPressed();
		}
	}

}
