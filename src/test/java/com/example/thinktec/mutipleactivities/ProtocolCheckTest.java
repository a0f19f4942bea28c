/*
 * Runs the app against the converter stub and checks the protocol check that follows a stop. One
 * helper collects and then stops; another waits for the green OK message and for the stub to have
 * left collection. Three sensor kinds are covered: Modbus type 60, framed type 29 and
 * self-reporting type 44. A fourth test restarts collection while type 7's unanswered check is
 * still running.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolCheckTest extends AppTestCase {

    void stopAfterCollection(int protocolType) throws Exception {
        launch(115200, protocolType, 2500);
        collect();
        click(R.id.waveMode);
        // Stopping turns the button back to Start and shows the save button, and both callers rely
        // on that before waiting for the check.
        assertEquals("Start", text(R.id.waveMode));
        assertTrue(visible(R.id.saveWaveform));
    }

    void checkOkAfterStop(int protocolType) throws Exception {
        stopAfterCollection(protocolType);
        waitFor("check OK", 20000, () -> text(R.id.protocolMessage).equals(string(R.string.tag_Wave_ProtocolCheckOK)));
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.protocolMessage)).getCurrentTextColor());
        // The stub clears collecting only on an AT+WRITE to register 201 with value 7, so this
        // shows the app sent that command after stopping.
        assertTrue(!stub.collecting);
    }

    @Test
    public void stopChecksModbusSensor() throws Exception {
        checkOkAfterStop(60);
    }

    @Test
    public void stopChecksSensorOfCqsyGroup() throws Exception {
        checkOkAfterStop(29);
    }

    @Test
    public void stopChecksSelfReportingSensor() throws Exception {
        checkOkAfterStop(44);
    }

    @Test
    public void startDuringCheckCollectsAgainOnSameConnection() throws Exception {
        stopAfterCollection(7);
        waitFor("485 check", 10000, () -> waveModeStatus() == WaveModeStatus.READ_485_COMMOND);
        // The stub has no head byte for type 7 and never answers its query, so the check keeps
        // waiting. The new height 1800 (tenths of a mm) must then show as 180.0mm once collection
        // restarts.
        stub.height = 1800;
        collect();
        assertEquals("Stop", text(R.id.waveMode));
        assertEquals("", text(R.id.protocolMessage));
        assertTrue(text(R.id.waveMessage).contains("180.0mm"));
        // the identity read again after frames came in holds nothing of them
        assertTrue(text(R.id.waveMessage).endsWith("Device ID：OLS20260001\r\n"));
    }
}
