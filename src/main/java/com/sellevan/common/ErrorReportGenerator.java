/*
 * Packs a fixed list of diagnostic files from the app's private files directory into a zip written
 * to a content URI. writeArchive opens the output stream through the ContentResolver and passes it
 * to zipper, which skips absent files, stores each present one under its bare name, and closes the
 * stream. generateFileName builds a timestamped archive name for naming that URI.
 */
package com.sellevan.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateFormat;

import com.GHL.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

class ErrorReportGenerator {
    private static final String TAG = "error_report";

    public ErrorReportGenerator() {}

    /**
     * The name is the prefix, then year, month, day, hour, minute and second, all joined by
     * underscores, then .zip. HH is the 24-hour clock, so two calls within the same second give
     * the same name.
     */
    public static String generateFileName(String namePrefix) {
        Date now = new Date();
        return namePrefix + "_" + DateFormat.format("yyyy_MM_dd_HH_mm_ss", now) + ".zip";
    }

    /**
     * Returns true only when zipper finishes without throwing. A URI that cannot be opened, an
     * IOException from copying, or any other exception is logged and gives false.
     */
    public static boolean writeArchive(Context context, Uri fileUri) {
        boolean result = false;
        try {
            ArrayList<String> logs = new ArrayList<String>(2);
            logs.add("curr_log.txt");
            logs.add("prev_log.txt");
            logs.add("profile.json");
            logs.add("profiler_results.txt");

            ContentResolver resolver = context.getContentResolver();
            OutputStream outputStream = resolver.openOutputStream(fileUri);
            zipper(context, logs, outputStream);
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "failed " + e);
        }
        return result;
    }

    /**
     * Each name is resolved against getFilesDir, and missing files are skipped. A ZipException is
     * logged and swallowed, leaving a partial archive that the caller still counts as success.
     * Other IOExceptions propagate. The finally block closes zos, which also closes the caller's
     * stream.
     */
    public static void zipper(Context context, ArrayList<String> files, OutputStream stream) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(stream);
        zos.setLevel(Deflater.DEFAULT_COMPRESSION);

        byte[] buffer = new byte[1024];
        try {
            for (String fileName : files) {
                File file = new File(context.getApplicationContext().getFilesDir(), fileName);
                if (!file.exists()) continue;
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (FileInputStream fis = new FileInputStream(file)) {
                    int length;
                    // read returns -1 only at end of file, so the loop copies the file in chunks
                    // of up to 1024 bytes until then.
                    while ((length = fis.read(buffer)) >= 0) {
                        zos.write(buffer, 0, length);
                    }
                }
                zos.closeEntry();
            }
        } catch (ZipException e) {
            Log.e(TAG, "ZipException: " + e);
            e.printStackTrace();
        } finally {
            zos.close();
        }
        Log.i(TAG, "finished");
    }
}
