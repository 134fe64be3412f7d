package com.pelvevex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.pelvevex.main.MainActivity;
import com.pelvevex.toeictest.R;
import com.pelvevex.utils.KeyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Starts the app inside Robolectric, its host here:
 * {@code mvn -B test -Dtest=AppStart -Dmusic=DIR}. The audio files of DIR are copied to Music/ on
 * the emulated external storage and made known to the host's media player; then the launcher
 * activity runs into the main screen, whose tab titles are printed; the Songs tab is picked and
 * the screen's picture is saved to target/app-start.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.newDevice();
        String music = System.getProperty("music", "");
        // Without -Dmusic, or when DIR is not a readable directory, nothing is copied and the
        // library starts empty.
        File[] files = music.equals("") ? null : new File(music).listFiles();
        if (files != null) {
            for (File source : files) {
                // MUSIC_TYPE holds upper-case suffixes. Locale.US keeps the case mapping
                // independent of the default locale.
                String name = source.getName().toUpperCase(Locale.US);
                for (String type : KeyUtils.MUSIC_TYPE) {
                    if (source.isFile() && name.endsWith(type)) {
                        File target = new File(KeyUtils.SDCARD_PATH + "/Music", source.getName());
                        target.getParentFile().mkdirs();
                        Files.copy(source.toPath(), target.toPath());
                        // Null tags register no title, artist, album or genre. Each copied file
                        // gets a duration of 180000 ms, three minutes.
                        Host.register(target, null, null, null, null, 180000);
                    }
                }
            }
        }
        // A null intent means a plain launcher start.
        MainActivity activity = Host.start(null).get();
        System.out.println("Tabs:");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Shows the songs, as a user would by picking their tab.
        tabs.getTabAt(3).select();
        // Runs the work posted by the tab selection, so the titles and the picture reflect the
        // Songs page.
        Host.idle();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("  " + tabs.getTabAt(i).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
