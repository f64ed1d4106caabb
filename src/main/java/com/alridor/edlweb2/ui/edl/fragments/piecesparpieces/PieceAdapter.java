/*
 * Shows a room's elements of one kind (equipment, furniture, electrical or plumbing) as a
 * RecyclerView list that can be reordered by dragging. Each row's title is the element's
 * designation with a surface or quantity added. Its second line is a bulleted summary built from
 * the element's Description. Clicks, long clicks and the "more" button are passed to the host
 * fragment, which must implement PieceAdapterCallback, with the row's current adapter position.
 * The sortMode and deleteMode flags decide at bind time whether a row shows its drag handle, its
 * selection checkbox or its buttons. Each drag step renumbers and saves every element's order in
 * the database.
 */
package com.alridor.edlweb2.ui.edl.fragments.piecesparpieces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.alridor.edlweb2.database.DataFromDBObject;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Description;
import com.alridor.edlweb2.database.edl.piecesparpieces.Electricite;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Meuble;
import com.alridor.edlweb2.database.edl.piecesparpieces.Plomberie;
import com.alridor.edlweb2.ui.edl.fragments.piecesparpieces.PiecesParPiecesCst.TypeElement;

import java.text.DecimalFormat;
import java.util.List;

public class PieceAdapter
        extends RecyclerView.Adapter<PieceAdapter.PieceViewHolder>
        implements DraggableItemAdapter<PieceAdapter.PieceViewHolder> {
    /**
     * The host fragment, cast in the constructor; every row event goes to it.
     */
    private PieceAdapterCallback callback;
    /**
     * Read only when a row is bound, so after a change the caller must rebind the rows, for
     * example with notifyDataSetChanged.
     */
    private boolean sortMode = false;
    /**
     * The caller's own list, kept as given. onMoveItem reorders it in place, and the checkboxes
     * write selection flags into its elements.
     */
    private List<DBElement> datasource;
    /**
     * Decides which subclass bindData casts every element to, so every element in datasource must
     * be of the matching class or binding throws ClassCastException.
     */
    private TypeElement typeElement;
    /**
     * Like sortMode, this only takes effect when rows are rebound. Selection flags on the elements
     * survive when it is turned off.
     */
    private boolean deleteMode;

    /**
     * Throws ClassCastException if the fragment does not implement PieceAdapterCallback. Stable
     * ids come from getItemId, so each element id must be unique in the list.
     */
    public PieceAdapter(Fragment fragment, List<DBElement> datasource, TypeElement typeElement) {
        try {
            this.callback = (PieceAdapterCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement PieceAdapterCallback");
        }
        this.typeElement = typeElement;
        this.datasource = datasource;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public PieceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_element, parent, false);
        return new PieceViewHolder(itemView, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull PieceViewHolder holder, int position) {
        holder.bindData(datasource.get(position), typeElement, sortMode);

        // The old listener is removed first. Otherwise setChecked on a recycled holder would fire
        // it, and with deleteMode off it would clear the selected flag of the element now at this
        // position.
        holder.selectionCheckBox.setOnCheckedChangeListener(null);
        holder.selectionCheckBox.setChecked(deleteMode && datasource.get(position).isSelected());
        holder.selectionCheckBox.setOnCheckedChangeListener((v, isChecked) -> {
            // The position is looked up when the box is toggled, not taken from the bind-time
            // position, because rows may have moved since. NO_POSITION means the holder is no
            // longer tied to an item.
            int current = holder.getAdapterPosition();
            if (current != RecyclerView.NO_POSITION) {
                datasource.get(current).setSelected(isChecked);
            }
        });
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
    public boolean onCheckCanStartDrag(PieceViewHolder holder, int position, int x, int y) {
        final View containerView = holder.getContainer();

        // x, y --- relative from the itemView's top-left
        final View dragHandleView = holder.getDragHandle();

        if (dragHandleView.getVisibility() == View.GONE) return false;

        // Translations are rounded by adding 0.5 and truncating, so 3.6 becomes 4.
        final int offsetX = (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

        // x is passed measured back from the container's right edge and y from the container's
        // top. For example, right 1080, no translation and x 1000 give 80.
        return Cst.hitTest(dragHandleView, containerView.getRight() - offsetX - x, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(PieceViewHolder holder, int position) {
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

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Dropping back on the same position needs no save and no notify.
        if (fromPosition == toPosition) { return; }

        final DBElement item = datasource.get(fromPosition);
        // Taken from the moved item before the list changes. After the loop it closes the
        // handler's active transaction, once every row's order has been saved.
        final DBHandler dbHandler = item.getDbHandler();

        datasource.remove(fromPosition);
        datasource.add(toPosition, item);

        // All rows are renumbered from 1 in list order, not just the rows between the two
        // positions. Moving index 2 to 0 in [A,B,C] gives [C,A,B] with orders C=1, A=2, B=3.
        int ordre = 0;
        for(DBElement meuble : datasource) {
            ordre++;
            Definition definition = meuble.getDefinition();
            definition.setOrdre(ordre);
            definition.markToSave();
            definition.saveToDB();
        }

        dbHandler.closeActiveTransaction();

        // The list is already updated when RecyclerView is told of the move, so rebinding reads
        // the new order.
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
    }

    public void setDeleteMode(boolean deleteMode) { this.deleteMode = deleteMode; }

    /**
     * Swaps the list reference without notifying, so the caller must refresh the adapter. The new
     * list is shared in the same way.
     */
    public void setDatasource(List<DBElement> datasource) {
        this.datasource = datasource;
    }

    class PieceViewHolder extends AbstractDraggableItemViewHolder {
        private final LinearLayout container;
        private final LinearLayout frameBtn;
        private final TextView tvElement;
        private final TextView tvValue;
        private final ImageButton btnMore;
        private final View dragHandle;
        /**
         * Not private to the adapter's logic: onBindViewHolder sets its checked state and listener
         * on every bind.
         */
        private CheckBox selectionCheckBox;

        public PieceViewHolder(@NonNull View itemView, PieceAdapterCallback callback) {
            super(itemView);

            this.container = itemView.findViewById(R.id.container);
            this.frameBtn = itemView.findViewById(R.id.frameBtn);
            this.tvElement = itemView.findViewById(R.id.tvElement);
            this.tvValue = itemView.findViewById(R.id.tvValue);
            this.btnMore = itemView.findViewById(R.id.btnMore);
            this.dragHandle = itemView.findViewById(R.id.dragHandle);
            this.selectionCheckBox = itemView.findViewById(R.id.selectionCheckBox);

            dragHandle.setOnClickListener(null);
            dragHandle.setOnLongClickListener(null);

            // getAdapterPosition is read at click time and can be NO_POSITION (-1) while the
            // holder is being removed, so the callback receives that value as well.
            container.setOnClickListener(v -> {
                callback.itemCallback(
                        PiecesParPiecesCst.EventType.CLICK,
                        getAdapterPosition()
                );
            });

            container.setOnLongClickListener(v -> {
                callback.itemCallback(
                        PiecesParPiecesCst.EventType.LONGCLIK,
                        getAdapterPosition()
                );

                // Returning true consumes the long press, so the same gesture does not also
                // produce a CLICK.
                return true;
            });

            btnMore.setOnClickListener(v -> {
                callback.itemCallback(
                        PiecesParPiecesCst.EventType.MORE,
                        getAdapterPosition()
                );
            });

            itemView.setHasTransientState(true);
        }

        /**
         * Fills the title, then the summary, then sets which controls show. deleteMode is read
         * from the enclosing adapter, not passed in.
         */
        public void bindData(DBElement element, TypeElement typeElement, boolean sortMode) {
            String elementDescription;
            String commentaire;
            Definition definition = element.getDefinition();
            Description description = element.getDescription();

            // A value outside the four kinds throws IllegalArgumentException. A wrong element
            // class throws ClassCastException at the cast.
            switch (typeElement) {
                case EQUIPEMENT:
                    Equipement equipement = (Equipement) element;
                    // "#.##" keeps at most two decimals and drops trailing zeros, so a surface of
                    // 12.50 shows as "X (12.5 m²)" and 12.0 as "X (12 m²)". A zero surface shows
                    // the designation alone.
                    if (equipement.getSurface() != 0)
                        elementDescription = String.format("%s (%s m²)", definition.getDesignation(), new DecimalFormat("#.##").format(equipement.getSurface()));
                    else
                        elementDescription = definition.getDesignation();
                    break;
                case MEUBLE:
                    Meuble meuble = (Meuble) element;
                    // A quantity of 3 gives "3 X". A zero quantity leaves just the designation,
                    // and ELEC and PLOMBERIE below follow the same rule.
                    if (meuble.getQuantite() != 0)
                        elementDescription = String.format("%d %s", meuble.getQuantite(), definition.getDesignation());
                    else
                        elementDescription = definition.getDesignation();
                    break;
                case ELEC:
                    Electricite electricite = (Electricite) element;
                    if (electricite.getQuantite() != 0)
                        elementDescription = String.format("%d %s", electricite.getQuantite(), definition.getDesignation());
                    else
                        elementDescription = definition.getDesignation();
                    break;
                case PLOMBERIE:
                    Plomberie plomberie = (Plomberie) element;
                    if (plomberie.getQuantite() != 0 )
                        elementDescription = String.format("%d %s", plomberie.getQuantite(), definition.getDesignation());
                    else
                        elementDescription = definition.getDesignation();
                    break;
                default:
                    throw new IllegalArgumentException("Incorrect object type");
            }
            tvElement.setText(elementDescription);

            if (description != null) {
                String usure = description.getUsureText();
                String fonctionnement = description.getFonctionnementText();
                String etat = description.getEtatText();
                String nature = description.getNatureText();
                String plomberie = description.getPlomberieText();
                int nbPhotos = description.getPhotos().size();
                int nbDegradations = description.getDegradations().size();
                // Lines come in a fixed order: usure under "Etat", etat under "Détail", then
                // nature, fonctionnement, plomberie, degradations and photos. isNotEmpty tells
                // whether a newline must go before the next bullet.
                commentaire = "";
                boolean isNotEmpty = false;
                if (Cst.stringOk(usure)) {
                    isNotEmpty = true;
                    // The regex \n matches each newline in the text and puts a tab after it, so
                    // "a\nb" becomes "a\n\tb" and continuation lines are indented under the
                    // bullet.
                    commentaire += "- Etat : " + usure.replaceAll("\\n", "\n\t");
                }
                if (Cst.stringOk(etat)) {
                    commentaire += (isNotEmpty ? "\n" : "") + "- Détail : " + etat.replaceAll("\\n", "\n\t");
                    isNotEmpty = true;
                }
                if (Cst.stringOk(nature)) {
                    commentaire += (isNotEmpty ? "\n" : "") + "- Nature : " + nature.replaceAll("\\n", "\n\t");
                    isNotEmpty = true;
                }
                if (Cst.stringOk(fonctionnement)) {
                    commentaire += (isNotEmpty ? "\n" : "") + "- Fonctionnement : " + fonctionnement.replaceAll("\\n", "\n\t");
                    isNotEmpty = true;
                }
                if (Cst.stringOk(plomberie)) {
                    commentaire += (isNotEmpty ? "\n" : "") + "- Plomberie : " + plomberie.replaceAll("\\n", "\n\t");
                    isNotEmpty = true;
                }
                // The wording of the degradation count comes from DataFromDBObject.
                if (nbDegradations > 0) {
                    commentaire += (isNotEmpty ? "\n" : "") + "- " + DataFromDBObject.getDegradationCount(nbDegradations);
                    isNotEmpty = true;
                }
                if (nbPhotos > 0) {
                    // Photos come last, so isNotEmpty need not be set. With only two photos the
                    // summary is "- 2 photo(s)".
                    commentaire += (isNotEmpty ? "\n" : "") + String.format("- %d photo(s)", nbPhotos);
                }
                tvValue.setText(commentaire);
            }

            // Sort mode wins over delete mode: the handle shows and both the buttons and the
            // checkbox are hidden. The block below only runs outside sort mode, where it chooses
            // between buttons and checkbox.
            if (sortMode) {
                frameBtn.setVisibility(View.GONE);
                selectionCheckBox.setVisibility(View.GONE);
                dragHandle.setVisibility(View.VISIBLE);
            }
            else {
                dragHandle.setVisibility(View.GONE);
                frameBtn.setVisibility(View.VISIBLE);
            }
            
            if (!sortMode) {
                if (deleteMode) {
                    frameBtn.setVisibility(View.GONE);
                    selectionCheckBox.setVisibility(View.VISIBLE);
                } else {
                    frameBtn.setVisibility(View.VISIBLE);
                    selectionCheckBox.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Used by onCheckCanStartDrag for the hit test.
         */
        public View getDragHandle() {
            return dragHandle;
        }

        public LinearLayout getContainer() {
            return container;
        }
    }

    /**
     * Carries the event kind and the adapter position, which may be NO_POSITION.
     */
    public interface PieceAdapterCallback {
        public void itemCallback(PiecesParPiecesCst.EventType eventType, int position);
    }
}
