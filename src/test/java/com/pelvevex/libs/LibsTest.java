/*
 * Checks helpers of the libs package one case at a time. The first case builds a library through
 * Host and drives a song's rename dialog. The other cases call the helpers directly: time strings,
 * signed numbers, random picks, preferences, an SMS intent, and file handles left open after
 * zipping and reading the RAM size.
 */
package com.pelvevex.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.pelvevex.Host;
import com.pelvevex.libs.utils.FileUtils;
import com.pelvevex.libs.utils.IntentUtils;
import com.pelvevex.libs.utils.Utils;
import com.pelvevex.main.MainActivity;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibsTest {

    @Test
    public void anEmptyTextInTheDialogSendsNothing() throws Exception {
        Host.newDevice();
        File alpha = Host.addSong("a.mp3", "Alpha", "Ann", "First", "Pop", 200000);
        MainActivity activity = Host.start(null).get();
        // Row 0 of page 3, the Songs tab, is Alpha, the only song.
        Host.rowAction(activity, 3, 0, "Rename");
        // Two spaces count as empty text, so the dialog must stay open and the stored name must
        // keep its tag value, which the database holds in capitals.
        Host.typeAndOk("  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("ALPHA", Globals.getInstance().mDatabase.getMusic(alpha.getAbsolutePath()).mDisplayName);
        dialog.findViewById(R.id.rlCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timesFormatAndParseBothWays() {
        assertEquals("00:00", Utils.convertMilisecondToHours(0));
        // 205000 ms is 205 s, or three minutes and 25 s, so the result is "03:25". 3723000 ms is
        // one hour, two minutes and three seconds, and the hour is not padded.
        assertEquals("03:25", Utils.convertMilisecondToHours(205000));
        assertEquals("1:02:03", Utils.convertMilisecondToHours(3723000));
        assertEquals(205000, Utils.convertMinuteToMilisecond("03:25"));
        assertEquals(3723000, Utils.convertMinuteToMilisecond("1:02:03"));
        // Null and text that is not a time both parse to 0 instead of failing.
        assertEquals(0, Utils.convertMinuteToMilisecond(null));
        assertEquals(0, Utils.convertMinuteToMilisecond("soon"));
    }

    @Test
    public void numbersAcceptASign() {
        assertTrue(Utils.isNumber("-1"));
        assertTrue(Utils.isNumber("12"));
        // Only whole numbers with an optional sign pass; letters, a decimal point and the empty
        // string fail.
        assertFalse(Utils.isNumber("Addddddddddd"));
        assertFalse(Utils.isNumber("1.5"));
        assertFalse(Utils.isNumber(""));
    }

    @Test
    public void randomStaysInBoundsAndOffTheExcluded() {
        for (int i = 0; i < 100; i++) {
            // The bounds are inclusive: from 0 to 4, removing 0, 2 and 4 leaves 1 and 3.
            int value = Utils.getRandomWithExclusion(0, 4, Arrays.asList(0, 2, 4));
            assertTrue(value == 1 || value == 3);
        }
        for (int i = 0; i < 20; i++) {
            // With every value excluded, the call must still return, and the test only asks that
            // the result stay within 2 and 3.
            int value = Utils.getRandomWithExclusion(2, 3, Arrays.asList(2, 3));
            assertTrue(value == 2 || value == 3);
        }
    }

    @Test
    public void unsetPreferencesReadAsEmptyAndTheSavedListHoldsNoDuplicates() {
        Context context = RuntimeEnvironment.getApplication();
        // Keys that were never written read as false, 0 and the empty string.
        assertFalse(Utils.getBooleanPreferences(context, "PLAY_VIDEO"));
        assertEquals(0, Utils.getIntPreferences(context, "CUR_PAGE"));
        assertEquals("", Utils.getStringPreferences(context, "SAVE_PAGE3"));
        assertEquals("", Utils.getStringPref(context, "EQUALIZER_PRESET"));
        Utils.setArrayPref(context, "SEARCH_LOG", "rock");
        Utils.setArrayPref(context, "SEARCH_LOG", "jazz");
        // Saving "rock" a second time adds nothing, and "rock" keeps its first place.
        Utils.setArrayPref(context, "SEARCH_LOG", "rock");
        assertEquals(Arrays.asList("rock", "jazz"), Utils.getArrayPref(context, "SEARCH_LOG"));
    }

    @Test
    public void anSmsKeepsItsNumber() {
        IntentUtils.sendSMS(RuntimeEnvironment.getApplication(), "5550100", "Hi");
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("5550100", sms.getStringExtra("address"));
        assertEquals("Hi", sms.getStringExtra("sms_body"));
    }

    /**
     * The entries of /proc/self/fd are the descriptors the test process holds open, so this needs
     * a host that has /proc.
     */
    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void readingTheRamAndZippingAFileLeaveNoFileOpen() throws Exception {
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[5000]);
        String zip = song.getPath() + ".zip";
        // This first run opens whatever the calls open only once, so the count below starts after
        // that.
        assertTrue(FileUtils.zip(song.getPath(), zip));
        assertTrue(FileUtils.getTotalRam() > 0);
        int open = openFiles();
        for (int i = 0; i < 20; i++) {
            FileUtils.getTotalRam();
            FileUtils.zip(song.getPath(), zip);
        }
        // Twenty rounds of two calls would add at least 20 descriptors if each call kept a file
        // open; the margin of 10 allows for the runtime's own files.
        assertTrue(openFiles() < open + 10);
    }
}
