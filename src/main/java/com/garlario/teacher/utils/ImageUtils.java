/*
 * Android image helpers built on BitmapFactory and ExifInterface. Both compress methods follow one
 * path: read the bounds only, pick a power-of-two inSampleSize so the decode stays near the
 * target, decode, resize exactly with scale, turn by the angle from readRotation, and write
 * through writeJpeg. scale and rotate recycle the bitmap they replace, so callers use only the
 * returned one. getAbsoluteImagePath turns a picker's Uri into a readable path, and
 * createEmptyImageFile makes a target file.
 */
package com.garlario.teacher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.garlario.teacher.AppContext;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具: finds the file behind a picked picture, shrinks and turns photos upright before they
 * are uploaded, and makes the files the camera writes into.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * 压缩质量: the longest side in pixels and the JPEG quality of a compressed picture.
     */
    public enum ImageQuality {
        /**
         * Example: HIGH on a 4000 x 3000 photo gives at most 1920 x 1440 at JPEG quality 90.
         */
        LOW(800, 70), MEDIUM(1280, 80), HIGH(1920, 90);

        private final int maxSide;
        private final int jpegQuality;

        ImageQuality(int maxSide, int jpegQuality) {
            this.maxSide = maxSide;
            this.jpegQuality = jpegQuality;
        }
    }

    /**
     * The file path of a picked picture. A file:// Uri gives its path; a content:// Uri gives the
     * MediaStore DATA column, or, when the provider has none, a copy of the picture in the app's
     * cache. Null when neither works.
     */
    public static String getAbsoluteImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so no resolver query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Only the DATA column is requested. A provider that rejects it may throw, and the
            // catch below sends that case to the copy route.
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && !cursor.isNull(column)) {
                    return cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            // The failure is only logged; control falls through to copying the stream.
            Log.w(TAG, "no DATA column for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            // Each call makes a new file, even for the same Uri.
            File copy = File.createTempFile("picked_", ".jpg", context.getCacheDir());
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "cannot copy " + uri, e);
            return null;
        } finally {
            // Both streams are closed whatever happened; closeQuietly skips the null ones.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Writes a new JPEG in the app's cache dir whose longest side is at most the quality's, turned
     * upright per the photo's EXIF orientation. Null when the file cannot be read or written.
     */
    public static File compressAndRotateImageFile(Context context, File file, ImageQuality quality) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Non-positive bounds mean the file is not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // The sample doubles while the halved longest side still reaches maxSide, so the decoded
        // side stays at least maxSide. For example, 4000 with maxSide 1280: 2000 >= 1280 gives 2,
        // then 1000 < 1280 stops, so the decode is at 2000.
        while (longest / (options.inSampleSize * 2) >= quality.maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Exact scaling finishes what sampling left: 2000 x 1500 at scale 0.64 becomes 1280 x 960.
        // Math.max(1, ...) keeps a thin side from rounding to 0.
        if (longest > quality.maxSide) {
            float scale = (float) quality.maxSide / longest;
            bitmap = scale(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)));
        }
        // Turned after resizing, so the longest side keeps its bound whatever the angle.
        bitmap = rotate(bitmap, readRotation(path));
        try {
            // A new cache file is made on each call; the source file is left untouched.
            File compressed = File.createTempFile("compressed_", ".jpg", context.getCacheDir());
            // On a failed write the partial file is deleted before null is returned.
            if (!writeJpeg(bitmap, compressed, quality.jpegQuality)) {
                compressed.delete();
                return null;
            }
            return compressed;
        } catch (IOException e) {
            Log.w(TAG, "cannot write compressed image", e);
            return null;
        } finally {
            // Runs on every path after decoding, including the successful return, because the JPEG
            // is already on disk by then.
            bitmap.recycle();
        }
    }

    /**
     * Rewrites the file at path as a JPEG of width x height, turned upright per its EXIF
     * orientation. A file that cannot be read or written is left as it was.
     */
    public static void compressAndRotateBitmap(Context context, String path, int width, int height) {
        // A null path or a non-positive size leaves the file as it was.
        if (path == null || width <= 0 || height <= 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        options.inSampleSize = 1;
        // Unlike compressAndRotateImageFile, both sides must stay at or above the target. For 4000
        // x 3000 to 1000 x 1000, 2000 and 1500 give 2, then 750 < 1000 stops, so the decode is at
        // 2000 x 1500.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        // The bitmap is resized to exactly width x height, whatever the source's proportions, and
        // then turned by the EXIF angle.
        bitmap = rotate(scale(bitmap, width, height), readRotation(path));
        // Written beside the file first, so a failed write leaves the original in place.
        File target = new File(path);
        File temp = new File(path + ".tmp");
        // renameTo puts the new JPEG in the original's place only after it is fully written. If
        // either step fails, the temp file is removed.
        if (!writeJpeg(bitmap, temp, ImageQuality.HIGH.jpegQuality) || !temp.renameTo(target)) {
            temp.delete();
        }
        bitmap.recycle();
    }

    /**
     * A new empty .jpg in the app's external pictures dir (the app's files dir when there is no
     * external storage); each call makes another file. Null when it cannot be created.
     */
    public static File createEmptyImageFile() {
        Context context = AppContext.getInstance();
        // Null when external storage is not available, which is why the internal files dir is used
        // instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // An existing directory passes; otherwise mkdirs must succeed.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return null;
        }
        try {
            // createTempFile adds random digits after the prefix, so two calls in the same
            // millisecond still get distinct names.
            return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            Log.w(TAG, "cannot create image file in " + dir, e);
            return null;
        }
    }

    /**
     * Degrees to turn the photo clockwise so it stands upright; 0 when it has no EXIF orientation.
     */
    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall to the default case and are not turned.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file or EXIF block counts as upright.
            return 0;
        }
    }

    /**
     * Returns the input itself when its size already matches.
     */
    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can return its input, and recycling it then would destroy the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on; a 90 or 270 degree turn swaps width and height.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // As in scale, the input is recycled only when a new bitmap came back.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int jpegQuality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // written reports whether encoding succeeded and is returned after the flush.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
            out.flush();
            return written;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are swallowed, because by then the caller has its result.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
