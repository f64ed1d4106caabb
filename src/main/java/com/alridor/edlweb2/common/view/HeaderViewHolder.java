/*
 * Looks up the header TextView once, when the holder is created, so that binding a section title
 * only sets its text.
 */
package com.alridor.edlweb2.common.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;

/**
 * Section title row of a list (layout list_item_file_header).
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Found in the row layout, which must contain a view with the id tvHeader.
     */
    private final TextView tvHeader;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        tvHeader = itemView.findViewById(R.id.tvHeader);
    }

    public void bindElement(String title) {
        tvHeader.setText(title);
    }
}
