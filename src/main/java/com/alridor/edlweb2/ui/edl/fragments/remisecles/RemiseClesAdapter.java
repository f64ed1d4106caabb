/*
 * Lists Cle entries from a list shared with the calling fragment and supports reordering by drag
 * through the advrecyclerview draggable API. Each row forwards taps, long presses and its option
 * button to the fragment's RemiseCleAdapterCallback with an event code and the current position.
 * The sort-mode flag decides at bind time whether a row shows its drag handle or its option
 * button. Each move reorders the list, renumbers the ordre of every entry's Definition and saves
 * them.
 */
package com.alridor.edlweb2.ui.edl.fragments.remisecles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.cle.Cle;
import com.alridor.edlweb2.database.edl.common.Definition;

import java.util.List;

public class RemiseClesAdapter extends RecyclerView.Adapter<RemiseClesAdapter.CleViewHolder> implements DraggableItemAdapter<RemiseClesAdapter.CleViewHolder> {

	/**
	 * Event codes for itemCallback: EVENT_ITEM on a row tap, EVENT_OPTION on a long press or the
	 * more button.
	 */
	public static final int EVENT_ITEM   = 1;
	public static final int EVENT_OPTION = 2;

	private       boolean                 sortMode   = false;
	private final RemiseCleAdapterCallback callback;
	/**
	 * The list the adapter reorders in place in onMoveItem.
	 */
	private       List<Cle>               datasource;

	public RemiseClesAdapter(Fragment fragment, List<Cle> datasource) {
		// register callback
		try {
			// The fragment must implement the callback, or construction fails with a
			// ClassCastException.
			this.callback = (RemiseCleAdapterCallback) fragment;
		} catch (ClassCastException e) {
			throw new ClassCastException("Fragment must implement RemiseCleAdapterCallback");
		}

		this.datasource = datasource;

		// Ids come from getItemId, so each Cle id must be unique within the list.
		this.setHasStableIds(true);
	}

	////////////////////////////////////////////////////////////////
	//
	// base implement
	//
	////////////////////////////////////////////////////////////////
	@NonNull
	@Override
	public CleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View           view           = layoutInflater.inflate(R.layout.list_item_element, parent, false);

