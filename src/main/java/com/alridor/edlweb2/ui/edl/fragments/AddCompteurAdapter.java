/*
 * List adapter for counter definitions that puts an "add" row at position 0, above one row per
 * definition. getCount, getItem and getItemId all shift by one, so position n shows
 * definitions[n-1], and an empty list still yields the add row. The add row has a null item and id
 * -1. Each other row shows the definition's designation and, below it in grey italics, its counter
 * type. getView inflates a new row on every call, ignoring the recycled view, because the two row
 * kinds use different layouts.
 */
package com.alridor.edlweb2.ui.edl.fragments;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.database.dico.DicoDefinition;

import java.util.List;

public class AddCompteurAdapter extends BaseAdapter {

    private final List<DicoDefinition> definitions;
    private final String addMessage;

    public AddCompteurAdapter(List<DicoDefinition> definitions, String addMessage) {
        this.definitions = definitions;
        this.addMessage = addMessage;
    }

    @Override
    public int getCount() {
        return definitions.size() + 1;
    }

    @Override
    public DicoDefinition getItem(int position) {
        // Position 0 returns null; for example, position 2 returns definitions.get(1).
        return position == 0 ? null : definitions.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Item rows use their own position as id, which is one more than their index in the list.
        return position == 0 ? -1 : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (position == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add, parent, false);
            ImageView imageView = view.findViewById(R.id.imgAdd);
            imageView.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.redEdl));
            TextView tv = view.findViewById(R.id.tv);
            tv.setText(addMessage);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            TextView text1 = view.findViewById(android.R.id.text1);
            TextView text2 = view.findViewById(android.R.id.text2);
            // getItem is called for position 1 and above only, so it never returns the null of the
            // add row here.
            text1.setText(getItem(position).getDesignation());
            // A definition whose counter type prints as X shows "Type : X" on the second line.
            text2.setText(String.format("Type : %s", getItem(position).getTypeCompteur()));
            text2.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.materialGrey600));
            text2.setTypeface(null, Typeface.ITALIC);
        }

        return view;
    }

}
