/*
 * Gives every cell the same offset on all four sides, so two neighbouring cells end up 2 × spacing
 * apart while the grid's outer edge gets a single spacing.
 */
package com.alridor.edlweb2.common.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gap, in pixels, around each cell of a grid.
 */
public class GridSpacingLightItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * In pixels; this class does no dp conversion.
     */
    private final int spacing;

    public GridSpacingLightItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
