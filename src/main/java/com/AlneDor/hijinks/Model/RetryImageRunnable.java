package com.AlneDor.hijinks.Model;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Retries loading a bitmap after a failure.
 */
class RetryImageRunnable implements Runnable {
    /** Target whose callback fired failure. */
    final ImageLoadTarget target;

    /**
     * Builds the retry runnable for a failed target.
     *
     * @param target target to retry
     */
    RetryImageRunnable(ImageLoadTarget target) {
        this.target = target;
    }

    /**
     * Retries loading the failed bitmap request.
     */
    @Override
    public void run() {
        // Reads file name, activity and views from the parent callback on every run, so each retry
        // reloads the same file into the same view.
        String fileName = target.parent.fileName;
        Activity activity = target.parent.activity;
        Bitmap bitmap = ImageLoader.loadBitmap(fileName, target.parent.progressBar, target.parent.imageView, activity);
        ImageLoader.showImage(fileName, activity, bitmap);
    }
}
