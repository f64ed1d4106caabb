/*
 * Lists the rapports loaded from DBHandler, narrowed by a date-range spinner, with a header that
 * shows their count, and reacts to card taps forwarded by ListRapportAdapter. The same dataSource
 * list is shared with the adapter: applyFilter reloads it and hands the new list over, and a
 * deletion removes the row from that shared list before telling the adapter which row went.
 * Positions coming from the adapter index straight into dataSource, so both must always refer to
 * the same list. A tap opens RapportActivity only when the stylesheet file is present; a long
 * press opens an action menu leading to an info dialog or to a delete confirmation.
 */
package com.alridor.edlweb2.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.Rapport;
import com.alridor.edlweb2.ui.rapport.RapportActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ListRapportFragment extends Fragment implements ListRapportAdapter.ListRapportAdapterCallback {
    private ListRapportAdapter adapter;
    private List<Rapport> dataSource;

    private TextView tvNbEdl;
    private TextView tvHello;
    private Spinner spinnerDateFilter;
    private RecyclerView recyclerView;
    /**
     * Starts at NONE, so the first load in onCreateView is unfiltered until the spinner reports a
     * selection.
     */
    private DBHandler.DateFilter filterDate = DBHandler.DateFilter.NONE;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            /**
         * Declaration
         */
        View view = inflater.inflate(R.layout.fragment_list_rapport, container, false);

        /**
         * Assignation des vues
         */
        tvNbEdl = view.findViewById(R.id.tvNbEdl);
        tvHello = view.findViewById(R.id.tvHello);
        spinnerDateFilter = view.findViewById(R.id.spinnerDateFilter);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(requireContext(), R.array.dateFilter, R.layout.spinner_custom_textview);
        spinnerAdapter.setDropDownViewResource(R.layout.item_dropdown);
        spinnerDateFilter.setAdapter(spinnerAdapter);

        spinnerDateFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 follow the order of the R.array.dateFilter entries: none, day,
                // week, month. Any other position keeps the previous filter but still reloads.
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
                }
                // Reloads from the database on every selection, even when the filter is unchanged.
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Get all the EDL in database
        dataSource = DBHandler.getInstance(requireContext()).getRapport(filterDate);
        // The adapter receives this same list object, and this fragment as its click callback.
        adapter = new ListRapportAdapter(this, dataSource);

        /**
         * RecyclerView
         */
        recyclerView = view.findViewById(R.id.recyclerView);

        tvNbEdl.setText(String.format(getString(R.string.vous_avez_xx_edl), dataSource.size()));
        String message = "Vous avez " + dataSource.size() + " rapport(s) datant de moins de 6 mois";
        // The initial header has no period suffix; updateHeader adds one once a filter is applied.
        tvNbEdl.setText(message);

        // If we want to optimize performance on specific changes, set true to improve
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // set adapter on RecyclerView
        recyclerView.setAdapter(adapter);


        return view;
    }

    /**
     * Queries again with the current filter. The adapter is updated only once the recycler view
     * has been assigned in onCreateView; the header is refreshed in every case.
     */
    private void applyFilter() {
        dataSource = DBHandler.getInstance(requireContext()).getRapport(filterDate);
        if (recyclerView != null) {
            adapter.setDataSource(dataSource);
            adapter.notifyDataSetChanged();
        }
        updateHeader();
    }

    /**
     * ---------------------------------------------------------------------------------------
     * Adapter callback
     * ---------------------------------------------------------------------------------------
     */
    @Override
    public void callback(ListRapportAdapter.EventType event, int position) {
        // position comes from the view holder's getAdapterPosition, so dataSource must hold the
        // same items, in the same order, as the adapter's list.
        Rapport mRapport = this.dataSource.get(position);
        switch (event) {
            case CLICK:
                // The report template is expected as stylesheet.xslt in the app's external
                // Download directory; without it, the user is asked to synchronise instead.
                File fModel = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "stylesheet.xslt");
                if (fModel.exists()) {
                    Intent intent = new Intent(requireContext(), RapportActivity.class);
                    // The activity is keyed by getIdEdl, not by the getId value the adapter uses
                    // for stable ids.
                    intent.putExtra("id_edl", mRapport.getIdEdl());
                    startActivity(intent);
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
                    alertDialogBuilder.setMessage("Vous devez effectuer une synchronisation pour obtenir le modèle");
                    alertDialogBuilder.setNegativeButton("OK", null);
                    AlertDialog msg = alertDialogBuilder.create();
                    msg.show();
                }
                break;

            case LONGCLICK:
                showDialogEdlSigned(position);
                break;

            case NOTE:
                // Shows the rapport's note in a dialog with no buttons; it closes with back or a
                // tap outside.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Note");
                builder.setMessage(mRapport.getNote());
                AlertDialog notes = builder.create();
                notes.show();
                break;
        }
    }

    /* ----------------------------------------------------------------------------------------
     * Dialogs
     * ---------------------------------------------------------------------------------------
     */
    private void showDialogEdlSigned(int position) {
        // Menu index 0 opens the info dialog and index 1 the delete confirmation. Both reuse the
        // position captured at the long press.
        AlertDialog builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Actions")
                .setItems(new CharSequence[]{"Informations de l'EDL", "Supprimer"}, (dialog1, which) -> {
                    switch (which) {
                        case 0: // Informations
                            showDialogInfo(position);
                            break;

                        case 1: // Supprimer
                            showDialogRemoveSigned(position);
                            break;
                    }
                })
                .setNegativeButton("Annuler", null)
                .create();
        builder.show();
    }

    private void showDialogInfo(int position) {
        Rapport mRapport = dataSource.get(position);

        // Shows the cloud id and the file number. A null value is printed as "null" by
        // String.format.
        String msg = String.format("ID cloud : %s\nNuméro de dossier : %s", mRapport.getIdCloud(), mRapport.getNumDossier());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Infomations de l'EDL")
                .setMessage(msg)
                .setNegativeButton("OK", null);

        builder.setNegativeButton("Annuler", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showDialogRemoveSigned(int position) {
        AlertDialog builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle("Attention")
                .setMessage("Souhaitez-vous supprimer cet EDL signé ?")
                .setNegativeButton("Annuler", null)
                .setPositiveButton("Supprimer", (dialogInterface, i) -> {
                    // The item is read and deleted from the database before it is removed from the
                    // list; the reverse order would delete the row that moved into this position.
                    dataSource.get(position).deleteFromDB();
                    dataSource.remove(position);
                    // notifyItemRemoved shifts later rows up by one without rebinding the whole
                    // list, then the header count is refreshed.
                    adapter.notifyItemRemoved(position);
                    updateHeader();
                })
                .create();
        builder.show();
        // getButton is only usable after show() has built the dialog, which is why the button is
        // adjusted here.
        Button btnPositive = builder.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null) {
            btnPositive.setText(String.format(Locale.FRANCE, "Supprimer"));
            btnPositive.setText("Supprimer");
            btnPositive.setEnabled(true);
        }
    }

    /**
     * Hides the greeting and rewrites the count with a suffix for the active filter. For example,
     * 3 rapports under WEEK give "Vous avez 3 rapport(s) datant de moins de 6 mois", a newline,
     * then " pour cette semaine".
     */
    private void updateHeader() {
        tvHello.setVisibility(View.GONE);
        String message = "Vous avez " + dataSource.size() + " rapport(s) datant de moins de 6 mois";
        switch (filterDate) {
            case DAY:
                message = message.concat("\n").concat(" pour aujourd'hui");
                break;

            case WEEK:
                message = message.concat("\n").concat(" pour cette semaine");
                break;

            case MONTH:
                message = message.concat("\n").concat(" pour ce mois-ci");
                break;

            default:
                break;
        }
        tvNbEdl.setText(message);
    }

}
