package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaveModeTest extends AppTestCase {

    XYSeries series(int plot, int index) {
        return ((XYPlot) activity.findViewById(plot)).getRegistry().getSeriesList().get(index);
    }

    @Test
    public void startProbesBaudIdentifiesAndPlotsFrames() throws Exception {
        launch(115200, 60, 2500);
        click(R.id.waveMode);
        assertEquals("Stop", text(R.id.waveMode));
        waitFor("a decoded frame", 30000, () -> text(R.id.waveMessage).contains("mm"));
        String message = text(R.id.waveMessage);
        for (String part : new String[]{"Measured：250.0mm", "Temperature：-2.5℃", "X:3   Y:-2   Z:88",
                "Software version：0815", "Protocol version：V2.03", "Protocol type：60", "Device ID：OLS20260001"}) {
            assertTrue(part + " in " + message, message.contains(part));
        }
        assertEquals(string(R.string.tag_Wave_InstallOK), text(R.id.stateMessage));
        assertEquals(200, series(R.id.plot1, 0).getY(250).intValue());
        assertEquals(10, series(R.id.plot1, 0).getY(100).intValue());
        assertEquals(115200, RuntimeEnvironment.getApplication()
                .getSharedPreferences(SettingHelper.PREFS_NAME, Context.MODE_PRIVATE).getInt(SettingHelper.KEY_BAUDRATE, 0));
    }
}
