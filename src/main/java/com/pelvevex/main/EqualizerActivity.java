/*
 * Edits equalizer, bass boost and virtualizer settings in preferences and pushes them to the
 * player. A local Equalizer is opened only to read the device's presets, band count, level range
 * and centre frequencies, and it is released in onDestroy. Every user change writes its preference
 * first and then calls apply, which has Globals rebuild the effects from those preferences. Moving
 * a band switches the preset spinner back to Custom.
 */
package com.pelvevex.main;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.Globals;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Equalizer and effects settings. Stores what Globals.initEqualizer reads and applies it to the
 * playing song at once.
 */
public class EqualizerActivity extends AppCompatActivity {

    /**
     * Read for the band count, level range and presets of this device.
     */
    private Equalizer mEqualizer;
    private Spinner spPreset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // Without a player the session falls back to 0.
        int session = Globals.getInstance().mediaPlayer != null ? Globals.getInstance().mediaPlayer.getAudioSessionId() : 0;
        // Priority 0; this instance only supplies device data for building the controls.
        mEqualizer = new Equalizer(0, session);

        bindSwitch(findViewById(R.id.swEqualizer), "IS_EDIT_EQUALIZER");

        // Row 0 means the band levels below; row i + 1 is the device's preset i.
        spPreset = findViewById(R.id.spPreset);
        ArrayList<String> presets = new ArrayList<>();
        presets.add("Custom");
        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
            presets.add(mEqualizer.getPresetName(i));
        }
        spPreset.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, presets));
        String preset = Utils.getStringPref(this, "EQUALIZER_PRESET");
        // A stored preset index i selects row i + 1, so "2" shows row 3, and an empty value shows
        // Custom. The selection is made before the listener is attached.
        spPreset.setSelection(preset.equals("") ? 0 : Integer.parseInt(preset) + 1, false);
        spPreset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The inverse mapping: row 3 stores "2" and row 0 stores "".
                Utils.setStringPref(EqualizerActivity.this, "EQUALIZER_PRESET", position == 0 ? "" : "" + (position - 1));
                apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        LinearLayout llBands = findViewById(R.id.llBands);
        // range[0] is the lowest band level and range[1] the highest, in millibels.
        short[] range = mEqualizer.getBandLevelRange();
        final short minLevel = range[0];
        for (short band = 0; band < mEqualizer.getNumberOfBands(); band++) {
            TextView label = new TextView(this);
            // getCenterFreq returns milliHertz, so 60000 shows as "60 Hz".
            label.setText(String.format(Locale.US, "%d Hz", mEqualizer.getCenterFreq(band) / 1000));
            llBands.addView(label);
            SeekBar seekBar = new SeekBar(this);
            // The bar starts at 0 and is shifted by minLevel. With a range of -1500 to 1500, max
            // is 3000, and a stored level of 0 (also the unset value) gives progress 1500.
            seekBar.setMax(range[1] - minLevel);
            seekBar.setProgress(Utils.getIntPreferences(this, "EQUALIZER" + band) - minLevel);
            // A fixed copy of band for the listener, because the loop variable changes.
            final short current = band;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only touches are stored, so the setProgress calls made during setup write
                    // nothing.
                    if (fromUser) {
                        // Moving a band leaves any preset for the custom levels.
                        Utils.setIntPreferences(EqualizerActivity.this, "EQUALIZER" + current, minLevel + progress);
                        Utils.setStringPref(EqualizerActivity.this, "EQUALIZER_PRESET", "");
                        spPreset.setSelection(0, false);
                        apply();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            llBands.addView(seekBar);
        }

        bindSwitch(findViewById(R.id.swEffect), "IS_EDIT_EFFECT");
        bindStrength(findViewById(R.id.sbBassBoost), "BASSBOOST");
        bindStrength(findViewById(R.id.sbVirtualizer), "VIRTUALIZER");
    }

    /**
     * An on/off switch stored under key.
     */
    private void bindSwitch(SwitchCompat view, final String key) {
        view.setChecked(Utils.getBooleanPreferences(this, key));
        view.setOnCheckedChangeListener((button, isChecked) -> {
            Utils.setBooleanPreferences(this, key, isChecked);
            apply();
        });
    }

    /**
     * A strength bar, 0 to 1000, stored under key.
     */
    private void bindStrength(SeekBar seekBar, final String key) {
        // Progress is stored as is; an unset key reads 0.
        seekBar.setProgress(Utils.getIntPreferences(this, key));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress call made during setup is ignored here as well.
                if (fromUser) {
                    Utils.setIntPreferences(EqualizerActivity.this, key, progress);
                    apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * initEqualizer needs a player; without one the settings wait for the next song.
     */
    private void apply() {
        // Runs only with a live player; otherwise the change lives only in the preferences.
        if (Globals.getInstance().mediaPlayer != null) {
            Globals.getInstance().initEqualizer(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees only this reading Equalizer; the effects that Globals builds are not touched here.
        mEqualizer.release();
    }
}
