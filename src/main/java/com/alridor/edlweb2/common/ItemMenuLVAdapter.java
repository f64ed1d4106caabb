/*
 * Adapts a list of ContextMenuDialog.MenuItem objects to list rows, each showing the item's icon
 * and label from resource ids. getView reuses recycled rows through a holder kept in the view tag,
 * so findViewById runs once per inflated row. The list is held by reference, so later changes to
 * it show up on the next redraw.
 */
package com.alridor.edlweb2.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alridor.edlweb2.R;

import java.util.List;

public class ItemMenuLVAdapter extends BaseAdapter {
    private List<ContextMenuDialog.MenuItem> menuItemList;

    public ItemMenuLVAdapter(List<ContextMenuDialog.MenuItem> menuItems) {
        menuItemList = menuItems;
    }

    @Override
    public int getCount() {
        return menuItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart and position is the only identity.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemMenuVH itemMenuVH;

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored in the tag. A recycled row's tag is a holder set here, which is why the cast
        // below holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_itemmenu, parent, false);
            itemMenuVH = new ItemMenuVH(convertView);
            convertView.setTag(itemMenuVH);
        } else {
            itemMenuVH = (ItemMenuVH) convertView.getTag();
        }

        itemMenuVH.bindData((ContextMenuDialog.MenuItem) getItem(position));
        return convertView;
    }

    private static class ItemMenuVH {
        private final ImageView iv;
        private final TextView tv;

        public ItemMenuVH(View convertView) {
            iv = convertView.findViewById(R.id.iv);
            tv = convertView.findViewById(R.id.tv);
        }

        public void bindData(ContextMenuDialog.MenuItem item) {
            // Both values are resource ids, and setText with an int looks up a string resource.
            iv.setImageResource(item.getIconResId());
            tv.setText(item.getNameResId());
        }
    }
}
