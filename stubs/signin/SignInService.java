// Stand-in for the Facebook and Google sign-in services: no account server is asked; it answers with an account read from this machine's settings.
package signin;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Signs in with a provider and answers as the provider's sign-in screen would, with the account
 * in an Intent's extras. The account comes from the system properties signin.id, signin.name,
 * signin.email and signin.photo; without them the id is built from the device's id, so it stays
 * the same across runs on one device. Setting signin.cancel to "true" makes every sign-in answer
 * null, as a user who backs out of the provider's screen.
 */
public final class SignInService {

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";

    public static final String EXTRA_ID = "signin.id";
    public static final String EXTRA_NAME = "signin.name";
    public static final String EXTRA_EMAIL = "signin.email";
    public static final String EXTRA_PHOTO = "signin.photo";

    private SignInService() {
    }

    /**
     * Returns the signed-in account, or null when the sign-in was cancelled.
     */
    public static Intent signIn(Context context, String provider) {
        if (Boolean.parseBoolean(System.getProperty("signin.cancel", "false"))) {
            return null;
        }
        String deviceId = null;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = "device";
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, System.getProperty("signin.id", provider + "-" + deviceId));
        data.putExtra(EXTRA_NAME, System.getProperty("signin.name", "Device User"));
        data.putExtra(EXTRA_EMAIL, System.getProperty("signin.email", "device.user@example.com"));
        data.putExtra(EXTRA_PHOTO, System.getProperty("signin.photo", ""));
        return data;
    }
}
