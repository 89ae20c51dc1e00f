/*
 * Gives the square templates' grid its own adapter type while keeping FrameAdapter's array-indexed
 * behaviour unchanged.
 */
package com.hsmobile.adapter;

import android.content.Context;

/**
 * The square templates' grid: the same thumbnails-in-order as FrameAdapter.
 */
public class VuongAdapter extends FrameAdapter {
    public VuongAdapter(Context context, int[] thumbs) {
        super(context, thumbs);
    }
}
