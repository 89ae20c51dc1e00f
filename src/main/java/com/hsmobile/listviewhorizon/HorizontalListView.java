/*
 * A Gallery-based horizontal strip for the editor's thumbnails; it adds only a constructor that
 * XML inflation can use and a named way to set the adapter.
 */
package com.hsmobile.listviewhorizon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A horizontally scrolling strip of an adapter's views; setOnItemClickListener reports the tapped
 * position.
 */
public class HorizontalListView extends Gallery {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Delegates to setAdapter, so FrameAdapter subclasses and FilterAdapter, both of them
     * SpinnerAdapters, can be attached.
     */
    public void attachAdapter(SpinnerAdapter adapter) {
        setAdapter(adapter);
    }
}
