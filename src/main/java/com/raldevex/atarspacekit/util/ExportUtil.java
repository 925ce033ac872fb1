/*
 * Writes a bitmap as a full-quality JPEG into a directory under a timestamp-suffixed name, then
 * broadcasts a media-scanner request for the new file. A failure to create the directory or to
 * write the file ends in a RuntimeException, and write errors are logged first.
 */
package com.raldevex.atarspacekit.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExportUtil {

    /**
     * The hh field is a 12-hour hour with no AM/PM marker beside it; milliseconds end the suffix,
     * and the JPEG extension is added after it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy-hhmmss.SSS", Locale.ENGLISH);

    public static void exportImageAction(Context context, Bitmap image, String filename, File exportDirectory) {

        // mkdirs returns false for a directory that already exists, so exists() is checked as well
        // before giving up.
        if (!(exportDirectory.mkdirs() || exportDirectory.exists()))
            throw new RuntimeException("Failed to create directory " + exportDirectory.getAbsolutePath());

        filename += "-" + dateFormat.format(new Date());
        File file = new File(exportDirectory, filename + "." + "jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (IOException e) {
            Log.e("exportImageAction", e.getLocalizedMessage(), e);
            throw new RuntimeException(e);
        }

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
}
