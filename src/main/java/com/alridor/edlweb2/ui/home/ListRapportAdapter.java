/*
 * Binds a list of Rapport records to card views in a RecyclerView and forwards taps on a card to
 * the hosting fragment. The constructor casts the fragment to ListRapportAdapterCallback, so the
 * host must implement it. Each ViewHolder wires its click listeners once, when it is created, and
 * reports only the adapter position, so the host looks the item up in its own list and must keep
 * that list identical to the adapter's. setDataSource swaps the list without redrawing; the caller
 * must notify the adapter afterwards.
 */
package com.alridor.edlweb2.ui.home;

import android.content.res.Configuration;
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
import com.alridor.edlweb2.database.edl.Rapport;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.identites.Locataire;

import java.util.List;

public class ListRapportAdapter extends RecyclerView.Adapter<ListRapportAdapter.ViewHolder> {
    private List<Rapport> dataSource;

    private final ListRapportAdapterCallback callback;

    /**
     * The cast is done up front so a host that lacks the interface fails when the adapter is
     * built, with an explicit message, rather than on the first tap.
     */
    public ListRapportAdapter(Fragment fragment, List<Rapport> dataSet) {
        try {
            callback = (ListRapportAdapterCallback) fragment;
        } catch (ClassCastException ex) {
            //Le fragment doit implémenter ListRapportAdapterCallback
            throw new ClassCastException("Fragment must implement ListRapportAdapterCallback");
        }
        this.dataSource = dataSet;
        // Stable ids mean RecyclerView keys rows by getItemId, so Rapport.getId must be unique
        // within the list.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ListRapportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_edl, parent, false);
        // Return a new holder instance
        return new ViewHolder(itemView, callback);
    }

