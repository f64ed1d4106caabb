/*
 * Builds and drives the edition and signature screen of one EDL. onCreate loads the EDL by id, and
 * initAdapterData flattens it into the items list, which the EditionSignatureAdapter renders:
 * header, send-by-email, compte rendu, identity and signature wrappers. User actions come back
 * through the AdapterCallback methods. These update the EDL in memory or in the database, replace
 * the matching wrapper in items and notify the adapter at that index. Several int fields record
 * where row groups start in items, so any change to the row order in initAdapterData must keep
 * them in step. saveSignature stores signatures one at a time, then lockEdl locks or unlocks the
 * host EdlActivity depending on which signatures exist, and hasErrors validates the rows before
 * the EDL is finished.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.EditTextUtils;
import com.alridor.edlweb2.common.recyclerview.EditionSignatureGridItemDecoration;
import com.alridor.edlweb2.common.recyclerview.EditionSignatureItemDecoration;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.common.Signature;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.identites.Locataire;
import com.alridor.edlweb2.database.edl.identites.Mandataire;
import com.alridor.edlweb2.database.edl.identites.Proprietaire;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;
import com.alridor.edlweb2.ui.edl.EdlActivity;
import com.alridor.edlweb2.ui.edl.FragmentLoadedInterface;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.AdapterCallback;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.EditionSignatureAdapter;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.CompteRenduWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.ESError;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.HeaderWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.LocataireWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.MandataireWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.ProprietaireWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.SendByEmailWrapper;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper.SignatureWrapper;
import com.alridor.edlweb2.ui.rapport.RapportActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Must be created through newInstance, since onCreate throws when the id argument is absent; its
 * host must implement FragmentLoadedInterface or onAttach throws.
 */
public class EditionSignatureFragmentV2 extends Fragment implements AdapterCallback
{
    /**
     * Sent to the host in onFragmentViewCreated to say which fragment's view is ready.
     */
    public static final String TAG = "EditionSignatureFrag";

    /**
     * Bundle key for the EDL id; onCreate uses -1 as the missing marker, so an id of -1 is
     * rejected.
     */
    public static final String ARG_ID_EDL = "id_edl";

    /**
     * Bound by ButterKnife in onCreateView and null before then, so scrolling and adapter setup
     * can only run once the view exists.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private View view;

    /**
     * Read once in onCreate and also sent to RapportActivity from the options menu.
     */
    private long idEdl;

    /**
     * Replaced on each setupRecyclerView call, so later notifications go to the adapter currently
     * attached to recyclerView.
     */
    private EditionSignatureAdapter adapter;

    /**
     * Rows in display order; the fragment edits this list in place and then notifies the adapter
     * with the index it changed, so indices here must match the rows shown.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Kept so setupRecyclerView can remove the previous decoration before adding a new one.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    //Positions
    private int etCompteRenduPosition;

    /**
     * Index of the first row after the locataire and colocataire rows. For a non-tertiaire
     * colocation with two colocataires, rows 0 to 3 are the email and compte rendu blocks, 4 is
     * the header and 5 and 6 are the colocataires, so this is 7. Every row from here to the end is
     * dropped when e-signature is switched on.
     */
    private int etCompteRenduPositionBefore;

    /**
     * Index of the first signature row, just after the signatures header: 8 in the example above,
     * so the colocataire signatures sit at 8 and 9. It is set only when signature rows are built.
     */
    private int colocWrappersPosition;

    /**
     * Index of the first colocataire identity row: 5 in a colocation, where no locataire row is
     * added, or 6 otherwise, after the locataire row at 5.
     */
    private int colocataireWrappersPosition;

    /**
     * Counts the colocataire signature rows added by initAdapterData; it is zero outside a
     * colocation or when no signature rows were built.
     */
    private int colocNumber; //Use with colocWrapperPos to manipulate signatures

    /**
     * The host activity, cast to this interface in onAttach.
     */
    private FragmentLoadedInterface fragmentLoadedInterface;

    /**
     * Loaded in onCreate and edited in memory by the callbacks; save, the update calls and the
     * signature savers write it back.
     */
    private EDL edl;

    /**
     * Replaced when the locataire screen returns a new locataire, in step with the EDL's
     * identities.
     */
    private Locataire locataire;

    /**
     * Set by initAdapterData from the locataire; hasErrors uses it to decide whether to compare
     * colocataire emails.
     */
    private boolean isColoc;

    /**
     * Taken from the locataire in onCreate; saveSignatureColocataire indexes it by signature row
     * offset, so its order must match the colocataire signature rows.
     */
    private List<Colocataire> colocataires = null;

    /**
     * The no-argument constructor the framework uses to recreate the fragment; the EDL id comes
     * from the arguments set by newInstance.
     */
    public EditionSignatureFragmentV2()
    {
        // NOP
    }

