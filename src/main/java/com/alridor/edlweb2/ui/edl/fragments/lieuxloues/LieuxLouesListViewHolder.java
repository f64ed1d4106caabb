/*
 * Renders one row of the rented-premises list and forwards its taps to the list adapter's
 * callback. bindData picks the row's title and text from the object's type: a Verification shows
 * its comment and a gallery button with its photo count, and a Compteur builds lines from its
 * meter fields. For a Compteur or a DBElement, lines from its Description are then appended. The
 * same call switches the row between normal mode, with its button frame, and sort mode, with the
 * drag handle that LieuxLouesListAdapter tests before letting a drag start.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.DataFromDBObject;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Description;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.lieuxloues.Verification;

public class LieuxLouesListViewHolder extends AbstractDraggableItemViewHolder {

    private final TextView tvElement;
    private final TextView tvValue;
    private final Button btnGallery;
    private final LinearLayout container;
    private final LinearLayout frameBtn;
    /**
     * Visible only in sort mode; the adapter tests touches against this view to decide whether a
     * drag may begin.
     */
    private final View dragHandle;

    public LieuxLouesListViewHolder(View viewItem, LieuxLouesListAdapter.LieuxLouesListAdapterCallback callback) {
        super(viewItem);
        container = viewItem.findViewById(R.id.container);
        frameBtn = viewItem.findViewById(R.id.frameBtn);
        tvElement = viewItem.findViewById(R.id.tvElement);
        tvValue = viewItem.findViewById(R.id.tvValue);
        btnGallery = viewItem.findViewById(R.id.btnGallery);
        ImageButton btnMore = viewItem.findViewById(R.id.btnMore);
        dragHandle = viewItem.findViewById(R.id.dragHandle);
        dragHandle.setOnClickListener(null);
        dragHandle.setOnLongClickListener(null);

        // Each listener reads getAdapterPosition at tap time, which can be
        // RecyclerView.NO_POSITION while the row is being removed.
        container.setOnClickListener(view -> callback.itemCallback(LieuxLouesCst.EventType.CLICK, getAdapterPosition()));

        container.setOnLongClickListener(view -> {
            callback.itemCallback(LieuxLouesCst.EventType.LONGCLIK, getAdapterPosition());
            // Returning true consumes the long click, so the click listener does not also fire.
            return true;
        });

        btnGallery.setOnClickListener(view -> callback.itemCallback(LieuxLouesCst.EventType.GALLERY, getAdapterPosition()));

        btnMore.setOnClickListener(view -> callback.itemCallback(LieuxLouesCst.EventType.MORE, getAdapterPosition()));
    }

    public void bindData(DBObject object, final boolean sortMode) {
        Description description = null;
        DBElement dbElement;
        Verification verification;
        Compteur compteur;
        // text collects the detail lines. bNewLine records whether a line is already present, so
        // each later line is prefixed with a line break and the first one is not.
        String text = "";
        boolean bNewLine = false;

        // Reset first because holders are recycled; only Verification rows turn the button back
        // on.
        btnGallery.setVisibility(View.GONE);
        if (object instanceof Verification) {
            verification = (Verification) object;
            tvElement.setText(verification.getDefinition().getDesignation());
            tvValue.setText(verification.getCommentaire());
            btnGallery.setVisibility(View.VISIBLE);
            // Example: a verification with three photos shows "(3)".
            btnGallery.setText(String.format("(%s)", verification.getPhotos().size()));
        } else if (object instanceof Compteur) {
            compteur = (Compteur) object;
            description = compteur.getDescription();
            tvElement.setText(compteur.getDefinition().getDesignation());
            // The meter type line always appears; the reading, serial and supplier lines are added
            // only when Cst.stringOk accepts their value.
            text = String.format("- Type de compteur : %s", compteur.getReadableCompteurType());

            if (Cst.stringOk(compteur.getReleve())) {
                text += String.format("\n- Relevé : %s", compteur.getReleve());
            }

            if (Cst.stringOk(compteur.getNumeroSerie())) {
                text += String.format("\n- Numéro de série : %s", compteur.getNumeroSerie());
            }

            if (Cst.stringOk(compteur.getFournisseur())) {
                text += String.format("\n- Fournisseur : %s", compteur.getFournisseur());
            }

            // Meter lines already fill text, so the description lines must start on a new line.
            bNewLine = true;
        } else if (object instanceof DBElement) {
            dbElement = (DBElement) object;
            description = dbElement.getDescription();
            tvElement.setText(dbElement.getDefinition().getDesignation());
        }

        // Verification rows leave description null, so the comment set above stays as their value
        // text.
        if (description != null) {
            final String usureTxt = description.getUsureText();
            final String fonctionneText = description.getFonctionnementText();
            final String etatText = description.getEtatText();
            final int nbDegradations = description.getDegradations().size();
            final int nbPhotos = description.getPhotos().size();

            if (Cst.stringOk(usureTxt)) {
                // A tab is added after each line break inside the text, so continuation lines sit
                // indented under their bullet: "Bon\nRayé" becomes "- Etat : Bon" followed by a
                // tabbed "Rayé".
                text += (bNewLine ? "\n" : "") + "- Etat : " + usureTxt.replaceAll("\\n", "\n\t");
                bNewLine = true;
            }

            if (Cst.stringOk(fonctionneText)) {
                text += (bNewLine ? "\n" : "") + "- Fonctionnement : " + fonctionneText.replaceAll("\\n", "\n\t");
                bNewLine = true;
            }

            if (Cst.stringOk(etatText)) {
                text += (bNewLine ? "\n" : "") + "- Détail : " + etatText.replaceAll("\\n", "\n\t");
                bNewLine = true;
            }

            if (nbDegradations > 0) {
                text += (bNewLine ? "\n" : "") + "- " + DataFromDBObject.getDegradationCount(nbDegradations);
                bNewLine = true;
            }

            // This is the last line, so bNewLine needs no update.
            if (nbPhotos > 0) {
                text += (bNewLine ? "\n" : "") + String.format("- %d photo(s)", nbPhotos);
            }

            tvValue.setText(text);
        }

        // Sort mode swaps the button frame for the drag handle, whose visibility
        // onCheckCanStartDrag tests.
        if (sortMode) {
            frameBtn.setVisibility(View.GONE);
            dragHandle.setVisibility(View.VISIBLE);
        } else {
            dragHandle.setVisibility(View.GONE);
            frameBtn.setVisibility(View.VISIBLE);
        }
    }

    public View getDragHandle() {
        return dragHandle;
    }

    public LinearLayout getContainer() {
        return container;
    }
}
