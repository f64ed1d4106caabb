/*
 * Holds one row of a pick list: the item text, a check mark shown only for selected rows, and a
 * clickable container. A click on the container reports the row's position and the adapter kind
 * given at construction to the callback.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;

public class DetailsEditViewHolder extends RecyclerView.ViewHolder {

    private final LinearLayout container;
    private final TextView tvElement;
    private final ImageView check;

    public DetailsEditViewHolder(View itemView, DetailsEditCallback callback, DetailsEditCallback.TypeAdapter type) {
        super(itemView);

        container = itemView.findViewById(R.id.container);
        tvElement = itemView.findViewById(R.id.tvElement);
        check = itemView.findViewById(R.id.check);

        // getAdapterPosition is read at click time, so the reported position follows later changes
        // to the list.
        container.setOnClickListener(v -> callback.callback(getAdapterPosition(), type));
    }

    public void setTextColor(int color) {
        tvElement.setTextColor(color);
    }

    public void bindData(String element, boolean selected) {
        tvElement.setText(element);

        // GONE rather than INVISIBLE, so unselected rows leave no space for the mark.
        if (selected) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }
    }

    public LinearLayout getContainer() {
        return container;
    }
}
