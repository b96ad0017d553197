/*
 * Scans QR codes with a live camera view and turns a decoded JSON payload into a favourite request
 * for a business, event or offer. initObjects finds the views and attaches the scanner listener;
 * startLoad then posts startCameraScanner, which either asks for camera permission (the answer
 * comes back through onRequestPermissionsResult) or installs a decoder and starts scanning.
 * onPause stops the camera and sets stoppedOnPause, which onResume reads to restart it. The
 * listener updates the status icon and hands each scanned string to parseScannerCode. That method
 * asks the user to confirm, checks connectivity, calls a web service and, for businesses and
 * offers, then reports a count through sendGraphData.
 */
package com.zenneren.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.api.Request;
import com.zenneren.tasks.CallSimpleWebServiceTask;
import com.zenneren.tasks.OnResponseListener;
import com.zenneren.utils.AlertUtils;
import com.zenneren.utils.InternetUtils;
import com.zenneren.utils.LogM;
import com.zenneren.utils.StringUtils;

import eu.branebex.labs.android.camview.ScannerLiveView;
import eu.branebex.labs.android.camview.scanner.decoder.zxing.ZXDecoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Relies on BaseFragment for mActivity, loginUser, findViewById and the lifecycle hooks overridden
 * below.
 */
public class QrCodeReaderFragment extends BaseFragment {


    /*****
     * Global Variables
     *****/
    public static final int REQUEST_PERMISSION = 1709;

    /**
     * Shows the scanner state and is switched between green, red and error icons only by
     * mScannerListener.
     */
    private ImageView ivScannerStatus;
    /**
     * Assigned in initObjects; startLoad, toggleFlash and the posted start runnable all
     * dereference it, so initObjects must run first.
     */
    private ScannerLiveView camView;

    /**
     * Starts false, so the first toggleFlash call turns the light on. It is only this fragment's
     * record of the last request and is never read back from the camera.
     */
    private boolean flashStatus;
    /**
     * Set when onPause stops the scanner, so that onResume starts it again.
     */
    private boolean stoppedOnPause;

