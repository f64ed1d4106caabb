/*
 * Lists the locally stored EDL records, filtered by type, signed state and date, and runs the
 * actions on them: opening, unlocking, deleting, exporting to the SOAP service and converting a
 * record through its bascule data. The filter values live in three fields that the spinner and
 * checkbox listeners write; applyFilter reads them to reload dataSource, refresh the adapter and
 * rebuild the header. A sync authenticates first, then runs a fixed chain of RxJava steps started
 * on an io thread. Each step appends to progressMsg and posts it through EventBus, and onEvent
 * shows it on the main thread in the shared progressDialog. An error in any step ends the chain
 * and is shown by toastError.
 */
package com.alridor.edlweb2.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.edl.Bascule;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.Rapport;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;
import com.alridor.edlweb2.ui.edl.EdlActivity;
import com.alridor.edlweb2.ui.rapport.RapportActivity;
import com.alridor.edlweb2.webservice.v2.MyThrowable;
import com.alridor.edlweb2.webservice.v2.SoapAPI;
import com.alridor.edlweb2.webservice.v2.WebService;
import com.alridor.edlweb2.webservice.v2.request.RequestEnvelope;
import com.alridor.edlweb2.webservice.v2.request.methods.Authentification;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteEDLBascule;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteVersion;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteDico;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteEsignSettings;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteLogoAgence;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteXSLRapport;
import com.alridor.edlweb2.webservice.v2.request.methods.ListeDico;
import com.alridor.edlweb2.webservice.v2.request.methods.ListeEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.VerifieUser;
import com.alridor.edlweb2.webservice.v2.response.ResponseEnvelope;
import com.alridor.edlweb2.webservice.v2.response.retour.Dictionnaire;
import com.alridor.edlweb2.webservice.v2.response.retour.Document;
import com.alridor.edlweb2.webservice.v2.response.retour.Erreur;
import com.alridor.edlweb2.webservice.xml.DicoXMLParser;
import com.alridor.edlweb2.webservice.xml.EDLToXML;
import com.alridor.edlweb2.webservice.xml.EDLUpdateXMLParser;
import com.alridor.edlweb2.webservice.xml.EDLXMLParser;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xml.sax.SAXException;

/**
 * Receives row events from ListEdlAdapter through callback(eventType, position), where position
 * indexes the current dataSource list. The options menu and the result of the account and settings
 * dialogs also come back here.
 */
public class MainFragment extends Fragment implements ListEdlAdapter.ListEdlAdapterCallback {

    /**
     * Every web-service call in this class goes through soapCallRx on this proxy with a
     * RequestEnvelope. The reply is then decoded by handleResponse into a Document whose erreur
     * and retour parts decide between success and error.
     */
    private final SoapAPI api = WebService.getRetrofit().create(SoapAPI.class);
    private static final int CREATE_FILE = 1;

    private RecyclerView recyclerView;
    private ListEdlAdapter adapter;
    private TextView tvHello;
    private TextView tvNbEdl;
    /**
     * The list on screen. applyFilter replaces it and passes the same reference to the adapter, so
     * an adapter position is also an index into this list. The dialogs and callbacks rely on that
     * when they call dataSource.get(position).
     */
    private List<EDL> dataSource;

    /**
     * False selects the unsigned records, which the header calls "en cours"; true selects the
     * signed ones.
     */
    private boolean filterSigned;
    private CheckBox checkBoxEdlSigned;
    /**
     * An empty string means no type filter; "ENT", "SOR" and "EBS" limit the list to that type.
     * The field is null until the type spinner listener or resetFilter first assigns it.
     */
    private String filterType;
    private Spinner spinnerTypeEdl;
    private DBHandler.DateFilter filterDate = DBHandler.DateFilter.NONE;
    private Spinner spinnerDateFilter;

