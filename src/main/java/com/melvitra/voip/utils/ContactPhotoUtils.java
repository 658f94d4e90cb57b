package com.melvitra.voip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.melvitra.voip.R;
import com.melvitra.voip.contact.ContactInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo helpers for contacts and profiles: temp files the camera, gallery and crop apps write into
 * (shared through the app's FileProvider), copies between uris, and photo bytes and bitmaps.
 */
public class ContactPhotoUtils {
    private static final String TAG = "ContactPhotoUtils";
    private static final String PHOTO_DIR = "photos";
    /** Longest side of a photo scaled down for upload. */
    private static final int MAX_SCALED_SIZE = 1024;

    public static Uri generateTempImageUri(Context context) {
        return generateTempUri(context, "ContactPhoto-" + System.currentTimeMillis() + ".jpg");
    }

    public static Uri generateTempCroppedImageUri(Context context) {
        return generateTempUri(context, "ContactPhoto-" + System.currentTimeMillis() + "-cropped.jpg");
    }

    private static Uri generateTempUri(Context context, String name) {
        File dir = new File(context.getCacheDir(), PHOTO_DIR);
        dir.mkdirs();
        return FileProvider.getUriForFile(context, context.getString(R.string.photo_file_provider_authority),
                new File(dir, name));
    }

    /**
     * Copies the image at inputUri to outputUri, deleting the input afterwards if asked.
     */
    public static boolean savePhotoFromUriToUri(Context context, Uri inputUri, Uri outputUri,
                                                boolean deleteAfterSave) {
        try (InputStream in = context.getContentResolver().openInputStream(inputUri);
             OutputStream out = context.getContentResolver().openOutputStream(outputUri)) {
            byte[] buffer = new byte[16 * 1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException | RuntimeException e) {
            GLog.e(TAG, "can't copy photo " + inputUri + " to " + outputUri + ": " + e);
            return false;
        }
        if (deleteAfterSave) {
            context.getContentResolver().delete(inputUri, null, null);
        }
        return true;
    }

    /**
     * The contact's photo, or the default contact photo when there is no contact or no readable photo.
     */
    public static Bitmap getBitmapForContact(Context context, ContactInfo info) {
        Bitmap bitmap = null;
        if (info != null && !TextUtils.isEmpty(info.mPhotoUri)) {
            byte[] bytes = getImageByteArrayByUri(context, Uri.parse(info.mPhotoUri));
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_default_photo_l);
        }
        return bitmap;
    }

    public static byte[] getBitmapByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The bytes of the image at uri, or null when it can't be read.
     */
    public static byte[] getImageByteArrayByUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            GLog.e(TAG, "can't read photo " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Whether path (a file path or a file: uri) names an existing file.
     */
    public static boolean isLocalImageExist(String path) {
        String filePath = path.startsWith("file:") ? Uri.parse(path).getPath() : path;
        return filePath != null && new File(filePath).exists();
    }

    /**
     * The image at uri decoded with its longest side at most 1024 px.
     */
    public static Bitmap scaleBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SCALED_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
