/*
 * Shows the profile of the stored loginUser read-only. Empty text fields show "-", and each social
 * icon is hidden when its link is empty. When onUpdate receives the profile code, the user is
 * re-read from realm and the views are refreshed. Taps on contact rows and social icons pass the
 * user's value to the base class helpers, and the edit icon opens EditUserProfileActivity.
 */
package com.zenneren.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenneren.R;
import com.zenneren.realm.LoginUser;
import com.zenneren.utils.DisplayImageUtils;
import com.zenneren.utils.OnUpdateListener;
import com.zenneren.utils.StringUtils;
import com.zenneren.utils.BundleKey;
import com.zenneren.widgets.CircleImageView;
import com.zenneren.widgets.MyTextView;

public class UserProfileActivity extends BaseActivity implements OnUpdateListener {

	protected View contentView;
	private CircleImageView ivProfileImage;
	private MyTextView edtEmail, edtName, edtWorkNumber, edtWorkEmail, edtPersonalNumber, edtPersonalEmail, edtDescription, edtFavMusic, edtFavDrink, edtFavFood, edtFavPlace, edtFavBook;
	private LinearLayout addFriendClick;
	private ImageView ivFbProfile, ivTwitterProfile, ivGPlusProfile;
	/**
	 * URL of the last image sent to the loader, so a refresh reloads the picture only when it
	 * changed. It starts as "", so the first non-empty URL always loads; a null image differs from
	 * "" once and then equals the stored null.
	 */
	private String prevUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		// changing status bar color
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// setStatusBarColor, available from API 21, takes effect only while the window draws
			// the system bar backgrounds, hence the flag first.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.orange));
		}

		// Order matters: updateData writes to the views that initObjects looks up, and would throw
		// on null fields if run first.
		initObjects();
		updateData();
		setupUI(findViewById(android.R.id.content).getRootView());

	}

	@Override
	public void initObjects() {
		super.initObjects();

		addFriendClick = (LinearLayout) findViewById(R.id.profile_ll_add_friend);
		// The add-friend control is always hidden on this screen.
		addFriendClick.setVisibility(View.GONE);
		ivProfileImage = (CircleImageView) findViewById(R.id.profile_iv);
		ivProfileImage.setOnClickListener(this);
		edtName = (MyTextView) findViewById(R.id.profile_name);
		edtEmail = (MyTextView) findViewById(R.id.profile_email);
		edtWorkNumber = (MyTextView) findViewById(R.id.profiletvWorkMobile);
		edtPersonalNumber = (MyTextView) findViewById(R.id.profiletvMobile);
		edtWorkEmail = (MyTextView) findViewById(R.id.profiletvMail);
		edtPersonalEmail = (MyTextView) findViewById(R.id.profiletvMailPersonal);
		edtDescription = (MyTextView) findViewById(R.id.profile_tv_desc);
		ivFbProfile = (ImageView) findViewById(R.id.profile_iv_fb);
		ivTwitterProfile = (ImageView) findViewById(R.id.profile_iv_twitter);
		ivGPlusProfile = (ImageView) findViewById(R.id.profile_iv_google);
		edtFavBook = (MyTextView) findViewById(R.id.profiletvBook);
		edtFavMusic = (MyTextView) findViewById(R.id.profiletvMusic);
		edtFavFood = (MyTextView) findViewById(R.id.profiletvFood);
		edtFavDrink = (MyTextView) findViewById(R.id.profiletvDrink);
		edtFavPlace = (MyTextView) findViewById(R.id.profiletvplace);
		// The edit icon is made visible and routed to onClick, which opens the editor.
		findViewById(R.id.profile_iv_edit).setVisibility(View.VISIBLE);
		findViewById(R.id.profile_iv_edit).setOnClickListener(this);
	}

	@Override
	public void onUpdate(int update, String primaryKey) {
		super.onUpdate(update, primaryKey);
		switch (update) {
		// 2204 is the only code handled here; other codes reach only the base class. The field
		// is re-read as the first LoginUser in realm first, then views are refreshed from
		// loginUser.
		case BundleKey.OBJECT_PROFILE:
			loginUser = realm.where(LoginUser.class).findFirst();
			updateData();
			break;
		}
	}

	/**
	 * Does nothing when loginUser is null, leaving the layout defaults and attaching no row or
	 * social listeners.
	 */
	private void updateData() {
		if (loginUser != null) {
			edtName.setText(loginUser.getName());
			// The header email is set as is, without the "-" placeholder used for the rows below.
			edtEmail.setText((loginUser.getEmail()));
			if (!TextUtils.equals(prevUrl, loginUser.getImage())) {
				prevUrl = loginUser.getImage();
				DisplayImageUtils.displayUserImageMore(ivProfileImage, loginUser.getImage());
			}
			// Each contact row falls back to "-"; for example, an empty work phone shows "-"
			// instead of a blank line.
			edtWorkNumber.setText(StringUtils.isEmpty(loginUser.getWorkPhone()) ? "-" : loginUser.getWorkPhone());
			edtPersonalNumber.setText(StringUtils.isEmpty(loginUser.getPhone()) ? "-" : loginUser.getPhone());
			edtWorkEmail.setText(StringUtils.isEmpty(loginUser.getWorkEmail()) ? "-" : loginUser.getWorkEmail());
			edtPersonalEmail.setText(StringUtils.isEmpty(loginUser.getEmail()) ? "-" : loginUser.getEmail());
			edtDescription.setText(StringUtils.isEmpty(loginUser.getDescription()) ? "-" : loginUser.getDescription());
			// Icons are shown only for non-empty links, so a visible icon always has a link for
			// openWeb.
			if (StringUtils.isEmpty(loginUser.getFbLink())) {
				ivFbProfile.setVisibility(View.GONE);
			} else {
				ivFbProfile.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isEmpty(loginUser.getTwitterLink())) {
				ivTwitterProfile.setVisibility(View.GONE);
			} else {
				ivTwitterProfile.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isEmpty(loginUser.getGooglePlusLink())) {
				ivGPlusProfile.setVisibility(View.GONE);
			} else {
				ivGPlusProfile.setVisibility(View.VISIBLE);
			}
			// Setting a listener again on each refresh replaces the previous one, so repeated
			// updates do not stack handlers.
			ivFbProfile.setOnClickListener(this);
			ivTwitterProfile.setOnClickListener(this);
			ivGPlusProfile.setOnClickListener(this);
			edtFavBook.setText(StringUtils.isEmpty(loginUser.getFavBook()) ? "-" : loginUser.getFavBook());
			edtFavMusic.setText(StringUtils.isEmpty(loginUser.getFavMusic()) ? "-" : loginUser.getFavMusic());
			edtFavFood.setText(StringUtils.isEmpty(loginUser.getFavFood()) ? "-" : loginUser.getFavFood());
			edtFavDrink.setText(StringUtils.isEmpty(loginUser.getFavDrink()) ? "-" : loginUser.getFavDrink());
			edtFavPlace.setText(StringUtils.isEmpty(loginUser.getFavPlace()) ? "-" : loginUser.getFavPlace());
			// The row listeners are attached only here, after the null check, so the onClick cases
			// that read loginUser are reached only once a user was loaded.
			findViewById(R.id.profilellWorkMobile).setOnClickListener(this);
			findViewById(R.id.profilellMobile).setOnClickListener(this);
			findViewById(R.id.profilellMail).setOnClickListener(this);
			findViewById(R.id.profilellMailPersonal).setOnClickListener(this);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profilellWorkMobile:
			// The raw value is passed, which may be empty while the row shows "-".
			openOptionsForPhone(loginUser.getWorkPhone());
			break;
		case R.id.profilellMobile:
			openOptionsForPhone(loginUser.getPhone());
			break;
		case R.id.profilellMail:
			openOptionsForEmail(loginUser.getWorkEmail());
			break;
		case R.id.profilellMailPersonal:
			openOptionsForEmail(loginUser.getEmail());
			break;
		case R.id.profile_iv_edit:
			// Opens the editor; a later profile change reaches this screen through onUpdate.
			Intent intentProfile = new Intent(getContext(), EditUserProfileActivity.class);
			startActivity(intentProfile);
			break;
		case R.id.profile_iv_fb:
			// The label string and the stored link are handed to the base class openWeb.
			openWeb(getString(R.string.facebook), loginUser.getFbLink());
			break;
		case R.id.profile_iv_twitter:
			openWeb(getString(R.string.twitter), loginUser.getTwitterLink());
			break;
		case R.id.profile_iv_google:
			openWeb(getString(R.string.google), loginUser.getGooglePlusLink());
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
