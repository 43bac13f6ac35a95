/*
 * Small static helpers: the spherical distance between two coordinates, a MIME type guessed from a
 * file name, and writing a bitmap to external storage as a JPEG.
 */
package com.garvilix.santamaria.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;

public class FormatUtil {

    /**
     * Great-circle distance between two points, in kilometers for "kilometer", else in meters.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
        // The arc in degrees times 60 gives nautical miles, times 1.1515 statute miles, and times
        // 1.609344 kilometers; min(1, ...) keeps rounding above 1 from making acos return NaN for
        // equal points.
        dist = Math.toDegrees(Math.acos(Math.min(1, dist))) * 60 * 1.1515 * 1.609344;
        // Any other unit string gives meters, and a null unit throws.
        return unit.equals("kilometer") ? dist : dist * 1000;
    }

    /**
     * MIME type from the file name's extension, "" when unknown.
     */
    public static String getMimeType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type == null ? "" : type;
    }

    /**
     * Writes the bitmap as a JPEG into external storage, null on failure.
     */
    public static File saveBitmapToFile(Bitmap bitmap, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 means the least compression; an existing file with that name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (Exception e) {
            CustomLog.e("saveBitmapToFile " + e.getMessage());
            return null;
        }
    }
}
