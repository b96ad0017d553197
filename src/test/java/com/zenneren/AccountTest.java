/*
 * Robolectric tests of the account flows, each driven through the screens: email login, sign-up
 * with a photo, password reset, social login, starting with a stored user, logout and profile
 * editing. They click views and set text as a user would, move between screens with start() and
 * follow(), and use waitUntil for work that completes later. Results are checked in three places:
 * the LoginUser in the default Realm, the records in the test server's Store, and the dialogs,
 * toasts and views on screen.
 */
package com.zenneren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenneren.activity.EditUserProfileActivity;
import com.zenneren.activity.ForgotPasswordActivity;
import com.zenneren.activity.LoginActivity;
import com.zenneren.activity.LoginWithEmailActivity;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.SignUpActivity;
import com.zenneren.activity.UserProfileActivity;
import com.zenneren.realm.LoginUser;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * The first LoginUser in the default Realm, or null when none is stored; the tests read null
     * as logged out.
     */
    private static LoginUser storedUser() {
        return Realm.getDefaultInstance().where(LoginUser.class).findFirst();
    }

    /** The message of the alert dialog showing last, once it shows. */
    private static String alertMessage() {
        // Waits for a support-library AlertDialog in particular, so a result that arrives later is
        // still caught; its text sits in the platform's android.R.id.message view.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the view that opens ImageSelectUtils, picks the gallery and answers with a file:// image. */
    private static void pickPhoto(Activity activity, View trigger) throws Exception {
        trigger.performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the second entry of the chooser list; this must start the ACTION_GET_CONTENT
        // request asserted below.
        dialog.getListView().performItemClick(null, 1, 1);
        // A 16 by 16 red PNG in the cache, named by nanoTime so two picks in one run get separate
        // files.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(activity).getNextStartedActivity(); // the same request, so follow() skips it
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static JSONObject serverUser(long id) {
        return server().store().get(Store.USER, id);
    }

    @Test
    public void logInWithEmail() {
        String email = uniqueEmail("Mia");
        long id = server().addUser("Mia", email, "secret1");
        LoginActivity login = (LoginActivity) start();
        login.findViewById(R.id.tvLogin).performClick();
        LoginWithEmailActivity screen = follow(login, LoginWithEmailActivity.class);
        EditText edtEmail = screen.findViewById(R.id.edtEmail);
        EditText edtPassword = screen.findViewById(R.id.edtPassword);

        // Empty and invalid emails are refused on the screen: no call, no dialog.
        screen.findViewById(R.id.btnLogin).performClick();
        // With both fields empty, the email field shows the required error.
        assertEquals(screen.getString(R.string.e_required), edtEmail.getError().toString());
        edtEmail.setText("mia.example.com");
        edtPassword.setText("secret1");
        screen.findViewById(R.id.btnLogin).performClick();
        // Once the field has text, the format error takes the place of the required one.
        assertEquals(screen.getString(R.string.e_incorrect_email), edtEmail.getError().toString());
        waitUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        edtEmail.setText(email);
        // A wrong password ends in an alert and leaves no stored user.
        edtPassword.setText("wrong12");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals("The password is not correct", alertMessage());
        assertNull(storedUser());

        edtPassword.setText("secret1");
        screen.findViewById(R.id.btnLogin).performClick();
        // Success opens MainActivity, stores the account in Realm and records this device's
        // Firebase token as the user's deviceid on the server.
        follow(login, MainActivity.class);
        assertEquals(id, storedUser().getUserId());
        assertEquals(email, storedUser().getEmail());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), serverUser(id).optString("deviceid"));
        // Both login screens finish, so going back does not return to them.
        assertTrue(screen.isFinishing() && login.isFinishing());
    }

    @Test
    public void signUpWithPhoto() throws Exception {
        LoginActivity login = (LoginActivity) start();
        login.findViewById(R.id.btnSignUp).performClick();
        SignUpActivity screen = follow(login, SignUpActivity.class);
        pickPhoto(screen, screen.findViewById(R.id.ivProfileImage));
        // Meanwhile the system let the login screen beneath go.
        controller(login).pause().stop().destroy();

        String email = uniqueEmail("Noor");
        ((EditText) screen.findViewById(R.id.edtFirstName)).setText("Noor");
        ((EditText) screen.findViewById(R.id.edtLastName)).setText("Bakker");
        ((EditText) screen.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText("secret1");
        ((EditText) screen.findViewById(R.id.edtConfirmPassword)).setText("secret1");
        // Sign-up must still complete after the login screen that opened it has been destroyed;
        // MainActivity is then followed from the sign-up screen.
        screen.findViewById(R.id.btnSignUp).performClick();
        follow(screen, MainActivity.class);

        JSONObject user = server().store().userByEmail(email);
        // The server holds the first and last names joined by one space.
        assertEquals("Noor Bakker", user.optString("name"));
        assertEquals(user.optLong("id"), storedUser().getUserId());
        String image = storedUser().getImage();
        // The stored image must be an uploaded file, not the local cache path: its URL starts with
        // the server's files URL, and the rest names a stored file with content.
        assertTrue(image, image.startsWith(server().getFilesUrl()));
        assertTrue(server().store().file(image.substring(server().getFilesUrl().length())).length > 0);
    }

    @Test
    public void forgotPassword() {
        String email = uniqueEmail("Sam");
        long id = server().addUser("Sam", email, "secret1");
        LoginActivity login = (LoginActivity) start();
        login.findViewById(R.id.tvLogin).performClick();
        LoginWithEmailActivity withEmail = follow(login, LoginWithEmailActivity.class);
        withEmail.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity screen = follow(withEmail, ForgotPasswordActivity.class);
        EditText edtEmail = screen.findViewById(R.id.edtEmail);

        edtEmail.setText(uniqueEmail("nobody"));
        screen.findViewById(R.id.btnRequestPassword).performClick();
        // An unknown address gets an alert, and the screen stays open.
        assertEquals("No account uses this email address", alertMessage());
        assertTrue(!screen.isFinishing());

        edtEmail.setText(email);
        screen.findViewById(R.id.btnRequestPassword).performClick();
        // A known address closes the screen, and then a toast names the address.
        waitUntil(screen::isFinishing);
        assertEquals("A link to reset your password was sent to " + email, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialLoginMakesTheAccountOnceThenFindsIt() {
        String email = uniqueEmail("Lou");
        String socialId = "fb-" + System.nanoTime();
        // The signin.* system properties hold for the whole test and are cleared in finally, so
        // later tests do not inherit them.
        System.setProperty("signin.id", socialId);
        System.setProperty("signin.name", "Lou Smit");
        System.setProperty("signin.email", email);
        try {
            long[] ids = new long[2];
            for (int i = 0; i < 2; i++) {
                // The second round calls setUpDevice, then logs in again with the same social
                // identity.
                if (i == 1) {
                    setUpDevice();
                }
                LoginActivity login = (LoginActivity) start();
                login.findViewById(R.id.ivLoginWithFacebook).performClick();
                follow(login, MainActivity.class);
                ids[i] = storedUser().getUserId();
                assertEquals("Lou Smit", storedUser().getName());
            }
            // Both rounds end on the same user id, and exactly one server user carries the social
            // id: the first login makes the account and the second finds it.
            assertEquals(ids[0], ids[1]);
            assertEquals(1, server().store().find(Store.USER, u -> u.optString("fb_id").equals(socialId)).size());
        } finally {
            System.clearProperty("signin.id");
            System.clearProperty("signin.name");
            System.clearProperty("signin.email");
        }
    }

    @Test
    public void startWithAStoredUserRefreshesTheProfile() {
        long id = signIn("Ada");
        // The phone changes only on the server after sign-in, so the stored copy shows it only if
        // starting the app fetched the profile again.
        server().store().update(Store.USER, id, u -> Store.put(u, "phone", "0612345678"));
        MainActivity main = (MainActivity) start();
        assertEquals("0612345678", storedUser().getPhone());
        assertEquals(id, main.loginUser.getUserId());
    }

    @Test
    public void logOutSignsOutOnTheServerAndClearsTheDevice() {
        MainActivity main = startMain("Bo");
        long id = storedUser().getUserId();
        // A non-empty deviceid is set first, so the check below can see that logout cleared it to
        // an empty string.
        server().store().update(Store.USER, id, u -> Store.put(u, "deviceid", "token"));
        navigate(main, R.id.nav_logout);
        follow(main, LoginActivity.class);
        // Logout removes the stored user, empties deviceid on the server, shows a toast and
        // returns to LoginActivity.
        assertNull(storedUser());
        assertEquals("", serverUser(id).optString("deviceid"));
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOwnProfileRefreshesTheProfileScreen() throws Exception {
        MainActivity main = startMain("Eva");
        long id = storedUser().getUserId();
        navigate(main, R.id.nav_settings).getView().findViewById(R.id.llEditProfile).performClick();
        UserProfileActivity profile = follow(main, UserProfileActivity.class);
        TextView workPhone = profile.findViewById(R.id.profiletvWorkMobile);
        // Before editing, the work phone shows "-".
        assertEquals("-", workPhone.getText().toString());

        profile.findViewById(R.id.profile_iv_edit).performClick();
        EditUserProfileActivity edit = follow(profile, EditUserProfileActivity.class);
        ((EditText) edit.findViewById(R.id.edtName)).setText("Eva Jansen");
        ((EditText) edit.findViewById(R.id.edtWorkNumber)).setText("0201234567");
        ((EditText) edit.findViewById(R.id.edtFavBook)).setText("Max Havelaar");
        pickPhoto(edit, edit.findViewById(R.id.ivEditImage));
        edit.findViewById(R.id.fab).performClick();
        // Saving finishes the edit screen; the server and screen checks wait only for that.
        waitUntil(edit::isFinishing);

        JSONObject user = serverUser(id);
        assertEquals("Eva Jansen", user.optString("name"));
        assertEquals("0201234567", user.optString("work_phone"));
        assertEquals("Max Havelaar", user.optString("fav_book"));
        assertTrue(user.optString("image").startsWith(server().getFilesUrl()));
        // The profile screen underneath shows the new values in the same view objects read before
        // editing, without being started again.
        assertEquals("Eva Jansen", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("0201234567", workPhone.getText().toString());
        assertEquals("Max Havelaar", ((TextView) profile.findViewById(R.id.profiletvBook)).getText().toString());
    }
}
