/*
 * Decodes image files at a reduced size in two passes: read the bounds, pick a power-of-two sample
 * with sampleSize, then decode with that sample. decodeFileForView takes its target from an
 * ImageView through viewWidth and viewHeight, which AppUtils also reuses when it decodes
 * drawables.
 */
package com.hsmobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes image files scaled down, so that a large photo is not loaded at full size.
 */
public class BitmapUtils {

    /**
     * Decodes the file scaled down to about the view's size (the screen's, while the view has no
     * size yet).
     */
    public static Bitmap decodeFileForView(String path, ImageView view) {
        return decodeScaledFile(path, viewWidth(view), viewHeight(view));
    }

    /**
     * Decodes the file scaled down by a power of two, as far as it stays at least width x height;
     * null when the file can't be decoded.
     */
    public static Bitmap decodeScaledFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it fills outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        // Cleared so that the second call returns the sampled bitmap rather than only the bounds
        // again.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that divides the bounds read into options down to no less than
     * width x height.
     */
    static int sampleSize(BitmapFactory.Options options, int width, int height) {
        // Doubles while halving once more would still keep both sides at or above the target.
        // Example: a 4000 x 3000 image for a 900 x 700 view passes at 2 (2000 x 1500) and at 4
        // (1000 x 750), but 8 would give 500 wide, so the result is 4. An image already smaller
        // than the target keeps 1. Width and height are expected to be positive, as viewWidth and
        // viewHeight supply.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    static int viewWidth(ImageView view) {
        // A view that has not been laid out reports width 0, so the full display width stands in
        // as the target; viewHeight does the same with the display height.
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    static int viewHeight(ImageView view) {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }
}
