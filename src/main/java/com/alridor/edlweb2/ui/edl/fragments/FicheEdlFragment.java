/*
 * Shows one EDL record loaded by id in onCreate: case number, address, tenant, owner and housing
 * type. It edits the appointment, the note, the EdlEntrantDu date and the type. Each date or time
 * pick updates the record and saves it at once, while the note text is copied into the record only
 * in onPause. The options menu shows the current type and opens EditTypeEdlDialog, whose answer
 * returns through onActivityResult with request code 101 and is applied by changeTypeEdl.
 */
package com.alridor.edlweb2.ui.edl.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.identites.Locataire;
import com.alridor.edlweb2.database.edl.identites.Proprietaire;
import com.alridor.edlweb2.ui.edl.EditTypeEdlDialog;
import com.alridor.edlweb2.ui.edl.EdlActivity;
import com.alridor.edlweb2.ui.edl.FragmentLoadedInterface;

import java.util.Calendar;
import java.util.Date;

public class FicheEdlFragment extends Fragment {
    public static final String TAG = "FicheEdlFragment";

    private static final String ARG_PARAM_ID_EDL = "id_edl";

    // Data
    private EDL edl;

    @BindView(R.id.tvNumDossier)
    TextView tvNumDossier;

    @BindView(R.id.tvTypeLogement)
    TextView tvTypeLogement;

    @BindView(R.id.etRdvHour)
    EditText etRdvHour;

    @BindView(R.id.etRdvDate)
    EditText etRdvDate;

    @BindView(R.id.tvProprietaire)
    TextView tvProprietaire;

    @BindView(R.id.tvLocataire)
    TextView tvLocataire;

    @BindView(R.id.tvAdresse)
    TextView tvAdresse;

    @BindView(R.id.etNote)
    EditText etNote;

    @BindView(R.id.tvEdlSortant)
    TextView tvEdlSortant;

    @BindView(R.id.etEdlEntrantDu)
    TextInputEditText etEdlEntrantDu;

    @BindView(R.id.btnResetEdlEntrantDu)
    ImageButton btnResetEdlEntrantDu;

    @BindView(R.id.tilEdlEntrantDu)
    TextInputLayout tilEdlEntrantDu;

    @BindView(R.id.cvEdlSortant)
    CardView cvEdlSortant;

    /**
     * This holds the current appointment. Each picker takes the part it does not change from here,
     * then resets the calendar to the new appointment, so a date pick keeps the last chosen time
     * and the other way round.
     */
    private final Calendar calendar = Calendar.getInstance();

    private Unbinder unbinder;

    /**
     * This stays null if the host does not implement the interface, because onAttach only logs the
     * failed cast.
     */
    private FragmentLoadedInterface fragmentLoadedInterface;

    public FicheEdlFragment() {
    }

    public static FicheEdlFragment newInstance(long idEdl) {
        FicheEdlFragment fragment = new FicheEdlFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_ID_EDL, idEdl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            long idEdl = getArguments().getLong(ARG_PARAM_ID_EDL);

            // Only an id above zero is looked up. Otherwise edl stays null, yet onCreateView and
            // the menu code read it without a check.
            if (idEdl > 0) {
                edl = EDL.getEDLFromID(DBHandler.getInstance(getActivity()), idEdl);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            fragmentLoadedInterface = (FragmentLoadedInterface) context;
        } catch (ClassCastException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fiche_edl, container, false);
        unbinder = ButterKnife.bind(this, view);

        updateUiByTypeEdl();

        // Both pickers take their starting values once, when they are built just below, from this
        // seeded calendar.
        calendar.setTime(edl.getRdv());

        // Date du rendez-vous
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The time of day comes from the shared calendar, so picking a new day for an
            // appointment at 09:30 stores 09:30:00 on that day.
            c.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);

            edl.setRdv(c.getTime());
            etRdvDate.setText(Cst.humanReadableDate(edl.getRdv()));

            // Mise à jour de la BDD
            edl.updateFicheData();

