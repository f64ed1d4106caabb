/*
 * Drives a RecyclerView that lists the parts of a signature screen from a mixed List<Object>.
 * getItemViewType maps each wrapper class to an int constant, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder casts the item back and fills the holder's
 * views. The hosting Fragment must implement AdapterCallback. That single callback is handed to
 * every holder that reacts to input, so clicks, switch changes and text edits return to the
 * fragment along with the holder's adapter position. Locataire rows embed a nested ErrorAdapter of
 * ESError entries, whose clicks pass through ErrorAdapterCallback to the locataire holder, which
 * adds its own position. setItems only swaps the list, so the caller must notify the adapter
 * afterwards.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindBool;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.OnTextChanged.Callback;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.EditTextUtils;
import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.common.view.SignatureImageView;
import com.alridor.edlweb2.database.edl.common.Signature;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.TypeSignature;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.CompteRenduWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.ESError;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.HeaderWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.LocataireWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.MandataireWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.ProprietaireWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.SendByEmailWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.SignatureWrapper;

import java.util.ArrayList;
import java.util.List;

public class EditionSignatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns one of these per wrapper class, and onCreateViewHolder and
     * onBindViewHolder branch on the same values. The nested ErrorAdapter reuses HEADER_VIEW
     * alongside its own ERROR_VIEW.
     */
    public static final int HEADER_VIEW = 1;
    public static final int SEND_BY_EMAIL_VIEW = 2;
    public static final int LOCATAIRE_VIEW = 3;
    public static final int COLOCATAIRE_VIEW = 4;
    public static final int COMPTE_RENDU_VIEW = 5;
    public static final int SIGNATURE_VIEW = 6;
    public static final int MANDATAIRE_VIEW = 7;
    public static final int PROPRIETAIRE_VIEW = 8;

    /**
     * Used only by the nested ErrorAdapter. The value 101 lies outside the 1 to 8 range of the
     * outer constants.
     */
    private static final int ERROR_VIEW = 101;
    /**
     * Wrapper objects in display order. An index into this list is the adapter position that
     * holders pass back through the callback.
     */
    private List<Object> items = new ArrayList<>();
    private AdapterCallback adapterCallback;

    /**
     * Stores the caller's list reference without copying it or notifying observers. Later changes
     * to that list show through, and a notify call must follow for the RecyclerView to redraw. A
     * null list would make getItemCount throw.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    /**
     * The cast fails at construction if the fragment does not implement AdapterCallback, and is
     * rethrown with an explicit message. This surfaces the problem before any row is created.
     */
    public EditionSignatureAdapter(Fragment fragment) {
        try {
            this.adapterCallback = (AdapterCallback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement AdapterCallback");
        }
    }

    /**
     * Returns null for any view type without a branch, such as the -1 from getItemViewType. So
     * every list item must be one of the seven wrapper classes handled here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER_VIEW) {
            View view = inflater.inflate(R.layout.viewholder_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == SEND_BY_EMAIL_VIEW) {
            View view = inflater.inflate(R.layout.viewholder_email_send, parent, false);

            LinearLayout switchESignLayout = view.findViewById(R.id.switchESignLayout);
            SwitchCompat switchCompat = view.findViewById(R.id.switchESign);
            // A preference value of 1 shows switchESignLayout, and 2 also enables switchESign. Any
            // other value leaves both as the layout defines them. This runs only when a holder is
            // created, not when a recycled holder is rebound, so a changed preference reaches only
            // rows inflated afterwards.
            Prefs prefs =Prefs.getInstance(parent.getContext());


            Log.d("ESIGN",prefs.getEsign()+"");
            if (prefs.getEsign() == 1 || prefs.getEsign() == 2) {
                switchESignLayout.setVisibility(View.VISIBLE);
                if (prefs.getEsign() == 2) {
                    switchCompat.setEnabled(true);
                }
            }
            viewHolder = new SendByMailViewHolder(view, adapterCallback);
        } else if (viewType == LOCATAIRE_VIEW) {
            View view = inflater.inflate(R.layout.viewholder_locataire, parent, false);
            viewHolder = new LocataireViewHolder(view, adapterCallback);
        }else if (viewType == MANDATAIRE_VIEW) {
            View view = inflater.inflate(R.layout.viewholder_mandataire, parent, false);
            viewHolder = new MandataireViewHolder(view, adapterCallback);
        }else if (viewType == PROPRIETAIRE_VIEW) {
            View view = inflater.inflate(R.layout.viewholder_proprietaire, parent, false);
            viewHolder = new ProprietaireViewHolder(view, adapterCallback);
        } else if (viewType == COMPTE_RENDU_VIEW) {
            View view = inflater.inflate(R.layout.viewholder_compterendu, parent, false);
            viewHolder = new CompteRenduViewHolder(view, adapterCallback);
        } else if (viewType == SIGNATURE_VIEW) {
            View view = inflater.inflate(R.layout.viewholder_signature, parent, false);
            viewHolder = new SignatureViewHolder(view, adapterCallback);
        }
        return viewHolder;
    }

    /**
     * Casts the item at position to the wrapper type matching the holder's view type. If the list
     * was changed without a notify call, so that the item no longer matches, the cast throws
     * ClassCastException. View types with no branch bind nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == HEADER_VIEW) {
            HeaderWrapper headerWrapper = (HeaderWrapper) items.get(position);
            bindHeaderViewHolder((HeaderViewHolder) holder, headerWrapper);
        } else if (holder.getItemViewType() == SEND_BY_EMAIL_VIEW) {
            SendByEmailWrapper sendByEmailWrapper = (SendByEmailWrapper) items.get(position);
            bindSendByMailViewHolder((SendByMailViewHolder) holder, sendByEmailWrapper);
        } else if (holder.getItemViewType() == LOCATAIRE_VIEW) {
            LocataireWrapper locataireWrapper = (LocataireWrapper) items.get(position);
            bindLocataireViewHolder((LocataireViewHolder) holder, locataireWrapper);
        }
        else if (holder.getItemViewType() == MANDATAIRE_VIEW) {
            MandataireWrapper mandataireWrapper = (MandataireWrapper) items.get(position);
            bindMandataireViewHolder((MandataireViewHolder) holder, mandataireWrapper);
        }
        else if (holder.getItemViewType() == PROPRIETAIRE_VIEW) {
            ProprietaireWrapper proprietaireWrapper = (ProprietaireWrapper) items.get(position);
            bindProprietaireViewHolder((ProprietaireViewHolder) holder, proprietaireWrapper);
        }
        else if (holder.getItemViewType() == COMPTE_RENDU_VIEW) {
            CompteRenduWrapper compteRenduWrapper = (CompteRenduWrapper) items.get(position);
            bindCompteRenduViewHolder((CompteRenduViewHolder) holder, compteRenduWrapper);
        } else if (holder.getItemViewType() == SIGNATURE_VIEW) {
            SignatureWrapper signatureWrapper = (SignatureWrapper) items.get(position);
            bindSignatureViewHolder((SignatureViewHolder) holder, signatureWrapper);
        }
    }

    /**
     * Payloads are used only for locataire rows, where they refresh just the nested error list.
     * Every other case goes to the base implementation, which forwards to the two-argument
     * onBindViewHolder for a full rebind. Example: notifyItemChanged(3, payload) on a locataire
     * row swaps only its errors; the same call on a signature row rebinds it fully.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty() && holder.getItemViewType() == LOCATAIRE_VIEW) {
            updateESErrorsLocataireViewHolder((LocataireViewHolder) holder, position, payloads);
        } else {
            super.onBindViewHolder(holder, position, null);
        }
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so either one hides the subtitle
     * line.
     */
    private void bindHeaderViewHolder(HeaderViewHolder viewHolder, HeaderWrapper headerWrapper) {
        viewHolder.tvTitle.setText(headerWrapper.getTitle());
        viewHolder.tvSubtitle.setVisibility(TextUtils.isEmpty(headerWrapper.getSubtitle()) ? View.GONE : View.VISIBLE);
        viewHolder.tvSubtitle.setText(headerWrapper.getSubtitle());
    }

    /**
     * Each setChecked that changes a switch's state fires the holder's onCheckedChanged, which
     * reports to the callback. Binding this row can therefore send change events to the fragment.
     */
    private void bindSendByMailViewHolder(SendByMailViewHolder viewHolder, SendByEmailWrapper sendByEmailWrapper) {

      // The owner switch and its label are usable only when an owner email exists. A null or empty
      // email disables both.
      boolean eB =  !TextUtils.isEmpty(sendByEmailWrapper.getEmailProp());

        viewHolder.switchEmailProp.setEnabled(eB);
        viewHolder.tvEmailProp.setEnabled(eB);
        viewHolder.tvLocataire.setText(sendByEmailWrapper.isColocation() ? R.string.aux_colocataires : R.string.au_locataire);
        // switchESign is set first. If its state changes, the holder's handler checks or unchecks
        // the mandataire and locataire switches and locks or unlocks them. The next lines then set
        // those switches from the wrapper. Both formulas include iseSign, so with iseSign true
        // both switches end up checked and locked. Example: iseSign true and isPdfByMailLoc false
        // still leaves switchEmailLoc checked.
        viewHolder.switchESign.setChecked(sendByEmailWrapper.iseSign());
        viewHolder.switchEmailLoc.setChecked(sendByEmailWrapper.isPdfByMailLoc() || sendByEmailWrapper.iseSign());
        viewHolder.switchEmailProp.setChecked(sendByEmailWrapper.isPdfByMailProp());
        // The mandataire email field shows when mail to the mandataire or iseSign is set. This
        // uses the same condition as the checked state set on the next line.
        viewHolder.tilEmailMandataire.setVisibility(sendByEmailWrapper.isPdfByMailMand() || sendByEmailWrapper.iseSign() ? View.VISIBLE : View.GONE);
        viewHolder.switchEmailMand.setChecked(sendByEmailWrapper.isPdfByMailMand() || sendByEmailWrapper.iseSign());
        // setText fires the holder's watcher. Because TextView turns null into empty text, a
        // missing mandataire email marks the field with the required-field error and reports null
        // to the callback during binding.
        viewHolder.etEmailMand.setText(sendByEmailWrapper.getEmailMand());
    }

    /**
     * Expects payloads.get(0) to be a SparseArray keyed by adapter position. Only the first
     * payload is read, and the entry for this position must exist and be a LocataireWrapper. Only
     * the nested error list is replaced and redrawn; name, address and contact views keep their
     * current values.
     */
    private void updateESErrorsLocataireViewHolder(LocataireViewHolder viewHolder, int position, List<Object> payloads) {
        SparseArray<List<Object>> payload = (SparseArray<List<Object>>) payloads.get(0);
        LocataireWrapper locataireWrapper = (LocataireWrapper) payload.get(position);
        viewHolder.adapter.setItems(locataireWrapper.getErrors());
        viewHolder.adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the nested error list first, then fills the identity, address and contact
     * sections. Every optional line gets both its visibility and its text set each time, so a
     * recycled row keeps no state from the entry it showed before.
     */
    private void bindLocataireViewHolder(LocataireViewHolder viewHolder, LocataireWrapper locataireWrapper) {
        viewHolder.adapter.setItems(locataireWrapper.getErrors());
        viewHolder.adapter.notifyDataSetChanged();

        viewHolder.tvNom.setText(locataireWrapper.getFullName());
        viewHolder.tvRepresentePar.setVisibility(locataireWrapper.getRepresentePar()!=null ? View.VISIBLE : View.GONE);
        viewHolder.tvMotifConge.setVisibility(locataireWrapper.getMotifConge()!=null ? View.VISIBLE : View.GONE);
        // The text is formatted even when getRepresentePar is null. The line was just hidden in
        // that case, so the formatted text is not seen.
        viewHolder.tvRepresentePar.setText(viewHolder.tvRepresentePar.getContext().getString(R.string.represente_par_, locataireWrapper.getRepresentePar()));

        // Only tertiaire entries update the quality and SIREN lines. Other entries hide those two
        // views.
        if(locataireWrapper.getTertiaire()){
            viewHolder.tvRepresenteParQualite.setVisibility(locataireWrapper.getRepresenteParQualite()!=null ? View.VISIBLE : View.GONE);
            viewHolder.tvSiren.setVisibility(locataireWrapper.getSiren()!=null ? View.VISIBLE : View.GONE);
            viewHolder.tvRepresenteParQualite.setText(viewHolder.tvRepresenteParQualite.getContext().getString(R.string.represente_par_qualite_, locataireWrapper.getRepresenteParQualite()));
            viewHolder.tvSiren.setText(viewHolder.tvSiren.getContext().getString(R.string.siren_, locataireWrapper.getSiren()));
        } else {
            viewHolder.tvRepresenteParQualite.setVisibility(View.GONE);
            viewHolder.tvSiren.setVisibility(View.GONE);
        }

        viewHolder.tvMotifConge.setText(viewHolder.tvMotifConge.getContext().getString(R.string.motif_conge_, locataireWrapper.getMotifConge()));

        // getTypeEdl must not be null, since equals is called on it. For "ENT" the address section
        // is hidden and tvAdresse keeps its previous text. Otherwise, a missing address and an
        // address whose full text is empty both show the no_adress string.
        if (locataireWrapper.getTypeEdl().equals("ENT")) {
            viewHolder.adresseView.setVisibility(View.GONE);
        } else {
            viewHolder.adresseView.setVisibility(View.VISIBLE);
            if (locataireWrapper.getAdresse() !=null) {
                String fullAdresse = locataireWrapper.getAdresse().fullAdresse();
                if(!TextUtils.isEmpty(fullAdresse)){
                    // The label and a newline go before the address only when the address text is
                    // not empty, so the label never appears alone.
                    fullAdresse = "Nouvelle adresse :\n" + fullAdresse;
                    viewHolder.tvAdresse.setText(fullAdresse);
                }
                else{
                    viewHolder.tvAdresse.setText(R.string.no_adress);
                }
            } else {
                viewHolder.tvAdresse.setText(R.string.no_adress);
            }
        }

        // noContact is true when a contact object exists. In that case the noContactView
        // placeholder is hidden and the detail lines below are filled; with no contact, the
        // placeholder shows and every detail line is hidden.
        boolean noContact = locataireWrapper.getContact() != null;
        viewHolder.noContactView.setVisibility(noContact ? View.GONE : View.VISIBLE);

        if (noContact) {
            boolean displayPhone = !TextUtils.isEmpty(locataireWrapper.getContact().getTel());
            viewHolder.phoneView.setVisibility(displayPhone ? View.VISIBLE : View.GONE);
            viewHolder.tvPhone.setText(locataireWrapper.getContact().getTel());

            boolean displayMobile = !TextUtils.isEmpty(locataireWrapper.getContact().getMobile());
            viewHolder.mobileView.setVisibility(displayMobile ? View.VISIBLE : View.GONE);
            viewHolder.tvMobile.setText(locataireWrapper.getContact().getMobile());

            boolean displayFax = !TextUtils.isEmpty(locataireWrapper.getContact().getFax());
            viewHolder.faxView.setVisibility(displayFax ? View.VISIBLE : View.GONE);
            viewHolder.tvFax.setText(locataireWrapper.getContact().getFax());

            boolean displayEmail = !TextUtils.isEmpty(locataireWrapper.getContact().getEmail());
            boolean displayEmailCopie = !TextUtils.isEmpty(locataireWrapper.getContact().getEmailCopie());
            viewHolder.emailView.setVisibility(displayEmail || displayEmailCopie ? View.VISIBLE : View.GONE);
            // With both addresses the text is the main email, a newline, then "Cc: " and the copy.
            // With only the copy it is just the "Cc: " line, and with only the main email it is
            // that email alone. The newline is added only when a copy follows, so no blank line is
            // left at the end.
            String emails = "";
            if (displayEmail) {
                emails = emails + locataireWrapper.getContact().getEmail();
                if (displayEmailCopie) {
                    emails = emails + "\n";
                }
            }
            if (displayEmailCopie) {
                emails = emails + "Cc: " + locataireWrapper.getContact().getEmailCopie();
            }
            viewHolder.tvEmail.setText(emails);

        } else {
            // Without a contact every detail line is hidden. Their TextViews keep old text, which
            // stays invisible until a row with a contact sets it again.
            viewHolder.phoneView.setVisibility(View.GONE);
            viewHolder.mobileView.setVisibility(View.GONE);
            viewHolder.faxView.setVisibility(View.GONE);
            viewHolder.emailView.setVisibility(View.GONE);
        }
    }
    /**
     * Applies the same representative and tertiaire rules as the locataire row, but these rows
     * have no error list, address or contact section.
     */
    private void bindMandataireViewHolder(MandataireViewHolder viewHolder, MandataireWrapper mandataireWrapper) {
        viewHolder.tvNom.setText(mandataireWrapper.getFullName());
        viewHolder.tvRepresentePar.setVisibility(mandataireWrapper.getRepresentePar()!=null ? View.VISIBLE : View.GONE);
        viewHolder.tvRepresentePar.setText(viewHolder.tvRepresentePar.getContext().getString(R.string.represente_par_, mandataireWrapper.getRepresentePar()));

        // For non-tertiaire entries both the quality and SIREN lines are hidden whatever their
        // values are. For tertiaire entries each line shows only when its value is not null.
        if(mandataireWrapper.getTertiaire()){
            viewHolder.tvRepresenteParQualite.setVisibility(mandataireWrapper.getRepresenteParQualite()!=null ? View.VISIBLE : View.GONE);
            viewHolder.tvSiren.setVisibility(mandataireWrapper.getSiren()!=null ? View.VISIBLE : View.GONE);
            viewHolder.tvRepresenteParQualite.setText(viewHolder.tvRepresenteParQualite.getContext().getString(R.string.represente_par_qualite_, mandataireWrapper.getRepresenteParQualite()));
            viewHolder.tvSiren.setText(viewHolder.tvSiren.getContext().getString(R.string.siren_, mandataireWrapper.getSiren()));
        } else {
            viewHolder.tvRepresenteParQualite.setVisibility(View.GONE);
            viewHolder.tvSiren.setVisibility(View.GONE);
        }
    }
    /**
     * Identical in shape to bindMandataireViewHolder, reading from a ProprietaireWrapper.
     */
    private void bindProprietaireViewHolder(ProprietaireViewHolder viewHolder, ProprietaireWrapper proprietaireWrapper) {
        viewHolder.tvNom.setText(proprietaireWrapper.getFullName());
        viewHolder.tvRepresentePar.setVisibility(proprietaireWrapper.getRepresentePar()!=null ? View.VISIBLE : View.GONE);
        viewHolder.tvRepresentePar.setText(viewHolder.tvRepresentePar.getContext().getString(R.string.represente_par_, proprietaireWrapper.getRepresentePar()));

        if(proprietaireWrapper.getTertiaire()){
            viewHolder.tvRepresenteParQualite.setVisibility(proprietaireWrapper.getRepresenteParQualite()!=null ? View.VISIBLE : View.GONE);
            viewHolder.tvSiren.setVisibility(proprietaireWrapper.getSiren()!=null ? View.VISIBLE : View.GONE);
            viewHolder.tvRepresenteParQualite.setText(viewHolder.tvRepresenteParQualite.getContext().getString(R.string.represente_par_qualite_, proprietaireWrapper.getRepresenteParQualite()));
            viewHolder.tvSiren.setText(viewHolder.tvSiren.getContext().getString(R.string.siren_, proprietaireWrapper.getSiren()));
        } else {
            viewHolder.tvRepresenteParQualite.setVisibility(View.GONE);
            viewHolder.tvSiren.setVisibility(View.GONE);
        }
    }

    /**
     * setText fires the holder's watcher, which trims the text and reports it to the callback.
     * Binding therefore also sends the current value back to the fragment.
     */
    private void bindCompteRenduViewHolder(CompteRenduViewHolder viewHolder, CompteRenduWrapper compteRenduWrapper) {
        viewHolder.etCompteRendu.setText(compteRenduWrapper.getCompteRendu());
    }

    /**
     * A non-null signature shows the image and a date line. A null one shows the tap prompt and
     * clears the date. PARAPHE entries hide the type label whether signed or not.
     */
    private void bindSignatureViewHolder(SignatureViewHolder viewHolder, SignatureWrapper signatureWrapper) {
        viewHolder.tvSign.setText(signatureWrapper.getWho());

        boolean signed = signatureWrapper.getSignature() != null;

        viewHolder.tvTypeSign.setVisibility(signatureWrapper.getTypeSignature() == TypeSignature.PARAPHE ? View.GONE : View.VISIBLE);
        viewHolder.tvTypeSign.setText(signatureWrapper.getTypeText());
        viewHolder.imgSign.setVisibility(signed ? View.VISIBLE : View.GONE);
        viewHolder.tvTapToSign.setVisibility(signed ? View.GONE : View.VISIBLE);

        if (signed) {
            // The date line is the fixed prefix followed by Cst.readableDateTime of getHeure.
            // Glide loads getData into imgSign asynchronously, so the image may appear after the
            // text.
            viewHolder.tvSignDate.setText("Signé le "+ Cst.readableDateTime( signatureWrapper.getSignature().getHeure()));
            Glide.with(viewHolder.imgSign.getContext()).load(signatureWrapper.getSignature().getData()).into(viewHolder.imgSign);
        } else {
            // The date must be cleared because holders are recycled. Without this, a row that last
            // showed a signed entry would keep its old date.
            viewHolder.tvSignDate.setText(null);
        }
    }

    /**
     * Items are classified with instanceof in a fixed order. Any other object, including null,
     * maps to -1, which onCreateViewHolder does not handle.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof HeaderWrapper) {
            return HEADER_VIEW;
        } else if (item instanceof SendByEmailWrapper) {
            return SEND_BY_EMAIL_VIEW;
        } else if (item instanceof LocataireWrapper) {
            return LOCATAIRE_VIEW;
        }
        else if (item instanceof MandataireWrapper) {
            return MANDATAIRE_VIEW;
        }
        else if (item instanceof ProprietaireWrapper) {
            return PROPRIETAIRE_VIEW;
        }
        else if (item instanceof CompteRenduWrapper) {
            return COMPTE_RENDU_VIEW;
        } else if (item instanceof SignatureWrapper) {
            return SIGNATURE_VIEW;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflating with the RecyclerView as parent gives the item view layout params from the active
     * layout manager. So the instanceof test below is true only under a
     * StaggeredGridLayoutManager, and the header spans all columns when gridMode is also true.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;

        @BindView(R.id.tvSubtitle)
        TextView tvSubtitle;

        @BindBool(R.bool.edition_signature_grid_mode)
        boolean gridMode;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // gridMode holds the resource value only after ButterKnife.bind, so this check must
            // follow the bind call. setFullSpan changes the params object the item view already
            // holds.
            if (gridMode &&
                    itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }
    }

    /**
     * Switch changes, the owner email button and edits of the mandataire email all report to the
     * fragment through adapterCallback, mostly with this row's adapter position. The row spans all
     * grid columns in grid mode.
     */
    static class SendByMailViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.switchESign)
        SwitchCompat switchESign;

        @BindView(R.id.switchEmailLocataire)
        SwitchCompat switchEmailLoc;
        @BindView(R.id.switchEmailProprietaire)
        SwitchCompat switchEmailProp;

        @BindView(R.id.switchEmailMandataire)
        SwitchCompat switchEmailMand;
        @BindView(R.id.tvEmailProp)
        TextView tvEmailProp;

        @BindView(R.id.imgBtnEmailProprietaire)
        ImageButton btnEmailProp;

        @BindView(R.id.tilEmailMandataire)
        TextInputLayout tilEmailMandataire;

        @BindView(R.id.etEmailMandataire)
        TextInputEditText etEmailMand;

        @BindView(R.id.tvLocataire)
        TextView tvLocataire;

        @BindBool(R.bool.edition_signature_grid_mode)
        boolean gridMode;

        private AdapterCallback adapterCallback;

        public SendByMailViewHolder(View itemView, AdapterCallback adapterCallback) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapterCallback = adapterCallback;
            if (gridMode &&
                    itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }

        /**
         * Only the button id is reported, with no adapter position.
         */
        @OnClick(R.id.imgBtnEmailProprietaire)
        void onClick() {
            adapterCallback.onClick(R.id.imgBtnEmailProprietaire);
        }

        /**
         * Every switch change is first reported with its own id. The e-sign switch then also
         * reports the mandataire and locataire ids with the same value, shows or hides the
         * mandataire email field, and checks and locks both switches, or unchecks and unlocks
         * them. Example: turning switchESign on sends three callbacks directly (switchESign,
         * switchEmailMandataire, switchEmailLocataire, all true). The nested setChecked calls
         * re-enter this method and can add up to two more, for the switches whose state actually
         * changes.
         */
        @OnCheckedChanged({R.id.switchEmailProprietaire, R.id.switchEmailLocataire, R.id.switchEmailMandataire, R.id.switchESign})
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            adapterCallback.onSendByEmailCheckChanged(buttonView.getId(), isChecked, getAdapterPosition());

            if (buttonView.getId() == R.id.switchEmailMandataire) {
                tilEmailMandataire.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                tilEmailMandataire.requestFocus();
            }
            if (buttonView.getId() == R.id.switchESign) {
                adapterCallback.onSendByEmailCheckChanged(R.id.switchEmailMandataire, isChecked, getAdapterPosition());
                adapterCallback.onSendByEmailCheckChanged(R.id.switchEmailLocataire, isChecked, getAdapterPosition());
                tilEmailMandataire.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                switchEmailMand.setChecked(isChecked);
                switchEmailMand.setEnabled(!isChecked);

                switchEmailLoc.setChecked(isChecked);
                switchEmailLoc.setEnabled(!isChecked);
            }

        }

        /**
         * Runs after each edit of the mandataire email. Empty text shows a required-field error
         * and reports null. Otherwise the text is checked with EMAIL_PATTERN using find, so a
         * match anywhere in the string is enough. The trimmed text is reported whether or not it
         * matched; only the error shown differs.
         */
        @OnTextChanged(value = R.id.etEmailMandataire, callback = Callback.AFTER_TEXT_CHANGED)
        void onTextChanged(Editable editable) {
            if (editable.length() == 0) {
                EditTextUtils.setTextInputLayoutError(tilEmailMandataire, "Champ obligatoire");
                adapterCallback.afterEditTextChanged(getAdapterPosition(), R.id.etEmailMandataire, null);
            } else {
                boolean matches = EditTextUtils.EMAIL_PATTERN.matcher(editable.toString()).find();
                if (matches) {
                    // The error is reset only while one is enabled, so valid keystrokes do not
                    // touch the layout when there is nothing to clear.
                    if (tilEmailMandataire.isErrorEnabled()) {
                        EditTextUtils.resetTextInputLayoutError(tilEmailMandataire);
                    }
                } else {
                    EditTextUtils.setTextInputLayoutError(tilEmailMandataire, "L'adresse email saisie est probablement invalide");
                }
                adapterCallback.afterEditTextChanged(getAdapterPosition(), R.id.etEmailMandataire, editable.toString().trim());
            }
        }
    }

    /**
     * Serves as the ErrorAdapterCallback for its own nested ErrorAdapter. An error click arrives
     * with the error's position and is forwarded with this row's adapter position added.
     */
    static class LocataireViewHolder extends RecyclerView.ViewHolder implements ErrorAdapterCallback {
        @BindView(R.id.tvAdresse)
        TextView tvAdresse;

        @BindView(R.id.tvNom)
        TextView tvNom;

        @BindView(R.id.tvRepresentePar)
        TextView tvRepresentePar;
        @BindView(R.id.tvRepresenteParQualite)
        TextView tvRepresenteParQualite;
        @BindView(R.id.tvSiren)
        TextView tvSiren;
        @BindView(R.id.tvMotifConge)
        TextView tvMotifConge;


        @BindView(R.id.tvPhone)
        TextView tvPhone;

        @BindView(R.id.tvMobile)
        TextView tvMobile;

        @BindView(R.id.tvFax)
        TextView tvFax;

        @BindView(R.id.tvEmail)
        TextView tvEmail;

        @BindView(R.id.noContactView)
        LinearLayout noContactView;

        @BindView(R.id.phoneView)
        LinearLayout phoneView;

        @BindView(R.id.mobileView)
        LinearLayout mobileView;

        @BindView(R.id.faxView)
        LinearLayout faxView;

        @BindView(R.id.eSignRecyclerView)
        RecyclerView recyclerView;

        @BindView(R.id.emailView)
        LinearLayout emailView;

        @BindView(R.id.adresseView)
        LinearLayout adresseView;

        private AdapterCallback adapterCallback;

        private ErrorAdapter adapter;

        public LocataireViewHolder(View itemView, AdapterCallback adapterCallback) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapterCallback = adapterCallback;
            // The adapter is created empty, so getItemCount is 0 here and so is the prefetch
            // count. setHasFixedSize(false) lets the nested list change height as errors are set
            // at bind time.
            adapter = new ErrorAdapter(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setInitialPrefetchItemCount(adapter.getItemCount());
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        }

        @OnClick(R.id.locataireHolder)
        void onClick() {
            adapterCallback.onLocataireClicked(getAdapterPosition());
        }

        /**
         * Sends both positions up. Example: error 2 in the locataire row at adapter position 4
         * reaches the fragment as (4, 2).
         */
        @Override
        public void onErrorLocataireClicked(int position) {
            adapterCallback.onErrorLocataireClicked(getAdapterPosition(), position);
        }
    }

    /**
     * Holds the views filled by bindMandataireViewHolder and reports a row click with its adapter
     * position.
     */
    static class MandataireViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvNom)
        TextView tvNom;

        @BindView(R.id.tvRepresentePar)
        TextView tvRepresentePar;
        @BindView(R.id.tvRepresenteParQualite)
        TextView tvRepresenteParQualite;
        @BindView(R.id.tvSiren)
        TextView tvSiren;

        @BindView(R.id.eSignRecyclerView)
        RecyclerView recyclerView;

        private AdapterCallback adapterCallback;

        public MandataireViewHolder(View itemView, AdapterCallback adapterCallback) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapterCallback = adapterCallback;

        }

        @OnClick(R.id.mandataireHolder)
        void onClick() {
            adapterCallback.onMandataireClicked(getAdapterPosition());
        }
    }
    /**
     * Same structure as MandataireViewHolder. A row click reports its adapter position through
     * onProprietaireClicked.
     */
    static class ProprietaireViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvNom)
        TextView tvNom;


        @BindView(R.id.tvRepresentePar)
        TextView tvRepresentePar;
        @BindView(R.id.tvRepresenteParQualite)
        TextView tvRepresenteParQualite;
        @BindView(R.id.tvSiren)
        TextView tvSiren;

        @BindView(R.id.eSignRecyclerView)
        RecyclerView recyclerView;

        private AdapterCallback adapterCallback;

        public ProprietaireViewHolder(View itemView, AdapterCallback adapterCallback) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapterCallback = adapterCallback;

        }

        @OnClick(R.id.proprietaireHolder)
        void onClick() {
            adapterCallback.onProprietaireClicked(getAdapterPosition());
        }
    }

    /**
     * Spans all grid columns in grid mode, under the same rule as the header, and reports edits
     * and touches to the fragment.
     */
    static class CompteRenduViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.etCompteRendu)
        TextInputEditText etCompteRendu;

        @BindBool(R.bool.edition_signature_grid_mode)
        boolean gridMode;

        private AdapterCallback adapterCallback;

        public CompteRenduViewHolder(View itemView, AdapterCallback adapterCallback) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapterCallback = adapterCallback;
            if (gridMode &&
                    itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
        }

        /**
         * The scroll request runs on every touch event the field receives, not only on taps.
         * Returning false leaves the event to the edit text, so it still gains focus and places
         * the cursor.
         */
        @OnTouch(R.id.etCompteRendu)
        boolean onTouch() {
            adapterCallback.scrollOnCompteRenduPosition();
            return false;
        }


        /**
         * Reports the trimmed text after each edit. An empty field is reported as an empty string
         * rather than null, unlike the mandataire email.
         */
        @OnTextChanged(value = R.id.etCompteRendu, callback = Callback.AFTER_TEXT_CHANGED)
        void afterEtCompteRenduChanged(Editable editable) {
            adapterCallback.afterEditTextChanged(getAdapterPosition(), R.id.etCompteRendu, editable.toString().trim());
        }
    }

    /**
     * All displayed state comes from bindSignatureViewHolder. The holder itself only stores views
     * and the callback.
     */
    static class SignatureViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvSign)
        TextView tvSign;

        @BindView(R.id.tvTypeSign)
        TextView tvTypeSign;

        @BindView(R.id.tvSignDate)
        TextView tvSignDate;

        @BindView(R.id.imgSign)
        SignatureImageView imgSign;

        @BindView(R.id.tvTapToSign)
        TextView tvTapToSign;

        private AdapterCallback adapterCallback;

        public SignatureViewHolder(View itemView, AdapterCallback adapterCallback) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.adapterCallback = adapterCallback;
        }

        /**
         * A tap anywhere on the row, signed or not, reports this row's adapter position to the
         * fragment.
         */
        @OnClick(R.id.signatureViewHolder)
        void onClick() {
            adapterCallback.onSignatureClicked(getAdapterPosition());
        }
    }

    /**
     * Lists a locataire's ESError entries. With stable ids equal to the position, an id follows
     * its slot rather than the error it holds. The list passed to setItems is used directly.
     */
    static class ErrorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ESError> items;
        private ErrorAdapterCallback errorAdapterCallback;

        public ErrorAdapter(LocataireViewHolder adapterCallback) {
            setHasStableIds(true);
            items = new ArrayList<>();
            this.errorAdapterCallback = adapterCallback;
        }

        /**
         * getItemViewType returns ERROR_VIEW for every non-null entry. A null entry yields -1,
         * which gets no holder here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == HEADER_VIEW) {
                View view = inflater.inflate(R.layout.viewholder_esign_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
            } else if (viewType == ERROR_VIEW) {
                View view = inflater.inflate(R.layout.viewholder_esign_error, parent, false);
                viewHolder = new ErrorViewHolder(view, errorAdapterCallback);
            }
            return viewHolder;
        }

        /**
         * Only error rows are bound; a holder of any other type is left as created.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == ERROR_VIEW) {
                ESError error = items.get(position);
                ((ErrorViewHolder) holder).bindData(error);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) != null) {
                return ERROR_VIEW;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Null becomes a new empty list, so getItemCount and get never see null. A non-null list
         * is shared, not copied.
         */
        public void setItems(List<ESError> items) {
            if (items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items = items;
            }
        }

        /**
         * Using the position as the id meets the stable-id contract set in the constructor without
         * looking at the ESError itself.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Shows one ESError as a tinted icon and colored text, and reports clicks with its position in
     * the nested list.
     */
    static class ErrorViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvError)
        TextView tvError;

        @BindView(R.id.ivErrorIcon)
        ImageView ivErrorIcon;

        private ErrorAdapterCallback errorAdapterCallback;

        public ErrorViewHolder(View itemView, ErrorAdapterCallback errorAdapterCallback) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.errorAdapterCallback = errorAdapterCallback;
        }

        /**
         * The null check lets the holder work without a callback. The position passed up is this
         * error's index in the nested list, not in the outer adapter.
         */
        @OnClick(R.id.itemView)
        void onItemClick() {
            if (errorAdapterCallback != null) {
                errorAdapterCallback.onErrorLocataireClicked(getAdapterPosition());
            }
        }

        /**
         * The icon depends on isFixed: a check icon when fixed, an error icon otherwise. The color
         * starts as greenVti when fixed, or a parsed hex color when not. isFatalError then
         * overrides the color with red and keeps the icon chosen by isFixed. Example: a fixed but
         * fatal error shows the check icon tinted red.
         */
        void bindData(ESError error) {
            Context context = ivErrorIcon.getContext();
            Drawable icon = ContextCompat.getDrawable(context, error.isFixed() ? R.drawable.ic_check_circle_white_18dp : R.drawable.ic_error_white_18dp);
            int color;
            if (error.isFixed()) {
                color = ContextCompat.getColor(context, R.color.greenVti);
            } else {
                color = Color.parseColor("#FFB13A");
            }
            if (error.isFatalError()) {
                color = Color.RED;
            }

            // The drawable is wrapped before tinting so DrawableCompat can apply the tint. The
            // same color is then used for the error text.
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, color);

            ivErrorIcon.setImageDrawable(icon);
            tvError.setTextColor(color);
            // getStrResId supplies a string resource id, so the text comes from the app's
            // resources rather than from the error object.
            tvError.setText(error.getStrResId());
        }
    }

    /**
     * Links ErrorViewHolder to LocataireViewHolder. Only the error's position within the nested
     * list passes through it.
     */
    private interface ErrorAdapterCallback {
        void onErrorLocataireClicked(int adapterPosition);
    }
}
