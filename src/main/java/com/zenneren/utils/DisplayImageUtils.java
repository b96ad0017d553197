package com.zenneren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.zenneren.R;
import com.zenneren.api.ApiUtils;
import com.zenneren.tasks.WorkerThread;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image into an ImageView from an http(s) URL, a file:// or content:// URI or a plain
 * file path. The placeholder shows while loading and when the image cannot be had. Decoding runs
 * in the background; only the latest request per view is shown, so recycled rows stay right.
 */
public class DisplayImageUtils {

    private static final int PHOTO_SIZE = 1024;
    private static final int USER_SIZE = 256;
    private static final Map<ImageView, String> REQUESTS = new WeakHashMap<>();

    /**
     * A photo in the view's own scale type.
     */
    public static void displayPhoto(ImageView iv, String url) {
        display(iv, url, PHOTO_SIZE, null);
    }

    /**
     * A cover picture, cropped to fill the view.
     */
    public static void displayCoverImage(ImageView iv, String url) {
        display(iv, url, PHOTO_SIZE, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * A cover picture that fills a large header.
     */
    public static void displayFillCoverImage(ImageView iv, String url) {
        display(iv, url, PHOTO_SIZE, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * A small user avatar.
     */
    public static void displayUserImage(ImageView iv, String url) {
        display(iv, url, USER_SIZE, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * A user picture shown large, decoded at full photo size.
     */
    public static void displayUserImageMore(ImageView iv, String url) {
        display(iv, url, PHOTO_SIZE, ImageView.ScaleType.CENTER_CROP);
    }

    private static void display(final ImageView iv, final String url, final int maxSize,
                                final ImageView.ScaleType scaleType) {
        if (iv == null) return;
        REQUESTS.put(iv, url);
        iv.setImageResource(R.drawable.default_img);
        if (StringUtils.isEmpty(url)) {
            return;
        }
        new WorkerThread<Bitmap>(iv.getContext()) {
            @Override
            public Bitmap onWorkInBackground() {
                try {
                    return decode(readBytes(iv, url), maxSize);
                } catch (Exception ex) {
                    LogM.e("Image not loaded: " + url + " (" + ex + ")");
                    return null;
                }
            }

            @Override
            protected void onWorkFinished(Bitmap bitmap) {
                super.onWorkFinished(bitmap);
                // A newer request for this view wins over this one.
                if (bitmap == null || !url.equals(REQUESTS.get(iv))) {
                    return;
                }
                if (scaleType != null) {
                    iv.setScaleType(scaleType);
                }
                iv.setImageBitmap(bitmap);
            }
        }.execute();
    }

    private static byte[] readBytes(ImageView iv, String url) throws IOException {
        InputStream in;
        if (StringUtils.isServerUrl(url)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
        } else if (url.startsWith("file://")) {
            in = new FileInputStream(Uri.parse(url).getPath());
        } else if (url.startsWith("content://")) {
            in = iv.getContext().getContentResolver().openInputStream(Uri.parse(url));
        } else {
            in = new FileInputStream(url);
        }
        if (in == null) {
            throw new IOException("No stream for " + url);
        }
        return ApiUtils.readAll(in);
    }

    /**
     * Decodes at the largest power-of-two reduction that keeps both sides at least maxSize.
     */
    static Bitmap decode(byte[] data, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxSize && bounds.outHeight / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
