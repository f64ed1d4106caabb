package com.alridor.edlweb2.ui.edl.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import com.alridor.edlweb2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dictionary names to add, with a check box each and a search filter. arrayList holds the ticked
 * names, in the order they were ticked; ticks survive filtering.
 */
public class SearchAddAdapter extends BaseAdapter implements Filterable {

    public final List<String> arrayList = new ArrayList<>();
    private final List<String> items;
    private List<String> shown;

    public SearchAddAdapter(CharSequence[] items) {
        this.items = new ArrayList<>();
        for (CharSequence item : items) this.items.add(item.toString());
        this.shown = this.items;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox checkBox = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_add, parent, false));
        String name = shown.get(position);
        // The box handles its own taps, so a tap never reaches the dialog's list, which would close it.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(name);
        checkBox.setChecked(arrayList.contains(name));
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked && !arrayList.contains(name)) arrayList.add(name);
            if (!checked) arrayList.remove(name);
        });
        return checkBox;
    }

    /** Keeps the names that contain the typed text, ignoring case. */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> result = new ArrayList<>();
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                for (String item : items) {
                    if (item.toLowerCase().contains(text)) result.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
