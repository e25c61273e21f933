package com.AlneDor.hijinks.Model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that receives loaded bitmaps.
 */
class ImageLoadTarget extends SimpleTarget<Bitmap> {
    /** Parent callback. */
    final ImageLoadCallback parent;
    /** Bitmap shown once the load completes. */
    final Bitmap decodedBitmap;
    /** Retry count. */
    final int[] retryCount;

    /**
     * @param parent callback that started the load
     * @param decodedBitmap bitmap shown once the load completes
     * @param retryCount retry count
     */
    ImageLoadTarget(ImageLoadCallback parent, Bitmap decodedBitmap, int[] retryCount){
        super();
        this.parent = parent;
        this.decodedBitmap = decodedBitmap;
        this.retryCount = retryCount;

    }

    /**
     * handles retrying image loading on failure.
     * @param errorDrawable errorDrawable from Glide
     */
    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        try{
            // The count array is shared by every retry of one load. After five failures no further
            // retry is scheduled, but the count still increments.
            if(retryCount[0] < 5){
                // The no-argument Handler posts to the calling thread's looper, one second later.
                new Handler().postDelayed(new RetryImageRunnable(this),1000);
            }
            retryCount[0]++;
        }catch(Exception e ){
        }
    }

    /**
     * Sets image onto tile.
     * @param bitmap loaded image from Glide
     * @param transition transition from Glide
     */
    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        try{
            // Shows the bitmap given at construction; the bitmap delivered to this method is not
            // read.
            parent.imageView.setImageBitmap(decodedBitmap);
            // The progress bar is optional, so it is hidden only when one was supplied.
            if(parent.progressBar != null){
                parent.progressBar.setVisibility(View.GONE);
            }
        }catch(Exception e){

        }

    }


    }
