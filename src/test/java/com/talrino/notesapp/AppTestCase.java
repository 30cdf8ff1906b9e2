package com.talrino.notesapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talrino.billing.PremiumSettings;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared set-up: the app, a non-premium user, and background tasks run in line. */
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        PremiumSettings.setPremiumForTest(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what the main thread has queued, such as the end of a background task. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
