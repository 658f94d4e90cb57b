package com.melvitra.voip.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melvitra.voip.utils.GLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads contact and profile photos (content, file or resource uris) off the main thread and shows
 * them in image views, decoded no larger than needed for the requested size.
 */
public class ContactPhotoManager {
    private static final String TAG = "ContactPhotoManager";

    /** One decoding thread for the whole app. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static ContactPhotoManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The uri each view waits for, so only the latest request of a recycled view is shown. */
    private final Map<ImageView, Uri> mPending = new WeakHashMap<>();

    private ContactPhotoManager(Context context) {
        mContext = context;
    }

    public static synchronized ContactPhotoManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ContactPhotoManager(appContext);
        }
        return sInstance;
    }

    /**
     * Shows the photo at uri in view once it is decoded at about sizePx. A photo that can't be
     * read leaves the view as it is.
     */
    public void loadPhoto(final ImageView view, final Uri uri, final int sizePx) {
        if (uri == null) {
            mPending.remove(view);
            return;
        }
        mPending.put(view, uri);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, sizePx);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(mPending.get(view))) {
                            mPending.remove(view);
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Uri uri, int sizePx) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (options.outWidth / (sample * 2) >= sizePx && options.outHeight / (sample * 2) >= sizePx) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            GLog.e(TAG, "can't load photo " + uri + ": " + e);
            return null;
        }
    }
}
