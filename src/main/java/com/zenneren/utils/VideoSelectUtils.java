/*
 * Launches a system pick for a video and turns the result into a local file path plus an optional
 * thumbnail. selectVideo stores the listener and starts the request. The owning activity forwards
 * onActivityResult, which resolves the Uri, copies content into the directory
 * ImageSelectUtils.cacheDir gives, tries to make a thumbnail, saves it as a JPEG and reports
 * through the listener.
 */
package com.zenneren.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a video from the gallery. The screen that owns it must pass its
 * onActivityResult calls on; the listener then gets the video's local path and, when one can be
 * made, a thumbnail with the path of its JPEG copy (else null for both).
 */
public class VideoSelectUtils {

    public static final int REQUEST_VIDEO = 1103;

    private final Activity activity;
    private OnVideoSelectListener listener;

    public interface OnVideoSelectListener {
        void onSelect(String filePath, Bitmap thumb, String thumbPath);

        void onError();
    }

    public VideoSelectUtils(Activity activity) {
        this.activity = activity;
    }

    public void selectVideo(OnVideoSelectListener listener) {
        // The listener is stored before launching, because onActivityResult drops any result when
        // no listener is set.
        this.listener = listener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        try {
            activity.startActivityForResult(intent, REQUEST_VIDEO);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (listener != null) listener.onError();
        }
    }

    /**
     * A file:// Uri is used in place; a content:// one is copied into the app's cache first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled picks and a missing listener end here silently, with
        // neither callback.
        if (requestCode != REQUEST_VIDEO || resultCode != Activity.RESULT_OK || listener == null) return;
        try {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                listener.onError();
                return;
            }
            String path;
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                // The copy is always named .mp4 with a millisecond stamp, whatever the picked
                // video's format.
                File file = new File(ImageSelectUtils.cacheDir(activity), "video_" + System.currentTimeMillis() + ".mp4");
                InputStream in = ImageSelectUtils.openStream(activity, uri);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                path = file.getAbsolutePath();
            }
            Bitmap thumb = null;
            String thumbPath = null;
            try {
                // A thumbnail failure is caught here so it does not abort the pick; the path is
                // still reported, with a null thumbnail and a null thumbPath.
                thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (thumb != null) {
                File thumbFile = new File(ImageSelectUtils.cacheDir(activity), "thumb_" + System.currentTimeMillis() + ".jpg");
                OutputStream out = new FileOutputStream(thumbFile);
                try {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } finally {
                    out.close();
                }
                thumbPath = thumbFile.getAbsolutePath();
            }
            listener.onSelect(path, thumb, thumbPath);
        } catch (Exception ex) {
            ex.printStackTrace();
            listener.onError();
        }
    }
}
