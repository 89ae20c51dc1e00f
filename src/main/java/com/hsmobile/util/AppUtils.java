/*
 * Gathers static helpers that the editor calls: decoding a drawable scaled to a target view with
 * BitmapUtils' sampling rules, a short vibration as selection feedback, and a long toast for
 * messages.
 */
package com.hsmobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Small helpers the editor shares: decoding a drawable for a slot, the selection cue and messages.
 */
public class AppUtils {

    /**
     * Decodes the drawable scaled down to about the view's size, as BitmapUtils does for files.
     */
    public static Bitmap decodeResourceForView(Resources resources, int id, ImageView view) {
        // The first pass has inJustDecodeBounds set, so it only fills outWidth and outHeight,
        // giving the drawable's size without allocating its pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);
        // The view's current size, or the screen's if the view has not been laid out yet, is the
        // smallest size the decoded image may shrink to.
        options.inSampleSize = BitmapUtils.sampleSize(options, BitmapUtils.viewWidth(view),
                BitmapUtils.viewHeight(view));
        // Must be cleared again, or the second decode would also read only the bounds and return
        // no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, id, options);
    }

    /**
     * A brief vibration: the cue, beside the highlight, that a slot was selected.
     */
    public static void notifySelection(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
    }

    /**
     * LENGTH_LONG keeps messages, such as the failed-save notice, on screen longer than a short
     * toast.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
