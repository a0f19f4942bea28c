/*
 * Drives the save-waveform dialog after a collection and reads back what was written. The saved
 * path is taken from the save toast, as its text after the save-path label and a colon. Saving
 * twice shows each car number naming its own .txt file of G…L frames, and saving with nothing
 * collected must give the failure toast.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveWaveformTest extends AppTestCase {

    void save(String carNumber) {
        click(R.id.saveWaveform);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(carNumber);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Collect, stop, and save while the 485 check runs (the stand-in's type 7 is never answered). */
    File collectAndSave(String carNumber) throws Exception {
        collect();
        click(R.id.waveMode);
        waitFor("485 check", 10000, () -> waveModeStatus() == WaveModeStatus.READ_485_COMMOND);
        save(carNumber);
        String prefix = string(R.string.tag_Main_SavePath) + ":";
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix));
        // The file is used only once the app is back at WAIT_CONNECTION, so the check and stop
        // have finished before the next collection starts.
        waitFor("wave mode stopped", 10000, () -> waveModeStatus() == WaveModeStatus.WAIT_CONNECTION);
        return new File(toast.substring(prefix.length()));
    }

    @Test
    public void saveNamesCollectedFramesByCarNumber() throws Exception {
        launch(9600, 7, 2500);
        File first = collectAndSave("A12345");
        Thread.sleep(500);
        File second = collectAndSave("B67890");
        assertEquals("A12345.txt", first.getName());
        assertEquals("B67890.txt", second.getName());
        for (File file : new File[]{first, second}) {
            // ISO-8859-1 maps each byte to one char, so the frame text compares exactly as
            // written. Each save must start with G and end with L and a newline.
            String frames = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(frames.startsWith("G") && frames.endsWith("L\n"));
        }
        assertTrue(first.exists() && second.exists());
    }

    @Test
    public void saveWithNothingCollectedFails() {
        launch(0);
        save("A12345");
        assertTrue(toastShown(R.string.tag_Main_SaveFail));
    }
}
