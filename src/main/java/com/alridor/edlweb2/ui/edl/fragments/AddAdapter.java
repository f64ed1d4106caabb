/*
 * List adapter that puts an "add" row at position 0, above the given char sequences. getCount,
 * getItem and getItemId all shift by one, so the list is one longer than the array and position n
 * shows entry n-1. An empty array still yields the single add row. getView inflates a new row on
 * every call and ignores the recycled view, since the add row and the text rows use different
 * layouts.
 */
package com.alridor.edlweb2.ui.edl.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alridor.edlweb2.R;

public class AddAdapter extends BaseAdapter {

    private final CharSequence[] charSequences;
    private final String addMessage;

    public AddAdapter(CharSequence[] charSequences, String addMessage) {
        this.charSequences = charSequences;
        this.addMessage = addMessage;
    }

    @Override
    public int getCount() {
        return charSequences.length + 1;
    }

    @Override
    public CharSequence getItem(int position) {
        // Position 0 has no item; for example, position 3 returns charSequences[2].
        return position == 0 ? null : charSequences[position - 1];
    }

    @Override
    public long getItemId(int position) {
        // The add row gets id -1, and every other row uses its own position as its id.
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple, parent, false);
            TextView tv2 = view.findViewById(R.id.textView);
            tv2.setText(getItem(position));
        }

        return view;
    }

}
