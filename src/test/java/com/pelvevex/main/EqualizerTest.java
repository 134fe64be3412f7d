/*
 * Reaches the equalizer screen the way a user does, by playing a song and then picking the drawer
 * entry. It checks that each control both saves its value and sets the shared audio effects held
 * in Globals.
 */
package com.pelvevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;
import com.pelvevex.Host;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's equalizer reports five bands with no level range and no presets, so a drag is given
 * to a bar's listener with the progress that the user's drag would report.
 */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /**
     * The screen under test, rebuilt by setUp for each case.
     */
    private EqualizerActivity page;

    @Before
    public void setUp() throws Exception {
        Host.newDevice();
        Host.addSong("a.mp3", "Alpha", "Ann", "First", "Pop", 200000);
        MainActivity main = Host.start(null).get();
        // The song is played from the Songs tab before the drawer entry is picked.
        Host.clickRow(main, 3, 0);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnEqualizerAndEffect, 0);
        // The drawer action only starts an intent; building that intent into an activity here is
        // what shows the screen.
        page = Robolectric.buildActivity(EqualizerActivity.class, Host.nextStarted(main)).setup().get();
        Host.idle();
    }

    private static void drag(SeekBar bar, int progress) {
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void theEqualizerTakesABandLevelOrAPreset() {
        ((SwitchCompat) page.findViewById(R.id.swEqualizer)).setChecked(true);
        assertTrue(Globals.getInstance().mEqualizer.getEnabled());
        LinearLayout bands = page.findViewById(R.id.llBands);
        // Ten children for five bands means two children per band, so child 3 is band 1's bar.
        assertEquals(10, bands.getChildCount());
        drag((SeekBar) bands.getChildAt(3), 300);
        // Progress 300 is stored under EQUALIZER1 and applied as level 300, with no offset.
        assertEquals(300, Utils.getIntPreferences(page, "EQUALIZER1"));
        assertEquals(300, Globals.getInstance().mEqualizer.getBandLevel((short) 1));

        Spinner presets = page.findViewById(R.id.spPreset);
        // Spinner position 3 becomes preset 2, so the list holds one entry ahead of the presets.
        presets.getOnItemSelectedListener().onItemSelected(presets, null, 3, 3);
        assertEquals("2", Utils.getStringPref(page, "EQUALIZER_PRESET"));
        assertEquals(2, Globals.getInstance().mEqualizer.getCurrentPreset());
    }

    @Test
    public void effectsApplyBassBoostAndVirtualizerAndOffReleasesThem() {
        ((SwitchCompat) page.findViewById(R.id.swEffect)).setChecked(true);
        drag(page.findViewById(R.id.sbBassBoost), 500);
        drag(page.findViewById(R.id.sbVirtualizer), 700);
        assertEquals(500, Globals.getInstance().mBassBoost.getRoundedStrength());
        assertEquals(700, Globals.getInstance().mVirtualizer.getRoundedStrength());
        assertTrue(Globals.getInstance().mBassBoost.getEnabled());

        ((SwitchCompat) page.findViewById(R.id.swEffect)).setChecked(false);
        // Switching the effects off removes both objects from Globals instead of only disabling
        // them.
        assertNull(Globals.getInstance().mBassBoost);
        assertNull(Globals.getInstance().mVirtualizer);
    }
}
