/*
 * Keeps one selection flag per dictionary definition, draws each row by its designation and
 * reports taps to the shared callback tagged CM. Flags come from the text by searching for each
 * designation inside round brackets. selectItem only toggles a flag and redraws, so any number of
 * rows can be selected and the text is left to the caller.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.database.dico.DicoDefinition;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Colours or brands of a page of DetailsEditFragment. A row is selected when the edited text holds
 * its designation between brackets, such as "Parquet (Blanc)".
 */
public class DetailsEditAdapterCM extends RecyclerView.Adapter<DetailsEditViewHolder> {

    private final DetailsEditCallback callback;
    private final List<DicoDefinition> datasource;
    private final boolean[] selected;

    public DetailsEditAdapterCM(DetailsEditCallback callback, List<DicoDefinition> datasource, String data) {
        this.callback = callback;
        this.datasource = datasource;
        this.selected = new boolean[datasource.size()];
        parseDatasource(data);
    }

    public void parseDatasource(String text) {
        String value = text == null ? "" : text;
        for (int i = 0; i < datasource.size(); i++) {
            // The designation is quoted, so brackets or dots in it match literally, and case and
            // spaces inside the brackets are ignored. "Carrelage ( blanc )" selects a row
            // designated "Blanc", while "Carrelage Blanc" selects nothing.
            selected[i] = Pattern.compile("[(]\\s*" + Pattern.quote(datasource.get(i).getDesignation()) + "\\s*[)]",
                    Pattern.CASE_INSENSITIVE).matcher(value).find();
        }
        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        // Unlike the text adapter, no other row is cleared.
        selected[position] = !selected[position];
        notifyDataSetChanged();
    }

    public boolean isItemSelected(int position) {
        return selected[position];
    }

    @NonNull
    @Override
    public DetailsEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_details_edit, parent, false);
        return new DetailsEditViewHolder(view, callback, DetailsEditCallback.TypeAdapter.CM);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsEditViewHolder holder, int position) {
        holder.bindData(datasource.get(position).getDesignation(), selected[position]);
    }

    @Override
    public int getItemCount() {
        return datasource.size();
    }
}