		return new CleViewHolder(view, this.callback);
	}

	/**
	 * - set the view content from the datasource with the position
	 *
	 * @param viewHolder CleViewHolder, item view to setContent
	 * @param position   int, position in datasource list
	 */
	@Override
	public void onBindViewHolder(@NonNull CleViewHolder viewHolder, int position) {
		viewHolder.bindData(this.datasource.get(position), this.sortMode);
	}

	@Override
	public int getItemCount() {
		return this.datasource.size();
	}

	public long getItemId(int position) {
		return this.datasource.get(position).getId();
	}

	////////////////////////////////////////////////////////////////
	//
	// Draggable
	//
	////////////////////////////////////////////////////////////////

	@Override
	public ItemDraggableRange onGetItemDraggableRange(CleViewHolder holder, int position) {
		// Null sets no range limit, so an item can be dragged across the whole list.
		return null;
	}

	@Override
	public boolean onCheckCanStartDrag(CleViewHolder holder, int position, int x, int y) {
		final View container = holder.container;
		final View dragHandle = holder.dragHandle;

		// The handle is visible only in sort mode, so drags start only there.
		if (dragHandle.getVisibility() == View.GONE) {
			// can't start drag
			return false;
		}


		// Touch x is measured from the container's right edge and y from its top, both corrected
		// for translation and rounded by +0.5, to test the point against the handle.
		final int offsetX    = container.getRight() - (int) (ViewCompat.getTranslationX(container) + 0.5f);
		final int offsetY    = container.getTop() + (int) (ViewCompat.getTranslationY(container) + 0.5f);

		return Cst.hitTest(dragHandle, offsetX - x, y - offsetY);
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

	@Override
	public void onMoveItem(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}

		Cle cle = this.datasource.get(fromPosition);
		DBHandler dbHandler = cle.getDbHandler();
		// Example: [A, B, C] moved from 0 to 2 gives [B, C, A].
		this.datasource.remove(fromPosition);
		this.datasource.add(toPosition, cle);
		// update ordre inside objects
		int ordre = 0;
		for (Cle c : this.datasource) {
			ordre++;
			Definition definition = c.getDefinition();
			definition.setOrdre(ordre);
			definition.markToSave();
			definition.saveToDB();
		}

		// Closed once, after all the per-item saves.
		dbHandler.closeActiveTransaction();

		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * Does not notify the view; the caller must refresh after swapping lists.
	 */
	public void setDatasource(List<Cle> datasource) {
		this.datasource = datasource;
	}

	public boolean isSortMode() {
		return sortMode;
	}

	/**
	 * Flips the mode without rebinding; rows show the change only after the caller notifies the
	 * adapter.
	 */
	public void setSortMode() {
		this.sortMode = !this.sortMode;
	}

	////////////////////////////////////////////////////////////////
	//
	// Viewholder
	//
	////////////////////////////////////////////////////////////////
	public static class CleViewHolder extends AbstractDraggableItemViewHolder {
		private final LinearLayout container;
		private final LinearLayout frameBtn;
		private final TextView     tvElement;
		private final TextView     tvValue;
		private final View         dragHandle;

		public CleViewHolder(View view, RemiseCleAdapterCallback callback) {
			super(view);

			this.container = view.findViewById(R.id.container);
			this.frameBtn = view.findViewById(R.id.frameBtn);
			this.tvElement = view.findViewById(R.id.tvElement);
			this.tvValue = view.findViewById(R.id.tvValue);

			ImageButton btnMore = view.findViewById(R.id.btnMore);
			this.dragHandle = view.findViewById(R.id.dragHandle);

			this.dragHandle.setOnClickListener(null);
			this.dragHandle.setOnLongClickListener(null);

			// The position is read at click time, so it stays correct after moves; it can be
			// RecyclerView.NO_POSITION while the layout is pending.
			this.container.setOnClickListener(v -> callback.itemCallback(EVENT_ITEM, getAdapterPosition()));
			this.container.setOnLongClickListener(v -> {
				callback.itemCallback(EVENT_OPTION, getAdapterPosition());
				return true;
			});

			btnMore.setOnClickListener(view1 -> callback.itemCallback(EVENT_OPTION, getAdapterPosition()));
		}

		/**
		 * fill the item data from the cle instance
		 *
		 * @param cle Cle, return the data to set
		 */
		public void bindData(Cle cle, boolean sortMode) {
			this.tvElement.setText(cle.getDefinition().getDesignation());

			String content = cle.getCleDetailText();

			// Example: detail text, then "\n- Commentaire : …" when a description is set, then
			// "\n- 2 photo(s)" when photos exist.
			content += Cst.stringOk(cle.getDescription()) ? "\n- Commentaire : " + cle.getDescription() : "";

			content += cle.getPhotos().size() > 0 ? "\n- " + cle.getPhotos().size() + " photo(s)" : "";

			this.tvValue.setText(content);

			// Sort mode swaps the option buttons for the drag handle; the view holder is reused,
			// so both branches set both views.
			if (sortMode) {
				this.frameBtn.setVisibility(View.GONE);
				this.dragHandle.setVisibility(View.VISIBLE);
			} else {
				this.dragHandle.setVisibility(View.GONE);
				this.frameBtn.setVisibility(View.VISIBLE);
			}
		}

	}

	////////////////////////////////////////////////////////////////
	//
	// Callback
	//
	////////////////////////////////////////////////////////////////

	public interface RemiseCleAdapterCallback {
		/**
		 * send back to the caller context the interaction with the item on the list
		 *
		 * @param itemEvents int, event type, see statics constants
		 * @param pos        int, position in datasource where event occur
		 */
		void itemCallback(int itemEvents, int pos);
	}
}
