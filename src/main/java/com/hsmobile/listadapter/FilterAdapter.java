/*
 * Adapts a list of filter preview bitmaps to image views; ArrayAdapter holds the list, so the
 * count and getItem(i) come straight from it.
 */
package com.hsmobile.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows the filter thumbnails in order: position i is filter i.
 */
public class FilterAdapter extends ArrayAdapter<Bitmap> {
    public FilterAdapter(Context context, List<Bitmap> thumbs) {
        // The layout resource is 0 because getView is overridden and builds its own ImageView, so
        // ArrayAdapter never inflates a layout.
        super(context, 0, thumbs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Follows FrameAdapter's recycling rule: reuse only an ImageView, then always set the
        // bitmap for this position.
        ImageView thumb = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        thumb.setImageBitmap(getItem(position));
        return thumb;
    }
}
