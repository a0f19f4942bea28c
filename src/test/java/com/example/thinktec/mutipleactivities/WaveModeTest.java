/*
 * Runs the wave screen end to end against the converter stub. Pressing start probes the baud rate,
 * reads the sensor's identity and plots the frames streamed at 230400. Later tests change the
 * stub's fields while frames stream, to check the install line, the plots for each echo sign and
 * the error paths. The helpers read a plotted Y value by plot view id, series index and point
 * index, and collect launches the stub before starting collection.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WaveModeTest extends AppTestCase {

    XYSeries series(int plot, int index) {
        // Series are indexed in the order the plot's registry lists them, so index 0 and 1 pick
        // the first and second series.
        return ((XYPlot) activity.findViewById(plot)).getRegistry().getSeriesList().get(index);
    }

    int y(int plot, int series, int index) {
        return series(plot, series).getY(index).intValue();
    }

    void collect(int baud, int protocolType, int height) throws Exception {
        launch(baud, protocolType, height);
        collect();
    }

    @Test
    public void startProbesBaudIdentifiesAndPlotsFrames() throws Exception {
        // Height 2500 is in tenths of a mm, so 250.0mm is expected, and the stub's temperature of
        // -25 gives -2.5℃.
        collect(115200, 60, 2500);
        assertEquals("Stop", text(R.id.waveMode));
        String message = text(R.id.waveMessage);
        for (String part : new String[]{"Measured：250.0mm", "Temperature：-2.5℃", "X:3   Y:-2   Z:88",
                "Software version：0815", "Protocol version：V2.03", "Protocol type：60", "Device ID：OLS20260001"}) {
            assertTrue(part + " in " + message, message.contains(part));
        }
        assertEquals(string(R.string.tag_Wave_InstallOK), text(R.id.stateMessage));
        // The stub sets echo to 2500/10=250 and writes 200 wherever |i-250|<8 and 10 elsewhere in
        // the A wave, so point 250 reads 200 and point 100 reads 10.
        assertEquals(200, y(R.id.plot1, 0, 250));
        assertEquals(10, y(R.id.plot1, 0, 100));
        assertEquals(180, y(R.id.plot2, 0, 249));
        assertEquals(0, y(R.id.plot2, 1, 250));
        // The rate that the probe found, 115200, must be kept in shared preferences.
        assertEquals(115200, RuntimeEnvironment.getApplication()
                .getSharedPreferences(SettingHelper.PREFS_NAME, Context.MODE_PRIVATE).getInt(SettingHelper.KEY_BAUDRATE, 0));
        File[] files = new File(Environment.getExternalStorageDirectory(), "waveform").listFiles();
        assertEquals(1, files.length);
        String saved = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(saved.startsWith("G") && saved.endsWith("L\n"));
        // One frame is 10378 chars: G, 4096 A chars, H, 2000 B chars, 48 position chars, I, 128
        // info chars, J0000K, 4096 A chars and L. With the newline that makes 10379, so the file
        // must hold whole frames only.
        assertEquals(0, saved.length() % 10379);
    }

    @Test
    public void installLineShowsFallOffLeanAndInvalidEcho() throws Exception {
        collect(9600, 60, 2500);
        // Each flag stays set when the next is added, so the app must show lean over invalid echo
        // and fall-off over lean.
        stub.invalidEcho = true;
        waitFor("invalid echo", 5000, () -> text(R.id.stateMessage).equals(string(R.string.tag_Wave_InstallErrInvalidEcho)));
        stub.lean = true;
        waitFor("lean", 5000, () -> text(R.id.stateMessage).equals(string(R.string.tag_Wave_InstallErrDeviceLean)));
        stub.fallOff = true;
        waitFor("fall-off", 5000, () -> text(R.id.stateMessage).equals(string(R.string.tag_Wave_InstallErrFallOff)));
    }

    @Test
    public void echoSignsChooseWhatThePlotsShow() throws Exception {
        collect(9600, 60, 2500);
        stub.echoSign = 2;
        // positions from the A part on plot 2, the square wave from 240 to 259, an empty plot 1
        waitFor("echo sign 2", 5000, () -> y(R.id.plot1, 0, 250) == 0 && y(R.id.plot1, 0, 0) == 1
                && y(R.id.plot2, 0, 250) == 120 && y(R.id.plot2, 1, 240) == 120 && y(R.id.plot2, 1, 259) == 120
                && y(R.id.plot2, 1, 260) == 0);
        stub.echoSign = 11;
        waitFor("echo sign 11", 5000, () -> y(R.id.plot1, 0, 250) == 200 && y(R.id.plot2, 0, 249) == 180
                && y(R.id.plot2, 1, 250) == 0);
        stub.echoSign = 12;
        // the long frame: positions from the B part on plot 2
        waitFor("echo sign 12", 5000, () -> y(R.id.plot1, 0, 250) == 200 && y(R.id.plot2, 0, 250) == 120
                && y(R.id.plot2, 0, 249) == 0 && y(R.id.plot2, 1, 250) == 120);
    }

    @Test
    public void framesStoppingWhileCollectingGiveCommProtocolError() throws Exception {
        collect(9600, 60, 2500);
        // The stub keeps collecting but sends no frame, and the app must give up within 15 s and
        // set the button back to Start.
        stub.sendFrames = false;
        waitFor("comm/protocol error", 15000, () -> toastShown(R.string.tag_Wave_CommProtocolError)
                && text(R.id.waveMode).equals("Start"));
    }

    @Test
    public void converterClosingTheConnectionEndsTheSession() throws Exception {
        collect(9600, 60, 2500);
        // hangUp closes every socket but leaves the server listening, so the app must return to
        // WAIT_CONNECTION by itself.
        stub.hangUp();
        waitFor("connect fail", 5000, () -> toastShown(R.string.tag_Handle_ConnectFail)
                && text(R.id.waveMode).equals("Start") && waveModeStatus() == WaveModeStatus.WAIT_CONNECTION);
    }

    @Test
    public void noConverterGivesConnectFailAndResetsButton() throws Exception {
        launch(0);
        click(R.id.waveMode);
        waitFor("connect fail", 5000, () -> toastShown(R.string.tag_Handle_ConnectFail) && text(R.id.waveMode).equals("Start"));
    }

    @Test
    public void sensorAnsweringAtNoRateGivesCheckLine() throws Exception {
        // The stub relays data only when the rate set over RFC 2217 equals the sensor's 38400.
        // This test expects no probed rate to reach it, ending in the check-line toast within 40
        // s.
        launch(38400, 60, 2500);
        click(R.id.waveMode);
        waitFor("check line", 40000, () -> toastShown(R.string.tag_Wave_CheckLinePlease)
                && text(R.id.waveMode).equals("Start"));
    }
}
