/*
 * Checks the guest path: starting the app opens the login screen, skipping it stores a LoginUser
 * with id -1 and opens the main screen with its toolbar visible, and logging out from the drawer
 * returns to login and leaves no stored LoginUser.
 */
package com.zenneren;

import android.view.View;

import com.zenneren.activity.LoginActivity;
import com.zenneren.activity.MainActivity;
import com.zenneren.realm.LoginUser;

import io.realm.Realm;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StartTest extends AppTest {

    @Test
    public void aGuestReachesMainAndLogsOutBackToLogin() {
        LoginActivity login = (LoginActivity) start();
        login.findViewById(R.id.ivSkip).performClick();
        MainActivity main = follow(login, MainActivity.class);

        LoginUser guest = Realm.getDefaultInstance().where(LoginUser.class).findFirst();
        assertEquals(-1, guest.getUserId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());

        navigate(main, R.id.nav_logout);
        follow(main, LoginActivity.class);
        assertNull(Realm.getDefaultInstance().where(LoginUser.class).findFirst());
    }
}
