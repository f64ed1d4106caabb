/*
 * Sizes a signature image to half its width in height unless the layout fixes the height, and fits
 * the picture centred inside.
 */
package com.alridor.edlweb2.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a stored signature, twice as wide as high unless its height is fixed.
 */
public class SignatureImageView extends AppCompatImageView {

    public SignatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height is measured normally. Otherwise the height is half the width: 400 pixels
        // wide gives 200 high.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width / 2);
    }
}