    @Override // Replace the contents of a view (invoked by the layout manager)
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        holder.bindEdl(dataSource.get(position));
    }

    @Override
    public long getItemId(int position) {
        return dataSource.get(position).getId();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged afterwards, as
     * ListRapportFragment.applyFilter does.
     */
    public void setDataSource(List<Rapport> dataSource) {
        this.dataSource = dataSource;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTypeEdl;
        private final TextView tvRdv;
        private final TextView tvLocataire;
        private final TextView tvAdresse;

        private final LinearLayout layoutButtonSigned;
        private final ImageButton btnInfo;
        private final ImageButton btnExportCloud;
        private final ImageButton btnBascule;

        /**
         * Resolved once per holder so bindEdl can switch the type label colour without a resource
         * lookup on every bind.
         */
        private final int redColor;
        private final int defaultTextColor;

        public ViewHolder(View view, ListRapportAdapterCallback callback) {
            super(view);
            layoutButtonSigned = view.findViewById(R.id.layoutBtnSigned);
            btnInfo = view.findViewById(R.id.btnInfo);
            btnExportCloud = view.findViewById(R.id.btnExportCloud);
            btnBascule = view.findViewById(R.id.btnBascule);
            tvTypeEdl = view.findViewById(R.id.tvTypeEdl);
            tvLocataire = view.findViewById(R.id.tvLocataire);
            tvAdresse = view.findViewById(R.id.tvAdresse);
            tvRdv = view.findViewById(R.id.tvRdv);

            redColor = ContextCompat.getColor(view.getContext(), R.color.redEdl);
            defaultTextColor = ContextCompat.getColor(view.getContext(), android.R.color.primary_text_light);

            // Returning true consumes the long press, so the plain click listener does not fire as
            // well. The position is read at event time, so it follows inserts and removals made
            // since the bind.
            view.setOnLongClickListener(v -> {
                callback.callback(EventType.LONGCLICK, getAdapterPosition());
                return true;
            });
            view.setOnClickListener(v -> callback.callback(EventType.CLICK, getAdapterPosition()));

            // All three action buttons start hidden; of them only btnBascule is shown again, by
            // bindEdl, for a signed EBS rapport.
            btnInfo.setVisibility(View.GONE);
            btnExportCloud.setVisibility(View.GONE);
            btnBascule.setVisibility(View.GONE);
        }

        public void bindEdl(Rapport mRapport) {
            // Holders are recycled, so both branches set enabled and alpha explicitly. A signed
            // and already toggled rapport keeps the toggle button visible but disabled and dimmed
            // to 30% opacity.
            if (mRapport.isSigned()) {
                layoutButtonSigned.setVisibility(View.VISIBLE);
                if (mRapport.isToggled()) {
                    btnBascule.setEnabled(false);
                    btnBascule.setAlpha(.3f);
                } else {
                    btnBascule.setEnabled(true);
                    btnBascule.setAlpha(1f);
                }
            } else {
                layoutButtonSigned.setVisibility(View.GONE);
            }

            // ENT is labelled in red and SOR and EBS in the default text colour. Only EBS can show
            // the toggle button, and only when the rapport is signed.
            switch (mRapport.getType()) {
                case "ENT":
                    tvTypeEdl.setText(R.string.edl_entrant);
                    tvTypeEdl.setTextColor(redColor);
                    btnBascule.setVisibility(View.GONE);
                    break;

                case "SOR":
                    tvTypeEdl.setText(R.string.edl_sortant);
                    tvTypeEdl.setTextColor(defaultTextColor);
                    btnBascule.setVisibility(View.GONE);
                    break;

                case "EBS":
                    tvTypeEdl.setText(R.string.edl_sortant_bascule);
                    tvTypeEdl.setTextColor(defaultTextColor);
                    if (mRapport.isSigned())
                        btnBascule.setVisibility(View.VISIBLE);
                    else
                        btnBascule.setVisibility(View.GONE);
                    break;
            }

            // The five address parts are joined with single spaces, in the order adr1, adr2, adr3,
            // postcode, city.
            Adresse adresse = mRapport.getIdentites().getLogement().getAdresse();
            String sAdr = adresse.getAdr1() + " " + adresse.getAdr2() + " " + adresse.getAdr3() + " " + adresse.getCp() + " " + adresse.getVille();
            tvAdresse.setText(sAdr);

            Locataire locataire = mRapport.getIdentites().getLocataire();
            // Civility, name and first name are each added only if Cst.stringOk accepts them, with
            // a trailing space after the first two. For example, civility "Mme", name "B" and a
            // rejected first name give "Mme B ".
            String locataireLibelle = (Cst.stringOk(locataire.getCivilite()) ? locataire.getCivilite().concat(" ") : "")
                    .concat(Cst.stringOk(locataire.getNom()) ? locataire.getNom().concat(" ") : "")
                    .concat(Cst.stringOk(locataire.getPrenom()) ? locataire.getPrenom() : "");
            tvLocataire.setText(locataireLibelle);

            String sDate = "RdV le " + Cst.humanReadableDate(mRapport.getRdv())
                    + " à " + Cst.readableTime(mRapport.getRdv());
            Cst.humanReadableDate(mRapport.getEditionSignature().getHeureEdition());
            Cst.readableTime(mRapport.getEditionSignature().getHeureEdition());

            // Masking screenLayout keeps only the size bucket (small, normal, large or xlarge) and
            // drops the other flags packed into the same field.
            int type = itemView.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            // Only on large screens in portrait is the text wrapped: a line break follows each
            // comma of the formatted date, and the time moves to its own line starting with "à".
            if (type == Configuration.SCREENLAYOUT_SIZE_LARGE &&
                    itemView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                sDate = sDate.replace(",", ",\n");
                sDate = sDate.replace(" à ", "\nà ");
                tvRdv.setText(sDate);
            } else {
                tvRdv.setText(sDate);
            }
        }
    }

    /**
     * Implemented by the host fragment. position is the adapter position at the time of the event.
     */
    public interface ListRapportAdapterCallback {
        void callback(EventType event, int position);
    }

    public enum EventType {
        CLICK, LONGCLICK, NOTE
    }
}
