package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.thinktec.mutipleactivities.Util.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import device.ConverterStub;

/**
 * Starts MainActivity as the app does, pointed through its settings at a device stand-in on this
 * machine, and waits on what the app's threads post to the main looper.
 */
abstract class AppTestCase {
    ConverterStub stub;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** The app, its stored baud rate 9600, talking to a stand-in on port (0: a closed port). */
    MainActivity launch(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(SettingHelper.KEY_IP, "127.0.0.1").putInt(SettingHelper.KEY_PORT, port)
                .putInt(SettingHelper.KEY_BAUDRATE, 9600).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    MainActivity launch(int baud, int protocolType, int height) throws Exception {
        stub = new ConverterStub(0, baud, protocolType, height).start();
        return launch(stub.getPort());
    }

    /** Robolectric keeps static state from test to test; each launch of the app is a new process. */
    @Before
    public void newProcess() throws Exception {
        Field currentFile = FileHelper.class.getDeclaredField("currentFile");
        currentFile.setAccessible(true);
        currentFile.set(null, null);
    }

    /** What the app's threads post when the stand-in goes away is handled before the next test. */
    @After
    public void tearDown() throws Exception {
        if (stub != null) {
            stub.close();
            Thread.sleep(300);
            idle();
        }
        if (controller != null) controller.pause().stop().destroy();
    }

    WaveModeStatus waveModeStatus() {
        try {
            Field waveMode = MainActivity.class.getDeclaredField("waveMode");
            waveMode.setAccessible(true);
            return ((WaveMode) waveMode.get(activity)).waveModeStatus;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Start, and wait until a frame from the stand-in is shown. */
    void collect() throws InterruptedException {
        ((TextView) activity.findViewById(R.id.waveMessage)).setText("");
        click(R.id.waveMode);
        waitFor("a decoded frame", 30000, () -> text(R.id.waveMessage).contains("mm"));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String string(int id) {
        return activity.getString(id);
    }

    boolean toastShown(int id) {
        return string(id).equals(ShadowToast.getTextOfLatestToast());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + ", last toast: " + ShadowToast.getTextOfLatestToast());
            Thread.sleep(50);
        }
    }
}
