package com.alridor.edlweb2.common.recyclerview;

/**
 * Cells of the signatures screen in a grid: an even gap, in pixels, around each.
 */
public class EditionSignatureGridItemDecoration extends GridSpacingLightItemDecoration {

    public EditionSignatureGridItemDecoration(int spacing) {
        super(spacing);
    }
}
