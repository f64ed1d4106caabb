package com.alridor.edlweb2.common.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows of the signatures screen in a list: a line between them and a margin around each, in dp.
 */
public class EditionSignatureItemDecoration extends DividerItemDecoration {

    private final int margin;

    public EditionSignatureItemDecoration(Context context, int orientation) {
        super(context, orientation);
        margin = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left += margin;
        outRect.right += margin;
    }
}