    /*****
     * Base Methods
     *****/
    @Override
    protected int getLayoutId() {
        // This layout must contain the ivScannerStatus and camview ids that initObjects looks up.
        return R.layout.fragment_qr_code_reader;
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();

        // Title and toolbar options change only when the host is MainActivity; any other host
        // keeps its toolbar as the superclass left it.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(getString(R.string.qr_code_reader));
            mainActivity.updateToolbarOptions(null);
        }
    }

    @Override
    protected void initObjects() {
        ivScannerStatus = (ImageView) findViewById(R.id.ivScannerStatus);
        camView = (ScannerLiveView) findViewById(R.id.camview);

        // Attached before any start, so the started, stopped and error events from the first scan
        // session already reach the status icon.
        camView.setScannerViewEventListener(mScannerListener);
    }

    @Override
    protected void startLoad() {
        // Defers the permission check and start to a later turn of the UI message queue instead of
        // running them inside startLoad.
        camView.post(new Runnable() {
            public void run() {
                startCameraScanner();
            }
        });
    }

    /**
     * Flips the flag and sends the new value. Repeated calls alternate on, off, on, because the
     * flag is the only state used.
     */
    public void toggleFlash() {
        flashStatus = !flashStatus;

        camView.getCamera().getController().switchFlashlight(flashStatus);
    }

    /**
     * This is the single entry point for starting a scan. startLoad, a granted permission result
     * and onResume all call it, so each restart repeats the permission check.
     */
    private void startCameraScanner() {
        // In case of PERMISSION DENIED
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "Please allow to access Camera", Toast.LENGTH_SHORT).show();
            // The answer arrives in onRequestPermissionsResult with REQUEST_PERMISSION as the
            // request code, and that method calls back into this one on success.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        } else {
            camView.post(new Runnable() {
                public void run() {
                    if (camView != null) {
                        // A new decoder is built on every start, including restarts after onPause,
                        // so no decoder state carries over between sessions.
                        ZXDecoder decoder = new ZXDecoder();
                        // Passes 0.8 as the fraction of the view that the decoder scans.
                        decoder.setScanAreaPercent(0.8);
                        camView.setDecoder(decoder);

                        camView.startScanner();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this fragment's own request code is handled here; any other code goes to the
        // superclass unchanged.
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            // Only the first entry is checked because only CAMERA was requested. After a denial
            // nothing asks again on its own, since onPause sets stoppedOnPause only when
            // permission is held.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraScanner();
            } else {
                AlertUtils.showErrorToast(mActivity, getString(R.string.e_camera_scan));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is not kept open while the screen is in the background. Without the
        // permission no scanner runs, and a pending request is not asked again on resume.
        if (camView != null && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            camView.stopScanner();
            stoppedOnPause = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before restarting, so a resume without a matching pause does not
        // start the scanner a second time.
        if (stoppedOnPause) {
            stoppedOnPause = false;
            startCameraScanner();
        }
    }

    @Override
    public void onDestroyView() {
        // The scanner is stopped before super.onDestroyView so that the camera is released while
        // the view is still attached.
        if (camView != null)
            camView.stopScanner();

        super.onDestroyView();
    }

    /*****
     * Custom Methods
     *****/
    private ScannerLiveView.ScannerViewEventListener mScannerListener = new ScannerLiveView.ScannerViewEventListener() {
        @Override
        public void onScannerStarted(ScannerLiveView scanner) {
            ivScannerStatus.setImageResource(R.drawable.ic_green_status);
        }

        @Override
        public void onScannerStopped(ScannerLiveView scanner) {
            ivScannerStatus.setImageResource(R.drawable.ic_red_status);
        }

        @Override
        public void onScannerError(Throwable err) {
            // Shows the throwable's message, which may be null and then appears as "null" in the
            // text.
            Toast.makeText(mActivity, "Scanner Error: " + err.getMessage(), Toast.LENGTH_SHORT).show();
            ivScannerStatus.setImageResource(R.drawable.ic_error_status);
        }

        @Override
        public void onCodeScanned(String data) {
            LogM.e("onCodeScanned: " + data);

            // Every decoded string, whatever its content, goes to parseScannerCode. Validation
            // happens there, not in the listener.
            parseScannerCode(data);
        }
    };

    /**
     * Expects a JSON object with title, type and id. optString gives "" and optLong gives 0 for
     * missing keys, so only text that is not a JSON object throws, and the catch below handles it.
     * For example, {"type":"Event","id":12,"title":"Cafe"} matches the event branch because the
     * comparison ignores case, shows "Cafe" in the confirm dialog and posts event_id=12 to
     * event/favourite.
     */
    private void parseScannerCode(String data) {
        try {
            final JSONObject joData = new JSONObject(data);

            final String title = joData.optString("title");
            final String type = joData.optString("type");
            final long id = joData.optLong("id");
            joData.optLong("driver_id");

            // Each branch builds its own confirm dialog. Nothing is sent until the user confirms,
            // and a missing type ("") falls through to the invalid-code toast.
            if (type.equalsIgnoreCase("business")) {    // Business QR Code

                // Show confirm alert
                AlertUtils.showConfirmAlert(mActivity,
                        title,
                        getString(R.string.cofirm_qr_business),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // If the connectivity check fails, the confirmation does nothing
                                // further and no progress dialog is shown, so there is none left
                                // to dismiss.
                                if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                                    // Show Progress
                                    mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));

                                    // Send Parameter
                                    List<Request> mRequestParameters = new ArrayList<>();
                                    // All values are sent as text through string concatenation.
                                    // is_favourite is always "1", so a scan can only add a
                                    // favourite, never remove one.
                                    mRequestParameters.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                                    mRequestParameters.add(new Request("business_id", id + "", Request.TYPE.TEXT));
                                    mRequestParameters.add(new Request("is_favourite", "1", Request.TYPE.TEXT));

                                    // Execute
                                    new CallSimpleWebServiceTask(getContext(),
                                            "business/favourite",
                                            mRequestParameters,
                                            new OnResponseListener() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    // Hide Progress
                                                    mActivity.progressUtils.dismissProgressDialog();

                                                    // Send Graph Count
                                                    sendGraphData(3, id, 0, 0);

                                                    // Show Success
                                                    AlertUtils.showSuccessToast(getContext(), data);
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    // Hide Progress
                                                    mActivity.progressUtils.dismissProgressDialog();

                                                    // Show Error
                                                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                                                }
                                            }
                                    ).execute();
                                }
                            }
                        });
            } else if (type.equalsIgnoreCase("event")) {    // Event QR Code
                // Show confirm alert
                AlertUtils.showConfirmAlert(mActivity,
                        title,
                        getString(R.string.cofirm_qr_event),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The event branch follows the same flow as the business branch
                                // but sends no graph count on success.
                                if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                                    // Show Progress
                                    mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));

                                    // Send Parameter
                                    List<Request> mRequestParameters = new ArrayList<>();
                                    mRequestParameters.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                                    mRequestParameters.add(new Request("event_id", id + "", Request.TYPE.TEXT));
                                    mRequestParameters.add(new Request("is_favourite", "1", Request.TYPE.TEXT));

                                    // Execute
                                    new CallSimpleWebServiceTask(getContext(),
                                            "event/favourite",
                                            mRequestParameters,
                                            new OnResponseListener() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    // Hide Progress
                                                    mActivity.progressUtils.dismissProgressDialog();

                                                    // Show Success
                                                    AlertUtils.showSuccessToast(getContext(), data);
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    // Hide Progress
                                                    mActivity.progressUtils.dismissProgressDialog();

                                                    // Show Error
                                                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                                                }
                                            }
                                    ).execute();
                                }
                            }
                        });
            } else if (type.equalsIgnoreCase("offer")) {    // Offer QR Code
                // Show confirm alert
                AlertUtils.showConfirmAlert(mActivity,
                        title,
                        getString(R.string.cofirm_qr_offer),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (InternetUtils.checkAndShowAlert(getContext(), false)) {
                                    // Show Progress
                                    mActivity.progressUtils.showProgressDialog(getString(R.string.pd_wait));

                                    // Send Parameter
                                    List<Request> mRequestParameters = new ArrayList<>();
                                    mRequestParameters.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
                                    mRequestParameters.add(new Request("offer_id", id + "", Request.TYPE.TEXT));
                                    mRequestParameters.add(new Request("is_favourite", "1", Request.TYPE.TEXT));

                                    // Execute
                                    new CallSimpleWebServiceTask(getContext(),
                                            "business/offer_favorite",
                                            mRequestParameters,
                                            new OnResponseListener() {
                                                @Override
                                                public void onSuccess(String data) {
                                                    // Hide Progress
                                                    mActivity.progressUtils.dismissProgressDialog();

                                                    // Send Graph Count
                                                    long businessId = joData.optLong("business_id");
                                                    sendGraphData(3, businessId, 0, id);

                                                    // Show Success
                                                    AlertUtils.showSuccessToast(getContext(), data);
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    // Hide Progress
                                                    mActivity.progressUtils.dismissProgressDialog();

                                                    // Show Error
                                                    AlertUtils.showErrorToast(getContext(), StringUtils.isEmpty(message) ? getString(R.string.e_unknown) : message);
                                                }
                                            }
                                    ).execute();
                                }
                            }
                        });
            } else {    // Invalid QR Code
                // Reached when the payload is valid JSON but its type is not business, event or
                // offer.
                AlertUtils.showErrorToast(mActivity, getString(R.string.e_qr_invalid_data));
            }

        } catch (Exception e) {
            // Catches any Exception, so failures while building the dialogs end in the same
            // invalid-data toast as malformed JSON.
            e.printStackTrace();

            AlertUtils.showErrorToast(mActivity, getString(R.string.e_qr_invalid_data));
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Posts a counter for the given business, ad and offer ids. Callers here always pass 0 for
     * adsId, and pass 0 for offerId except in the offer branch. Offline, nothing is sent. Neither
     * outcome shows anything to the user; both only dismiss the activity's progress dialog.
     */
    private void sendGraphData(int type, long businessId, long adsId, long offerId) {
        if (InternetUtils.checkAndShowAlert(getContext(), false)) {
            // Send Parameter
            List<Request> mRequestParameters = new ArrayList<>();
            // The user id comes from loginUser, as in the favourite requests, so the count is tied
            // to the same signed-in user.
            mRequestParameters.add(new Request("user_id", loginUser.getUserId() + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("type", type + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("business_id", businessId + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("ads_id", adsId + "", Request.TYPE.TEXT));
            mRequestParameters.add(new Request("offer_id", offerId + "", Request.TYPE.TEXT));

            // Execute
            new CallSimpleWebServiceTask(getContext(),
                    "setting/add_business_revenue_count",
                    mRequestParameters,
                    new OnResponseListener() {
                        @Override
                        public void onSuccess(String data) {
                            // Hide Progress
                            mActivity.progressUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // Hide Progress
                            mActivity.progressUtils.dismissProgressDialog();
                        }
                    }
            ).execute();
        }
    }
}
