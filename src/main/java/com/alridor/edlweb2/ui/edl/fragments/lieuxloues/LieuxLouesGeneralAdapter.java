/*
 * Shows the general details of a rented property as a fixed list of labelled rows.
 * onBindViewHolder maps each position to one field of the General record, builds the text to
 * display and gives the holder the raw value, and sometimes a second one, to report back. Tapping
 * a row sends the label, click type 0, the position and those raw values to the hosting fragment,
 * which must implement GeneralAdapterCallback. The row count depends on the EDL's tertiaire flag:
 * 12 rows normally, 14 when the two sales-area rows are added.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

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
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.lieuxloues.General;

import java.text.DecimalFormat;

public class LieuxLouesGeneralAdapter extends RecyclerView.Adapter<LieuxLouesGeneralAdapter.GeneralViewHolder> {

    private final General datasource;
    private EDL edl;
    private final LieuxLouesGeneralAdapter.GeneralAdapterCallback callback;

    /**
     * Implemented by the hosting fragment; attachedValueBis is null for rows bound through the
     * three-argument bindData.
     */
    public interface GeneralAdapterCallback {
        void generalItemCallback(String elementTxt, int eventClickType, int position, String attachedValue, String attachedValueBis);
    }

    /**
     * The fragment is cast once here, so a host that lacks GeneralAdapterCallback fails at
     * construction with an explicit message instead of on the first tap.
     */
    public LieuxLouesGeneralAdapter(Fragment fragment, General data, EDL edl) {
        try {
            this.callback = (LieuxLouesGeneralAdapter.GeneralAdapterCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement GeneralAdapterCallback");
        }
        this.datasource = data;
        this.edl = edl;
    }

    @NonNull
    @Override
    public LieuxLouesGeneralAdapter.GeneralViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_element, parent, false);
        return new LieuxLouesGeneralAdapter.GeneralViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull LieuxLouesGeneralAdapter.GeneralViewHolder holder, int position) {
        // Default text for empty surfaces; the piece-count row uses its own "Non renseigné"
        // instead.
        String description = "Non renseignée";

        switch (position) {
            case 0:
                // Row 0 reports the raw levels value and the floor count as text, while it
                // displays the readable levels label.
                String attachedValue = datasource.getNiveaux();
                String attachedValueBis = String.valueOf(datasource.getNbEtages());
                holder.bindData("Niveaux", datasource.getReadableNiveaux(), attachedValue, attachedValueBis);
                break;
            case 1:
                attachedValue = datasource.getSituationPorteEntree();
                attachedValueBis = datasource.getSituationPorteEntreeAutre();
                holder.bindData("Situation de la porte d'entrée", datasource.getReadableSituationPorte(), attachedValue, attachedValueBis);
                break;
            case 2:
                attachedValue = String.valueOf(datasource.getNbPieces());
                // A count of 0 is treated as unset: 3 gives "3 pièce(s)", 0 gives "Non renseigné".
                description = datasource.getNbPieces() != 0 ? datasource.getNbPieces() + " pièce(s)" : "Non renseigné";
                holder.bindData("Nombre de pièces", description, attachedValue);
                break;
            case 3:
                // The raw surface goes back as String.valueOf of the number, while the display
                // keeps at most two decimals and drops trailing zeros: 20.0 shows as "20 m²" and
                // 12.5 as "12.5 m²", using the default locale's decimal separator.
                attachedValue = String.valueOf(datasource.getSurface());
                description = datasource.getSurface() != 0 ? new DecimalFormat("#.##").format(datasource.getSurface()) + " m²" : description;
                holder.bindData("Surface", description, attachedValue);
                break;
            case 4:
                attachedValue = datasource.getEtage();
                holder.bindData("Etage", datasource.getEtage(), attachedValue);
                break;
            case 5:
                attachedValue = datasource.getNumAppart();
                holder.bindData("Numéro de l'appartement", datasource.getNumAppart(), attachedValue);
                break;
            case 6:
                attachedValue = datasource.getNumParking();
                holder.bindData("Numéro du parking", datasource.getNumParking(), attachedValue);
                break;
            case 7:
                attachedValue = datasource.getNumGarage();
                holder.bindData("Numéro du garage", datasource.getNumGarage(), attachedValue);
                break;
            case 8:
                attachedValue = datasource.getNumBox();
                holder.bindData("Numéro du box", datasource.getNumBox(), attachedValue);
                break;
            case 9:
                attachedValue = datasource.getNumCave();
                holder.bindData("Numéro de la cave", datasource.getNumCave(), attachedValue);
                break;
            case 10:
                attachedValue = datasource.getCodeAcces();
                holder.bindData("Code d'accès", datasource.getCodeAcces(), attachedValue);
                break;
            case 11:
                attachedValue = datasource.getObservation();
                // The second value carries the obsSurDoc flag as "true" or "false".
                attachedValueBis = String.valueOf(datasource.isObsSurDoc());
                holder.bindData("Observations", datasource.getObservation(), attachedValue, attachedValueBis);
                break;
            case 12:
                // Positions 12 and 13 exist only when getItemCount returns 14, which needs this
                // same flag, so the check holds whenever such a row is bound.
                if (edl.getTertiaire()) {
                    attachedValue = String.valueOf(datasource.getSurfaceDeVente());
                    description = datasource.getSurfaceDeVente() != 0 ? new DecimalFormat("#.##").format(datasource.getSurfaceDeVente()) + " m²" : description;
                    holder.bindData("Surface de vente", description, attachedValue);
                }
                break;
            case 13:
                if (edl.getTertiaire()) {
                    attachedValue = String.valueOf(datasource.getSurfaceTerrasse());
                    description = datasource.getSurfaceTerrasse() != 0 ? new DecimalFormat("#.##").format(datasource.getSurfaceTerrasse()) + " m²" : description;
                    holder.bindData("Surface terrasse", description, attachedValue);
                }
                break;
            default:
                // A position outside 0 to 13 means getItemCount and this switch disagree.
                throw new IllegalArgumentException("position unknown");
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the cases of onBindViewHolder: rows 12 and 13 are the
        // tertiaire-only surfaces.
        return edl.getTertiaire() ? 14 : 12;
    }

    /**
     * Returns the same General instance the rows read from, so changes made to it appear once the
     * rows are rebound.
     */
    public General getGeneral() {
        return datasource;
    }

    static class GeneralViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvElement;
        private final TextView tvValue;
        /**
         * The label and raw values are kept for the click listener, which reads them at tap time
         * and so sees the values of the last bind.
         */
        private String value, cbValue, element, cbSecondValue;

        public GeneralViewHolder(View itemView, LieuxLouesGeneralAdapter.GeneralAdapterCallback callback) {
            super(itemView);

            LinearLayout container = (LinearLayout) itemView.findViewById(R.id.container);
            tvElement = itemView.findViewById(R.id.tvElement);
            tvValue = itemView.findViewById(R.id.tvValue);
            ImageButton btnMore = itemView.findViewById(R.id.btnMore);
            // General rows offer no extra actions, so the more button is hidden.
            btnMore.setVisibility(View.GONE);

            // getAdapterPosition is read at tap time and can be RecyclerView.NO_POSITION while the
            // row is being removed.
            container.setOnClickListener(v -> callback.generalItemCallback(element, 0, getAdapterPosition(), cbValue, cbSecondValue));
        }

        public void bindData(String element, String value, String attachedValue) {
            this.value = value;
            this.element = element;
            this.cbValue = attachedValue;
            // Cleared so that a recycled holder does not report the second value of the row it
            // showed before.
            this.cbSecondValue = null;
            tvElement.setText(element);
            tvValue.setText(value);
        }

        public void bindData(String element, String value, String attachedValue, String attachedValueBis) {
            this.value = value;
            this.element = element;
            this.cbValue = attachedValue;
            this.cbSecondValue = attachedValueBis;
            tvElement.setText(element);
            tvValue.setText(value);
        }

        public String getElement() {
            return element;
        }

        public String getValue() {
            return value;
        }
    }
}
