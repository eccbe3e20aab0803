/*
 * Decodes an image file on a background thread and, if a positive bounding box was given, scales
 * it to fit that box. On the UI thread it puts the result into an ImageView that is held only
 * weakly, then reports the scaled and original sizes to an optional listener. doInBackground opens
 * the stream, decodes it, calls resize and records the decoded dimensions. A missing file or
 * undecodable data yields null, and so does cancellation or a collected view; in those cases
 * nothing is shown and the listener is not called.
 */
package com.melvivik.tell.components.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Async task for loading images
 */
public class AsyncBitmapLoader extends AsyncTask<Void, Void, AsyncBitmapLoader.BitmapReturnValue> {

    private static final String TAG = AsyncBitmapLoader.class.getSimpleName();
    /** ImageView stored as weak reference to avoid activities leaks */
    private final WeakReference<ImageView> imageViewRef;
    private final String imagePath;
    private final int width;
    private final int height;

    private AsyncBitmapLoaderListener listener;

    public AsyncBitmapLoader(ImageView view, String imagePath, int width, int height, AsyncBitmapLoaderListener listener) {
        this.imageViewRef = new WeakReference<>(view);
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    protected BitmapReturnValue doInBackground(Void... params) {
        FileInputStream in = null;
        try {
            final File file = new File(imagePath);
            in = new FileInputStream(file);
            // decodeStream returns null when the bytes are not a decodable image, which is handled
            // just below.
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Log.e(TAG, "Failed decoding image " + imagePath);
                return null;
            }
            BitmapReturnValue retVal = new BitmapReturnValue();
            retVal.bitmap = resize(bitmap, width, height);
            // The original sizes are read from the decoded bitmap before scaling, so the listener
            // can compare them with the scaled bitmap's size.
            retVal.origHeight = bitmap.getHeight();
            retVal.origWidth = bitmap.getWidth();
            return retVal;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Failed loading image " + imagePath);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // silently drop
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(BitmapReturnValue retVal) {
        // A cancelled task is treated as having no result, so the view keeps its current image.
        if (isCancelled()) {
            retVal = null;
        }

        if (imageViewRef != null && retVal != null) {
            final ImageView image = imageViewRef.get();
            if (image != null) {
                image.setImageBitmap(retVal.bitmap);
                if (listener != null) {
                    listener.onBitmapLoaded(retVal.bitmap.getWidth(), retVal.bitmap.getHeight(), retVal.origWidth, retVal.origHeight);
                }
            }
        }
    }

    private Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Scales only when both bounds are positive; otherwise the decoded bitmap is returned
        // unchanged. For a 400x300 box (ratio above 1) and a 1000x500 image (ratio 2), width =
        // (int)(300 * 2) = 600 and height = 300. For a 300x400 box, the same image gets height =
        // (int)(300 / 2) = 150 and width = 300. A square box has a ratio of exactly 1, so it takes
        // the portrait branch.
        if (maxHeight > 0 && maxWidth > 0) {
            // Gets the image's current dimensions.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Get ratio
            float ratio = (float) width / (float) height;
            // Get constraint aspect ratio
            float constraintRatio = (float) maxWidth / (float) maxHeight;

            if (constraintRatio > 1) {
                // constraint ratio is landscape
                width = (int) (maxHeight * ratio);
                height = maxHeight;
            } else {
                // constraint ratio is portrait
                height = (int) (maxWidth / ratio);
                width = maxWidth;
            }

            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else {
            return bitmap;
        }
    }

    /**
     * Carries the scaled bitmap and the pre-scaling size from doInBackground to onPostExecute.
     */
    public static class BitmapReturnValue {
        Bitmap bitmap;
        int origHeight;
        int origWidth;
    }

    public interface AsyncBitmapLoaderListener {
        void onBitmapLoaded(int loadedWidth, int loadedHeight, int origWidth, int origHeight);
    }

}