    /**
     * Stores idEdl in the arguments bundle, where onCreate reads it; unlike a constructor
     * parameter, arguments survive the fragment being recreated.
     */
    public static EditionSignatureFragmentV2 newInstance(long idEdl)
    {
        EditionSignatureFragmentV2 fragment = new EditionSignatureFragmentV2();

        Bundle args = new Bundle();
        args.putLong(ARG_ID_EDL, idEdl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // Check args
        if (getArguments() == null)
        {
            throw new IllegalArgumentException("No arguments provided");
        }

        // Retrieve idEdl from args
        idEdl = getArguments().getLong(ARG_ID_EDL, -1);

        // getLong returns the -1 default when the key is missing, so this catches an absent id.
        if (idEdl == -1)
        {
            throw new IllegalArgumentException("No idEdl provided");
        }

        DBHandler db = DBHandler.getInstance(requireContext());

        // The EDL and its identities must exist for this id; every later step reads through edl.
        edl = EDL.getEDLFromID(db, idEdl);

        locataire = edl.getIdentites().getLocataire();

        // Init colocataireS
        colocataires = locataire.getColocataires();

        // Init items adapter data
        initAdapterData();

        // Init adapter
        adapter = new EditionSignatureAdapter(this);
        // This first adapter is replaced when onCreateView calls setupRecyclerView.
        adapter.setItems(items);
    }

    /**
     * Rebuilds items from edl from scratch and recomputes the position fields, so it can run again
     * when e-signature is switched off. Rows come in fixed groups: email, compte rendu, locataire
     * or colocataires, then mandataire and proprietaire for a tertiaire EDL, then signature rows
     * unless the PDF is e-signed. In e-sign mode no signature rows are added, and the host
     * activity is told the EDL is locked and signed.
     */
    private void initAdapterData()
    {
        // Reset so a rebuild does not add to the count from the previous run.
        colocNumber = 0;

        items.clear();

        // Email send
        items.add(HeaderWrapper.create(getString(R.string.email_send)));

        SendByEmailWrapper sendByEmailWrapper = SendByEmailWrapper.create(edl);
        items.add(sendByEmailWrapper);

        // Compte rendu
        items.add(HeaderWrapper.create(getString(R.string.compte_rendu)));

        CompteRenduWrapper compteRenduWrapper = CompteRenduWrapper.create(edl.getCompteRendu());
        items.add(compteRenduWrapper);

        // Four rows precede this point, so the value is 4; scrollOnCompteRenduPosition offsets
        // from it.
        etCompteRenduPosition = items.size();

        // Locataire
        isColoc = locataire.isColocatation();

        items.add(HeaderWrapper.create(isColoc ? getString(R.string.colocataires) : getString(R.string.locataire)));

        // Outside a colocation the locataire gets its own row; in a colocation only the
        // colocataires are listed.
        if (!isColoc)
        {
            items.add(LocataireWrapper.create(locataire, edl));
        }

        colocataireWrappersPosition = items.size();

        // Colocataire rows are added in both cases, so a locataire outside a colocation still
        // lists any colocataires after its own row.
        for (Colocataire colocataire : locataire.getColocataires())
        {
            items.add(LocataireWrapper.create(colocataire, edl));
        }

        etCompteRenduPositionBefore = items.size();// Save position for sign gestion switch

        // Mandataire / Proprietaire
        if (edl.getTertiaire())
        {
            // A tertiaire EDL gets mandataire and proprietaire rows; these are the rows that
            // onMandataireClicked and onProprietaireClicked open.
            items.add(HeaderWrapper.create(getString(R.string.mandataire)));

            Mandataire mandataire = edl.getIdentites().getMandataire();
            MandataireWrapper mandataireWrapper = MandataireWrapper.create(mandataire, edl);
            items.add(mandataireWrapper);

            items.add(HeaderWrapper.create(getString(R.string.proprietaire)));

            Proprietaire proprietaire = edl.getIdentites().getProprietaire();
            ProprietaireWrapper proprietaireWrapper = ProprietaireWrapper.create(proprietaire, edl);
            items.add(proprietaireWrapper);
        }

        // Signature rows exist only when the PDF is not e-signed.
        if (!edl.isPdfESign())
        {
            String sigMes = getString(R.string.caution_edl_locked_all_signature);
            items.add(HeaderWrapper.create(getString(R.string.signatures), sigMes));

            colocWrappersPosition = items.size();

            if (!isColoc)
            {
                // A single locataire signs into the locataire slot of the EDL's EditionSignature.
                SignatureWrapper locataireSignatureWrapper = SignatureWrapper.create(getString(R.string.locataire),
                                                                                     locataire.fullName(),
                                                                                     edl.getEditionSignature()
                                                                                        .getSignatureLocataire(),
                                                                                     TypeSignature.LOCATAIRE,
                                                                                     locataire.getId());
                items.add(locataireSignatureWrapper);
            }

            if (isColoc)
            {
                // S'il n'y a pas de colocataire
                if (locataire.getColocataires() == null || locataire.getColocataires().size() == 0)
                {
                    // A colocation with no colocataire still gets one row. It is stored in the
                    // locataire slot and tagged LOCATAIRE_VIRTUEL, so saveSignature routes it to
                    // saveSignatureLocataire.
                    SignatureWrapper locataireVirtuelSignatureWrapper =
                            SignatureWrapper.create("Colocataires", locataire.fullName(),
                                                    edl.getEditionSignature().getSignatureLocataire(),
                                                    TypeSignature.LOCATAIRE_VIRTUEL, locataire.getId());
                    items.add(locataireVirtuelSignatureWrapper);
                }
                else //Plusieurs colocataires
                {
                    for (Colocataire colocataire : locataire.getColocataires())
                    {
                        // Each colocataire signs into its own Signature, in list order;
                        // colocNumber counts these rows so saveSignature can search this range.
                        SignatureWrapper colocataireSignatureWrapper = SignatureWrapper.create("Colocataire",
                                                                                               colocataire.fullName(),
                                                                                               colocataire.getSignature(),
                                                                                               TypeSignature.COLOCATAIRE,
                                                                                               colocataire.getId());
                        items.add(colocataireSignatureWrapper);
                        colocNumber++;
                    }
                }

            }

            Mandataire mandataire = edl.getIdentites().getMandataire();
            // The mandataire signature is kept in the bailleur slot of EditionSignature.
            SignatureWrapper mandataireSignatureWrapper = SignatureWrapper.create("Mandataire", mandataire.fullName(),
                                                                                  edl.getEditionSignature()
                                                                                     .getSignatureBailleur(),
                                                                                  TypeSignature.MANDATAIRE,
                                                                                  mandataire.getId());
            items.add(mandataireSignatureWrapper);

            // The paraphe row has no title and no identity id.
            SignatureWrapper parapheSignatureWrapper = SignatureWrapper.create(null, "Paraphes",
                                                                               edl.getEditionSignature()
                                                                                  .getSignatureParaphe(),
                                                                               TypeSignature.PARAPHE, null);
            items.add(parapheSignatureWrapper);
        }
        else
        {
            // With e-signature there is nothing to sign here, so the host drawer is locked and the
            // EDL is marked signed on the activity.
            if (getActivity() instanceof EdlActivity)
            {
                ((EdlActivity) getActivity()).lockDrawer(true);
                ((EdlActivity) getActivity()).setIsEdlSigned(true);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // This makes sure that the host activity has implemented the callback interface
        // If not, it throws an exception
        try
        {
            fragmentLoadedInterface = (FragmentLoadedInterface) context;
        }
        catch (ClassCastException e)
        {
            // Rethrown with a message naming the required interface, so the crash points at the
            // host activity.
            throw new ClassCastException("Activity must implement FragmentLoadedInterface");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops whatever entries the menu already holds, so only this fragment's
        // entries show.
        menu.clear();
        inflater.inflate(R.menu.menu_edition_signature, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Opens the report only when stylesheet.xslt exists in the app's external Downloads
        // directory; otherwise a dialog asks for a synchronisation and false is returned.
        if (item.getItemId() == R.id.action_show_rapport)
        {
            // Vérifier que stylesheet est présent
            File stylesheet = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                       "stylesheet.xslt");
            if (!stylesheet.exists())
            {
                String msg = "Vous devez effectuer une synchronisation pour obtenir le modèle";

                AlertDialog dialog = new AlertDialog.Builder(requireContext())
                        .setMessage(msg)
                        .setNegativeButton("OK", null)
                        .create();
                dialog.show();

                return false;
            }

            Intent i = new Intent(getActivity(), RapportActivity.class);
            i.putExtra("id_edl", idEdl);
            // The report gets the EDL id and hide_unlock set to true.
            i.putExtra("hide_unlock", true);
            requireActivity().startActivity(i);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating the layout for this fragment
        View fragView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        // Binding views
        ButterKnife.bind(this, fragView);

        // Tells RecyclerView that adapter changes do not alter its own size, so item updates need
        // no relayout of the view itself.
        recyclerView.setHasFixedSize(true);

        // Runs after binding, because setupRecyclerView uses recyclerView.
        setupRecyclerView();

        view = fragView;

        return fragView;
    }

    @Override
    public void scrollOnCompteRenduPosition()
    {
        // Offsets by two from etCompteRenduPosition, which gives 4 + 2 = 6 with the layout built
        // in initAdapterData.
        recyclerView.scrollToPosition(etCompteRenduPosition + 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host that this fragment's view exists, identified by TAG.
        fragmentLoadedInterface.onFragmentViewCreated(TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes are those of the screens started by onLocataireClicked,
        // onMandataireClicked and onProprietaireClicked. "position" is the row index sent in the
        // request and echoed back.
        if (requestCode == LocataireActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            long idLocataireColocataire = data.getLongExtra("id_loc_coloc", -1);
            int typeIdentite = data.getIntExtra("type_identite", -1);
            // position is checked for -1 here, while typeIdentite is left to the switch, whose
            // default throws.
            int position = data.getIntExtra("position", -1);

            if (idLocataireColocataire == -1 || position == -1)
            {
                throw new IllegalArgumentException("Some args missing");
            }

            DBHandler mDbHandler = DBHandler.getInstance(requireContext());

            switch (typeIdentite)
            {
                case 1: // Locataire
                    // Set in EDL
                    Locataire locataire = Locataire.getLocataireFromCOLAndID(mDbHandler, "id", idLocataireColocataire);
                    // The EDL's identities, the locataire field and the row are all updated, so
                    // save, lockEdl and later wrappers see the new locataire.
                    edl.getIdentites().setLocataire(locataire);
                    this.locataire = locataire;
                    items.set(position, LocataireWrapper.create(locataire, edl));
                    break;

                case 2: // Colocataire
                    // For a colocataire only the row is rebuilt; edl and the colocataires field
                    // keep their current objects.
                    Colocataire colocataire
                            = Colocataire.getColocataireFromCOLAndID(mDbHandler, "id", idLocataireColocataire);
                    items.set(position, LocataireWrapper.create(colocataire, edl));
                    break;

                default:
                    throw new IllegalArgumentException("Type identite not conform to TypeIdentite");
            }

            // Rebinds just that row, then scrolls to it.
            adapter.notifyItemChanged(position);
            recyclerView.smoothScrollToPosition(position);
        }

        if (requestCode == MandataireActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            long idMandataire = data.getLongExtra("id_mandataire", -1);
            int position = data.getIntExtra("position", -1);

            if (idMandataire == -1 || position == -1)
            {
                throw new IllegalArgumentException("Some args missing");
            }

            DBHandler mDbHandler = DBHandler.getInstance(requireContext());

            // Set in EDL
            Mandataire mandataire = Mandataire.getMandataireFromCOLAndID(mDbHandler, "id", idMandataire);
            // Set on the EDL so save and later wrappers use the returned mandataire.
            edl.getIdentites().setMandataire(mandataire);

            items.set(position, MandataireWrapper.create(mandataire, edl));

            adapter.notifyItemChanged(position);
            recyclerView.smoothScrollToPosition(position);
        }

        if (requestCode == ProprietaireActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            long idProprietaire = data.getLongExtra("id_proprietaire", -1);
            int position = data.getIntExtra("position", -1);

            if (idProprietaire == -1 || position == -1)
            {
                throw new IllegalArgumentException("Some args missing");
            }

            DBHandler mDbHandler = DBHandler.getInstance(requireContext());

            // Set in EDL
            Proprietaire proprietaire =
                    Proprietaire.getProprietaireFromCOLAndID(mDbHandler, Proprietaire.ProprietaireSelectColumn.COL_ID,
                                                             idProprietaire);
            // Set on the EDL so later wrappers and displayEmailProp read the returned
            // proprietaire.
            edl.getIdentites().setProprietaire(proprietaire);

            items.set(position, ProprietaireWrapper.create(proprietaire, edl));

            adapter.notifyItemChanged(position);
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager, decoration and adapter, because the grid mode and column
        // count come from resources that may differ per configuration.
        setupRecyclerView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The text and switch callbacks keep email and compte rendu edits only in memory; saving
        // on every pause writes them before the screen goes away or the app goes to the
        // background.
        save();
    }

    /**
     * Uses a staggered grid of gridCount columns when the grid mode resource is true, else a
     * vertical list, adds the matching decoration and attaches a new adapter over items.
     */
    private void setupRecyclerView()
    {
        boolean countMode = getResources().getBoolean(R.bool.edition_signature_grid_mode);
        int gridCount = getResources().getInteger(R.integer.edition_signature_grid_size);

        adapter = new EditionSignatureAdapter(this);
        adapter.setItems(items);

        // Removes the decoration added by the previous call; without this, each configuration
        // change would stack another one.
        recyclerView.removeItemDecoration(itemDecoration);

        if (countMode)
        {
            StaggeredGridLayoutManager layoutManagerSig = new StaggeredGridLayoutManager(gridCount,
                                                                                         StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManagerSig);

            itemDecoration = new EditionSignatureGridItemDecoration(2);
        }
        else
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

            itemDecoration = new EditionSignatureItemDecoration(requireContext(), 1);
        }
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Writes back what the text and switch callbacks changed in memory: the mandataire's contact
     * email, the send-by-email flags and the compte rendu.
     */
    private void save()
    {
        // Email mandataire
        Mandataire mandataire = edl.getIdentites().getMandataire();
        Contact contact = mandataire.getContact();
        // A contact whose id is 0 or less is inserted; a null contact is skipped and nothing is
        // written for it.
        if (contact != null && contact.getId() <= 0)
        {
            // Contact created by afterEditTextChanged: inserted, linked to the mandataire.
            contact.setIdMandataire(mandataire.getId());
            contact.markToSave();
            contact.saveToDbAndEndSave();
        }
        else if (contact != null)
        {
            // For an existing contact only its email is updated.
            contact.updateEmail();
        }

        edl.updateSendByEmail();

        edl.updateCompteRendu();
    }

    /**
     * Stores one signature for the row at position, or clears it when signatureData is null, then
     * replaces that row and rechecks the lock. When position is null, the row is found by
     * idLocataire among the colocataire signature rows: with colocWrappersPosition 8 and
     * colocNumber 2, rows 8 and 9 are checked, and the last match wins. The new Signature carries
     * the current time; the type-specific saver sets its file name.
     */
    public void saveSignature(byte[] signatureData, TypeSignature typeSignature, Integer position, long idLocataire)
    {
        Signature signature = null;
        SignatureWrapper signatureWrapper = null;

        // A null payload leaves signature null, which each saver treats as removal of the stored
        // signature.
        if (signatureData != null)
        {
            signature = new Signature(DBHandler.getInstance(requireContext()));
            signature.setHeure(new Date());
            signature.setData(signatureData);
        }

        if (position == null)
        {
            for (int k = colocWrappersPosition; k < colocWrappersPosition + colocNumber; k++)
            {
                if (items.get(k) instanceof SignatureWrapper)
                {
                    if (((SignatureWrapper) items.get(k)).getIdIdentite() == idLocataire)
                    {
                        position = k;
                    }
                }
            }
        }

        // LOCATAIRE and LOCATAIRE_VIRTUEL share the locataire slot.
        switch (typeSignature)
        {
            case LOCATAIRE:
                signatureWrapper = saveSignatureLocataire(signature);
                break;

            case LOCATAIRE_VIRTUEL:
                signatureWrapper = saveSignatureLocataire(signature);
                break;

            case COLOCATAIRE:
                signatureWrapper = saveSignatureColocataire(signature, position);
                break;

            case MANDATAIRE:
                signatureWrapper = saveSignatureMandataire(signature);
                break;

            case PARAPHE:
                signatureWrapper = saveSignatureParaphe(signature);
                break;
        }

        // The saver's returned wrapper replaces the row, so the adapter shows the new state.
        items.set(position, signatureWrapper);
        adapter.notifyItemChanged(position);
        recyclerView.smoothScrollToPosition(position);

        // Every signature change rechecks whether the EDL is complete.
        lockEdl();
    }

    /**
     * Deletes the previous record before storing the new one, so replacing or clearing leaves no
     * old locataire signature in the database. The returned wrapper repeats the label and type
     * that initAdapterData used for this row.
     */
    private SignatureWrapper saveSignatureLocataire(Signature signature)
    {
        EditionSignature editionSignature = edl.getEditionSignature();

        if (editionSignature.getSignatureLocataire() != null)
        {
            editionSignature.getSignatureLocataire().deleteFromDB();
        }

        if (signature != null)
        {
            signature.setNomFichier("signature_locataire.jpg");
        }

        editionSignature.setSignatureLocataire(signature);

        editionSignature.markToSave();
        editionSignature.saveToDbAndEndSave();

        Locataire locataire = edl.getIdentites().getLocataire();

        // In colocation this is the "Colocataires" row of a colocation without colocataires.
        return SignatureWrapper.create(locataire.isColocatation() ? "Colocataires" : getString(R.string.locataire),
                                       locataire.fullName(), signature,
                                       locataire.isColocatation() ? TypeSignature.LOCATAIRE_VIRTUEL : TypeSignature.LOCATAIRE,
                                       locataire.getId());
    }

    /**
     * position - colocWrappersPosition turns a row index into a colocataires index: row 9 with
     * colocWrappersPosition 8 reads colocataires.get(1). This requires the colocataire signature
     * rows to start at colocWrappersPosition and follow the list order, which holds in a
     * colocation because no locataire signature row comes before them.
     */
    private SignatureWrapper saveSignatureColocataire(Signature signature, Integer position)
    {
        Colocataire colocataire = colocataires.get(position - colocWrappersPosition);

        // position must fall within the colocataire rows; this check reports a null entry in the
        // list.
        if (colocataire == null)
        {
            throw new IllegalArgumentException("Id colocataire does not match any Colocataire");
        }

        if (colocataire.getSignature() != null)
        {
            colocataire.getSignature().deleteFromDB();
        }

        if (signature != null)
        {
            // The name is made unique per colocataire: id 42 gives signature_colocataire_42.jpg.
            signature.setNomFichier("signature_colocataire_" + colocataire.getId() + ".jpg");
        }

        colocataire.setSignature(signature);

        colocataire.markToSave();
        colocataire.saveToDbAndEndSave();

        // Writes the updated object back at the same index.
        colocataires.set(position - colocWrappersPosition, colocataire);

        return SignatureWrapper.create("Colocataire", colocataire.fullName(), signature,
                                       TypeSignature.COLOCATAIRE, colocataire.getId());
    }

    /**
     * Unlike the other savers, this one keeps a file name already set on the signature, which lets
     * importSignatureGerant reuse the gerant's file name; only a signature with an empty name gets
     * signature_mandataire.jpg. The old bailleur record is deleted first.
     */
    private SignatureWrapper saveSignatureMandataire(Signature signature)
    {
        EditionSignature editionSignature = edl.getEditionSignature();

        if (editionSignature.getSignatureBailleur() != null)
        {
            editionSignature.getSignatureBailleur().deleteFromDB();
        }

        if (signature != null)
        {
            if (TextUtils.isEmpty(signature.getNomFichier()))
            {
                signature.setNomFichier("signature_mandataire.jpg");
            }
        }

        editionSignature.setSignatureBailleur(signature);

        editionSignature.markToSave();
        editionSignature.saveToDbAndEndSave();

        Mandataire mandataire = edl.getIdentites().getMandataire();

        return SignatureWrapper.create("Mandataire", mandataire.fullName(), signature, TypeSignature.MANDATAIRE, mandataire.getId());
    }

    /**
     * Follows the locataire saver's pattern on the paraphe slot; the wrapper has no title or id,
     * matching the row built in initAdapterData.
     */
    private SignatureWrapper saveSignatureParaphe(Signature signature)
    {
        EditionSignature editionSignature = edl.getEditionSignature();

        if (editionSignature.getSignatureParaphe() != null)
        {
            editionSignature.getSignatureParaphe().deleteFromDB();
        }

        if (signature != null)
        {
            signature.setNomFichier("signature_paraphes.jpg");
        }

        editionSignature.setSignatureParaphe(signature);

        editionSignature.markToSave();
        editionSignature.saveToDbAndEndSave();

        return SignatureWrapper.create(null, "Paraphes",
                                       signature, TypeSignature.PARAPHE, null);
    }

    /**
     * True only when every required signature is present. Every colocataire must have one, and an
     * empty list passes this step. The mandataire and paraphe slots are always required. The
     * locataire slot is required only outside a colocation.
     */
    private boolean mustLockEdl()
    {
        Locataire locataire = edl.getIdentites().getLocataire();

        for (Colocataire item : locataire.getColocataires())
        {
            if (item.getSignature() == null)
            {
                return false;
            }
        }

        if (locataire.isColocatation())
        {
            return edl.getEditionSignature().getSignatureBailleur() != null &&
                    edl.getEditionSignature().getSignatureParaphe() != null;
        }
        else
        {
            return edl.getEditionSignature().getSignatureLocataire() != null &&
                    edl.getEditionSignature().getSignatureBailleur() != null &&
                    edl.getEditionSignature().getSignatureParaphe() != null;
        }
    }

    /**
     * When all required signatures exist, only the host activity is told that the EDL is signed
     * and its drawer is locked; in this class the EDL's own signed flag and edition time are set
     * only by the ignore-and-lock choice in hasErrors. Otherwise the signed flag and edition time
     * are cleared and written back and the drawer is unlocked, so removing one signature reopens
     * the EDL.
     */
    private void lockEdl()
    {
        // Condition si edl est completement rempli est signé
        if (mustLockEdl())
        {
            if (getActivity() instanceof EdlActivity)
            {
                ((EdlActivity) getActivity()).lockDrawer(true);
                ((EdlActivity) getActivity()).setIsEdlSigned(true);
            }
        }
        else
        {
            edl.setSigned(false);
            edl.updateLockStatus();
            edl.getEditionSignature().setHeureEdition(null);
            edl.getEditionSignature().updateHeureEdition();

            if (getActivity() instanceof EdlActivity)
            {
                ((EdlActivity) getActivity()).lockDrawer(false);
                ((EdlActivity) getActivity()).setIsEdlSigned(false);
            }
        }
    }

    /**
     * Returns true when a dialog was shown, meaning the caller should stop; false means no row
     * reported a problem. In e-sign mode it first checks colocataire emails for duplicates, then
     * deletes every stored signature. It then scans the rows: a fatal LocataireWrapper error
     * outranks everything and only allows correction, while other problems let the user correct or
     * ignore, and ignoring locks the EDL and closes the activity.
     */
    public boolean hasErrors()
    {
        //Vérifier les emails en doublon, puis supprimer les signatures
        if (edl.isPdfESign())
        {
            if (isColoc)
            {
                // Compares each colocataire row with every later one, so each pair is checked
                // once; it expects colocataires.size() identity rows starting at
                // colocataireWrappersPosition. Two rows match only when both emails are non-null,
                // non-empty and equal, for example rows 5 and 6 with the same address.
                for (int j = colocataireWrappersPosition; j < colocataireWrappersPosition + colocataires.size(); j++)
                {
                    LocataireWrapper l1 = (LocataireWrapper) items.get(j);
                    for (int k = j + 1; k < colocataireWrappersPosition + colocataires.size(); k++)
                    {
                        LocataireWrapper l2 = (LocataireWrapper) items.get(k);
                        if (l1 != l2 && l1.getContact() != null && l2.getContact() != null &&
                                l1.getContact().getEmail() != null && !l1.getContact().getEmail().equals("") &&
                                l2.getContact().getEmail() != null && !l2.getContact().getEmail().equals("") &&
                                l1.getContact().getEmail().equals(l2.getContact().getEmail()))
                        {
                            String msg =
                                    "L'adresse email de " + l1.getFullName() + " et de " + l2.getFullName() +
                                            " sont identique.\n\nAfin de validez le bon " +
                                            "fonctionnement de la signature électropnique, vous devez obligatoirement" +
                                            " corriger cette erreur avant de finaliser l'EDL en cours.";

                            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                                    .setTitle("Problèmes détectés")
                                    .setMessage(msg)
                                    .setPositiveButton("Corriger", null)
                                    .setCancelable(false)
                                    .create();
                            dialog.show();

                            // The first duplicate pair shows a dialog that cannot be cancelled and
                            // returns before any signature is deleted.
                            return true;
                        }
                    }
                }
                // Each signed colocataire loses its signature record and is saved.
                for (Colocataire item : colocataires)
                {
                    if (item.getSignature() != null)
                    {
                        item.getSignature().deleteFromDB();
                        item.setSignature(null);
                        item.markToSave();
                        item.saveToDbAndEndSave();
                    }
                }
            }
            // The three EditionSignature slots are emptied and then saved in one write.
            EditionSignature editionSignature = edl.getEditionSignature();

            if (editionSignature.getSignatureBailleur() != null)
            {
                editionSignature.getSignatureBailleur().deleteFromDB();
                editionSignature.setSignatureBailleur(null);
            }
            if (editionSignature.getSignatureLocataire() != null)
            {
                editionSignature.getSignatureLocataire().deleteFromDB();
                editionSignature.setSignatureLocataire(null);
            }
            if (editionSignature.getSignatureParaphe() != null)
            {
                editionSignature.getSignatureParaphe().deleteFromDB();
                editionSignature.setSignatureParaphe(null);
            }

            editionSignature.markToSave();
            editionSignature.saveToDbAndEndSave();
        }

        boolean hasFatalError = false;

        //Vérification des champs
        int firstErrorPosition = -1;

        // Finds the first row with a problem. A mandataire email that is required but empty or
        // invalid marks that row as the first error. A LocataireWrapper error sets firstErrorPosition only
        // if it is not fixed, and any fatal error blocks regardless of the fixed flag.
        for (int i = 0; i < items.size(); i++)
        {
            Object item = items.get(i);

            // Vérifier que l'email du mandataire est bien renseigné
            if (item instanceof SendByEmailWrapper)
            {
                SendByEmailWrapper wrapper = (SendByEmailWrapper) item;

                if (wrapper.isPdfByMailMand())
                {
                    // EMAIL_PATTERN is applied with find, so the email passes when any part of it
                    // matches; an empty email fails before the pattern is tried.
                    if (TextUtils.isEmpty(wrapper.getEmailMand()) ||
                            !EditTextUtils.EMAIL_PATTERN.matcher(wrapper.getEmailMand()).find())
                    {
                        firstErrorPosition = i;
                        continue;
                    }
                }
            }
            else if (item instanceof LocataireWrapper)
            {
                LocataireWrapper wrapper = (LocataireWrapper) item;
                List<ESError> errors = wrapper.getErrors();

                for (ESError esError : errors)
                {
                    if (esError.isFatalError())
                    {
                        hasFatalError = true;
                    }

                    // Only the first unfixed error's row is kept, so later rows never move the
                    // scroll target.
                    if (!esError.isFixed())
                    {
                        if (firstErrorPosition == -1)
                        {
                            firstErrorPosition = i;
                        }
                    }
                }
            }
        }

        //ERRORS
        //Erreur fatale
        if (hasFatalError)
        {
            // Fatal errors are reported first with a single correction button, and the dialog
            // cannot be cancelled.
            String msg = "Un ou plusieurs problèmes ont été détectés durant la validation\n\nVous devez " +
                    "obligatoirement corriger ces erreurs (en rouge) afin de valider l'EDL en cours";

            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setTitle("Problèmes détectés")
                    .setMessage(msg)
                    .setPositiveButton("Corriger", null)
                    .setCancelable(false)
                    .create();
            dialog.show();

            return true;
        }

        if (firstErrorPosition != -1)
        {
            // Copied to a local because firstErrorPosition is reassigned in the loop, and a lambda
            // can only capture effectively final variables.
            int errorPosition = firstErrorPosition;

            String msg = "Un ou plusieurs problèmes ont été détectés durant la validation\n\nVous pouvez les " +
                    "corriger ou les ignorer, mais si vous quittez la fenêtre \"Editions & Signatures\" " +
                    "l'EDL sera définitivement verrouillé\n\nUne fois verrouillé l'EDL ne peut plus être modifié " +
                    "sans devoir supprimer les signatures au préalable";

            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setTitle("Problèmes détectés")
                    .setMessage(msg)
                    .setNeutralButton("Ignorer et verrouiller", (dialog12, which) ->
                    {
                        // Lock EDL
                        edl.setSigned(true);
                        edl.updateLockStatus();
                        // Stamps the edition time and persists it, the reverse of what lockEdl
                        // does when signatures are incomplete.
                        edl.getEditionSignature().setHeureEdition(new Date());
                        edl.getEditionSignature().updateHeureEdition();

                        // Exit param window
                        getActivity().finish();
                    })
                    .setPositiveButton("Corriger",
                                       (dialog1, which) -> recyclerView.smoothScrollToPosition(errorPosition))
                    .setCancelable(false)
                    .create();
            dialog.show();

            return true;
        }

        // No dialog was shown, so nothing stops the caller.
        return false;
    }

    /**
     * Routes a switch change from the send-by-email row by view id; position is that row's index,
     * used by the mandataire and proprietaire handlers. Unknown ids are ignored.
     */
    @Override
    public void onSendByEmailCheckChanged(int resId, boolean checked, int position)
    {
        switch (resId)
        {
            case R.id.switchESign:
                eSignStateChanged(checked);
                break;
            case R.id.switchEmailLocataire:
                emailLocataireSateChanged(checked);
                break;
            case R.id.switchEmailMandataire:
                emailMandataireStateChanged(checked, position);
                break;
            case R.id.switchEmailProprietaire:
                emailProprietaireStateChanged(checked, position);
                break;
        }
    }

    @Override
    public void onClick(int resId)
    {
        // Only the proprietaire email button is handled; other ids do nothing.
        if (resId == R.id.imgBtnEmailProprietaire)
        {
            displayEmailProp();
        }
    }

    /**
     * The early return means an event carrying the current value changes nothing.
     * setSignatureGestion runs before the loop, so items already has its new shape. The loop then
     * flags the send-by-email row and rebuilds the identity rows with the updated edl, starting at
     * the first LocataireWrapper and stopping there, since updateItemsLoc covers all of them.
     */
    private void eSignStateChanged(boolean checked)
    {
        if (edl.isPdfESign() == checked)
        {
            return;
        }
        edl.setPdfESign(checked);
        setSignatureGestion(checked);
        edl.updateSendByEmail();
        for (int i = 0; i < items.size(); i++)
        {
            Object item = items.get(i);
            if (item instanceof SendByEmailWrapper)
            {
                ((SendByEmailWrapper) items.get(i)).seteSign(checked);
            }
            if (item instanceof LocataireWrapper)
            {
                updateItemsLoc(i);
                break;
            }
        }
    }

    /**
     * Same pattern as eSignStateChanged for the PDF-by-email flag to the locataire, without
     * changing the row set.
     */
    private void emailLocataireSateChanged(boolean checked)
    {
        if (edl.isPdfByMail() == checked)
        {
            return;
        }
        edl.setPdfByMail(checked);
        edl.updateSendByEmail();
        for (int i = 0; i < items.size(); i++)
        {
            Object item = items.get(i);
            if (item instanceof SendByEmailWrapper)
            {
                ((SendByEmailWrapper) items.get(i)).setPdfByMailLoc(checked);
            }
            if (item instanceof LocataireWrapper)
            {
                updateItemsLoc(i);
                break;
            }
        }
    }

    /**
     * Updates the flag, persists it and changes the wrapper at position in place; the adapter is
     * not notified.
     */
    private void emailProprietaireStateChanged(boolean checked, int position)
    {
        if (edl.isPdfByMailToProprietaire() == checked)
        {
            return;
        }
        edl.setPdfByMailToProprietaire(checked);
        edl.updateSendByEmail();
        ((SendByEmailWrapper) items.get(position)).setPdfByMailProp(checked);
    }

    /**
     * Same as the proprietaire handler, for the mandataire flag that hasErrors checks against the
     * mandataire email.
     */
    private void emailMandataireStateChanged(boolean checked, int position)
    {
        if (edl.isPdfByMailToMandataire() == checked)
        {
            return;
        }
        edl.setPdfByMailToMandataire(checked);
        edl.updateSendByEmail();
        ((SendByEmailWrapper) items.get(position)).setPdfByMailMand(checked);
    }

    /**
     * Rebuilds the locataire and colocataire rows from basePosition and reports them as one
     * changed range, passing the new wrappers keyed by index in a SparseArray as the payload.
     * Example: a colocation with two colocataires and basePosition 5 updates rows 5 and 6 with
     * count 2; a single locataire with no colocataires updates row 5 with count 1.
     */
    private void updateItemsLoc(int basePosition)
    {
        int count = 1;
        SparseArray<LocataireWrapper> sparseArray = new SparseArray<>();
        int position = basePosition;

        Locataire locataire = edl.getIdentites().getLocataire();
        if (!locataire.isColocatation())
        {
            LocataireWrapper locataireWrapper
                    = LocataireWrapper.create(locataire, edl);
            sparseArray.put(basePosition, locataireWrapper);
            items.set(basePosition, locataireWrapper);
        }
        else
        {
            // In a colocation there is no locataire row, so position starts one lower and
            // ++position below puts the first colocataire on basePosition.
            position--;
            count = 0;
        }

        for (Colocataire colocataire : locataire.getColocataires())
        {
            LocataireWrapper colocataireWrapper = LocataireWrapper.create(colocataire, edl);
            sparseArray.put(++position, colocataireWrapper);
            items.set(position, colocataireWrapper);
            count++;
        }

        adapter.notifyItemRangeChanged(basePosition, count, sparseArray);
    }

    private void displayEmailProp()
    {
        Contact contact = edl.getIdentites().getProprietaire().getContact();
        // When the proprietaire has no contact or its email fails Cst.stringOk, a short toast is
        // shown instead of the dialog.
        if (contact == null || !Cst.stringOk(contact.getEmail()))
        {
            Toast.makeText(getActivity(), "Adresse email non renseignée", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Adresse email du propriétaire : " + contact.getEmail());
        builder.create().show();
    }

    /**
     * Stores text edits in the wrapper and the EDL in memory only; save writes them to the
     * database on pause.
     */
    @Override
    public void afterEditTextChanged(int position, int resId, String editTextText)
    {
        switch (resId)
        {
            case R.id.etEmailMandataire:
                ((SendByEmailWrapper) items.get(position)).setEmailMand(editTextText);
                // Update email mandataire
                Mandataire mandataire = edl.getIdentites().getMandataire();
                // A new Contact is attached only when text arrives and none exists; save later
                // chooses between insert and update by its id.
                if (mandataire.getContact() == null && editTextText != null)
                {
                    mandataire.setContact(new Contact(DBHandler.getInstance(requireContext())));
                }
                if (mandataire.getContact() != null)
                {
                    mandataire.getContact().setEmail(editTextText);
                }
                break;

            case R.id.etCompteRendu:
                ((CompteRenduWrapper) items.get(position)).setCompteRendu(editTextText);

                edl.setCompteRendu(editTextText);
                break;

            default:
                // Any other field id throws, so an unhandled edit field is never silently dropped.
                throw new IllegalArgumentException("Unhandled resId");
        }
    }

    @Override
    public void onLocataireClicked(int position)
    {
        // Opens the locataire screen without an error to focus on.
        onLocataireClicked(position, null);
    }

    /**
     * errPos indexes the wrapper's error list; a fixed error opens the screen like a plain click,
     * while an unfixed one passes its type as from_error.
     */
    @Override
    public void onErrorLocataireClicked(int locPos, int errPos)
    {
        LocataireWrapper wrapper = (LocataireWrapper) this.items.get(locPos);
        ESError error = wrapper.getErrors().get(errPos);

        onLocataireClicked(locPos, !error.isFixed() ? error.getErrorType() : null);
    }

    /**
     * The extras describe the row, the EDL type and tertiaire flag, and its email and e-sign
     * flags; the result comes back to onActivityResult under LocataireActivity.REQUEST_CODE.
     */
    private void onLocataireClicked(int position, Integer fromErrorType)
    {
        LocataireWrapper wrapper = (LocataireWrapper) items.get(position);

        Intent i = new Intent(requireContext(), LocataireActivity.class);
        i.putExtra("type_edl", edl.getType());
        i.putExtra("tertiaire", edl.getTertiaire());
        i.putExtra("type_identite", wrapper.getTypeIdentite());
        i.putExtra("id_loc_coloc", wrapper.getIdIdentite());
        i.putExtra("position", position); // todo maybe retrieve position with id on start result
        i.putExtra("pdf_by_mail", edl.isPdfByMail());
        i.putExtra("esign", edl.isPdfESign());

        if (fromErrorType != null)
        {
            // The cast unboxes the Integer, so the int overload of putExtra is chosen rather than
            // the Serializable one.
            i.putExtra("from_error", (int) fromErrorType);
        }

        // Calling it on the fragment delivers the result to this fragment's onActivityResult.
        startActivityForResult(i, LocataireActivity.REQUEST_CODE);
    }

    @Override
    public void onMandataireClicked(int position)
    {
        onMandataireClicked(position, null);
    }

    /**
     * Same pattern as onLocataireClicked for the mandataire row, with the id under id_mandataire.
     */
    private void onMandataireClicked(int position, Integer fromErrorType)
    {
        MandataireWrapper wrapper = (MandataireWrapper) items.get(position);

        Intent i = new Intent(requireContext(), MandataireActivity.class);
        i.putExtra("type_edl", edl.getType());
        i.putExtra("tertiaire", edl.getTertiaire());
        i.putExtra("type_identite", wrapper.getTypeIdentite());
        i.putExtra("id_mandataire", wrapper.getIdIdentite());
        i.putExtra("position", position); // todo maybe retrieve position with id on start result
        i.putExtra("pdf_by_mail", edl.isPdfByMail());
        i.putExtra("esign", edl.isPdfESign());

        if (fromErrorType != null)
        {
            i.putExtra("from_error", (int) fromErrorType);
        }

        startActivityForResult(i, MandataireActivity.REQUEST_CODE);
    }

    @Override
    public void onProprietaireClicked(int position)
    {
        onProprietaireClicked(position, null);
    }

    /**
     * Same pattern as onLocataireClicked for the proprietaire row, with the id under
     * id_proprietaire.
     */
    private void onProprietaireClicked(int position, Integer fromErrorType)
    {
        ProprietaireWrapper wrapper = (ProprietaireWrapper) items.get(position);

        Intent i = new Intent(requireContext(), ProprietaireActivity.class);
        i.putExtra("type_edl", edl.getType());
        i.putExtra("tertiaire", edl.getTertiaire());
        i.putExtra("type_identite", wrapper.getTypeIdentite());
        i.putExtra("id_proprietaire", wrapper.getIdIdentite());
        i.putExtra("position", position); // todo maybe retrieve with id on start result
        i.putExtra("pdf_by_mail", edl.isPdfByMail());
        i.putExtra("esign", edl.isPdfESign());

        if (fromErrorType != null)
        {
            i.putExtra("from_error", (int) fromErrorType);
        }

        startActivityForResult(i, ProprietaireActivity.REQUEST_CODE);
    }

    /**
     * For the mandataire row, when no bailleur signature exists yet and the gerant has one, asks
     * whether to import it or sign by hand; every other case opens the signature dialog directly.
     */
    @Override
    public void onSignatureClicked(int position)
    {
        SignatureWrapper wrapper = (SignatureWrapper) items.get(position);

        if (wrapper.getTypeSignature() == TypeSignature.MANDATAIRE &&
                edl.getEditionSignature().getSignatureBailleur() == null &&
                edl.getIdentites().getGerant().getSignature() != null)
        {
            String msg = "Importer la signature du bailleur / mandataire ?";

            AlertDialog dialog = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(msg)
                    .setNegativeButton("Annuler", null)
                    .setPositiveButton("Importer", (dialog12, which) ->
                    {
                        importSignatureGerant(position);
                    })
                    .setNeutralButton("Signer normalement", (dialog1, which) ->
                    {
                        showSignatureDialog(wrapper, position);
                    })
                    .create();
            dialog.show();
        }
        else
        {
            showSignatureDialog(wrapper, position);
        }
    }

    /**
     * Opens SignatureDialog with the current image bytes, or null for an unsigned row, plus the
     * type, row index, identity id and colocataires.
     */
    private void showSignatureDialog(SignatureWrapper wrapper, int position)
    {
        Signature signature = wrapper.getSignature();

        SignatureDialog.newInstance(signature != null ? signature.getData() : null,
                                    wrapper.getTypeSignature(), position, wrapper.getIdIdentite(), colocataires)
                       .show(getFragmentManager(), "SignatureDialog");
    }

    /**
     * Copies the gerant's file name, time and data into a new Signature rather than storing the
     * gerant's own object, so the delete in saveSignatureMandataire on a later replacement removes
     * only the copy. The row is then replaced and the lock rechecked, as in saveSignature.
     */
    private void importSignatureGerant(int position)
    {
        Signature signatureGerant = edl.getIdentites().getGerant().getSignature();

        Signature signature = new Signature(DBHandler.getInstance(requireContext()));
        signature.setNomFichier(signatureGerant.getNomFichier());
        signature.setHeure(signatureGerant.getHeure());
        signature.setData(signatureGerant.getData());

        SignatureWrapper wrapper = saveSignatureMandataire(signature);

        items.set(position, wrapper);
        adapter.notifyItemChanged(position);
        recyclerView.smoothScrollToPosition(position);

        lockEdl();
    }

    /**
     * checked means e-signature is on. Turning it off rebuilds all rows and announces those from
     * etCompteRenduPositionBefore on as inserted; turning it on removes those rows and marks the
     * EDL signed on the host.
     */
    private void setSignatureGestion(boolean checked)
    {
        if (!checked)
        {
            initAdapterData();

            // The shown adapter holds the refilled list: the rows from the compte rendu on are back.
            adapter.notifyItemRangeInserted(etCompteRenduPositionBefore, items.size() - etCompteRenduPositionBefore);

            // Signature rows are back, so the lock again follows the stored signatures.
            lockEdl();
        }
        else
        {
            // The size is read before clearing because the clear shrinks items: with 12 rows and
            // etCompteRenduPositionBefore 7, rows 7 to 11 are removed and the adapter is told of 5
            // removals.
            int itemCount = items.size();
            int startPos = etCompteRenduPositionBefore;
            items.subList(etCompteRenduPositionBefore, itemCount).clear();

            adapter.notifyItemRangeRemoved(startPos, itemCount - startPos);

            if (getActivity() instanceof EdlActivity)
            {
                ((EdlActivity) getActivity()).lockDrawer(true);
                ((EdlActivity) getActivity()).setIsEdlSigned(true);
            }
        }
    }
}
