/*
 * Drives the parameter page against a ConverterStub started at a given baud rate, protocol type 60
 * and a stored height of 2500: reading, the shortcut set of the oil box height, input checks, the
 * waveform Start button cutting an operation short, and failures. Both parameter buttons are
 * disabled while an operation runs and enabled again when it ends, so most waits check that
 * together with the closing toast.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParaSettingTest extends AppTestCase {

    /**
     * True only when both are enabled, that is, when no parameter operation is running.
     */
    boolean buttonsEnabled() {
        return activity.findViewById(R.id.ctrlIdReadPara).isEnabled()
                && activity.findViewById(R.id.ctrlIdShortCutSet).isEnabled();
    }

    void setHeight(String height) {
        ((EditText) activity.findViewById(R.id.oilboxheight)).setText(height);
        click(R.id.ctrlIdShortCutSet);
    }

    /**
     * The field is cleared first so a shown value can only come from this read.
     */
    void readHeight() throws InterruptedException {
        ((EditText) activity.findViewById(R.id.oilboxheight)).setText("");
        click(R.id.ctrlIdReadPara);
        waitFor("read success", 20000, () -> toastShown(R.string.tag_Para_ReadSuccess) && buttonsEnabled());
    }

    @Test
    public void readStopsCollectionFindsBaudAndShowsOilBoxHeight() throws Exception {
        // 57600 differs from the stored 9600, so the read must find the rate and store it; the
        // stub starts collecting and the read is expected to stop that.
        launch(57600, 60, 2500);
        stub.collecting = true;
        readHeight();
        assertTrue(!stub.collecting);
        // The stub's 2500 tenths of a millimetre is shown as 250.
        assertEquals("250", text(R.id.oilboxheight));
        assertEquals(57600, RuntimeEnvironment.getApplication()
                .getSharedPreferences(SettingHelper.PREFS_NAME, Context.MODE_PRIVATE).getInt(SettingHelper.KEY_BAUDRATE, 0));
    }

    @Test
    public void shortcutSetWritesHeightInTenths() throws Exception {
        launch(19200, 60, 2500);
        setHeight("180");
        assertTrue(!buttonsEnabled());
        waitFor("set success", 30000, () -> toastShown(R.string.tag_Para_SetSuccess) && buttonsEnabled());
        // The entered 180 reaches the stub in tenths, as 1800.
        assertEquals(1800, stub.height);
        readHeight();
        assertEquals("180", text(R.id.oilboxheight));
    }

    @Test
    public void shortcutSetRejectsEmptyNonNumericAndOutOfRangeHeights() throws Exception {
        launch(19200, 60, 2500);
        setHeight("");
        assertTrue(toastShown(R.string.tag_Main_OilBoxHeightNull));
        setHeight("abc");
        assertTrue(toastShown(R.string.tag_Main_OilBoxIllegalValue));
        setHeight("401");
        // Both 401 and 0 fall outside 1~400; none of the rejected inputs starts an operation,
        // writes the status bar or changes the stub's height.
        assertEquals(string(R.string.tag_Main_OilBoxValueRange) + ": 1~400", ShadowToast.getTextOfLatestToast());
        setHeight("0");
        assertEquals(string(R.string.tag_Main_OilBoxValueRange) + ": 1~400", ShadowToast.getTextOfLatestToast());
        assertTrue(buttonsEnabled());
        assertEquals("", text(R.id.paraSetStatusBar));
        assertEquals(2500, stub.height);
    }

    @Test
    public void waveStartStopsRunningParameterOperationFirst() throws Exception {
        launch(115200, 60, 2500);
        click(R.id.ctrlIdReadPara);
        assertTrue(!buttonsEnabled());
        // Start ends the running read at once, re-enabling the buttons, and collection then shows
        // the stub's height as 250.0mm.
        click(R.id.waveMode);
        assertTrue(buttonsEnabled());
        assertEquals("Stop", text(R.id.waveMode));
        waitFor("a decoded frame", 30000, () -> text(R.id.waveMessage).contains("250.0mm"));
    }

    @Test
    public void replyTooShortToParseEndsOperationWithCommError() throws Exception {
        launch(38400, 60, 2500);
        click(R.id.ctrlIdReadPara);
        // A "+READ:99" line carries no value to parse, which ends the read with a comm error.
        stub.sendLine("+READ:99");
        waitFor("comm error", 5000, () -> toastShown(R.string.tag_Para_CommError) && buttonsEnabled());
    }

    @Test
    public void noConverterGivesConnectFailToast() throws Exception {
        // Port 0 is a closed port, so connecting fails.
        launch(0);
        click(R.id.ctrlIdReadPara);
        waitFor("connect fail", 5000, () -> toastShown(R.string.tag_Handle_ConnectFail) && buttonsEnabled());
    }

    @Test
    public void sensorAnsweringAtNoRateGivesOperatorFail() throws Exception {
        // By this test's name, a stub at 38400 answers at none of the rates the app tries, so the
        // search ends in operator fail and the field stays empty.
        launch(38400, 60, 2500);
        click(R.id.ctrlIdReadPara);
        waitFor("operator fail", 40000, () -> toastShown(R.string.tag_Para_OperatorFail) && buttonsEnabled());
        assertEquals("", text(R.id.oilboxheight));
    }
}
