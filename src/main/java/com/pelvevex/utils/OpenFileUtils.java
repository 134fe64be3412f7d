package com.pelvevex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class OpenFileUtils {

    public static void openWith(Activity context, String filePath) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets the chooser start even if the caller's activity task is being torn
            // down; the Activity is still needed for FileProvider and startActivity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(filePath);
            Uri uri;
            if (Build.VERSION.SDK_INT <= 22) {
                uri = Uri.fromFile(file);
            }
            else {
                uri = FileProvider.getUriForFile(context, "com.pelvevex.toeictest.provider", file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // The wildcard type lets the chooser list any app that handles ACTION_VIEW, whatever
            // the file's real type.
            i.setDataAndType(uri, "*/*");
            context.startActivity(Intent.createChooser(i, "Open with..."));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "error", Toast.LENGTH_LONG).show();
        }
    }

    public static void share(Activity context, String filePath, String type) {
        final Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The caller's MIME type decides which apps the chooser offers; a null type leaves the
        // intent untyped.
        i.setType(type);
        try {
            if (Build.VERSION.SDK_INT <= 23) {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                context.startActivity(Intent.createChooser(i, "Share with..."));
            }
            else {
                File file = new File(filePath);
                Uri uri = FileProvider.getUriForFile(context, "com.pelvevex.toeictest.provider", file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(i, "Share with..."));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "error", Toast.LENGTH_LONG).show();
        }
    }

    public static void shareMulti(Activity context, ArrayList<String> mPath, String type) {
        final Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND_MULTIPLE);
        i.setType(type);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<Uri> files = new ArrayList<>();
        try {
            // Every path is converted first, so one path outside the provider's roots throws and
            // cancels the whole share. An empty list still opens the chooser with no streams.
            for (String path : mPath) {
                if (Build.VERSION.SDK_INT <= 23) {
                    files.add(Uri.fromFile(new File(path)));
                }
                else {
                    File file = new File(path);
                    Uri uri = FileProvider.getUriForFile(context, "com.pelvevex.toeictest.provider", file);
                    files.add(uri);
                }
            }
            // Added on all API levels; it has effect only for the content URIs built on newer
            // versions.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            context.startActivity(Intent.createChooser(i, "Share with..."));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context.getApplicationContext(), "error", Toast.LENGTH_LONG).show();
        }
    }
}
