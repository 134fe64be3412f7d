package com.pelvevex.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvevex.libs.utils.Utils;
import com.pelvevex.utils.Globals;

import java.util.ArrayList;

/**
 * The launcher. Prepares the database, asks for the permissions that the player needs, then opens
 * the library with the file that another app handed over, if any.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Globals must be set up first, because the database check below reads
        // Globals.getInstance().mDatabase.
        Globals.initData(getApplicationContext());
        // First run: no tables yet, and songs are listed until the user turns audio off.
        if (!Globals.getInstance().mDatabase.isDataExist()) {
            Globals.getInstance().mDatabase.createTable();
            Utils.setBooleanPreferences(getApplicationContext(), "PLAY_AUDIO", true);
        }
        // Only the permissions not yet granted are asked for. When all are granted, the library
        // opens at once and no result callback arrives.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            openLibrary();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Media reading, plus the call state (pause during calls), the microphone (the visualizer)
     * and notifications.
     */
    private static String[] getPermissions() {
        // From Android 13, media reading is split into audio and video permissions, and
        // notifications need a runtime permission. Older versions use READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.POST_NOTIFICATIONS};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // The library opens either way; without the media permission it is just empty.
            openLibrary();
        }
    }

    private void openLibrary() {
        Intent intent = new Intent(this, MainActivity.class);
        // The launch intent's data URI and EXTRA_STREAM are passed on, so MainActivity can load a
        // file that another app opened or sent. The extra is copied only when it is present.
        intent.setData(getIntent().getData());
        Parcelable stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
        }
        startActivity(intent);
        // Finishing keeps the splash off the back stack, so Back from the library does not return
        // here.
        finish();
    }
}
