package com.zenneren.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenneren.R;

import signin.SignInService;

/**
 * Facebook and Google sign-in. Each answer comes back through onActivityResult with the
 * provider's request code, which is also the social type handed to the listener
 * (see ApiConstants.getSocialType).
 */
public class SocialLoginManager {

    public static final int FACEBOOK_REQUEST_CODE = 64206;
    public static final int GOOGLE_REQUEST_CODE = 100;

    private final Activity activity;
    private final OnSocialLoginListener listener;

    public interface OnSocialLoginListener {
        void onSuccess(int socialType, String socialId, String name, String email, String profilePhoto);

        void onFail(String message);
    }

    public SocialLoginManager(Activity activity, OnSocialLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void doFacebookLogin() {
        signIn(SignInService.FACEBOOK, FACEBOOK_REQUEST_CODE);
    }

    public void doGooglePlusLogin() {
        signIn(SignInService.GOOGLE, GOOGLE_REQUEST_CODE);
    }

    private void signIn(String provider, final int requestCode) {
        final Intent data = SignInService.signIn(activity, provider);
        // The provider answers after its own screen closes, so the answer arrives later on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onActivityResult(requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * Handles the two providers' request codes and ignores any other.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FACEBOOK_REQUEST_CODE && requestCode != GOOGLE_REQUEST_CODE) return;
        if (listener == null) return;
        String socialId = data == null ? null : data.getStringExtra(SignInService.EXTRA_ID);
        if (resultCode != Activity.RESULT_OK || StringUtils.isEmpty(socialId)) {
            listener.onFail(activity.getString(R.string.e_unknown));
            return;
        }
        listener.onSuccess(requestCode, socialId,
                data.getStringExtra(SignInService.EXTRA_NAME),
                data.getStringExtra(SignInService.EXTRA_EMAIL),
                data.getStringExtra(SignInService.EXTRA_PHOTO));
    }
}
