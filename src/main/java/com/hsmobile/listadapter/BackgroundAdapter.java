/*
 * Lists the fifteen wall drawables through FrameAdapter so that the background strip can show them
 * and index them by position.
 */
package com.hsmobile.listadapter;

import android.content.Context;

import com.hsmobile.adapter.FrameAdapter;
import com.obronor.magcover.R;

/**
 * The 15 backgrounds, in the order of MainMagActivity.backgroundResIds, so that a tapped position
 * picks the background it shows.
 */
public class BackgroundAdapter extends FrameAdapter {
    public BackgroundAdapter(Context context) {
        // Array order is the contract: position 0 is wall1 and position 14 is wall15, the last
        // item the strip can report.
        super(context, new int[] {
                R.drawable.wall1, R.drawable.wall2, R.drawable.wall3, R.drawable.wall4, R.drawable.wall5,
                R.drawable.wall6, R.drawable.wall7, R.drawable.wall8, R.drawable.wall9, R.drawable.wall10,
                R.drawable.wall11, R.drawable.wall12, R.drawable.wall13, R.drawable.wall14, R.drawable.wall15
        });
    }
}
