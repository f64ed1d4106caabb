package com.alridor.edlweb2.common.recyclerview;

import android.content.Context;

/**
 * Line between the rows of a list, in the given orientation (1 = vertical).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
