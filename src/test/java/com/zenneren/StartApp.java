package com.zenneren;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command: launches SplashActivity against the API replacement, lets its
 * timers run, and prints the screen the app ends on. Not a test (surefire runs it only by name).
 */
public class StartApp extends AppTest {
    @Test
    public void startsTheApp() {
        Activity screen = AppTest.start();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
