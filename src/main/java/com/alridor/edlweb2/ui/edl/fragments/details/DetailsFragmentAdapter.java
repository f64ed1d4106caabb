/*
 * Builds a flat list of section header strings and DetailItem rows describing one DBElement, and
 * shows it in a RecyclerView with two view types. The rows chosen depend on the element's runtime
 * type: an Equipement follows its definition's flags, Meuble, Electricite and Plomberie add a
 * quantity row, Meuble also adds a nature row, and a Compteur gets a second section with its meter
 * fields. As each row is inserted its position is recorded per DataType, so the hosting fragment
 * can find a row again. Clicking a row reports its adapter position to the fragment, which must
 * implement DetailsCallback.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.HeaderViewHolder;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.DataFromDBObject;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.piecesparpieces.Electricite;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Meuble;
import com.alridor.edlweb2.database.edl.piecesparpieces.Plomberie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; getItemViewType returns -1 for anything else, and onBindViewHolder rejects
     * that value.
     */
    private static final int HEADER = 1;
    private static final int ITEM = 2;
    /**
     * Mixes String headers and DetailItem rows in display order, so a position here is the same as
     * an adapter position.
     */
    private final List<Object> items = new ArrayList<>();
    private final DetailsCallback callback;
    /**
     * Holds one position per DataType; if a type were inserted twice the later position would win,
     * but each build inserts a type at most once.
     */
    private final Map<DetailsCst.DataType, Integer> posMap = new HashMap<>();
    /**
     * May be null at construction, in which case the list stays empty until setDbElement is
     * called.
     */
    private DBElement dbElement;

    public DetailsFragmentAdapter(Fragment fragment, DBElement dbElement) {
        try {
            // The cast doubles as a check that the fragment can receive row clicks; a failure is
            // rethrown with a readable message.
            callback = (DetailsCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement DetailsCallback");
        }
        this.dbElement = dbElement;
        if (dbElement != null) initItems();
    }

    private void initItems() {
        // Both collections are cleared first so that a rebuild from setDbElement replaces the rows
        // instead of appending to them.
        items.clear();
        posMap.clear();

        // These shared rows are always built, but each branch below decides which of them are
        // actually inserted.
        DetailItem etat = new DetailItem(DetailsCst.DataType.ETAT, "Etat général", dbElement.getDescription().getUsureText());
        DetailItem fonctionnemet = new DetailItem(DetailsCst.DataType.FONCTIONNEMENT, "Fonctionnement", dbElement.getDescription().getFonctionnementText());
        DetailItem detail = new DetailItem(DetailsCst.DataType.DETAIL, "Détail", dbElement.getDescription().getEtatText());
        DetailItem photos = new DetailItem(DetailsCst.DataType.PHOTO, "Photos et dessins", DataFromDBObject.getPhotosText(dbElement.getDescription().getPhotos().size()));
        DetailItem degradations = new DetailItem(DetailsCst.DataType.DEGRADATION, "Dégradation", DataFromDBObject.getDegradationCount(dbElement.getDescription().getDegradations().size()));

        // The header takes position 0, so the first row sits at 1. For example, a Meuble gives
        // Description 0, Quantité 1, Nature 2, Etat 3, Fonctionnement 4, Détail 5, Dégradation 6,
        // Photos 7.
        items.add("Description");

        if (dbElement instanceof Equipement) {
            Equipement equipement = (Equipement) dbElement;

            DetailItem surface = new DetailItem(DetailsCst.DataType.SURFACE, "Surface", DataFromDBObject.getSurface(dbElement));
            DetailItem nature = new DetailItem(DetailsCst.DataType.NATURE, "Nature", dbElement.getDescription().getNatureText());
            DetailItem plomberie = new DetailItem(DetailsCst.DataType.PLOMBERIE, "Plomberie", dbElement.getDescription().getPlomberieText());

            insertItem(surface);
            insertItem(nature);
            insertItem(etat);
            // Fonctionnement and Plomberie rows appear only when the Equipement's definition
            // enables them, so their positions are absent from posMap otherwise.
            if (equipement.getDefinition().isActiverFonctionnement()) insertItem(fonctionnemet);
            insertItem(detail);
            if (equipement.getDefinition().isActiverPlomberie()) insertItem(plomberie);
        } else {
            // Electricite and Plomberie get only the quantity row, while Meuble gets quantity
            // followed by nature; other non-Equipement types get neither.
            if (isPpPItem(dbElement)) {
                DetailItem quantite = new DetailItem(DetailsCst.DataType.QUANTITE, "Quantité", DataFromDBObject.getQuantite(dbElement));
                insertItem(quantite);
            }
            if (isPpPMeuble(dbElement)) {
                DetailItem nature = new DetailItem(DetailsCst.DataType.NATURE, "Nature", dbElement.getDescription().getNatureText());
                insertItem(nature);
            }
            insertItem(etat);
            insertItem(fonctionnemet);
            insertItem(detail);
        }

        // Degradation and photo rows close the first section for every element type.
        insertItem(degradations);
        insertItem(photos);

        // The meter section is appended after the rows above, whichever branch ran.
        if (dbElement instanceof Compteur) {
            Compteur compteur = (Compteur) dbElement;

            DetailItem releve = new DetailItem(DetailsCst.DataType.RELEVE, "Relevé", compteur.getReleve());
            DetailItem numeroSerie = new DetailItem(DetailsCst.DataType.NUM_SERIE, "Numéro de série", compteur.getNumeroSerie());
            DetailItem fournisseur = new DetailItem(DetailsCst.DataType.FOURNISSEUR, "Fournisseur", compteur.getFournisseur());
            DetailItem type = new DetailItem(DetailsCst.DataType.TYPE_COMPTEUR, "Type de compteur", compteur.getReadableCompteurType());

            items.add("Compteur");

            insertItem(releve);
            insertItem(numeroSerie);
            insertItem(fournisseur);
            insertItem(type);
        }
    }

    /**
     * Insert DetailItem into list and its position into positions map
     */
    private void insertItem(DetailItem detailItem) {
        // DetailItem does not override equals, so indexOf finds this exact instance, which was
        // just appended at items.size() - 1.
        items.add(detailItem);
        posMap.put(detailItem.getDataType(), items.indexOf(detailItem));
    }

    private boolean isPpPItem(DBObject dbObject) {
        // Groups the three piece-by-piece types that carry a quantity row.
        return dbObject instanceof Meuble || dbObject instanceof Electricite || dbObject instanceof Plomberie;
    }

    private boolean isPpPMeuble(DBObject dbObject) {
        return dbObject instanceof Meuble;
    }

    /**
     * Rebuilds the list and the position map in place; this method makes no notify call itself.
     */
    public void setDbElement(DBElement dbElement) {
        this.dbElement = dbElement;
        initItems();
    }

    /**
     * Returns null for a DataType that was not inserted for the current element, so callers must
     * check before unboxing.
     */
    public Integer getPositionOfDetailItem(DetailsCst.DataType dataType) {
        return posMap.get(dataType);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_element, parent, false);
            return new DetailsViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // String entries are headers and DetailItem entries are rows, matching the two types
        // initItems adds.
        if (items.get(position) instanceof String) return HEADER;
        else if (items.get(position) instanceof DetailItem) return ITEM;
        else return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, which is the one onCreateViewHolder built it
        // for, so each cast matches its holder class.
        switch (holder.getItemViewType()) {
            case HEADER:
                ((HeaderViewHolder) holder).bindElement((String) items.get(position));
                break;
            case ITEM:
                ((DetailsViewHolder) holder).bindData((DetailItem) items.get(position));
                break;
            default:
                throw new IllegalArgumentException("Unhandled itemViewType");
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live backing list rather than a copy; changes made through it are not reflected
     * in posMap.
     */
    public List<Object> getItems() {
        return items;
    }

    /**
     * The position passed includes header rows, so it indexes getItems() directly.
     */
    public interface DetailsCallback {
        void callback(int pos);
    }

    class DetailsViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout container;
        final TextView tvElement;
        final TextView tvValue;
        final ImageButton btnMore;

        public DetailsViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            tvElement = itemView.findViewById(R.id.tvElement);
            tvValue = itemView.findViewById(R.id.tvValue);
            btnMore = itemView.findViewById(R.id.btnMore);

            // The more button is hidden on every detail row; only the container reacts to clicks.
            btnMore.setVisibility(View.GONE);

            container.setOnClickListener(v -> {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the layout is changing,
                // and it is passed on unchanged.
                callback.callback(getAdapterPosition());
            });
        }

        public void bindData(DetailItem detailItem) {
            tvElement.setText(detailItem.getName());
            tvValue.setText(detailItem.getValue());
        }
    }

    /**
     * One row with a fixed type and label; the value can be replaced through setValue and is shown
     * at the row's next bind.
     */
    public static class DetailItem {
        private final DetailsCst.DataType dataType;
        private final String name;
        private String value;

        public DetailItem(DetailsCst.DataType dataType, String name, String value) {
            this.dataType = dataType;
            this.name = name;
            this.value = value;
        }

        public DetailsCst.DataType getDataType() {
            return dataType;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
