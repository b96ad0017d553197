package com.zenneren.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.zenneren.R;
import com.zenneren.api.ApiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user take a picture or pick one from the gallery. The screen that owns it must pass
 * its onActivityResult calls on; a picked image then reaches the listener as a bitmap, its JPEG
 * bytes and the path of a JPEG copy in the app's cache.
 */
public class ImageSelectUtils {

    public static final int REQUEST_CAMERA = 1101;
    public static final int REQUEST_GALLERY = 1102;
    private static final int MAX_SIZE = 1280;

    private final Activity activity;
    private OnImageSelectListener listener;

    public interface OnImageSelectListener {
        void onSelect(Bitmap bitmap, byte[] bytes, String filePath);

        void onError();
    }

    public ImageSelectUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks camera or gallery, then starts the chosen one.
     */
    public void selectImage(final OnImageSelectListener listener) {
        String[] items = {activity.getString(R.string.take_photo), activity.getString(R.string.choose_from_gallery)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_image)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera(listener);
                        } else {
                            openGallery(listener);
                        }
                    }
                })
                .show();
    }

    public void openCamera(OnImageSelectListener listener) {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA, listener);
    }

    public void openGallery(OnImageSelectListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY, listener);
    }

    private void start(Intent intent, int requestCode, OnImageSelectListener listener) {
        this.listener = listener;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            // No app for the intent, or the camera permission is missing.
            ex.printStackTrace();
            if (listener != null) listener.onError();
        }
    }

    /**
     * The camera answers with its thumbnail in the "data" extra; the gallery with a content:// or
     * file:// Uri. Other request codes and cancelled picks are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return;
        if (resultCode != Activity.RESULT_OK || listener == null) return;
        try {
            Bitmap bitmap;
            if (requestCode == REQUEST_CAMERA) {
                Object extra = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
                bitmap = extra instanceof Bitmap ? (Bitmap) extra : null;
            } else {
                Uri uri = data == null ? null : data.getData();
                bitmap = uri == null ? null : DisplayImageUtils.decode(ApiUtils.readAll(openStream(activity, uri)), MAX_SIZE);
            }
            if (bitmap == null) {
                listener.onError();
                return;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bytes = bos.toByteArray();
            File file = new File(cacheDir(activity), "image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            listener.onSelect(bitmap, bytes, file.getAbsolutePath());
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onError();
        }
    }

    static InputStream openStream(Activity activity, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("No stream for " + uri);
        }
        return in;
    }

    static File cacheDir(Activity activity) {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
