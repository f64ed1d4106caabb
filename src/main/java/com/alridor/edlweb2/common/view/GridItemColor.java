/*
 * Makes each swatch square by passing the width spec as the height spec too, so its height always
 * follows the width the grid gives it.
 */
package com.alridor.edlweb2.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Square colour swatch of the colour picker's grid.
 */
public class GridItemColor extends View {

    public GridItemColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
