/*
 * Shows each co-tenant as a checkbox labelled with their full name and records which boxes are
 * ticked in a boolean array indexed by position. The array is sized once from the list given to
 * the constructor, so it follows that list's length at that time. Rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.alridor.edlweb2.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.database.edl.identites.Colocataire;

import java.util.List;

public class SignatureColocAdapter extends BaseAdapter {

    private List<Colocataire> colocataires;
    private boolean[] checkedList;
    private LayoutInflater inflater;

    public SignatureColocAdapter(Activity activity, List<Colocataire> coloc) {
        colocataires = coloc;
        // One slot per co-tenant plus one, so every position below getCount has a slot.
        checkedList = new boolean[coloc.size() + 1];
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return colocataires.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Colocataire.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.signature_coloc_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.setCheckbox(convertView.findViewById(R.id.signatureColocItemCheckbox));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced before setChecked on purpose. On a recycled row the old
        // listener still captures the previous position, and setChecked would otherwise write this
        // row's state into that old slot.
        viewHolder.getCheckbox().setOnCheckedChangeListener((buttonView, isChecked) -> checkedList[position] = isChecked);

        viewHolder.getCheckbox().setChecked(checkedList[position]);
        Colocataire coloc = colocataires.get(position);
        viewHolder.getCheckbox().setText(coloc.fullName());
        return convertView;
    }

    class ViewHolder {
        CheckBox checkbox;

        public ViewHolder() {

        }

        public CheckBox getCheckbox() {
            return checkbox;
        }

        public void setCheckbox(CheckBox checkbox) {
            this.checkbox = checkbox;
        }
    }
}
