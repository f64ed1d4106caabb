/*
 * Drives a two-level list that expands and can be sorted by drag, built on the advrecyclerview
 * expandable item manager, with each Niveau as a group row and its Piece objects as child rows.
 * The adapter reads counts, stable ids and bound data straight from the shared datasource list.
 * The two view holders turn taps into calls on the NiveauPieceCallback that the hosting fragment
 * implements. A sortMode flag, applied on every bind, swaps each row's button frame for a drag
 * handle, and the drag checks let a drag start only while that handle is visible. Moves go to the
 * callback as they happen, and one piece can be highlighted by remembering its id.
 */
package com.alridor.edlweb2.ui.edl.fragments.piecesparpieces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.GroupPositionItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.edl.piecesparpieces.Niveau;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;

import java.util.List;

public class NiveauPieceAdapter
        extends AbstractExpandableItemAdapter<NiveauPieceAdapter.NiveauViewHolder, NiveauPieceAdapter.PieceViewHolder>
        implements ExpandableDraggableItemAdapter<NiveauPieceAdapter.NiveauViewHolder, NiveauPieceAdapter.PieceViewHolder>
{
    /**
     * Supplied by the fragment; receives moves plus click, long-click and more-button events from
     * both row kinds.
     */
    private final NiveauPieceCallback niveauPieceCallback;
    /**
     * When true, rows show the drag handle instead of the button frame. It is read on every bind,
     * so a change shows only after rows are rebound.
     */
    private boolean sortMode;
    /**
     * Group position equals the index in this list, and each Niveau's getPieces() list supplies
     * that group's children in order.
     */
    private List<Niveau> datasource;
    /**
     * Passed to every view holder so its listeners can turn a flat adapter position back into
     * group and child positions.
     */
    private final RecyclerViewExpandableItemManager recyclerViewExpandableItemManager;
    /**
     * Holds the highlighted piece's id rather than its position, so the highlight stays with the
     * piece when rows move. It starts at -1 for no selection.
     */
    private long selectedPieceId;

    /**
     * Throws ClassCastException when the fragment does not implement NiveauPieceCallback. Stable
     * ids are enabled, and getGroupId and getChildId supply them from the model objects.
     */
    public NiveauPieceAdapter(Fragment fragment, List<Niveau> datasource, RecyclerViewExpandableItemManager recyclerViewExpandableItemManager)
    {
        sortMode = false;
        selectedPieceId = -1;
        try {
            this.niveauPieceCallback = (NiveauPieceCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement PiecesParPiecesAdapterCallback");
        }
        this.datasource = datasource;
        this.recyclerViewExpandableItemManager = recyclerViewExpandableItemManager;
        setHasStableIds(true);
    }

    /**
     * Only swaps the reference and makes no notify call, so the caller has to refresh the list
     * afterwards.
     */
    public void setDatasource(List<Niveau> datasource)
    {
        this.datasource = datasource;
    }

    /**
     * A group can be dragged only when its drag handle is visible, which bindData allows only in
     * sort mode, and when the touch lands on that handle.
     */
    @Override
    public boolean onCheckGroupCanStartDrag(NiveauViewHolder holder, int groupPosition, int x, int y)
    {
        final View containerView = holder.getContainer();
        final View dragHandleView = holder.getDragHandle();
        if (dragHandleView.getVisibility() == View.GONE) {
            return false;
        }
        // The touch is made relative to the container with translation included. x becomes a
        // distance leftward from the container's right edge and y a distance below its top, each
        // translation rounded by adding 0.5 and truncating. For example, right 500, translation 0
        // and touch x 460 give 40.
        final int offsetX = containerView.getRight() - (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);
        return Cst.hitTest(dragHandleView, offsetX - x, y - offsetY);
    }

    /**
     * Same rule as for groups: no drag unless the child's handle is visible and is the part
     * touched.
     */
    @Override
    public boolean onCheckChildCanStartDrag(PieceViewHolder holder, int groupPosition, int childPosition, int x, int y)
    {
        final View containerView = holder.getContainer();
        final View dragHandleView = holder.getDragHandle();
        if (dragHandleView.getVisibility() == View.GONE) {
            return false;
        }
        // Same right-edge and top-edge offsets as for groups, so the handle test behaves alike on
        // both row kinds.
        final int offsetX = containerView.getRight() - (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);
        return Cst.hitTest(dragHandleView, offsetX - x, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(NiveauViewHolder holder, int groupPosition)
    {
        return null;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(PieceViewHolder holder, int groupPosition, int childPosition)
    {
        // Lets a dragged piece land in any group; with three groups the range runs from 0 to 2.
        final GroupPositionItemDraggableRange range = new GroupPositionItemDraggableRange(0, datasource.size() - 1);
        return range;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition)
    {
        // Positions go straight to the fragment, which has to reorder the datasource to match. The
        // adapter keeps no order of its own and reads positions back from that list.
        this.niveauPieceCallback.moveNiveau(fromGroupPosition, toGroupPosition);
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition)
    {
        // Moves can cross groups, so the callback receives both the old and the new group and
        // child positions.
        this.niveauPieceCallback.movePiece(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    // Reordering is saved as each move happens, in onMoveGroupItem and onMoveChildItem, so a
    // drag's start and end need nothing more.
    @Override
    public void onGroupDragStarted(int groupPosition)
    {
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition)
    {
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result)
    {
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result)
    {
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition)
    {
        return false;
    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition)
    {
        return false;
    }

    @Override
    public int getGroupCount()
    {
        return datasource.size();
    }

    @Override
    public int getChildCount(int groupPosition)
    {
        // The children of a group are exactly its Niveau's pieces, so that list's size is the
        // child count.
        return datasource.get(groupPosition).getPieces().size();
    }

    @Override
    public int getGroupItemViewType(int groupPosition)
    {
        return 0;
    }

    @Override
    public int getChildItemViewType(final int groupPosition, final int childPosition)
    {
        return 0;
    }

    @Override
    public long getGroupId(int position)
    {
        // Ids come from the model objects, so RecyclerView keeps stable ids across moves. The
        // selection check in onBindChildViewHolder compares against getChildId.
        return datasource.get(position).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return datasource.get(groupPosition).getPieces().get(childPosition).getId();
    }

    @Override
    public NiveauViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_niveau, parent, false);
        // Each holder gets the callback and the expandable manager so its listeners can resolve
        // positions when tapped rather than when bound.
        return new NiveauViewHolder(v, niveauPieceCallback, recyclerViewExpandableItemManager);
    }

    @Override
    public PieceViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_element, parent, false);
        return new PieceViewHolder(v, niveauPieceCallback, recyclerViewExpandableItemManager);
    }

    @Override
    public void onBindGroupViewHolder(NiveauViewHolder holder, int groupPosition, int viewType)
    {
        holder.bindData(datasource.get(groupPosition), sortMode);
    }

    @Override
    public void onBindChildViewHolder(PieceViewHolder pieceViewHolder, int groupPosition, final int childPosition, final int viewType)
    {
        // Sort mode is passed on every bind so the handle and button visibility follow the adapter
        // flag.
        pieceViewHolder.bindData(datasource.get(groupPosition).getPieces().get(childPosition), sortMode);
        // The background is set on both branches because a recycled row may still carry the
        // highlight of a previously selected piece.
        if (selectedPieceId == getChildId(groupPosition, childPosition)) {
            pieceViewHolder.getTopLayout().setBackgroundResource(R.drawable.bg_selected_item);
        } else {
            pieceViewHolder.getTopLayout().setBackgroundResource(R.drawable.bg_normal_state);
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(NiveauViewHolder holder, int groupPosition, int x, int y, boolean expand)
    {
        // Taps on the button frame or the drag handle leave the group as it is, so those controls
        // are not also read as expand or collapse. Any other tap is allowed to toggle it, with
        // coordinates computed as in onCheckGroupCanStartDrag.
        final View containerView = holder.getContainer();
        final View dragHandleView = holder.getDragHandle();
        final LinearLayout linearLayout = holder.getFrameBtn();
        final int offsetX = containerView.getRight() - (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);
        if (Cst.hitTest(linearLayout, offsetX - x, y - offsetY)) {
            return false;
        }
        if (Cst.hitTest(dragHandleView, offsetX - x, y - offsetY)) {
            return false;
        }
        return true;
    }

    public void setSortMode(boolean flag)
    {
        // Like setDatasource, this triggers no rebind; rows pick up the flag on their next bind.
        this.sortMode = flag;
    }

    public long getSelectedPieceId()
    {
        return selectedPieceId;
    }

    public void selectItem(int groupPosition, int childPosition)
    {
        // Stores the id of the piece at these positions, then rebinds every row so the old
        // highlight is cleared and the new one drawn.
        selectedPieceId = getChildId(groupPosition, childPosition);
        notifyDataSetChanged();
    }

    /**
     * The fragment passed to the constructor implements this; every user action leaves the adapter
     * through these four methods.
     */
    public interface NiveauPieceCallback
    {
        public void moveNiveau(int from, int to);

        public void movePiece(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

        public void niveauCallback(final PiecesParPiecesCst.EventType eventType, int position);

        public void pieceCallback(final PiecesParPiecesCst.EventType eventType, final int groupPosition, final int pieceIdx);
    }

    /**
     * Holds a child row for a Piece. It keeps the expand-state flags the library sets and forwards
     * taps with group and child positions.
     */
    static class PieceViewHolder extends AbstractDraggableItemViewHolder
            implements ExpandableItemViewHolder
    {
        private final LinearLayout container, frameBtn;
        private final RelativeLayout topLayout;
        private final View dragHandle;
        private final TextView tvElement;
        private final TextView tvValue;
        private int expandStateFlag;

        public PieceViewHolder(View view, final NiveauPieceCallback niveauPieceCallback, final RecyclerViewExpandableItemManager recyclerViewExpandableItemManager)
        {
            super(view);
            topLayout = view.findViewById(R.id.topLayout);
            container = view.findViewById(R.id.container);
            frameBtn = view.findViewById(R.id.frameBtn);
            dragHandle = view.findViewById(R.id.dragHandle);
            tvElement = view.findViewById(R.id.tvElement);
            tvValue = view.findViewById(R.id.tvValue);
            ImageButton btnMore = view.findViewById(R.id.btnMore);
            dragHandle.setOnClickListener(null);
            dragHandle.setOnLongClickListener(null);
            container.setOnClickListener(v -> {
                // The position is looked up at tap time because rows move after the holder is
                // built. The packed value is split into group and child, and a -1 in either means
                // the row no longer maps to a piece, so the event is dropped.
                final long expandableFlatPosition = recyclerViewExpandableItemManager.getExpandablePosition(getAdapterPosition());
                final int expandableGroupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandableFlatPosition);
                final int expandableChildPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandableFlatPosition);
                if (expandableGroupPosition != -1 && expandableChildPosition != -1) {
                    niveauPieceCallback.pieceCallback(PiecesParPiecesCst.EventType.CLICK, expandableGroupPosition, expandableChildPosition);
                }
            });
            container.setOnLongClickListener(v -> {
                final long expandableFlatPosition = recyclerViewExpandableItemManager.getExpandablePosition(getAdapterPosition());
                final int expandableGroupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandableFlatPosition);
                final int expandableChildPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandableFlatPosition);
                if (expandableGroupPosition != -1 && expandableChildPosition != -1) {
                    niveauPieceCallback.pieceCallback(PiecesParPiecesCst.EventType.LONGCLIK, expandableGroupPosition, expandableChildPosition);
                }
                // Returning true consumes the long press so it is not also handled as a plain
                // click.
                return true;
            });
            btnMore.setOnClickListener(view1 -> {
                // Resolves positions the same way as the click listeners and sends MORE only for a
                // row that still maps to a piece.
                final long expandableFlatPosition = recyclerViewExpandableItemManager.getExpandablePosition(getAdapterPosition());
                final int expandableGroupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandableFlatPosition);
                final int expandableChildPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandableFlatPosition);
                if (expandableGroupPosition != -1 && expandableChildPosition != -1) {
                    niveauPieceCallback.pieceCallback(PiecesParPiecesCst.EventType.MORE, expandableGroupPosition, expandableChildPosition);
                }
            });
        }

        /**
         * Fills the row from the piece and shows the controls that match sort mode.
         */
        public void bindData(final Piece p, final boolean sortMode)
        {
            tvElement.setText(p.getDefinition().getDesignation());
            int size = p.getPhotos().size();
            if (size > 0) {
                // One photo gives "1 photo" and three give "3 photos".
                String value = size + " photo" + (size > 1 ? "s" : "");
                tvValue.setText(value);
            } else {
                // Cleared explicitly because a recycled view may still show a count from another
                // piece.
                tvValue.setText("");
            }
            // Only one of the two control areas is visible at a time. Hiding the handle is what
            // makes onCheckChildCanStartDrag refuse drags outside sort mode.
            if (sortMode) {
                frameBtn.setVisibility(View.GONE);
                dragHandle.setVisibility(View.VISIBLE);
            } else {
                dragHandle.setVisibility(View.GONE);
                frameBtn.setVisibility(View.VISIBLE);
            }
        }

        public RelativeLayout getTopLayout()
        {
            return topLayout;
        }

        public LinearLayout getContainer()
        {
            return container;
        }

        public View getDragHandle()
        {
            return dragHandle;
        }

        @Override
        public int getExpandStateFlags()
        {
            return expandStateFlag;
        }

        @Override
        public void setExpandStateFlags(int flag)
        {
            expandStateFlag = flag;
        }

        @Override
        public ExpandableItemState getExpandState()
        {
            // Builds a fresh state object from the stored flags on each call.
            ExpandableItemState state = new ExpandableItemState();
            state.setFlags(expandStateFlag);
            return state;
        }
    }

    /**
     * Holds a group row for a Niveau. Only its more button sends an event, while taps elsewhere on
     * the row are judged by onCheckCanExpandOrCollapseGroup.
     */
    static class NiveauViewHolder extends AbstractDraggableItemViewHolder
            implements ExpandableItemViewHolder
    {
        private final RelativeLayout container;
        private final View dragHandle;
        private final TextView tvNiveau;
        private final ImageView imgExpand;
        private final LinearLayout frameBtn;
        private int expandStateFlag;

        public NiveauViewHolder(View view, final NiveauPieceCallback niveauPieceCallback, final RecyclerViewExpandableItemManager recyclerViewExpandableItemManager)
        {
            super(view);
            container = view.findViewById(R.id.container);
            dragHandle = view.findViewById(R.id.dragHandle);
            tvNiveau = view.findViewById(R.id.tvElement);
            imgExpand = view.findViewById(R.id.imgExpand);
            frameBtn = view.findViewById(R.id.frameBtn);
            ImageButton btnMore = view.findViewById(R.id.btnMore);
            dragHandle.setOnClickListener(null);
            dragHandle.setOnLongClickListener(null);
            btnMore.setOnClickListener(view1 -> {
                final long expandableFlatPosition = recyclerViewExpandableItemManager.getExpandablePosition(getAdapterPosition());
                final int expandableGroupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandableFlatPosition);
                // Only the group part is needed here. A value of -1 means the holder no longer
                // maps to a group, and the tap is ignored.
                if (expandableGroupPosition != -1) {
                    niveauPieceCallback.niveauCallback(PiecesParPiecesCst.EventType.MORE, expandableGroupPosition);
                }
            });
        }

        public void bindData(final Niveau p, final boolean sortMode)
        {
            tvNiveau.setText(p.getDefinition().getDesignation());
            if (sortMode) {
                frameBtn.setVisibility(View.GONE);
                dragHandle.setVisibility(View.VISIBLE);
            } else {
                dragHandle.setVisibility(View.GONE);
                frameBtn.setVisibility(View.VISIBLE);
            }
            // The icon follows the STATE_FLAG_IS_EXPANDED bit of the flags stored through
            // setExpandStateFlags: a less arrow when expanded and a more arrow otherwise.
            if ((expandStateFlag & RecyclerViewExpandableItemManager.STATE_FLAG_IS_EXPANDED) != 0) {
                imgExpand.setImageResource(R.drawable.ic_expand_less_white_36dp);
            } else {
                imgExpand.setImageResource(R.drawable.ic_expand_more_white_36dp);
            }
        }

        public View getDragHandle()
        {
            return dragHandle;
        }

        public RelativeLayout getContainer()
        {
            return container;
        }

        public LinearLayout getFrameBtn()
        {
            return frameBtn;
        }

        @Override
        public int getExpandStateFlags()
        {
            return expandStateFlag;
        }

        @Override
        public void setExpandStateFlags(int flag)
        {
            expandStateFlag = flag;
        }

        @Override
        public ExpandableItemState getExpandState()
        {
            // Like the child holder, this wraps the stored flags in a new state object on each
            // call.
            ExpandableItemState state = new ExpandableItemState();
            state.setFlags(expandStateFlag);
            return state;
        }
    }
}
