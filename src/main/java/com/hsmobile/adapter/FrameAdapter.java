/*
 * Supplies one ImageView per drawable resource id in an array, in array order, to a grid or strip.
 * getCount, getItem and getView all index the same array, so its length fixes the item count and a
 * tapped position maps straight back to one id; subclasses only choose the array.
 */
package com.hsmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows each thumbnail drawable, in the order given, as one item of a grid or strip.
 */
public class FrameAdapter extends BaseAdapter {
    Context context;
    int[] thumbs;

    public FrameAdapter(Context context, int[] thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    @Override
    public int getCount() {
        return thumbs.length;
    }

    @Override
    public Object getItem(int position) {
        return thumbs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is already an ImageView, so a list that hands back
        // another view type still gets a fresh one; the image is always reset for the new
        // position.
        ImageView thumb = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        thumb.setImageResource(thumbs[position]);
        return thumb;
    }
}
