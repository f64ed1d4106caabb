package com.alridor.edlweb2.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ImageButtonUtils {

    /**
     * Modifie le tintList d'un ImageButton
     * @param ib ImageButton source
     * @param colorRes Ressource de la couleur de tint
     */
    public static void setTintList(ImageButton ib, @ColorRes int colorRes) {
        Context context = ib.getContext();
        // The tint goes on the returned wrapper, which must be set back on the button below for
        // the tint to show.
        Drawable wrapDrawable = DrawableCompat.wrap(ib.getDrawable());
        DrawableCompat.setTintList(wrapDrawable, ContextCompat.getColorStateList(context, colorRes));
        ib.setImageDrawable(wrapDrawable);
    }
}
