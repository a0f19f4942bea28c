/*
 * Checks MainActivity's start-up state with no converter reachable (port 0): the waveform page is
 * shown and the parameter page hidden, plot1 holds one series and plot2 two, write storage is
 * requested, the Chinese locale gives Chinese labels, and the bottom navigation toggles the two
 * pages.
 */
package com.example.thinktec.mutipleactivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.BottomNavigationView;

import com.androidplot.xy.XYPlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

    @Test
    public void launchShowsWaveformPageWithBothPlotsAndAsksForStorage() {
        launch(0);
        assertTrue(visible(R.id.waveform));
        assertFalse(visible(R.id.paraSetting));
        assertEquals("Start", text(R.id.waveMode));
        // The registry size counts the series added to each plot.
        assertEquals(1, ((XYPlot) activity.findViewById(R.id.plot1)).getRegistry().size());
        assertEquals(2, ((XYPlot) activity.findViewById(R.id.plot2)).getRegistry().size());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleGetsChineseLayout() {
        // The default locale is switched along with the resource qualifier and restored in
        // finally, so later tests keep their own.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            launch(0);
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals("开始", text(R.id.waveMode));
        assertTrue(visible(R.id.waveform));
        assertFalse(visible(R.id.paraSetting));
    }

    @Test
    public void bottomNavigationSwitchesPages() {
        launch(0);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_paraSetting);
        assertTrue(visible(R.id.paraSetting));
        assertFalse(visible(R.id.waveform));
        navigation.setSelectedItemId(R.id.navigation_wavemode);
        assertTrue(visible(R.id.waveform));
        assertFalse(visible(R.id.paraSetting));
    }
}
