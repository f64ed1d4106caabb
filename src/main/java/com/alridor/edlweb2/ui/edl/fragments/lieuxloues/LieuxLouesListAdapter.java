/*
 * Lists the stored objects of the rented premises and lets the user reorder them by dragging while
 * sort mode is on. Each row is bound by LieuxLouesListViewHolder, which reports clicks, long
 * clicks, gallery taps and more taps to the hosting fragment through
 * LieuxLouesListAdapterCallback. In sort mode the holder shows a drag handle, and
 * onCheckCanStartDrag lets a drag start only on that handle. onMoveItem applies each move to the
 * list and writes the new order of every item to the database at once.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.lieuxloues.Verification;

import java.util.List;

public class LieuxLouesListAdapter extends RecyclerView.Adapter<LieuxLouesListViewHolder> implements DraggableItemAdapter<LieuxLouesListViewHolder> {


    /**
     * The caller's list object itself: onMoveItem reorders it in place.
     */
    private List<DBObject> datasource;
    private boolean sortMode = false;
    private final LieuxLouesListAdapterCallback callback;

    public interface LieuxLouesListAdapterCallback {
        void itemCallback(LieuxLouesCst.EventType eventType, int position);
    }

    public LieuxLouesListAdapter(Fragment fragment, List<DBObject> datasource) {
        try {
            this.callback = (LieuxLouesListAdapterCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement LieuxLouesListAdapterCallback");
        }

        this.datasource = datasource;
        // Ids come from each object's database id, so they must be unique within the list for
        // RecyclerView to follow the right rows across moves.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(@NonNull LieuxLouesListViewHolder holder, int position) {
        holder.bindData(datasource.get(position), sortMode);
    }

    @NonNull
    @Override
    public LieuxLouesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_element, parent, false);
        return new LieuxLouesListViewHolder(viewItem, callback);
    }

    @Override
    public int getItemCount() {
        return datasource.size();
    }

    @Override
    public long getItemId(int position) {
        return datasource.get(position).getId();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // The moved item's handler is kept so that its active transaction can be closed once every
        // item has been saved.
        DBObject itemMoved = datasource.get(fromPosition);
        DBHandler dbHandler = itemMoved.getDbHandler();

        datasource.remove(fromPosition);
        datasource.add(toPosition, itemMoved);

        // Every item is renumbered from 1 in its new list order, not only the moved one. Example:
        // moving position 0 to 2 in [A, B, C, D] gives [B, C, A, D], with ordre B=1, C=2, A=3,
        // D=4.
        int count = 0;
        Definition definition;
        for (DBObject item : datasource) {
            ++count;

            // Only Verification and DBElement objects give the Definition that holds the order;
            // any other type throws before its order is saved.
            if (item instanceof Verification) {
                definition = ((Verification) item).getDefinition();
            } else if (item instanceof DBElement) {
                definition = ((DBElement) item).getDefinition();
            } else {
                throw new IllegalArgumentException("Incorrect object type");
            }

            definition.setOrdre(count);
            definition.markToSave();
            definition.saveToDB();
        }

        dbHandler.closeActiveTransaction();

        // Notified after the saves, so the view moves the row once the data already has its new
        // order.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(LieuxLouesListViewHolder holder, int position, int x, int y) {
        final View container = holder.getContainer();
        final View dragHandle = holder.getDragHandle();

        // The handle is visible only in sort mode, so outside that mode no row can be dragged.
        if (dragHandle.getVisibility() == View.GONE) {
            return false;
        }

        // x is measured from the right edge of the container
        x = container.getRight() - (int) (ViewCompat.getTranslationX(container) + 0.5f) - x;
        // y is made relative to the container's top, with the translation rounded to the nearest
        // pixel, before the hit test on the handle.
        y -= container.getTop() + (int) (ViewCompat.getTranslationY(container) + 0.5f);

        return Cst.hitTest(dragHandle, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(LieuxLouesListViewHolder holder, int position) {
        return null;
    }

    // Reordering is saved as each move happens, in onMoveItem, so a drag's start and end need
    // nothing more.
    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return false;
    }

    /**
     * Swaps the list without notifying the adapter, so the caller must refresh it for the rows to
     * change.
     */
    public void setDatasource(List<DBObject> datasource) {
        this.datasource = datasource;
    }

    public boolean isSortMode() {
        return sortMode;
    }

    /**
     * Holders read the mode only when they are bound, so rows already on screen keep their handle
     * visibility until they are rebound.
     */
    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
    }
}
