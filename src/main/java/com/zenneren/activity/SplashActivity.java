/*
 * Decides where the app goes at start. Two seconds after the splash is shown, it runs a chain of
 * gates (runtime permissions, then a location check) and then either runs FetchSplashDataTask and
 * opens MainActivity when loginUser is set, or opens LoginActivity. afterAnimDone is the one entry
 * point of the chain; its two flags say which gates still have to run. Every asynchronous answer
 * (permission result, settings result, location fix, fix timeout) calls back into it with the
 * gates it has already settled turned off. isGateStarted stops a resume after a gate dialog from
 * restarting the timer, and isLocPassed lets only the first of fix and timeout continue.
 */
package com.zenneren.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.zenneren.R;
import com.zenneren.tasks.FetchSplashDataTask;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.LogM;
import com.zenneren.utils.PermissionsUtils;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends BaseActivity {
    private final int ANIM_TIME = 1000;
    /**
     * The pending 2-second routing delay. onResume cancels it before replacing it and onPause
     * cancels it, so at most one is live at a time.
     */
    private CountDownTimer timer;
    /**
     * Request code given to startResolutionForResult in locationChecker; onActivityResult matches
     * on it to resume the chain with the user's answer.
     */
    private static final int REQUEST_LOCATION_SETTING = 10021;
    /**
     * Becomes true when either the one-shot fix or the 2-second timeout resumes the chain, so
     * whichever comes second does nothing.
     */
    private boolean isLocPassed = false;
    /**
     * Set once the timer has started the gates. Their dialogs pause the activity, and the
     * following onResume must not start them again.
     */
    private boolean isGateStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Let the window layout extend beyond the screen bounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_splash);
        initObjects();

        getHashKey();
    }

    /**
     * Logs the Base64 of a SHA digest ("SHA" is the SHA-1 alias) of each signing certificate of
     * this package under the tag "KeyHash:". Both checked exceptions are caught and ignored, so a
     * failure just logs nothing.
     */
    private void getHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    this.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(),
                        Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    public void initObjects() {
    }

    @Override
    public void onBackPressed() {
    }

    protected void onResume() {
        super.onResume();

        // Cancelling before replacing keeps two timers from both calling afterAnimDone and running
        // the chain twice.
        if (timer != null) {
            timer.cancel();
        }
        if (isGateStarted) {
            return;
        }
        // Duration and tick interval are both 2000 ms and onTick does nothing, so the timer only
        // serves to call onFinish two seconds after the activity resumes.
        timer = new CountDownTimer(2000, 2000) {
            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                // Set before starting the chain, because a permission or settings dialog opened by
                // it pauses and resumes this activity.
                isGateStarted = true;
                afterAnimDone(true, true);
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops routing while paused. The next onResume starts a fresh full 2 seconds unless the
        // gates have already started.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void startAnimation() {
        final ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
        ivLogo.setScaleX(0.2f);
        ivLogo.setScaleY(0.2f);

        ObjectAnimator logoXAnimator = ObjectAnimator.ofFloat(ivLogo, "scaleX", 0.2f, 1.5f);
        logoXAnimator.setDuration(ANIM_TIME);
        logoXAnimator.setInterpolator(new BounceInterpolator());

        ObjectAnimator logoYAnimator = ObjectAnimator.ofFloat(ivLogo, "scaleY", 0.2f, 1.5f);
        logoYAnimator.setDuration(ANIM_TIME);
        logoYAnimator.setInterpolator(new BounceInterpolator());

        AnimatorSet logoSet = new AnimatorSet();
        logoSet.playTogether(logoXAnimator, logoYAnimator);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(logoSet);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //not used
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                afterAnimDone(true, true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                afterAnimDone(true, true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // not used
            }
        });
        set.start();
    }

    /**
     * Runs the remaining gates, then routes. Example: the timer calls (true, true); with a
     * permission missing it stops, and the permission result calls (false, true); checkLocation
     * then stops it again, and a fix or the timeout calls (false, false), which falls through to
     * routing.
     */
    private void afterAnimDone(boolean checkPermissions, boolean checkLocation) {
        // When the permission check fails, the chain stops here and goes on only when a callback
        // calls in again with checkPermissions false.
        if (checkPermissions && !PermissionsUtils.checkAllPermissions(this)) {
            return;
        }

        // checkLocation returns false on every path, so with checkLocation true the chain always
        // stops here and one of its callbacks continues it.
        if (checkLocation && !checkLocation()) {
            return;
        }

        // loginUser is the field from the base class. Both the finished and the cancelled task go
        // to main, so a cancelled fetch still leaves the splash.
        if (loginUser != null) {
            new FetchSplashDataTask(getContext()) {
                @Override
                protected void onWorkFinished(String result) {
                    super.onWorkFinished(result);
                    goToMain();
                }

                @Override
                protected void onWorkCancelled(String result) {
                    super.onWorkCancelled(result);
                    goToMain();
                }
            }.execute();
        } else {
            // No user: open login, finish so back does not return to the splash, and suppress the
            // transition animation.
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void goToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // Reopening from recents redelivers the original intent with its old extras; this flag
        // check keeps a past notification's extras from being passed on again.
        boolean fromLaunch = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (!fromLaunch) {
            Bundle bundle = getIntent().getExtras();
            // The whole bundle is copied into the main intent, not only the from_noty entry.
            if (bundle != null && bundle.containsKey("from_noty")) {
                intent.putExtras(bundle);
            }
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // not used
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 17: {
                // All granted runs the location gate. Example: permissions {ACCESS_FINE_LOCATION}
                // with that one refused skips it with (false, false); any other refusal still runs
                // it, and checkLocation itself falls back with a toast when fine location is
                // missing.
                if (PermissionsUtils.checkResults(permissions, grantResults)) {
                    afterAnimDone(false, true);
                } else if (permissions != null && permissions.length == 1
                        && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    afterAnimDone(false, false);
                } else {
                    afterAnimDone(false, true);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOCATION_SETTING: {
                // RESULT_OK means location was turned on, so the location gate runs again and now
                // takes a fix; any other result continues without location.
                if (resultCode == Activity.RESULT_OK) {
                    afterAnimDone(false, true);
                } else {
                    afterAnimDone(false, false);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns false in every branch. The flow resumes only from the fix listener, the timeout
     * runnable or the settings result. Without fine location permission a toast is shown and the
     * flow continues without location.
     */
    public boolean checkLocation() {
        if (!PermissionsUtils.checkPermissions(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            AlertUtils.showErrorToast(getContext(), getString(R.string.allow_location_permission));
            afterAnimDone(false, false);
        } else {
            // Location services off: a fix cannot come, so the Play services settings check in
            // locationChecker is used instead.
            boolean locationServicesEnabled = SmartLocation.with(SplashActivity.this).location().state().locationServicesEnabled();
            LogM.e("locationServicesEnabled: " + locationServicesEnabled);
            if (!locationServicesEnabled) {
                locationChecker();
            } else {
                // The listener and the timeout posted below race; the isLocPassed check lets only
                // the first of them continue the chain.
                SmartLocation.with(this).location()
                        .oneFix()
                        .start(new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                LogM.e("onLocationUpdated: " + (location == null ? "null" : location.getLatitude() + ":" + location.getLongitude()));
                                if (!isLocPassed) {
                                    isLocPassed = true;
                                    // Removes the pending timeout so it cannot also run after the
                                    // chain has moved on.
                                    handler.removeCallbacks(runnable);
                                    afterAnimDone(false, false);
                                }
                            }
                        });
                handler.postDelayed(runnable, 2000);
            }
        }

        return false;
    }

    /**
     * Built during construction of the activity on the main thread, so the timeout runnable is
     * posted to the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isLocPassed) {
                isLocPassed = true;
                // Stops the outstanding fix request before continuing, so a late fix is not
                // delivered after the timeout has routed.
                SmartLocation.with(SplashActivity.this).location().stop();
                afterAnimDone(false, false);
            }
        }
    };

    private GoogleApiClient mGoogleApiClient;

    /**
     * Asks Play services whether the device settings meet a balanced-power location request and,
     * if they can be fixed, shows the system dialog to turn location on; the outcome comes back
     * through afterAnimDone or onActivityResult.
     */
    public void locationChecker() {
        // enableAutoManage ties connect and disconnect to this activity's lifecycle. An activity
        // can auto-manage only one client with the default id, so a later check reuses it.
        mGoogleApiClient = mGoogleApiClient != null ? mGoogleApiClient : new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // Do nothing
                    }
                })
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        //Do nothing
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        //Do nothing
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        //Do nothing
                    }
                }).build();

        // This request only describes what the settings must allow; no location updates are
        // requested with it.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Always show the location settings dialog
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                final int statusCode = status.getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        afterAnimDone(false, true);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied.
                        // But could be fixed by showing the user dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            // Ask to turn on GPS automatically
                            status.startResolutionForResult(SplashActivity.this, REQUEST_LOCATION_SETTING);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied.
                        // However, we have no way to fix the
                        // settings so we won't show the dialog.
                        afterAnimDone(false, false);
                        break;
                }
            }
        });

    }


}