    /**
     * One dialog is shared by sync, export and bascule. dismissPD hides it and sets the field to
     * null, and showPdSync and showPDExport call dismissPD before they replace it.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the cumulative text of the sync log. Each step appends a line and posts the whole
     * string, so the dialog always shows every line written so far. verifUser resets it at the
     * start of a run.
     */
    private String progressMsg;

    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onOptionsItemSelected calls for the sync, report,
        // account and settings items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lets onEvent receive the SyncMessage posts from the sync steps. onDetach
        // unregisters, so posts made after the fragment leaves its activity are no longer
        // delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be a MainActivity. The list is reloaded on every
        // resume, so edits made in EdlActivity or RapportActivity appear when the user returns.
        ActionBar ab = ((MainActivity) requireContext()).getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setTitle(getString(R.string.app_name));
        applyFilter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_sync) {
            // Passing false keeps the incremental path of sync_listeEdlCompletable, which deletes
            // only the local records that are gone from or stale on the cloud.
            if (Cst.isConnected(requireContext()))
                sync(false);
            else showDialogNoConnection();

            return true;
        }

        if (item.getItemId() == R.id.action_rapport) {
            Intent intent = new Intent(requireContext(), ListRapportActivity.class);
            startActivity(intent);
            return true;
        }

        if (item.getItemId() == R.id.action_account) {
            AlertDialog.Builder builder;
            Prefs prefs = Prefs.getInstance(requireContext());
            DBHandler dbHandler = DBHandler.getInstance(requireContext());
            boolean edlNonExporteSigne = false;
            // Looks for any record that is signed but not yet exported. One such record is enough
            // to block the account change outside demo mode.
            for (EDL edl : dbHandler.getAllEDL()) {
                if (edl.isSigned() && !edl.isExported()) {
                    edlNonExporteSigne = true;
                    break;
                }
            }
            // A confirmed account change ends in sync(true), which deletes every local EDL. This
            // check therefore stops the account dialog from opening while signed work still has to
            // be exported.
            if (!prefs.isDemo() && edlNonExporteSigne) {
                builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogMinWidthStyle);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.vous_devez_exporter_tous_les_edl_signe));
                builder.setNegativeButton("OK", null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                if (Cst.isConnected(requireContext())) {
                    FragmentManager fragmentManager = getFragmentManager();
                    AccountDialog accountDialog = AccountDialog.newInstance();
                    // With the target fragment set, the dialog's result comes back to
                    // onActivityResult under AccountDialog.REQUESTCODE.
                    accountDialog.setTargetFragment(this, AccountDialog.REQUESTCODE);
                    accountDialog.show(fragmentManager, "AccountDialog");
                } else
                    showDialogNoConnection();
            }

            return true;
        }

        if (item.getItemId() == R.id.action_config) {
            FragmentManager fragmentManager = getFragmentManager();
            SettingsDialog settingsDialog = SettingsDialog.newInstance();
            settingsDialog.setTargetFragment(this, SettingsDialog.REQUESTCODE);
            settingsDialog.show(fragmentManager, "AccountDialog");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        TextView version = view.findViewById(R.id.tvVersion);
        version.setText(String.format("Version %s", "2.4.4"));

        Prefs prefs = Prefs.getInstance(requireContext());
        tvHello = view.findViewById(R.id.tvHello);
        tvHello.setText(String.format(getString(R.string.hello), prefs.getUserAgency()));
        logUserToCrashlytics(prefs.getRefAgency(), prefs.getUserAgency());
        tvNbEdl = view.findViewById(R.id.tvNbEdl);

        // Loads the report rows for the current date filter and passes them to checkDate, which
        // removes the old ones from the database each time the view is built.
        List<Rapport> rapports = DBHandler.getInstance(requireContext()).getRapport(this.filterDate);
        try {
            checkDate(rapports);
        } catch (ParseException e) {
            // A date that cannot be parsed in a report's rdv is rethrown unchecked here, so it is
            // not handled inside this method.
            throw new RuntimeException(e);
        }

        spinnerTypeEdl = view.findViewById(R.id.spinnerTypeEdl);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                requireContext(), R.array.typeEdl, R.layout.spinner_custom_textview);
        adapter.setDropDownViewResource(R.layout.item_dropdown);
        spinnerTypeEdl.setAdapter(adapter);
        // Maps spinner positions 0 to 3 to "", "ENT", "SOR" and "EBS". onConfigurationChanged uses
        // the same mapping in reverse, so the two must stay in step with the R.array.typeEdl
        // order.
        spinnerTypeEdl.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                filterType = "";
                                break;
                            case 1:
                                filterType = "ENT";
                                break;
                            case 2:
                                filterType = "SOR";
                                break;
                            case 3:
                                filterType = "EBS";
                                break;
                            default:
                                break;
                        }

                        applyFilter();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        spinnerDateFilter = view.findViewById(R.id.spinnerDateFilter);

        ArrayAdapter<CharSequence> adapterDate = ArrayAdapter.createFromResource(
                requireContext(), R.array.dateFilter, R.layout.spinner_custom_textview);
        adapterDate.setDropDownViewResource(R.layout.item_dropdown);
        spinnerDateFilter.setAdapter(adapterDate);
        // Maps positions 0 to 3 to NONE, DAY, WEEK and MONTH. onConfigurationChanged mirrors this
        // mapping.
        spinnerDateFilter.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                filterDate = DBHandler.DateFilter.NONE;
                                break;
                            case 1:
                                filterDate = DBHandler.DateFilter.DAY;
                                break;
                            case 2:
                                filterDate = DBHandler.DateFilter.WEEK;
                                break;
                            case 3:
                                filterDate = DBHandler.DateFilter.MONTH;
                                break;
                            default:
                                break;
                        }

                        applyFilter();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );

        checkBoxEdlSigned = view.findViewById(R.id.checkboxEdlSigned);
        // Each toggle stores the new state and reloads, so the list and header always match the
        // checkbox.
        checkBoxEdlSigned.setOnCheckedChangeListener((compoundButton, b) -> {
            filterSigned = b;
            applyFilter();
        });

        recyclerView = view.findViewById(R.id.recyclerView);

        // The initial load uses whatever the filter fields hold at this point. The header text set
        // here is later replaced by updateHeader on the first applyFilter.
        dataSource = DBHandler.getInstance(requireContext())
                .getEdls(this.filterType, this.filterSigned, this.filterDate);
        tvNbEdl.setText(String.format(getString(R.string.vous_avez_xx_edl), dataSource.size()));

        // The adapter receives this fragment as its callback target, which is how row clicks reach
        // callback().
        this.adapter = new ListEdlAdapter(this, dataSource);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(this.adapter);

        return view;
    }

    /**
     * Deletes from the database each report whose rdv is one that Cst.moreSixMonthDate reports as
     * true. The list passed in is not changed, and a ParseException from a date stops the loop at
     * that entry.
     */
    public void checkDate(List<Rapport> ListRapport) throws ParseException {
        for (Rapport e : ListRapport) {
            if (Cst.moreSixMonthDate(e.getRdv())) {
                e.deleteFromDB();
            }
        }
    }

    /**
     * Sets the fields and the widgets back to "all types, unsigned, any date". The explicit
     * applyFilter is needed because setSelection and setChecked do not call their listeners when
     * the value is already the same, so without it the list might not be reloaded.
     */
    private void resetFilter() {
        this.filterSigned = false;
        this.filterType = "";
        this.filterDate = DBHandler.DateFilter.NONE;
        spinnerDateFilter.setSelection(0);
        spinnerTypeEdl.setSelection(0);
        checkBoxEdlSigned.setChecked(false);
        applyFilter();
    }

    /**
     * Builds the header from the current filters. For example, 3 signed "SOR" records for today
     * give "Vous avez 3 EDL sortant signé\n aujourd'hui". The same filters unsigned for the week
     * give "Vous avez 3 EDL sortant en cours\n pour cette semaine".
     */
    private void updateHeader() {
        tvHello.setText(String.format(getString(R.string.hello), Prefs.getInstance(requireContext()).getUserAgency()));
        String text = "Vous avez " + dataSource.size() + " EDL";

        if (Cst.stringOk(filterType)) {
            if (filterType.equals("ENT")) {
                text += " entrant";
            }

            if (filterType.equals("SOR")) {
                text += " sortant";
            }

            if (filterType.equals("EBS")) {
                text += " bascule";
            }
        }

        if (filterSigned) {
            text += " signé";
        } else {
            text += " en cours";
        }

        // The word "pour " is added only for unsigned records. NONE adds no second line.
        switch (filterDate) {
            case DAY:
                text += "\n " + (filterSigned ? "" : "pour ") + "aujourd'hui";
                break;
            case WEEK:
                text += "\n " + (filterSigned ? "" : "pour ") + "cette semaine";
                break;
            case MONTH:
                text += "\n " + (filterSigned ? "" : "pour ") + "ce mois-ci";
                break;
            default:
                break;
        }

        tvNbEdl.setText(text);
    }

    /**
     * This is the single place that reloads dataSource from DBHandler with the three filters. The
     * adapter is updated only once the RecyclerView exists, and the header is rebuilt on every
     * call.
     */
    private void applyFilter() {
        dataSource = DBHandler
                .getInstance(requireContext())
                .getEdls(filterType, filterSigned, filterDate);

        if (recyclerView != null) {
            adapter.setDataSource(dataSource);
            adapter.notifyDataSetChanged();
        }

        updateHeader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed configuration update from the account dialog starts a full sync.
        // sync(true) deletes every local EDL before importing the new account's records.
        if (requestCode == AccountDialog.REQUESTCODE && resultCode == AccountDialog.RESULTCODE_CONFUPDATE) {
            if (Cst.isConnected(requireContext())) {
                Prefs prefs = Prefs.getInstance(requireContext());
                logUserToCrashlytics(prefs.getRefAgency(), prefs.getUserAgency());
                sync(true);
            } else {
                // Without a connection the sync cannot run. The earlier preferences are restored,
                // so the stored account stays the one whose data is on the device.
                Prefs.getInstance(requireContext()).restorePrefs();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        requireContext(), R.style.AppCompatDialogMinWidthStyle);
                builder.setMessage("Vous devez être connecté à internet pour réaliser cette action\nLa configuration précédente a été restaurée");
                builder.setNegativeButton("OK", null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Rebuilds the whole view for the new configuration by calling onCreateView again. The current
     * filters are first turned back into widget positions, because the rebuilt spinners start at
     * position 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int spinnerTypePos = 0, spinnerDatePos = 0;
        boolean checkBoxFilterEdl;

        // This is the reverse of the type spinner mapping. An empty string keeps position 0.
        switch (filterType) {
            case "ENT":
                spinnerTypePos = 1;
                break;
            case "SOR":
                spinnerTypePos = 2;
                break;
            case "EBS":
                spinnerTypePos = 3;
        }
        switch (filterDate) {
            case DAY:
                spinnerDatePos = 1;
                break;
            case WEEK:
                spinnerDatePos = 2;
                break;
            case MONTH:
                spinnerDatePos = 3;
                break;
        }
        // The checkbox state is copied before the rebuild, because the selection events of the new
        // spinners can run applyFilter and change the filter fields in the meantime.
        checkBoxFilterEdl = filterSigned;
        ViewGroup vg = (ViewGroup) getView();
        // onCreateView assigns new views, a new adapter and a freshly loaded dataSource to the
        // fields. The old children are removed first so only the new layout remains in the
        // container.
        vg.removeAllViewsInLayout();
        vg.addView(onCreateView(getActivity().getLayoutInflater(), vg, null));

        adapter.notifyDataSetChanged();
        // Setting the saved positions calls the new listeners, which write the filter fields back
        // and reload the list. The checkbox does the same when its state differs.
        spinnerTypeEdl.setSelection(spinnerTypePos);
        spinnerDateFilter.setSelection(spinnerDatePos);
        checkBoxEdlSigned.setChecked(checkBoxFilterEdl);
    }

    @Override
    public void callback(ListEdlAdapter.EventType eventType, int position) {
        Intent intent;
        // Position comes from the adapter and indexes the same list that applyFilter gave it.
        EDL edl = dataSource.get(position);
        AlertDialog.Builder builder;

        switch (eventType) {
            case CLICK:
                // An unsigned record opens the editor. A signed one opens the report viewer, but
                // only when stylesheet.xslt is present in the app's download folder;
                // sync_importeRapport writes that file.
                if (!edl.isSigned()) {
                    intent = new Intent(requireContext(), EdlActivity.class);
                    intent.putExtra("id_edl", edl.getId());
                    startActivity(intent);
                } else {
                    File stylesheetFile = new File(
                            requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "stylesheet.xslt");
                    if (stylesheetFile.exists()) {
                        intent = new Intent(requireContext(), RapportActivity.class);
                        intent.putExtra("id_edl", edl.getId());
                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(requireContext())
                                .setMessage("Vous devez effectuer une synchronisation pour obtenir le modèle")
                                .setNegativeButton("OK", null)
                                .create()
                                .show();
                    }
                }
                break;
            case NOTE:
                builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Note");
                builder.setMessage(edl.getNote());

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case EXPORT:
                showDialogExportEdl(position);
                break;
            case LONGCLICK:
                // Records not yet exported get the info dialog, which can offer unlocking.
                // Exported records get the debug menu.
                if (!edl.isExported())
                    showDialogInfo(position);
                else
                    showDialogEdlSigned(position);
                break;
            case BASCULE:
                showDialogBasculeEdl(position);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the cloud id and file number. An unlock button is added only for a record that is
     * signed, not exported and not marked pdfESign.
     */
    private void showDialogInfo(int position) {
        EDL edl = dataSource.get(position);
        String msg = String.format("ID cloud : %s\nNuméro de dossier : %s", edl.getIdCloud(), edl.getNumDossier());

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Infomations de l'EDL")
                .setMessage(msg)
                .setNegativeButton("OK", null);
        if (edl.isSigned() && !edl.isExported() && !edl.isPdfESign()) {
            builder.setNeutralButton("Débloquer l'EDL", (dialogInterface, i) -> {
                AlertDialog.Builder b = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleDelete)
                        .setTitle("Débloquer l'EDL")
                        .setIcon(R.drawable.ic_warning_black_36dp)
                        .setMessage("Attention !\nSi vous débloquez cet EDL toutes les signatures seront effacées !")
                        .setPositiveButton("Débloquer", (dialogInterface1, i1) -> {
                            // Unlocking clears the signed flag and the edition time, and deletes
                            // each stored signature: landlord, tenant, initials and every
                            // co-tenant's. Then the record is saved and the list is reloaded, and
                            // since the filter still selects the earlier signed state, the record
                            // usually leaves the current list.
                            edl.setSigned(false);
                            EditionSignature sign = edl.getEditionSignature();
                            sign.setHeureEdition(null);
                            if (sign.getSignatureBailleur() != null)
                                sign.getSignatureBailleur().deleteFromDB();
                            if (sign.getSignatureLocataire() != null)
                                sign.getSignatureLocataire().deleteFromDB();
                            if (sign.getSignatureParaphe() != null)
                                sign.getSignatureParaphe().deleteFromDB();
                            sign.markToSave();
                            // The co-tenant list and each entry in it may be null, so both are
                            // checked before their signatures are deleted.
                            if (edl.getIdentites().getLocataire().getColocataires() != null) {
                                for (Colocataire coloc : edl.getIdentites().getLocataire().getColocataires()) {
                                    if (coloc != null) {
                                        // Effacement des signatures des colocataires
                                        if (coloc.getSignature() != null)
                                            coloc.getSignature().deleteFromDB();
                                    }
                                }
                            }
                            // Every change in this class is written with markToSave followed by
                            // saveToDbAndEndSave.
                            edl.markToSave();
                            edl.saveToDbAndEndSave();
                            applyFilter();
                            adapter.notifyItemRemoved(position);
                        })
                        .setNegativeButton("Annuler", null);

                b.create().show();
            });
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showDialogEdlSigned(int position) {
        // The item index selects the action: 0 shows the info dialog, 1 offers a re-export and 2
        // offers deletion.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Débogage")
                .setItems(new CharSequence[]{"Informations de l'EDL", "Exporter à nouveau", "Supprimer"},
                        (dialogInterface, i) -> {
                            switch (i) {
                                case 0:
                                    showDialogInfo(position);
                                    break;
                                case 1:
                                    showDialogExportAgain(position);
                                    break;
                                case 2:
                                    showDialogRemoveSigned(position);
                                    break;
                                default:
                                    break;
                            }
                        })
                .setNegativeButton("Annuler", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The export button stays disabled for ten seconds with a visible countdown, and only then can
     * the re-export be confirmed.
     */
    private void showDialogExportAgain(int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Attention")
                .setMessage("Souhaitez-vous exporter à nouveau cet EDL ?\nLes e-mails seront RÉ-ENVOYÉS !")
                .setNegativeButton("Annuler", null)
                .setPositiveButton("Exporter", (dialogInterface, i) -> exportEdl(position))
                .create();
        alertDialog.show();
        // getButton is called after show(), because the dialog's buttons exist only once it has
        // been shown. The null check leaves the button enabled at once if it still cannot be
        // found.
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(false);
            new CountDownTimer(10000, 500) {
                @Override
                public void onTick(long l) {
                    // The 1000 ms added makes the count round up. A first tick of about 9999 ms
                    // shows "(10)", and a tick at 499 ms shows "(01)", because 1499 ms truncates
                    // to 1 second.
                    button.setText(String.format(Locale.FRANCE, "Exporter (%02d)",
                            TimeUnit.MILLISECONDS.toSeconds(l + 1000)));
                }

                @Override
                public void onFinish() {
                    button.setText("Exporter");
                    button.setEnabled(true);
                }
            }.start();
        }
    }

    /**
     * The delete button of this dialog uses the same ten-second countdown as the re-export dialog.
     */
    private void showDialogRemoveSigned(int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Attention")
                .setMessage("Souhaitez-vous supprimer cet EDL signé ?")
                .setNegativeButton("Annuler", null)
                .setPositiveButton("Supprimer", (dialogInterface, i) -> {
                    // The database row goes first, then the list entry at the same index, then the
                    // adapter is told which row to animate out. Finally the header is rebuilt, so
                    // its count is one lower.
                    EDL edl = dataSource.get(position);
                    edl.deleteFromDB();
                    dataSource.remove(position);
                    adapter.notifyItemRemoved(position);
                    updateHeader();
                })
                .create();
        alertDialog.show();
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(false);
            new CountDownTimer(10000, 500) {
                @Override
                public void onTick(long l) {
                    button.setText(String.format(Locale.FRANCE, "Supprimer (%02d)",
                            TimeUnit.MILLISECONDS.toSeconds(l + 1000)));
                }

                @Override
                public void onFinish() {
                    button.setText("Supprimer");
                    button.setEnabled(true);
                }
            }.start();
        }
    }

    private void showDialogNoConnection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogMinWidthStyle);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage("Vous devez être connecté à internet pour réaliser cette action");
        builder.setNegativeButton("OK", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Any earlier dialog is dismissed first because the field is overwritten. The message starts
     * at "Authentification...", which is the text until verifUser replaces progressMsg.
     */
    private void showPdSync() {
        dismissPD();
        progressMsg = "Authentification...";
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(getString(R.string.sync_with_cloud));
        progressDialog.setMessage(progressMsg);
        progressDialog.show();
    }

    /**
     * The sync steps post from the io thread; ThreadMode.MAIN moves the delivery to the main
     * thread so the dialog can be updated. Messages that arrive when no dialog is showing are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncMessage msg) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(msg.msg);
    }

    /**
     * An immutable holder for one snapshot of the progress text posted on EventBus. It is private,
     * so only this fragment posts and receives it.
     */
    private static class SyncMessage {
        public final String msg;

        public static SyncMessage create(String msg) {
            return new SyncMessage(msg);
        }

        private SyncMessage(String msg) {
            this.msg = msg;
        }
    }

    /**
     * The argument is passed on to sync_listeEdlCompletable. True wipes every local EDL before the
     * import, and false reconciles the local records with the cloud list.
     */
    private void sync(boolean configurationChanged) {
        showPdSync();

        // Authentication yields the token. concatArray then subscribes each step only after the
        // one before it completes: verify user, report the app version, records, dictionaries,
        // report stylesheet, logo, e-signature settings. The first error skips all the later
        // steps.
        sync_authSingle()
                .flatMap(this::sync_handleAuthSingle)
                .flatMapCompletable(token -> Completable.concatArray(
                        sync_verifUserCompletable(token),
                        sync_exportVersionCompletable(token),
                        sync_listeEdlCompletable(token, configurationChanged),
                        sync_listeDicoCompletable(token),
                        sync_importeRapport(token),
                        sync_importLogo(token),
                        sync_importEsignSettings(token)
                ))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(() -> {
                    // Runs on the main thread after the chain ends, and replaces the spinning
                    // indicator with a check icon. The one-second delay that follows leaves that
                    // state on screen before the success handler closes the dialog.
                    Drawable successIcon = ContextCompat
                            .getDrawable(requireContext(), R.drawable.ic_check_grey600_36dp);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setIndeterminateDrawable(successIcon);
                    progressDialog.setProgressDrawable(successIcon);
                })
                .delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // After a successful sync the filters are reset, and the reload inside
                    // resetFilter shows the imported records.
                    dismissPD();
                    resetFilter();
                }, this::toastError);
    }

    /**
     * Turns handleResponse into a Single, so a decoding exception becomes an error signal instead
     * of a throw inside flatMap.
     */
    private Single<Document> sync_handleResponseEnvelope(ResponseEnvelope responseEnvelope) {
        try {
            return Single.just(handleResponse(responseEnvelope));
        } catch (Exception e) {
            return Single.error(e);
        }
    }

    /**
     * Success requires a reply without erreur whose first value is non-empty. A missing value
     * gives "Token is null", a server error is passed on as it came, and a null document has its
     * own message.
     */
    private Completable sync_verifUserCompletable(String token) {
        Prefs prefs = Prefs.getInstance(requireContext());
        RequestEnvelope requestEnvelope = RequestEnvelope.newEnvelope(
                new VerifieUser(token, prefs.getRefAgency(), prefs.getUserAgency(), Cst.DEVICE_ID(requireContext()))
        );
        return api.soapCallRx(requestEnvelope)
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapCompletable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null) {
                            if (doc.getRetour() != null
                                    && doc.getRetour().getValeurList() != null
                                    && doc.getRetour().getValeurList().size() > 0
                                    && !TextUtils.isEmpty(doc.getRetour().getValeurList().get(0))) {
                                // This assignment, not an append, replaces the
                                // "Authentification..." text, so the log of each run starts here.
                                progressMsg = "- Utilisateur vérifié";
                                EventBus.getDefault().post(SyncMessage.create(progressMsg));
                                return Completable.complete();
                            }

                            return Completable
                                    .error(MyThrowable.create("Verif user", "Token is null"));
                        }

                        return Completable
                                .error(MyThrowable.create("Verif user", doc.getErreur()));
                    }

                    return Completable.error(MyThrowable.create("Verif user", "Document is null"));
                });
    }

    /**
     * Sends the app's display label and the platform release to the service. Any reply without
     * erreur counts as success, and this step posts no progress line.
     */
    private Completable sync_exportVersionCompletable(String token) {
        Prefs prefs = Prefs.getInstance(requireContext());
        String appName = String.valueOf(requireContext().getApplicationInfo()
                .loadLabel(requireContext().getPackageManager()));

        ExporteVersion exporteVersion = new ExporteVersion(token, prefs.getRefAgency(),
                prefs.getUserAgency(), appName, "2.4.4", Build.VERSION.RELEASE);

        return api.soapCallRx(RequestEnvelope.newEnvelope(exporteVersion))
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapCompletable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null)
                            return Completable.complete();

                        return Completable.error(MyThrowable.create("Export v", doc.getErreur()));
                    }

                    return Completable
                            .error(MyThrowable.create("Export v", "Document is null"));
                });
    }

    /**
     * Emits the server records that need importing and imports each through
     * sync_importeEdlCompletable. flatMapCompletable subscribes to each import as soon as its item
     * is emitted, without waiting for the earlier imports. An erreur or null document fails the
     * step.
     */
    private Completable sync_listeEdlCompletable(String token, boolean configurationChanged) {
        Prefs prefs = Prefs.getInstance(requireContext());
        ListeEDL listeEDL = new ListeEDL(token, prefs.getRefAgency(), prefs.getUserAgency(),
                Cst.DEVICE_ID(requireContext()));

        return api.soapCallRx(RequestEnvelope.newEnvelope(listeEDL))
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapObservable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null) {
                            return Observable.create(new ObservableOnSubscribe<com.alridor.edlweb2.webservice.v2.response.retour.EDL>() {
                                @Override
                                public void subscribe(ObservableEmitter<com.alridor.edlweb2.webservice.v2.response.retour.EDL> emitter) throws Exception {
                                    EventBus bus = EventBus.getDefault();
                                    progressMsg += "\n- Liste des EDL récupérée";
                                    bus.post(SyncMessage.create(progressMsg));
                                    DBHandler dbHandler = DBHandler.getInstance(requireContext());
                                    // This snapshot is read before any deletion below and is
                                    // reused later to decide which server records already exist
                                    // locally.
                                    List<EDL> listEDL = dbHandler.getAllEDL();
                                    progressMsg += "\n- Synchronisation des EDL...";
                                    bus.post(SyncMessage.create(progressMsg));
                                    List<com.alridor.edlweb2.webservice.v2.response.retour.EDL> oldEDLs = new ArrayList<>();
                                    String msg = null;

                                    // On a configuration change every local record is deleted,
                                    // whatever its signed or exported state. The snapshot is then
                                    // emptied, so every server record is treated as new.
                                    if (configurationChanged) {
                                        int i = 0;
                                        for (EDL edl : listEDL) {
                                            edl.deleteFromDB();
                                            i++;
                                            msg = progressMsg + "\n\t\t- " + i + " EDL supprimé(s)";
                                            bus.post(SyncMessage.create(msg));
                                        }
                                        listEDL.clear();
                                    } else {
                                        int i = 0;
                                        // In the incremental case each local record is matched
                                        // against the server list by idCloud. A record is counted
                                        // as existing when some server entry has the same id.
                                        for (EDL edl : listEDL) {
                                            boolean existOnCloud = false;
                                            // On vérifie que l'EDL existe encore sur le cloud
                                            if (doc.getRetour().getEdlList() != null
                                                    && doc.getRetour().getEdlList().size() >= 1) {
                                                for (com.alridor.edlweb2.webservice.v2.response.retour.EDL edlRetour
                                                        : doc.getRetour().getEdlList()) {
                                                    if (edl.getIdCloud().equals(edlRetour.getId())) {
                                                        existOnCloud = true;
                                                        // A changed md5 means the cloud copy differs. Signed
                                                        // records are never queued for update, so a
                                                        // signature is not overwritten by cloud data.
                                                        if (!edl.getMd5().equals(edlRetour.getMd5()) && !edl.isSigned()) {
                                                            // Si l'EDL a été modifié sur le cloud, on doit le mettre à jour
                                                            // On ne le met pas à jour s'il est signé
                                                            oldEDLs.add(edlRetour);
                                                            // When the server offers no partial update, the
                                                            // local copy is deleted, and the import later
                                                            // rebuilds it with the full parser. When an update
                                                            // is offered, the row is kept and its fields are
                                                            // overwritten in place.
                                                            if (!edlRetour.isMajAvailable())
                                                                edl.deleteFromDB();
                                                        }
                                                    }
                                                }
                                            }

                                            // A record missing from the cloud is deleted if it is
                                            // unsigned, or if it is signed and already exported.
                                            // Signed records that were not exported are kept, and
                                            // so are records with the "-42" idCloud that
                                            // basculeEdlCompletable gives to records it creates.
                                            if (!existOnCloud) {
                                                // L'EDL n'existe plus sur le cloud, on doit le supprimer
                                                // Ici on est soit dans le cas zéro EDL sur le cloud
                                                // soit on a un EDL orphelin dans la base
                                                if (!edl.isSigned() || edl.isExported()) { // Tant qu'il n'est pas exporté, on n'efface pas
                                                    // On n'efface pas les EDL créés localement (idCloud -42)
                                                    if (!edl.getIdCloud().equals("-42")) {
                                                        edl.deleteFromDB();
                                                        i++;
                                                        msg = progressMsg + "\n\t\t- " + i + " EDL supprimé(s)";
                                                        // The running count is posted as a variant of
                                                        // progressMsg without changing it, so each post
                                                        // replaces the previous count line instead of adding
                                                        // another one.
                                                        bus.post(SyncMessage.create(msg));
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // This pass collects the server records that have no local
                                    // copy at all.
                                    List<com.alridor.edlweb2.webservice.v2.response.retour.EDL> newEDLs = new ArrayList<>();
                                    if (doc.getRetour() != null
                                            && doc.getRetour().getEdlList() != null) {
                                        // on boucle sur les edl du serveur
                                        for (com.alridor.edlweb2.webservice.v2.response.retour.EDL serverEdl
                                                : doc.getRetour().getEdlList()) {
                                            boolean exist = false;
                                            boolean isToModified = false;
                                            // listEDL was read before the deletions of the
                                            // update check, so a server EDL whose stale copy was
                                            // just deleted still counts as existing: it arrives
                                            // through oldEDLs. After a configuration change the
                                            // list was emptied, so every EDL comes in as new.
                                            for (EDL localEdl : listEDL) {
                                                if (serverEdl.getId().equals(localEdl.getIdCloud())) {
                                                    exist = true;
                                                } else {
                                                    // A record already queued in oldEDLs is flagged so
                                                    // that it is not imported a second time as new.
                                                    if (oldEDLs.contains(serverEdl)) {
                                                        isToModified = true;
                                                    }
                                                }
                                            }

                                            if (!exist && !isToModified) {
                                                // Server records in the EFFECTUE state are not
                                                // imported as new.
                                                if (serverEdl.getEtat() != com.alridor.edlweb2.webservice.v2.response.retour.EDL.EtatEDL.EFFECTUE) {
                                                    newEDLs.add(serverEdl);
                                                }
                                            }
                                        }
                                    }

                                    // The last count line becomes part of progressMsg only once
                                    // its loop is done, so the next section's lines appear under
                                    // it.
                                    if (Cst.stringOk(msg))
                                        progressMsg = msg;

                                    int i = 0;
                                    // On appelle la méthode d'import pour chaque EDL à mettre à jour
                                    for (com.alridor.edlweb2.webservice.v2.response.retour.EDL edl : oldEDLs) {
                                        i++;
                                        emitter.onNext(edl);
                                        msg = progressMsg + "\n\t\t- " + i + " EDL mis à jour";
                                        bus.post(SyncMessage.create(msg));
                                    }

                                    if (Cst.stringOk(msg))
                                        progressMsg = msg;

                                    i = 0;
                                    // On appelle la méthode d'import pour chaque EDL à ajouter
                                    for (com.alridor.edlweb2.webservice.v2.response.retour.EDL edl : newEDLs) {
                                        i++;
                                        emitter.onNext(edl);
                                        msg = progressMsg + "\n\t\t- " + i + " EDL ajouté(s)";
                                        bus.post(SyncMessage.create(msg));
                                    }

                                    if (Cst.stringOk(msg))
                                        progressMsg = msg;
                                    // Completing the emitter lets flatMapCompletable finish once
                                    // every queued import has finished; an import error fails the
                                    // whole step.
                                    emitter.onComplete();
                                }
                            });
                        }

                        return Observable.error(MyThrowable.create("Liste EDL", doc.getErreur()));
                    }

                    return Observable.error(MyThrowable.create("Liste EDL", "Document is null"));
                })
                .flatMapCompletable(edl -> sync_importeEdlCompletable(token, edl));
    }

    /**
     * Fetches one record's XML and stores it. When the server flags an update, the existing row is
     * changed in place; otherwise the XML is parsed into a new EDL. In both cases the server's id
     * and md5 are stamped on the record before it is saved.
     */
    private Completable sync_importeEdlCompletable(String token,
                                                   com.alridor.edlweb2.webservice.v2.response.retour.EDL sEdl) {
        Prefs prefs = Prefs.getInstance(requireContext());
        ImporteEDL importeEDL = new ImporteEDL(token, prefs.getRefAgency(), prefs.getUserAgency(), sEdl.getId());

        return api.soapCallRx(RequestEnvelope.newEnvelope(importeEDL))
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapCompletable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null) {
                            return Completable.create(emitter -> {
                                EDL edl = null;
                                if (sEdl.isMajAvailable()) {
                                    // The existing row is looked up by cloud id. If none is found,
                                    // edl stays null and nothing is saved for this record.
                                    edl = EDL.getEDLFromIDCloud(DBHandler.getInstance(requireContext()), sEdl.getId());
                                    // We parse the new EDL
                                    EDLUpdateXMLParser parser = new EDLUpdateXMLParser(requireContext());
                                    EDL newEdl = null;
                                    try {
                                        // A parse failure ends the import with an error, and the
                                        // emitter is not completed.
                                        newEdl = parser.parse(doc.getRetour().getDataList().get(0));
                                    } catch (ParserConfigurationException | SAXException | IOException e) {
                                        emitter.onError(MyThrowable.create("Import EDL", e.getLocalizedMessage()));
                                        return;
                                    }

                                    // The old EDL exist and we have the parsed new EDL
                                    if (edl != null && newEdl != null) {
                                        // Only the header fields and the bascule and identity
                                        // sub-records are copied from the update. The other data
                                        // of the existing record stays as it was.
                                        edl.setType(newEdl.getType());
                                        edl.setIdd(newEdl.getIdd());
                                        edl.setNumDossier(newEdl.getNumDossier());
                                        edl.setRdv(newEdl.getRdv());
                                        edl.setTextLegal(newEdl.getTextLegal());
                                        edl.setNbExemplaires(newEdl.getNbExemplaires());
                                        edl.setNote(newEdl.getNote());
                                        // bascule
                                        if (edl.getBascule() != null) {
                                            // The bascule is replaced only when the record already
                                            // has one and its deletion succeeds. An update
                                            // therefore never adds a bascule to a record that had
                                            // none.
                                            if (edl.getBascule().deleteFromDB())
                                                edl.setBascule(newEdl.getBascule());
                                        }
                                        // identités
                                        if (edl.getIdentites().deleteFromDB())
                                            edl.setIdentites(newEdl.getIdentites());
                                        edl.markToSave();
                                    }
                                } else {
                                    // If full parse
                                    EDL newEdl = null;
                                    try {
                                        newEdl = new EDLXMLParser(requireContext())
                                                .parse(doc.getRetour().getDataList().get(0));
                                    } catch (ParserConfigurationException | SAXException | IOException e) {
                                        emitter.onError(MyThrowable.create("Import EDL", e.getLocalizedMessage()));
                                        return;
                                    }
                                    edl = newEdl;
                                }

                                if (edl != null) {
                                    // Setting the server md5 here lets the next sync compare it
                                    // again and skip records that have not changed.
                                    edl.setIdCloud(sEdl.getId());
                                    edl.setMd5(sEdl.getMd5());

                                    edl.saveToDbAndEndSave();
                                }

                                emitter.onComplete();
                            });
                        }

                        return Completable.error(MyThrowable.create("Import EDL", doc.getErreur()));
                    }

                    return Completable.error(MyThrowable.create("Import EDL", "Document is null"));
                });
    }

    /**
     * Emits each dictionary whose md5 differs from the one stored in Prefs for its type,
     * composition or comment, and imports each through sync_importeDicoCompletable. When all the
     * md5 values match, the step completes without importing anything.
     */
    private Completable sync_listeDicoCompletable(String token) {
        Prefs prefs = Prefs.getInstance(requireContext());
        ListeDico listeDico = new ListeDico(token, prefs.getRefAgency());

        return api.soapCallRx(RequestEnvelope.newEnvelope(listeDico))
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapObservable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null) {
                            return Observable.<Dictionnaire>create(emitter -> {
                                EventBus bus = EventBus.getDefault();
                                progressMsg += "\n- Liste des dictionnaires récupérée";
                                bus.post(SyncMessage.create(progressMsg));
                                progressMsg += "\n- Synchronisation des dictionnaires...";
                                bus.post(SyncMessage.create(progressMsg));

                                for (Dictionnaire dictionnaire : doc.getRetour().getDictionnaireList()) {
                                    if ((dictionnaire.getTypeDico() == Dictionnaire.TypeDico.Composition
                                            && !prefs.getMd5DicoCompo().equals(dictionnaire.getMd5()))
                                            ||
                                            dictionnaire.getTypeDico() == Dictionnaire.TypeDico.Commentaire
                                                    && !prefs.getMd5DicoCommentaire().equals(dictionnaire.getMd5())) {
                                        // On appelle la méthode d'import pour chaque dico à mettre à jour
                                        emitter.onNext(dictionnaire);
                                    }

                                }

                                emitter.onComplete();
                            });
                        }

                        return Observable.error(MyThrowable.create("Liste dico", doc.getErreur()));
                    }

                    return Observable.error(MyThrowable.create("Liste dico", "Document is null"));
                })
                .flatMapCompletable(dictionnaire -> sync_importeDicoCompletable(token, dictionnaire));
    }

    /**
     * Downloads one dictionary, clears the local table of that type, then parses the XML into it.
     * The new md5 is stored only after a successful parse, so after a failed parse the next sync
     * downloads the dictionary again.
     */
    private Completable sync_importeDicoCompletable(String token, Dictionnaire sDictionnaire) {
        Prefs prefs = Prefs.getInstance(requireContext());
        ImporteDico importeDico = new ImporteDico(token, prefs.getRefAgency(), sDictionnaire.getTypeDico());

        return api.soapCallRx(RequestEnvelope.newEnvelope(importeDico))
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapCompletable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null) {
                            return Completable.create(emitter -> {
                                EventBus bus = EventBus.getDefault();
                                Dico dico = Dico.getInstance(
                                        DBHandler.getInstance(requireContext()));
                                DicoXMLParser parser = DicoXMLParser.getInstance(requireContext());
                                if (sDictionnaire.getTypeDico() == Dictionnaire.TypeDico.Composition) {
                                    // The table is cleared before parsing, so a failed parse
                                    // leaves that dictionary empty until a later sync succeeds.
                                    dico.razDicoComposition();
                                    try {
                                        parser.parse(doc.getRetour().getDataList().get(0));
                                        prefs.setMd5DicoCompo(sDictionnaire.getMd5());
                                        prefs.updatePrefs();
                                        progressMsg += "\n\t\t- Dictionnaire de composition mis à jour";
                                        bus.post(SyncMessage.create(progressMsg));
                                    } catch (ParserConfigurationException | SAXException | IOException e) {
                                        emitter.onError(MyThrowable.create("Import dico",
                                                new Erreur("XML parser", e.getLocalizedMessage())));
                                    }
                                }
                                if (sDictionnaire.getTypeDico() == Dictionnaire.TypeDico.Commentaire) {
                                    dico.razDicoCommentaire();
                                    try {
                                        parser.parse(doc.getRetour().getDataList().get(0));
                                        prefs.setMd5DicoCommentaire(sDictionnaire.getMd5());
                                        prefs.updatePrefs();
                                        progressMsg += "\n\t\t- Dictionnaire de commentaire mis à jour";
                                        bus.post(SyncMessage.create(progressMsg));
                                    } catch (ParserConfigurationException | SAXException | IOException e) {
                                        emitter.onError(MyThrowable.create("Import dico",
                                                new Erreur("XML parser", e.getLocalizedMessage())));
                                    }
                                }

                                emitter.onComplete();
                            });
                        }

                        return Completable.error(MyThrowable.create("Import Dico", doc.getErreur()));
                    }

                    return Completable.error(MyThrowable.create("Import Dico", "Document is null"));
                });
    }

    /**
     * Keeps stylesheet.xslt in the app's download folder in step with the server. The first value
     * is the stylesheet's md5 and the first data entry is its text; the report viewer opened from
     * callback needs this file.
     */
    private Completable sync_importeRapport(String token) {
        Prefs prefs = Prefs.getInstance(requireContext());
        ImporteXSLRapport importeXSL = new ImporteXSLRapport(token, prefs.getRefAgency());

        return api.soapCallRx(RequestEnvelope.newEnvelope(importeXSL))
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapCompletable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null) {
                            return Completable.create(emitter -> {
                                EventBus bus = EventBus.getDefault();
                                File file =
                                        new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                                "stylesheet.xslt");
                                String md5XSL = doc.getRetour().getValeurList().get(0);
                                // Si le xsl a été modifié on supprime l'ancien
                                if (!(md5XSL.equalsIgnoreCase(prefs.getMd5Rapport()))
                                        && file.exists()) {
                                    // A changed md5 with an existing file deletes the file and
                                    // stores the new md5, so the block below writes the new
                                    // version.
                                    file.delete();
                                    prefs.setMd5Rapport(md5XSL);
                                    prefs.updatePrefs();
                                }

                                // The file is written only when it is missing. When the md5
                                // matches and the file exists, only "à jour" is logged.
                                if (!file.exists()) {
                                    String xsl = doc.getRetour().getDataList().get(0);
                                    FileOutputStream fos; // Create new file
                                    try {
                                        fos = new FileOutputStream(file);
                                        try {
                                            // getBytes() uses the platform's default charset to
                                            // encode the stylesheet text.
                                            byte[] data = xsl.getBytes();
                                            fos.write(data);
                                        } finally {
                                            fos.close();
                                        }
                                    } catch (IOException e) {
                                        emitter.onError(MyThrowable.create("Sauvegarde XSL",
                                                new Erreur("IO", e.getLocalizedMessage())));
                                    }

                                    progressMsg += "\n- Modèle de rapport mis à jour";
                                    bus.post(SyncMessage.create(progressMsg));
                                } else {
                                    progressMsg += "\n- Modèle de rapport à jour";
                                    bus.post(SyncMessage.create(progressMsg));
                                }

                                emitter.onComplete();
                            });
                        }

                        return Completable.error(MyThrowable.create("Import XSL", doc.getErreur()));
                    }

                    return Completable.error(MyThrowable.create("Import XSL", "Document is null"));
                });
    }

    /**
     * Reads two flags from the server and stores one e-signature level in Prefs. For example, the
     * values "1" and "1" give 2, "1" and "0" give 1, and a first value other than "1" gives 0.
     * Each received value is also written to the debug log.
     */
    private Completable sync_importEsignSettings(String token) {
        Prefs prefs = Prefs.getInstance(requireContext());
        ImporteEsignSettings importeEsignSettings = new ImporteEsignSettings(
                token, prefs.getRefAgency()
        );

        return api.soapCallRx(RequestEnvelope.newEnvelope(importeEsignSettings))
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapCompletable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null) {
                            return Completable.create(emitter -> {
                                EventBus bus = EventBus.getDefault();

                                for (String s : doc.getRetour().getValeurList()) {
                                    Log.d("ESIGN", s);
                                }

                                // The value list must hold at least two entries; the code reads
                                // index 0 and index 1 without checking the size.
                                String webAgenceCompatible = doc.getRetour().getValeurList().get(0);
                                String webAgenceValide = doc.getRetour().getValeurList().get(1);
                                int esign = 0;
                                if (webAgenceCompatible != null && webAgenceCompatible.equals("1")) {
                                    if (webAgenceValide != null && webAgenceValide.equals("1")) {
                                        esign = 2;
                                    } else {
                                        esign = 1;
                                    }
                                }

                                Log.d("ESIGN", "compatible : " + webAgenceCompatible + ", valide : " + webAgenceValide + ", ESIGN : " + esign);
                                prefs.setEsign(esign);
                                prefs.updatePrefs();
                                progressMsg += "\n- Settings E-Signature mis à jour";
                                bus.post(SyncMessage.create(progressMsg));
                                emitter.onComplete();
                            });
                        }

                        return Completable.error(MyThrowable.create("Import EsignSettings", doc.getErreur()));
                    }

                    return Completable.error(MyThrowable.create("Import EsignSettings",
                            "La réponse du serveur est vide..."));
                });
    }

    /**
     * Saves the agency logo as logo.png in the app picture folder. It is rewritten when the md5
     * from the server differs from the stored one or when the file is missing, and the new md5 is
     * stored only after a successful write.
     */
    private Completable sync_importLogo(String token) {
        Prefs prefs = Prefs.getInstance(requireContext());
        ImporteLogoAgence importeLogoAgence = new ImporteLogoAgence(token, prefs.getRefAgency());

        return api.soapCallRx(RequestEnvelope.newEnvelope(importeLogoAgence))
                .flatMap(this::sync_handleResponseEnvelope)
                .flatMapCompletable(doc -> {
                    if (doc != null) {
                        if (doc.getErreur() == null) {
                            return Completable.create(emitter -> {
                                EventBus bus = EventBus.getDefault();
                                // The first value is the logo's md5 and the first binary entry is
                                // the picture encoded in Base64.
                                String md5 = doc.getRetour().getValeurList().get(0);
                                String pictureBase64 = doc.getRetour().getBinaryList().get(0);

                                File logo = new File(Cst.getAppPicPath(requireContext()), "logo.png");

                                // Si le logo n'existe pas ou si le md5 a été modifié
                                if (!(md5.equalsIgnoreCase(prefs.getMd5Logo())) || !logo.exists()) {
                                    if (logo.exists()) {
                                        if (!logo.delete())
                                            emitter.onError(MyThrowable
                                                    .create("Import logo", "Impossible de supprimer le logo existant"));
                                    }

                                    FileOutputStream out;
                                    try {
                                        out = new FileOutputStream(logo);
                                        try {
                                            Bitmap bitmap = Cst.bitmapFromBase64(pictureBase64);
                                            // PNG is lossless, so Bitmap.compress ignores the
                                            // quality of 75 for this format.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
                                            out.flush();
                                        } finally {
                                            out.close();
                                        }
                                    } catch (IOException e) {
                                        // On a write error the partial file is deleted, so the
                                        // next sync finds no logo and tries again.
                                        logo.delete();
                                        emitter.onError(MyThrowable.create("Import logo",
                                                new Erreur("IO", e.getLocalizedMessage())));
                                        return;
                                    }

                                    prefs.setMd5Logo(md5);
                                    prefs.updatePrefs();

                                    progressMsg += "\n- Logo de l'agence mis à jour";
                                } else {
                                    progressMsg += "\n- Logo de l'agence à jour";
                                }

                                bus.post(SyncMessage.create(progressMsg));

                                emitter.onComplete();
                            });
                        }

                        return Completable.error(MyThrowable.create("Import logo", doc.getErreur()));
                    }

                    return Completable.error(MyThrowable.create("Import logo",
                            "La réponse du serveur est vide..."));
                });
    }

    /**
     * Converts the tapped record through its bascule data once the user confirms. The record is
     * looked up in dataSource when the button is pressed.
     */
    private void showDialogBasculeEdl(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                requireContext(),
                R.style.AppCompatDialogMinWidthStyle);
        builder.setTitle("Basculer");
        builder.setMessage("Créer un EDL entrant à partir de cet EDL sortant ?");
        builder.setPositiveButton("Basculer", (dialogInterface, i) ->
                basculeEdl(dataSource.get(position)));
        builder.setNegativeButton("Annuler", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showBasculeEdlProgressDialog() {
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage("Bascule en cours...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Runs the conversion on an io thread. On success the list is reloaded and a toast is shown;
     * on failure toastError closes the dialog and shows the message.
     */
    private void basculeEdl(EDL edl) {
        showBasculeEdlProgressDialog();
        basculeEdlCompletable(edl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    dismissPD();
                    applyFilter();
                    Toast.makeText(requireContext(),
                            "Bascule effectuée avec succès",
                            Toast.LENGTH_SHORT).show();
                }, this::toastError);
    }

    /**
     * Builds an incoming (ENT) record from the source record's bascule data. The file number, rdv,
     * note and tenant are taken from the bascule, the signatures are emptied, and the pdfESign
     * flag is cleared.
     */
    private Completable basculeEdlCompletable(EDL edl) {

        return Completable.create(emitter -> {
            if (edl != null) {
                // edl.getBascule() must not be null; its fields are read right after it is
                // detached from the record.
                Bascule bascule = edl.getBascule();
                edl.setBascule(null);
                edl.setType("ENT");
                edl.setIdd(bascule.getIdd());
                edl.setNumDossier(bascule.getNumDossier());
                edl.setRdv(bascule.getRdv());
                edl.setNote(bascule.getNote());

                // Locataires
                edl.getIdentites().setLocataire(bascule.getLocataire());

                // On vide les signatures
                edl.setEditionSignature(new EditionSignature(DBHandler.getInstance(requireContext())));

                edl.setPdfESign(false);

                // On parse l'edl
                EDL newEdl = null;
                EDLXMLParser xmlParser = new EDLXMLParser(requireContext());
                try {
                    // The changed in-memory record is written to a temporary XML file and parsed
                    // back. This produces a separate EDL object that is saved as a new row, and
                    // the source record is not saved through saveToDbAndEndSave here.
                    File xml = File.createTempFile("xml-" + edl.getNumDossier() + "_",
                            ".xml",
                            requireContext().getExternalCacheDir());
                    EDLToXML.getXmlFromEDL(edl, xml);
                    newEdl = xmlParser.parse(xml);
                    xml.delete();
                } catch (ParserConfigurationException | TransformerException | SAXException | IOException e) {
                    emitter.onError(e);
                }
                // On enregistre l'edl en base
                if (newEdl != null) {
                    // The "-42" markers make the incremental sync keep this record although the
                    // cloud has no copy of it. getExportEdlEnvelope also relies on them to choose
                    // ExporteEDLBascule.
                    newEdl.setIdCloud("-42");
                    newEdl.setMd5("-42");
                    newEdl.saveToDbAndEndSave();

                    // On marque l'edl de base comme basculé
                    edl.setToggled();
                    edl.updateToggled();
                    // and its report row, when it was already exported
                    Rapport rapport = Rapport.getRapportFromIDCloud(DBHandler.getInstance(requireContext()), edl.getIdCloud());
                    // The report row is found by the source record's cloud id. The source record
                    // and its report are marked as toggled, so the export offer in exportEdl is
                    // not shown again for them.
                    if (rapport != null) {
                        rapport.setToggled();
                        rapport.updateToggled();
                    }
                }
                emitter.onComplete();
            } else {
                emitter.onError(new NullPointerException("EDL is null"));
            }
        });
    }

    /**
     * Checks the connection and demo mode before asking for confirmation, because the export
     * uploads the record and afterwards it can no longer be unlocked.
     */
    private void showDialogExportEdl(int position) {
        if (!Cst.isConnected(requireContext())) {
            showDialogNoConnection();
            return;
        }
        Prefs prefs = Prefs.getInstance(requireContext());
        if (prefs.isDemo()) {
            Toast.makeText(requireContext(),
                    "Non disponible en mode démo",
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(
                requireContext(),
                R.style.AppCompatDialogMinWidthStyle);

        builder.setTitle("Exporter");
        builder.setMessage(
                "Exporter cet EDL vers le cloud ?\n(Vous ne pourrez plus le débloquer après cette opération)");
        builder.setPositiveButton("Exporter", (dialogInterface, i) ->
                exportEdl(position));
        builder.setNegativeButton("Annuler", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Gets a token and the record's XML, sends them in one export request, and receives the cloud
     * id. The id is then written to the record and to its report row. zipWith waits for both the
     * token and the XML file before it builds the envelope.
     */
    private void exportEdl(int position) {
        EDL edl = dataSource.get(position);
        showPDExport();

        sync_authSingle()
                .flatMap(this::sync_handleAuthSingle)
                .zipWith(xmlFileFromEdl(edl.getId()),
                        (token, xml) -> getExportEdlEnvelope(token, edl, xml))
                .flatMap(api::soapCallRx)
                .flatMap(this::handleExportEdlSingle)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(idCloud -> {
                    dismissPD();
                    // The id returned by the server replaces the record's id. For a "-42" record
                    // this gives it a real cloud id, so later syncs match it normally.
                    edl.setIdCloud(idCloud);
                    edl.setExported();

                    // A Rapport row keeps a signed, exported copy of the EDL header for the
                    // reports list. checkDate later removes rows for which moreSixMonthDate(rdv)
                    // is true. A re-export updates the EDL's row instead of adding another.
                    DBHandler dbHandler = DBHandler.getInstance(requireContext());
                    Rapport rapport = Rapport.getRapportFromIDCloud(dbHandler, idCloud);
                    if (rapport == null)
                        rapport = new Rapport(dbHandler);
                    rapport.setIdCloud(idCloud);
                    rapport.setNote(edl.getNote());
                    rapport.setMd5(edl.getMd5());
                    rapport.setIdEdl(edl.getId());
                    rapport.setType(edl.getType());
                    rapport.setIdd(edl.getIdd());
                    rapport.setSigned(true);
                    rapport.setExported();
                    rapport.setNumDossier(edl.getNumDossier());
                    rapport.setRdv(edl.getRdv());
                    // The toggled flag is copied, so a report for a record that was already
                    // converted shows as converted.
                    if (edl.isToggled())
                        rapport.setToggled();

                    rapport.markToSave();
                    rapport.saveToDbAndEndSave();

                    edl.markToSave();
                    edl.saveToDbAndEndSave();

                    applyFilter();

                    // Once an exported "EBS" record has been saved, the user is offered the
                    // conversion right away; the dialog cannot be dismissed by tapping outside it.
                    if (edl.getType().equals("EBS") && !edl.isToggled()) {
                        new AlertDialog.Builder(requireContext())
                                .setTitle("Bascule")
                                .setMessage("Souhaitez-vous basculer l'EDL exporté ?\n\nUne fois l'EDL " +
                                        "rappatrié, il ne sera plus possible de le faire.")
                                .setPositiveButton("Basculer", (dialogInterface, i) ->
                                        basculeEdl(edl))
                                .setNegativeButton("Annuler", null)
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }, this::toastError);
    }

    /**
     * A null envelope becomes a NullPointerException. Document.readDocument decodes the envelope,
     * and any exception it throws reaches the caller.
     */
    private Document handleResponse(ResponseEnvelope responseEnvelope) throws Exception {
        if (responseEnvelope == null)
            throw new NullPointerException("ResponseEnvelope is null");
        return Document.readDocument(responseEnvelope);
    }

    /**
     * Builds the authentication request from the values stored in Prefs. The reply goes through
     * sync_handleAuthSingle.
     */
    private Single<ResponseEnvelope> sync_authSingle() {
        Prefs prefs = Prefs.getInstance(requireContext());
        RequestEnvelope requestEnvelope = RequestEnvelope.newEnvelope(new Authentification(prefs));

        return api.soapCallRx(requestEnvelope);
    }

    /**
     * The token is the first value of a reply without erreur. An empty or missing value gives
     * "Token is null", a server error is passed on as it came, and a null document gives its own
     * message.
     */
    private Single<String> sync_handleAuthSingle(ResponseEnvelope responseEnvelope) {
        Document doc;
        try {
            doc = handleResponse(responseEnvelope);
        } catch (Exception e) {
            return Single.error(e);
        }

        if (doc != null) {
            if (doc.getErreur() == null) {
                if (doc.getRetour() != null
                        && doc.getRetour().getValeurList() != null
                        && doc.getRetour().getValeurList().size() > 0) {
                    String token = doc.getRetour().getValeurList().get(0);
                    if (!TextUtils.isEmpty(token)) {
                        return Single.just(token);
                    }
                }

                return Single.error(MyThrowable.create("Auth", "Token is null"));
            }

            return Single.error(MyThrowable.create("Auth", doc.getErreur()));
        }

        return Single.error(MyThrowable.create("Auth", "Document is null"));
    }

    /**
     * Reads the temporary XML into a string and deletes the file in the finally block, whether the
     * read succeeds or not. A record with idCloud "-42" is sent with ExporteEDLBascule, and any
     * other record with ExporteEDL and its cloud id.
     */
    private RequestEnvelope getExportEdlEnvelope(String token, EDL edl, File tmpXML) {
        Prefs prefs = Prefs.getInstance(requireContext());
        String xml;

        try {
            xml = readLines(tmpXML);
        } catch (IOException e) {
            // Exceptions.propagate wraps the IOException unchecked, so the zip function fails the
            // Single with it.
            throw Exceptions.propagate(e);
        } finally {
            tmpXML.delete();
        }

        if (!edl.getIdCloud().equals("-42")) {
            ExporteEDL exporteEDL = new ExporteEDL(token, prefs.getRefAgency(), prefs.getUserAgency(),
                    edl.getIdCloud(), xml);
            return RequestEnvelope.newEnvelope(exporteEDL);
        } else {
            ExporteEDLBascule exporteEDL = new ExporteEDLBascule(token, prefs.getRefAgency(), prefs.getUserAgency(),
                    xml);
            return RequestEnvelope.newEnvelope(exporteEDL);
        }
    }

    /**
     * Concatenates the file's lines without separators, since readUtf8Line strips line
     * terminators. For example, "<a>\n<b/>" becomes "<a><b/>".
     */
    private String readLines(File file) throws IOException {
        StringBuilder s = new StringBuilder();
        try (Source source = Okio.source(file)) {
            BufferedSource buffer = Okio.buffer(source);
            String line;
            while ((line = buffer.readUtf8Line()) != null) {
                s.append(line);
            }
        }
        return s.toString();
    }

    /**
     * The first value of a reply without erreur is the new cloud id. An empty value fails with
     * "IdCloud is null".
     */
    private Single<String> handleExportEdlSingle(ResponseEnvelope responseEnvelope) {
        Document doc;
        try {
            doc = handleResponse(responseEnvelope);
        } catch (Exception e) {
            return Single.error(e);
        }

        if (doc != null) {
            if (doc.getErreur() == null) {

                if (doc.getRetour() != null
                        && doc.getRetour().getValeurList() != null
                        && doc.getRetour().getValeurList().size() > 0) {
                    String idCloud = doc.getRetour().getValeurList().get(0);
                    if (!TextUtils.isEmpty(idCloud)) {
                        return Single.just(idCloud);
                    }
                }

                return Single.error(MyThrowable.create("Export EDL", "IdCloud is null"));
            }

            return Single.error(MyThrowable.create("Export EDL", doc.getErreur()));
        }

        return Single.error(MyThrowable.create("Export EDL", "Document is null"));
    }

    /**
     * Reloads the record from the database by its local id and writes its XML to a temporary file
     * in the external cache. The caller deletes the file after reading it.
     */
    private Single<File> xmlFileFromEdl(long idEdl) {
        return Single.create(emitter -> {
            DBHandler dbHandler = DBHandler.getInstance(requireContext());
            EDL edl = EDL.getEDLFromID(dbHandler, idEdl);
            File xml;
            try {
                // The file name is built from the file number; createTempFile adds a unique part,
                // so two exports of the same file number do not collide.
                xml = File.createTempFile("xml-" + edl.getNumDossier() + "_", ".xml",
                        requireContext().getExternalCacheDir());
            } catch (IOException e) {
                emitter.onError(MyThrowable.create("Export", new Erreur("XML", "Impossible de créer le fichier temporaire")));
                return;
            }
            try {
                EDLToXML.getXmlFromEDL(edl, xml);
            } catch (ParserConfigurationException e) {
                emitter.onError(MyThrowable.create("Export", new Erreur("XML", "Erreur lors de la création du document")));
                return;
            } catch (TransformerException e) {
                emitter.onError(MyThrowable.create("Export", new Erreur("XML", "Erreur lors de la génération du document")));
                return;
            }
            emitter.onSuccess(xml);
        });
    }

    /**
     * Closes any progress dialog and shows the error in a dialog the user must close with OK. A
     * MyThrowable with an Erreur shows "key : type - desc", for example "Auth : X - Y". Other
     * MyThrowables show their message, and other throwables show "Unknown : " followed by their
     * message.
     */
    private void toastError(Throwable t) {
        dismissPD();

        String msg;
        if (t instanceof MyThrowable) {
            if (((MyThrowable) t).getErreur() != null) {
                Erreur err = ((MyThrowable) t).getErreur();
                msg = ((MyThrowable) t).getKey() + " : " + err.getType() + " - " + err.getDesc();
            } else {
                msg = t.getLocalizedMessage();
            }
        } else {
            msg = "Unknown : " + t.getLocalizedMessage();
        }
        new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogMinWidthStyle)
                .setTitle("Erreur")
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK", null)
                .create()
                .show();
    }

    /**
     * Any earlier dialog is dismissed before the field is replaced. The dialog cannot be cancelled
     * by the user.
     */
    private void showPDExport() {
        dismissPD();
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage("Exportation en cours...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissPD() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The field is set to null even when the dialog was not showing, so no later call reuses a
        // dialog that has been closed.
        progressDialog = null;
    }

    private void logUserToCrashlytics(String refAgence, String username) {
    }
}
