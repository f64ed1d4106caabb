/*
 * Displays EDL records as cards in a RecyclerView and forwards clicks on a card and its buttons to
 * the owning fragment. The fragment given to the constructor must implement
 * ListEdlAdapterCallback. Each ViewHolder reports an EventType with its adapter position, and the
 * fragment looks up the record itself. bindEdl sets button states from the exported, signed and
 * toggled flags and the type code, then formats the address, the tenant name, and either the
 * appointment or the signature time. Stable ids come from EDL.getId(), so ids must be unique
 * within the list.
 */
package com.alridor.edlweb2.ui.home;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.identites.Locataire;

import java.util.List;

public class ListEdlAdapter extends RecyclerView.Adapter<ListEdlAdapter.ViewHolder> {

    /**
     * Identifies the trigger: a whole-card click or long click, or the note, export or bascule
     * button.
     */
    public enum EventType {CLICK, LONGCLICK, NOTE, EXPORT, BASCULE}

    public interface ListEdlAdapterCallback{
        void callback(EventType event, int position);
    }

    private List<EDL> dataSource;
    private final ListEdlAdapterCallback callback;

    public ListEdlAdapter(Fragment fragment, List<EDL> dataset){
        // The cast fails fast with a clearer message when the fragment does not implement the
        // callback interface.
        try {
            this.callback = (ListEdlAdapterCallback) fragment;
        } catch (ClassCastException e){
            throw new ClassCastException("Fragment must implement ListEdlAdapterCallback");
        }

        this.dataSource = dataset;
        // Stable ids let RecyclerView keep item identity across updates; getItemId supplies each
        // EDL's id.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v =LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_edl, parent, false);
        return new ViewHolder(v, this.callback);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindEdl(dataSource.get(position));
    }

