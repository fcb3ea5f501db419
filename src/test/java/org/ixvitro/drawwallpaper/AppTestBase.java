/*
 * Subclasses get the resumed activity, its content fragment, the shadow sensor manager and the
 * server in protected fields. The sensors and the URL property are set before setup() runs, so
 * they are in place when the activity first starts. The server is closed after every test.
 * waitFor, check and touch drive the main looper and deliver input the way a user would.
 */
package org.ixvitro.drawwallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import org.ixvitro.drawwallpaper.fragment.ContentFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.pixabay.PixabayServer;

/** Gives the device a gravity and a proximity sensor, starts the Pixabay stand-in, points the app's setting at it and starts the real MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected PixabayServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ContentFragment content;
    protected ShadowSensorManager sensors;

    @Before
    public void startApp() throws IOException
    {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sensorManager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        server = new PixabayServer();
        System.setProperty("pixabay.api.url", server.apiUrl());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        content = (ContentFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_content");
    }

    @After
    public void stopServer()
    {
        server.close();
    }

    /** Runs the main looper, and lets the app's own threads work, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // At most 300 rounds, each adding 50 ms of looper time and 10 ms of real sleep: roughly 15
        // s simulated and 3 s real before giving up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives the app's background threads, which idling the looper does not
            // run, time to progress.
            Thread.sleep(10);
        }
        // A final check, so a condition that is still false after the last round fails the test.
        assertTrue(condition.getAsBoolean());
    }

    protected void check(int radioButtonId)
    {
        ((RadioButton) activity.findViewById(radioButtonId)).setChecked(true);
        // Advances the looper one second so that work posted by the checked change, such as the
        // page switch, has run before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static void touch(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0. Each call makes one event, so
        // a gesture is a series of calls.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool once it has been dispatched.
        event.recycle();
    }
}
