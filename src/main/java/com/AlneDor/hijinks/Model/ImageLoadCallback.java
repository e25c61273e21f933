package com.AlneDor.hijinks.Model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * Callback for bitmap load results.
 */
final class ImageLoadCallback implements ImageLoader.BitmapCallback {
    /** Activity for context. */
    final Activity activity;
    /** Image file name. */
    final String fileName;
    /** Target image view. */
    final ImageView imageView;
    /** Optional progress bar. */
    final ProgressBar progressBar;

    /**
     * @param activity activity for context
     * @param fileName image file name
     * @param imageView target view
     * @param progressBar progress bar to update
     */
    ImageLoadCallback(Activity activity, String fileName, ImageView imageView, ProgressBar progressBar) {
        this.activity = activity;
        this.fileName = fileName;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    /**
     * Loads the stored image file with Glide.
     * @param bitmap bitmap shown once the load completes
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // A single-element array, so the retry count is mutable and shared by the target and all
        // its retries.
        final int[] retryCount = new int[]{0};



        RequestBuilder<Bitmap> load = Glide.with(activity)
                                .asBitmap();
        // The path is the app files directory plus "/images/" plus fileName, e.g. "a.jpg" gives
        // ".../files/images/a.jpg".
        load.load(activity.getFilesDir()+"/images/"+fileName);


        // Each call builds a new target with a fresh count, so every onBitmapReady starts again
        // from zero retries.
        load.into(new ImageLoadTarget(this, bitmap, retryCount));
    }

}