    @Override
    public long getItemId(int position) {
        return dataSource.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /**
     * Only swaps the list reference, so the adapter must still be notified for the RecyclerView to
     * redraw.
     */
    public void setDataSource(List<EDL> edls){
        this.dataSource = edls;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private final LinearLayout layoutButtonSigned;
        private final ImageButton btnInfo, btnExportCloud, btnBascule;
        private final TextView tvTypeEdl, tvLocataire, tvAdresse, tvRdv;
        private final int redColor, defaultTextColor;

        public ViewHolder(View itemView, final ListEdlAdapterCallback callback) {
            super(itemView);
            layoutButtonSigned = itemView.findViewById(R.id.layoutBtnSigned);
            btnInfo = itemView.findViewById(R.id.btnInfo);
            btnExportCloud = itemView.findViewById(R.id.btnExportCloud);
            btnBascule = itemView.findViewById(R.id.btnBascule);
            tvTypeEdl = itemView.findViewById(R.id.tvTypeEdl);
            tvLocataire = itemView.findViewById(R.id.tvLocataire);
            tvAdresse = itemView.findViewById(R.id.tvAdresse);
            tvRdv = itemView.findViewById(R.id.tvRdv);
            redColor = ContextCompat.getColor(itemView.getContext(), R.color.redEdl);
            defaultTextColor =  ContextCompat.getColor(itemView.getContext(), android.R.color.primary_text_light);

            itemView.setOnLongClickListener(view -> {
                // The position is passed as is and can be RecyclerView.NO_POSITION (-1) while the
                // item is being removed or laid out.
                callback.callback(EventType.LONGCLICK, getAdapterPosition());
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            });

            itemView.setOnClickListener(view -> callback.callback(EventType.CLICK, getAdapterPosition()));

            btnInfo.setOnClickListener(view -> {
                callback.callback(EventType.NOTE, getAdapterPosition());
            });
            btnExportCloud.setOnClickListener(view -> callback.callback(EventType.EXPORT, getAdapterPosition()));
            btnBascule.setOnClickListener(view -> callback.callback(EventType.BASCULE, getAdapterPosition()));
        }

        @SuppressLint("SetTextI18n")
        public void bindEdl(EDL edl){
            // Holders are recycled, so each branch sets enabled, icon and alpha together instead
            // of relying on what the view had before.
            if(edl.isExported()){
                Drawable icon =  ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_cloud_done_grey600_36dp);
                btnExportCloud.setEnabled(false);
                btnExportCloud.setImageDrawable(icon);
                btnExportCloud.setAlpha(0.3f);
            } else {
                Drawable icon =  ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_cloud_upload_grey600_36dp);
                btnExportCloud.setEnabled(true);
                btnExportCloud.setImageDrawable(icon);
                btnExportCloud.setAlpha(1f);
            }

            // Signed cards show the extra button row. A toggled record gets a dimmed bascule.
            // Otherwise bascule is enabled, and for EBS the export button is disabled too,
            // overriding the state set above. For example, a signed, untoggled, unexported EBS
            // ends with export dimmed and bascule active.
            if(edl.isSigned()){
                layoutButtonSigned.setVisibility(View.VISIBLE);
                if(edl.isToggled()) {
                    btnBascule.setEnabled(false);
                    btnBascule.setAlpha(0.3f);

                } else {
                    if(edl.getType().equals("EBS")) {
                        btnExportCloud.setEnabled(false);
                        btnExportCloud.setAlpha(0.3f);

                    }
                    btnBascule.setEnabled(true);
                    btnBascule.setAlpha(1f);
                }
            } else {
                layoutButtonSigned.setVisibility(View.GONE);
            }

            // Type codes ENT, SOR and EBS choose label and colour, and only a signed EBS shows
            // bascule. Any other code keeps the label, colour and bascule visibility left by the
            // recycled view.
            switch (edl.getType()){
                case "ENT":
                    this.tvTypeEdl.setText(R.string.edl_entrant);
                    this.tvTypeEdl.setTextColor(redColor);
                    this.btnBascule.setVisibility(View.GONE);
                    break;
                case "SOR":
                    this.tvTypeEdl.setText(R.string.edl_sortant);
                    this.tvTypeEdl.setTextColor(defaultTextColor);
                    this.btnBascule.setVisibility(View.GONE);
                    break;
                case "EBS":
                    this.tvTypeEdl.setText(R.string.edl_sortant_bascule);
                    this.tvTypeEdl.setTextColor(defaultTextColor);
                    if(edl.isSigned())
                        this.btnBascule.setVisibility(View.VISIBLE);
                    else
                        this.btnBascule.setVisibility(View.GONE);
                    break;
            }

            Adresse adresse = edl.getIdentites().getLogement().getAdresse();
            // The parts are joined with single spaces in the order adr1, adr2, adr3, postcode,
            // town.
            String strAdresse = adresse.getAdr1() + " " + adresse.getAdr2() + " " + adresse.getAdr3() + " " +
                    adresse.getCp() + " " + adresse.getVille();
            this.tvAdresse.setText(strAdresse);

            Locataire locataire = edl.getIdentites().getLocataire();
            // A part is included only when Cst.stringOk accepts it, with a trailing space after
            // civility and name. For example, civility "M.", an empty name and first name "Paul"
            // give "M. Paul".
            String strLocataire = (Cst.stringOk(locataire.getCivilite()) ? locataire.getCivilite() + " " : "") +
                    (Cst.stringOk(locataire.getNom()) ? locataire.getNom() + " " : "") +
                    (Cst.stringOk(locataire.getPrenom()) ? locataire.getPrenom() : "");

            this.tvLocataire.setText(strLocataire);

            String edlRdv = "RdV le " + Cst.humanReadableDate(edl.getRdv()) +
                    " à " + Cst.readableTime(edl.getRdv());
            String edlSigned = "Signé le " + Cst.humanReadableDate(edl.getEditionSignature().getHeureEdition()) +
                    " à " + Cst.readableTime(edl.getEditionSignature().getHeureEdition());

            // Large screens in portrait get the chosen text split over lines: a break after each
            // comma, and ' à ' becomes a break before 'à'. Signed records show the signature time
            // and unsigned ones the appointment time.
            if((itemView.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                    && itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(!edl.isSigned()){
                    edlRdv = edlRdv.replace(",", ",\n");
                    edlRdv = edlRdv.replace(" à ","\nà ");
                    this.tvRdv.setText(edlRdv);
                } else {
                    edlSigned = edlSigned.replace(",", ",\n");
                    edlSigned = edlSigned.replace(" à ","\nà ");
                    this.tvRdv.setText(edlSigned);
                }
            } else {
                if (!edl.isSigned()) {
                    this.tvRdv.setText(edlRdv);
                } else {
                    this.tvRdv.setText(edlSigned);
                }
            }

            // The note button is usable only when Cst.stringOk accepts the note; otherwise it is
            // dimmed to 0.3 alpha like the other disabled buttons.
            if(Cst.stringOk(edl.getNote())){
                this.btnInfo.setEnabled(true);
                this.btnInfo.setAlpha(1f);
            } else {
                this.btnInfo.setEnabled(false);
                this.btnInfo.setAlpha(0.3f);
            }
        }
    }
}
