/*
 * Keeps one selection flag per suggestion string and draws each row through DetailsEditViewHolder
 * with its flag, reporting row taps to the shared callback tagged STR. The constructor fills the
 * flags from the current text through parseDatasource. Afterwards, parseDatasource re-reads a
 * changed text and selectItem toggles one row, and both redraw every row. The flag array is sized
 * once, so the list must keep its first size.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;

import java.util.List;

/**
 * Suggestions of a page of DetailsEditFragment. A row is selected when the edited text holds it:
 * as the whole text in single selection, as one of its comma separated values otherwise.
 */
public class DetailsEditAdapter extends RecyclerView.Adapter<DetailsEditViewHolder> {

    private final DetailsEditCallback callback;
    private final List<String> datasource;
    private final boolean singleSelection;
    private final boolean[] selected;

    public DetailsEditAdapter(DetailsEditCallback callback, List<String> datasource, boolean singleSelection, String data) {
        this.callback = callback;
        this.datasource = datasource;
        this.singleSelection = singleSelection;
        this.selected = new boolean[datasource.size()];
        parseDatasource(data);
    }

    /** Selects the rows that the text holds, ignoring case. */
    public void parseDatasource(String text) {
        // A null text counts as empty. The split drops spaces around commas: "Parquet , Carrelage"
        // gives "Parquet" and "Carrelage".
        String value = text == null ? "" : text.trim();
        String[] values = value.split("\\s*,\\s*");
        for (int i = 0; i < datasource.size(); i++) {
            String item = datasource.get(i).trim();
            // Cleared first, so a row no longer in the text loses its flag.
            selected[i] = false;
            if (singleSelection) {
                // Compares with the whole trimmed text, so "Parquet, Carrelage" selects no row
                // here.
                selected[i] = item.equalsIgnoreCase(value);
            } else {
                for (String v : values) {
                    if (v.trim().equalsIgnoreCase(item)) selected[i] = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Toggles a row; in single selection the others are cleared. */
    public void selectItem(int position) {
        // Read before the clearing loop. In single selection, tapping the selected row leaves no
        // row selected, while tapping another row leaves only that one.
        boolean select = !selected[position];
        if (singleSelection) {
            for (int i = 0; i < selected.length; i++) selected[i] = false;
        }
        selected[position] = select;
        notifyDataSetChanged();
    }

    public boolean isItemSelected(int position) {
        return selected[position];
    }

    @NonNull
    @Override
    public DetailsEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_details_edit, parent, false);
        return new DetailsEditViewHolder(view, callback, DetailsEditCallback.TypeAdapter.STR);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsEditViewHolder holder, int position) {
        holder.bindData(datasource.get(position), selected[position]);
    }

    @Override
    public int getItemCount() {
        return datasource.size();
    }
}