            // Refreshing the calendar lets a later time pick combine with this new day.
            calendar.setTime(edl.getRdv());

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Heure du rendez-vous
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), (timePicker, hours, minutes) -> {
            Calendar c = Calendar.getInstance();
            // The date comes from the calendar, which the date picker keeps current. Picking 14:05
            // keeps the day and stores 14:05:00.
            c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            c.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            c.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));

            c.set(Calendar.HOUR_OF_DAY, hours);
            c.set(Calendar.MINUTE, minutes);
            c.set(Calendar.SECOND, 0);

            edl.setRdv(c.getTime());
            etRdvHour.setText(Cst.readableTime(edl.getRdv()));

            // Mise à jour de la BDD
            edl.updateFicheData();

            // Mise à jour du calendar
            calendar.setTime(edl.getRdv());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        // Numéro de dossier
        tvNumDossier.setText(edl.getNumDossier());

        // Adresse
        final Adresse adresse = edl.getIdentites().getLogement().getAdresse();
        // The five parts are joined by single spaces with no check, so an empty part still leaves
        // its space. The same string is used as the map query.
        final String location = adresse.getAdr1() + " " +
                adresse.getAdr2() + " " +
                adresse.getAdr3() + " " +
                adresse.getCp() + " " +
                adresse.getVille();
        tvAdresse.setText(location);

        // Ouverture de l'adresse dans une application de cartographie lors d'un clic
        tvAdresse.setOnClickListener(view12 -> {
            // geo:0,0 with a q parameter asks a map app to search for the encoded address text
            // rather than for fixed coordinates.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(location));

            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
            mapIntent.setData(gmmIntentUri);
            // The Intent is started only if some activity can handle it, so without a map app the
            // tap is ignored.
            if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        });

        // Locataire
        final Locataire locataire = edl.getIdentites().getLocataire();
        // A part is added only if Cst.stringOk accepts it. Civility and surname each carry a
        // trailing space, so with an empty first name the text ends in a space. The owner text
        // below is built the same way.
        final String locataireString =
                ((Cst.stringOk(locataire.getCivilite())) ? locataire.getCivilite() + " " : "") +
                        ((Cst.stringOk(locataire.getNom())) ? locataire.getNom() + " " : "") +
                        ((Cst.stringOk(locataire.getPrenom())) ? locataire.getPrenom() : "");
        tvLocataire.setText(locataireString);

        // Type de logement
        tvTypeLogement.setText(edl.getIdentites().getLogement().getType());

        // Propriétaire
        final Proprietaire proprietaire = edl.getIdentites().getProprietaire();
        final String proprietaireString =
                ((Cst.stringOk(proprietaire.getCivilite())) ? proprietaire.getCivilite() + " " : "") +
                        ((Cst.stringOk(proprietaire.getNom())) ? proprietaire.getNom() + " " : "") +
                        ((Cst.stringOk(proprietaire.getPrenom())) ? proprietaire.getPrenom() : "");
        tvProprietaire.setText(proprietaireString);

        // The appointment seeds this calendar, but the stored EdlEntrantDu replaces it below, or
        // the current time does when there is none. The picker opens on that day and keeps its
        // time of day.
        final Calendar calEntrantDu = Calendar.getInstance();
        calEntrantDu.setTime(edl.getRdv());

        // Valeurs des inputs
        etRdvDate.setText(Cst.humanReadableDate(edl.getRdv()));
        etRdvDate.setOnClickListener(view13 -> datePickerDialog.show());

        // Heure du rendez-vous
        etRdvHour.setText(Cst.readableTime(edl.getRdv()));
        etRdvHour.setOnClickListener(view14 -> timePickerDialog.show());

        // Note
        etNote.setHorizontallyScrolling(false);
        etNote.setText(edl.getNote());

        // Mise en place du champ EdlEntrantDu
        if (edl.getEdlEntrantDu() != null) {
            calEntrantDu.setTime(edl.getEdlEntrantDu());
            etEdlEntrantDu.setText(Cst.humanReadableDate(edl.getEdlEntrantDu()));
        } else {
            calEntrantDu.setTime(new Date());
            tilEdlEntrantDu.setError(getString(R.string.champ_obligatoire));
        }
        // This brings the error and the reset button in line with the text just set. The text is
        // empty exactly when the record has no EdlEntrantDu.
        onEtEdlEntrantDuChanged(etEdlEntrantDu.getText());

        // Date de l'EDL entrant
        final DatePickerDialog edlEntrantDuDatePickerDialog = new DatePickerDialog(getActivity(), (datePicker, year, month, dayOfMonth) -> {
            Calendar c = Calendar.getInstance();

            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // As with the appointment, the time of day comes from calEntrantDu, which is refreshed
            // after each pick.
            c.set(Calendar.HOUR_OF_DAY, calEntrantDu.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, calEntrantDu.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, 0);

            edl.setEdlEntrantDu(c.getTime());
            etEdlEntrantDu.setText(Cst.humanReadableDate(edl.getEdlEntrantDu()));

            // Mise à jour de la BDD
            edl.updateEdlEntrantDu();

            // Mise à jour du calendar
            calEntrantDu.setTime(edl.getEdlEntrantDu());

        }, calEntrantDu.get(Calendar.YEAR), calEntrantDu.get(Calendar.MONTH), calEntrantDu.get(Calendar.DAY_OF_MONTH));
        etEdlEntrantDu.setOnClickListener(view15 -> edlEntrantDuDatePickerDialog.show());

        // Clearing asks for confirmation first. On confirm, the date is set to null, the field is
        // emptied and the change is saved.
        btnResetEdlEntrantDu.setOnClickListener(view16 -> new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleDelete)
                .setMessage("Réinitialiser la date ?")
                .setNegativeButton("Annuler", null)
                .setPositiveButton("Réinitialiser", (dialogInterface, i) -> {
                    edl.setEdlEntrantDu(null);
                    etEdlEntrantDu.setText(null);
                    edl.updateEdlEntrantDu();
                }).create().show());

        return view;
    }

    private void updateUiByTypeEdl(){
        // ENT hides the tvEdlSortant title and the cvEdlSortant card; every other type shows them.
        if (edl.getType().equals("ENT")) {
            tvEdlSortant.setVisibility(View.GONE);
            cvEdlSortant.setVisibility(View.GONE);
        } else {
            tvEdlSortant.setVisibility(View.VISIBLE);
            cvEdlSortant.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentLoadedInterface.onFragmentViewCreated(TAG);
    }

    // Mise à jour lors de la fermeture
    @Override
    public void onPause() {
        super.onPause();

        // The note is trimmed, copied into the record and saved at each pause. The check skips
        // this when no record was loaded or the view was never bound.
        if (edl != null && etNote != null) {
            String note = etNote.getText().toString().trim();
            edl.setNote(note);
            edl.updateFicheData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Edit type EDL
        if (requestCode == 101 && resultCode == EditTypeEdlDialog.RESULT_CODE) {
            // Request code 101 is the one showEditTypeEdlDialog gives the dialog. Only ENT, SOR
            // and EBS are applied, and any other or empty type is ignored.
            String typeEdl = data.getStringExtra("type_edl");

            if (Cst.stringOk(typeEdl) && (typeEdl.equals("ENT") || typeEdl.equals("SOR") || typeEdl.equals("EBS"))) {
                changeTypeEdl(typeEdl);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items added earlier by the activity or other fragments are removed, so only this menu's
        // items show.
        menu.clear();
        inflater.inflate(R.menu.menu_fiche_edl, menu);

        final MenuItem item = menu.findItem(R.id.action_edit_type_edl);
        if(item != null){
            String title;
            // An unknown type returns early and keeps the title from the menu resource.
            switch (edl.getType()){
                case "ENT":
                    title = "EDL ENTRANT";
                    break;
                case "SOR":
                    title = "EDL SORTANT";
                    break;
                case "EBS":
                    title = "EDL SORTANT + BASCULE";
                    break;
                default:
                    return;
            }
            item.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_type_edl) {
            showEditTypeEdlDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showEditTypeEdlDialog() {
        // This combination offers deletion instead of the type dialog: a cloud id of "-42" and a
        // note that matches the remove string resource after trimming, ignoring case. Confirming
        // deletes the record from the database and closes the activity.
        if (edl.getIdCloud().equals("-42") && etNote.getText().toString().trim().equalsIgnoreCase(getString(R.string.remove))) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleDelete);
            builder.setTitle("Attention");
            builder.setIcon(R.drawable.ic_warning_black_36dp);
            builder.setMessage("Souhaitez-vous vraiment supprimer cet EDL ?\n\nCette opération est irréversible !!!");
            builder.setPositiveButton("Supprimer", (dialogInterface, i) -> {
                edl.deleteFromDB();
                getActivity().finish();
            });
            builder.setNegativeButton("Annuler", null);
            builder.create().show();
        } else {
            final boolean isBascule = edl.getBascule() != null;
            // The dialog's answer reaches onActivityResult because this fragment is its target,
            // with request code 101.
            final EditTypeEdlDialog editTypeEdlDialog = EditTypeEdlDialog.newInstace(edl.getType(), isBascule);
            editTypeEdlDialog.setTargetFragment(this, 101);
            editTypeEdlDialog.show(getFragmentManager(), "EditTypeEdlDialog");
        }
    }

    private void changeTypeEdl(String edlType) {
        // The type is set before updateUiByTypeEdl reads it. invalidateOptionsMenu makes
        // onCreateOptionsMenu run again, so the menu title follows the new type.
        edl.setType(edlType);
        edl.updateType();
        updateUiByTypeEdl();

        // Mise à jour du drawer
        ((EdlActivity) getActivity()).setDrawerTypeEdl(edlType);

        // Recréation de l'option menu
        getActivity().invalidateOptionsMenu();
    }

    void onEtEdlEntrantDuChanged(Editable sender) {
        // Empty text shows the required-field error and hides the reset button, since there is no
        // date to clear. Any text clears the error and shows the button.
        if (TextUtils.isEmpty(sender)) {
            tilEdlEntrantDu.setError(getString(R.string.champ_obligatoire));
            tilEdlEntrantDu.setErrorEnabled(true);
            btnResetEdlEntrantDu.setVisibility(View.GONE);
        } else {
            tilEdlEntrantDu.setErrorEnabled(false);
            tilEdlEntrantDu.setError(null);
            btnResetEdlEntrantDu.setVisibility(View.VISIBLE);
        }
    }
}
