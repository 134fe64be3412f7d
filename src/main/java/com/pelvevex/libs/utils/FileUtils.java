/*
 * Static helpers over the file system and the device. They measure, copy, write, read and zip
 * files, query RAM and storage sizes, format sizes, open a file in another app, and build tinted
 * or solid-color bitmaps. Several methods catch their own exceptions and print the stack trace
 * instead of throwing, so callers learn of failure only through a return value such as false, a
 * default number, a partial string or an unexpected bitmap. The directory copy and zip walk trees
 * depth first by recursion, while getFileSize walks breadth first with a work list.
 */
package com.pelvevex.libs.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Returns the byte size of a plain file, or of a directory tree summed breadth first through a
     * FIFO work list; null or missing input gives 0. Each entry's length() is added, directories
     * included, so the total also counts what the file system reports as a directory's own length.
     * Directories whose listFiles returns null are skipped rather than failing.
     */
    public static long getFileSize(File dir) {
        if (dir == null) {
            return 0;
        }

        if (!dir.exists()) {
            return 0;
        }

        if (!dir.isDirectory()) {
            return dir.length();
        }

        long result = 0;
        List<File> dirList = new LinkedList<File>();
        dirList.add(dir);

        while (!dirList.isEmpty()) {
            File dirCurrent = dirList.remove(0);
            if (!dirCurrent.exists()) {
                continue;
            }

            File[] files = dirCurrent.listFiles();
            if (files == null || files.length == 0) {
                continue;
            }

            for (File f : files) {
                result += f.length();
                if (f.isDirectory()) {
                    dirList.add(f);
                }
            }
        }
        return result;
    }

    /**
     * Copies a file, or recursively a directory tree, into targetFile. An IOException is printed
     * and swallowed, so a partial copy can be left with no signal to the caller. For a directory,
     * the target is created with mkdir, one level only, before each child name is copied into it.
     */
    public static void copyFile(File sourceFile, File targetFile) {
        InputStream in;
        OutputStream out;
        try {
            if (sourceFile.isDirectory()) {
                String files[] = sourceFile.list();
                if (!targetFile.exists()) {
                    targetFile.mkdir();
                }
                if (files == null) {
                    return;
                }
                int filesLength = files.length;
                for (int i = 0; i < filesLength; i++) {
                    File src1 = new File(sourceFile, files[i]);
                    File dest = new File(targetFile, files[i]);
                    copyFile(src1, dest);
                }
            } else {
                in = new FileInputStream(sourceFile);
                // A file copied onto an existing directory lands inside it under the source's
                // name; any other target path is created or overwritten as a file.
                if (!targetFile.isDirectory()) {
                    out = new FileOutputStream(targetFile);
                } else {
                    out = new FileOutputStream(targetFile.getAbsolutePath() + "/" + sourceFile.getName());
                }
                try {
                    copyFile(in, out);
                    out.flush();
                } finally {
                    in.close();
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes sBody to sFileName inside targetFile, creating the whole directory chain first. An
     * existing file of that name is overwritten, because FileWriter is opened without append mode.
     */
    public static void generateNoteOnSD(File targetFile, String sFileName,
                                        String sBody) {
        try {
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            }

            File gpxfile = new File(targetFile, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            try {
                writer.append(sBody);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file line by line and rejoins it with '\n', so every line, the last included, ends
     * in a newline and CRLF endings become LF. A missing file yields an empty string.
     */
    public static String readText(String path) {
        File file = new File(path);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            // on a read error, return whatever was read so far
        }
        return text.toString();
    }

    /**
     * The boolean from renameTo is dropped, so a rename that did not happen is silent.
     */
    public static void renameFile(File fromFile, File toFile) {
        fromFile.renameTo(toFile);
    }

    /**
     * Pumps bytes through a 1 KB buffer until read returns -1; it neither flushes nor closes
     * either stream, leaving that to the caller.
     */
    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean deleteFiles(Context context, File file) {
        try {
            if (file.isDirectory()) {
                String[] children = file.list();
                if (children != null && children.length > 0) {
                    File firstRecord = new File(file, children[0]);
                    if (firstRecord.isDirectory()) {
                        return deleteFiles(context, firstRecord);
                    }
                    return new File(file, children[0]).delete();
                }
            }
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void deleteFromMediaStore(Context context, File file) {
        String[] paths = new String[]{file.getAbsolutePath()};

        ContentResolver contentResolver = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri,
                MediaStore.Files.FileColumns.DATA + "=?", paths);

        // retry if the file is still there
        if (file.exists()) {
            contentResolver.delete(filesUri,
                    MediaStore.Files.FileColumns.DATA + "=?", paths);
        }
    }

    /**
     * Zips source into a new archive at target and returns true, or false after printing the
     * exception. A single file becomes one entry named by its last path segment. A directory goes
     * to zipSubFolder with the length of its parent path, so entry names start with the folder's
     * own name.
     */
    public static boolean zip(String source, String target) {
        File file = new File(source);
        try (FileOutputStream fos = new FileOutputStream(target);
             ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
                    fos))) {
            /**
             * check the file or folder
             */
            if (!file.isDirectory()) {
                byte data[] = new byte[2048];
                FileInputStream fi = new FileInputStream(source);
                BufferedInputStream bi = new BufferedInputStream(fi, 2048);
                try {
                    ZipEntry entry = new ZipEntry(getLastPathComponent(source));
                    zos.putNextEntry(entry);
                    int counter;
                    while ((counter = bi.read(data, 0, 2048)) != -1) {
                        zos.write(data, 0, counter);
                    }
                } finally {
                    bi.close();
                }
            } else {
                // go through folder
                zipSubFolder(zos, file, file.getPath().length() - file.getName().length());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds each regular file under folder as an entry named by its path without the first
     * basePathLength characters. It recurses into subdirectories with the same base length, so all
     * names stay relative to one root. Empty directories get no entry, and each entry is closed by
     * the next putNextEntry or by closing the stream.
     */
    private static void zipSubFolder(ZipOutputStream out, File folder,
                                     int basePathLength) throws IOException {

        final int BUFFER = 2048;

        File[] fileList = folder.listFiles();
        BufferedInputStream origin;
        for (File file : fileList) {
            if (file.isDirectory()) {
                // go through folder
                zipSubFolder(out, file, basePathLength);
            } else {
                byte data[] = new byte[BUFFER];
                String unmodifiedFilePath = file.getPath();
                // Example: basePathLength 8 for "/sdcard/" turns "/sdcard/a/b.txt" into "a/b.txt".
                String relativePath = unmodifiedFilePath
                        .substring(basePathLength);
                Log.i("ZIP SUBFOLDER", "Relative Path : " + relativePath);
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);

                try {
                    ZipEntry entry = new ZipEntry(relativePath);
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        }
    }

    /**
     * Splits on '/' and returns the last piece; for "a/b/" it still returns "b", because split
     * drops trailing empty strings.
     */
    public static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        return segments[segments.length - 1];
    }

    /**
     * Reads available system memory from ActivityManager.MemoryInfo and converts bytes to
     * kilobytes by dividing by 1024.
     */
    public static long getAvailableRam(Context context) {
        long size;
        ActivityManager actManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        size = memInfo.availMem / 1024;
        return size;
    }

    /**
     * Parses the first line of /proc/meminfo, normally the total-memory line in kilobytes. The
     * text before " kB" is split on spaces and its last token is parsed, so "MemTotal:
     * 3882408 kB" gives 3882408. If the file cannot be read, the starting value 1000 is returned.
     */
    public synchronized static long getTotalRam() {
        long size = 1000;
        try (RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r")) {
            String load = reader.readLine().split(" kB")[0];
            String[] sizes = load.split(" ");
            size = Long.parseLong(sizes[sizes.length - 1]);
            size = Math.round(size);
            return size;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return size;
    }

    /**
     * Total bytes are block size times block count for the external storage root; the long cast
     * keeps the product out of int range.
     */
    public static long getTotalExternalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long sdAvailSize = stat.getBlockSize()
                * (long) stat.getBlockCount();
        return sdAvailSize;
    }

    public static long getTotalInternalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long sdAvailSize = stat.getBlockSize()
                * (long) stat.getBlockCount();
        return sdAvailSize;
    }

    /**
     * getFreeBlocks counts all free blocks, so this can exceed what an app is actually allowed to
     * write.
     */
    public static long getFreeInternalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long sdAvailSize = stat.getBlockSize()
                * (long) stat.getFreeBlocks();
        return sdAvailSize;
    }

    public static long getFreeExternalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long sdAvailSize = stat.getBlockSize()
                * (long) stat.getFreeBlocks();
        return sdAvailSize;
    }

    /**
     * Formats a size given in kilobytes. Above 1,048,576 KB it prints GB, above about 1 MB it
     * prints MB, and otherwise it prints the raw KB count. Example: 3,145,728 KB gives "3.00 GB",
     * and 524,288 KB gives 0.5 GB times 1024, "512.00 MB".
     */
    public static String convertKBToGB(long size) {
        String result;
        double value;
        double gb = 1024 * 1024;
        value = size / gb;
        DecimalFormat df = new DecimalFormat("0.00");
        if (value > 1) {
            result = df.format(value);
            result += " GB";
        } else if (value < 1 && value > 0.001) {
            result = df.format(value * 1024);
            result += " MB";
        } else {
            result = df.format(size);
            result += " KB";
        }
        return result;
    }

    /**
     * Launches an ACTION_VIEW activity for the file with a MIME type guessed from its extension,
     * using FLAG_ACTIVITY_NEW_TASK so any Context can start it. Any failure, such as no matching
     * app, becomes a long toast rather than an exception.
     */
    public static void open(Context context, String path) {
        try {
            File file = new File(path);
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            String mimeType = getMimeType(file.getAbsolutePath());
            myIntent.setDataAndType(Uri.fromFile(file), mimeType);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } catch (Exception e) {
            Toast.makeText(context, "No applications can open " + path,
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Looks up the last dot-separated segment in MimeTypeMap; an unknown extension yields null,
     * which leaves the intent type unset.
     */
    private static String getMimeType(String url) {
        String extension = null;
        String[] urlSplit = url.split("\\.");
        extension = urlSplit[urlSplit.length - 1];
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Decodes a drawable resource and redraws it onto a new ARGB_8888 bitmap through an SRC_IN
     * filter, so each visible pixel takes the given color while its alpha is kept. If a later step
     * throws or runs out of memory, the untinted decoded bitmap is returned, or null if decoding
     * itself failed.
     */
    public static Bitmap drawableToBitmap(Context context, int sampleID,
                                          String color) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    sampleID);
            Paint paint = new Paint();
            ColorFilter filter = new PorterDuffColorFilter(
                    Color.parseColor(color), PorterDuff.Mode.SRC_IN);
            paint.setColorFilter(filter);

            Bitmap bmOut = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOut);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return bmOut;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns a 64 by 64 bitmap filled with the parsed color. If Color.parseColor rejects the
     * string, the already allocated bitmap is still returned, but unfilled and transparent; null
     * comes back only when allocation fails.
     */
    public static Bitmap colorToBitmap(String color) {
        Bitmap dest = null;

        try {
            dest = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            dest.eraseColor(Color.parseColor(color));
            return dest;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        return dest;
    }
}
