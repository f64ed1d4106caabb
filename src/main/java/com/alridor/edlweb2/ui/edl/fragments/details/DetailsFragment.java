/*
 * Shows one stored element, picked by an id and a DetailsCst.ElementType from the fragment
 * arguments, as a list of detail rows, and routes each row tap to an editor. onCreate loads the
 * element through loadData and gives it to a DetailsFragmentAdapter. Taps come back through
 * callback, which opens an EditValueDialog, a GalleryDialog or a single-choice AlertDialog, or
 * swaps the container for DetailsEditFragment or DetailsDegradationFragment. Dialog results return
 * through onActivityResult, and text edits enter through saveDataFromDetails. Both write the
 * changed fields, save with markToSave then saveToDbAndEndSave, and push dbElement back to the
 * adapter. The dbElement field is the shared state that every path reads, mutates and passes on.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.gallery.GalleryDialog;
import com.alridor.edlweb2.common.recyclerview.DividerItemDecoration;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DataFromDBObject;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Description;
import com.alridor.edlweb2.database.edl.lieuxloues.Chauffage;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.lieuxloues.EauChaude;
import com.alridor.edlweb2.database.edl.lieuxloues.Exterieur;
import com.alridor.edlweb2.database.edl.piecesparpieces.Electricite;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Meuble;
import com.alridor.edlweb2.database.edl.piecesparpieces.Plomberie;
import com.alridor.edlweb2.ui.edl.fragments.EditValueDialog;
import com.alridor.edlweb2.ui.edl.fragments.details.degradation.DetailsDegradationFragment;

/**
 * Implements DetailsCallback so the adapter can report a tapped row by its position, which
 * callback(int) turns back into a DetailItem.
 */
public class DetailsFragment extends Fragment implements DetailsFragmentAdapter.DetailsCallback {

    public static final String TAG = "DetailsFragment";

    /**
     * Element currently displayed. After each save it is reassigned and handed again to the
     * adapter with setDbElement, so the fragment and the adapter always render the same instance.
     */
    private DBElement dbElement;
    private DetailsCst.ElementType elementType;
    /**
     * -1 marks "no id read yet"; loadData throws if it is still -1 after reading the arguments.
     */
    private long idObject = -1;

    private DetailsFragmentAdapter adapter;

    /**
     * The keys "id_object" and "type_element" must match the ones loadData reads. The element type
     * travels as a Serializable enum.
     */
    public static DetailsFragment newInstance(long idObject , DetailsCst.ElementType element) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putLong("id_object", idObject);
        args.putSerializable("type_element", element);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the R.id.action_config item.
        setHasOptionsMenu(true);
        // Must run before the adapter is built, because the adapter is created from dbElement. It
        // throws when the arguments are missing or invalid.
        loadData(getArguments());
        adapter = new DetailsFragmentAdapter(this, dbElement);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_config){
            // Opens the configuration dialog on the current Definition. Its result comes back to
            // onActivityResult under DialogConfigElement.REQUEST_CODE because this fragment is set
            // as the target.
            DialogConfigElement dialogConfigElement = DialogConfigElement.newInstance(dbElement.getDefinition());
            dialogConfigElement.setTargetFragment(this , DialogConfigElement.REQUEST_CODE);
            dialogConfigElement.show(getFragmentManager() , "DialogConfigElement");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the id and type, validates them, then fetches the element with a type-specific lookup.
     * With a null bundle the fields keep their previous values. With a non-null bundle that lacks
     * "id_object", getLong returns -1 and the check below throws, so any bundle passed in must
     * carry both keys.
     */
    private void loadData(Bundle data){
        if(data != null){
            idObject = data.getLong("id_object" , -1);
            elementType = (DetailsCst.ElementType) data.getSerializable("type_element");
        }

        // The empty branches mean the checks only reject. A valid value falls through to the
        // lookup.
        if(idObject != -1){
        }
        else{
            throw new IllegalArgumentException("idObject is not valid");
        }

        if(elementType != null){
        }
        else{
            throw new IllegalArgumentException("elementType is null");
        }

        DBHandler dbHandler = DBHandler.getInstance(requireContext());
        // Five types query by the column "id" with idObject; CHAUFFAGE, COMPTEUR and EAUCHAUDE use
        // dedicated by-id helpers. Any other ElementType constant throws.
        switch (elementType) {
            case MEUBLE:
                dbElement = Meuble.getMeubleFromCOLAndID(dbHandler, "id", idObject);
                break;
            case ELECTRICITE:
                dbElement = Electricite.getElectriciteFromCOLAndID(dbHandler, "id", idObject);
                break;
            case CHAUFFAGE:
                dbElement = Chauffage.getChauffageFromId(dbHandler, idObject);
                break;
            case COMPTEUR:
                dbElement = Compteur.getCompteursFromId(dbHandler, idObject);
                break;
            case EQUIPEMENT:
                dbElement = Equipement.getEquipementFromCOLAndID(dbHandler, "id", idObject);
                break;
            case EAUCHAUDE:
                dbElement = EauChaude.getEauChaudeFromId(dbHandler, idObject);
                break;
            case EXTERIEUR:
                dbElement = Exterieur.getExterieurFromCOLAndID(dbHandler, "id", idObject);
                break;
            case PLOMBERIE:
                dbElement = Plomberie.getPlomberieFromCOLAndID(dbHandler, "id", idObject);
                break;
            default:
                throw new IllegalArgumentException("typeElement is not a valid type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onConfigurationChanged calls this method again, so it must build the whole list from the
        // adapter alone and must not rely on savedInstanceState.
        View view = inflater.inflate(R.layout.fragment_details, container, false);

        RecyclerView rv = view.findViewById(R.id.recyclerView);
        rv.setAdapter(adapter);
        // Vertical list with a divider between rows. The same adapter instance is reattached, so
        // rows keep their data when the view is rebuilt.
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv.addItemDecoration(new DividerItemDecoration(requireContext(), 1));

        return view;
    }

    @Override
    public void onResume() {
        // Clears the subtitle that callback sets before it navigates to DetailsEditFragment or
        // DetailsDegradationFragment. When the back stack returns here, the title stops naming the
        // last edited row.
        super.onResume();
        ((AppCompatActivity) requireContext()).getSupportActionBar().setSubtitle(R.string.empty);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the view in place: the root is cast to ViewGroup, emptied, and refilled with a
        // freshly inflated layout, so resources for the new configuration are picked up.
        ViewGroup v = (ViewGroup) getView();
        v.removeAllViewsInLayout();
        v.addView(onCreateView(getActivity().getLayoutInflater(), v, null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == GalleryDialog.REQUESTCODE){
            // Gallery closed: reload the element from the returned extras.
            if(resultCode == GalleryDialog.RESULT_UPDATE){
                // Reloads through loadData, so the returned extras must contain "id_object" and
                // "type_element", or loadData throws.
                loadData(data.getExtras());
                adapter.setDbElement(dbElement);
                adapter.notifyDataSetChanged();
            }
        }
        else if(requestCode == EditValueDialog.REQUESTCODE){
            if(resultCode == EditValueDialog.EVENT_EDIT_VALUE){
                // -1 means the extra was missing. The position tells which row was edited and
                // which row to refresh.
                int position = data.getIntExtra("position" , -1);
                if(position != -1){
                }
                else{
                    throw new IllegalArgumentException("position not valid");
                }

                String newValue = data.getStringExtra("value");

                // A meter has two editable text rows. The returned position is compared with the
                // adapter's current RELEVE and NUM_SERIE positions to choose the field. If neither
                // matches, nothing is set but the element is still saved.
                if(elementType == DetailsCst.ElementType.COMPTEUR){
                    Compteur compteur = (Compteur) dbElement;
                    if(position == adapter.getPositionOfDetailItem(DetailsCst.DataType.RELEVE)){
                        compteur.setReleve(newValue);
                    }
                    else if(position == adapter.getPositionOfDetailItem(DetailsCst.DataType.NUM_SERIE)){
                        compteur.setNumeroSerie(newValue);
                    }
                    compteur.markToSave();
                    compteur.saveToDbAndEndSave();
                    dbElement = compteur;
                }
                else if(elementType == DetailsCst.ElementType.EQUIPEMENT){
                    Equipement equipement = (Equipement) dbElement;
                    // When Cst.stringOk rejects the text, the surface is stored as 0.0. The decimal
                    // field may give the French decimal comma.
                    double surface = Cst.stringOk(newValue) ? Double.parseDouble(newValue.replace(',', '.')) : 0.0;
                    equipement.setSurface(surface);
                    equipement.markToSave();
                    equipement.saveToDbAndEndSave();
                    dbElement = equipement;
                }
                else if(elementType == DetailsCst.ElementType.MEUBLE){
                    Meuble meuble = (Meuble) dbElement;
                    // Text rejected by Cst.stringOk is stored as 0, and "3" is stored as 3.
                    // Integer.parseInt throws NumberFormatException on text such as "2,5".
                    int quantite = Cst.stringOk(newValue) ? Integer.parseInt(newValue) : 0;
                    meuble.setQuantite(quantite);
                    meuble.markToSave();
                    meuble.saveToDbAndEndSave();
                    dbElement = meuble;
                }
                else if(elementType == DetailsCst.ElementType.ELECTRICITE){
                    Electricite electricite = (Electricite) dbElement;
                    // Same quantity rule as for Meuble: rejected text gives 0.
                    int quantite = Cst.stringOk(newValue) ? Integer.parseInt(newValue) : 0;
                    electricite.setQuantite(quantite);
                    electricite.markToSave();
                    electricite.saveToDbAndEndSave();
                    dbElement = electricite;
                }
                else if(elementType == DetailsCst.ElementType.PLOMBERIE){
                    Plomberie plomberie = (Plomberie) dbElement;
                    // Same quantity rule again: rejected text gives 0, otherwise the text is
                    // parsed as an int.
                    int quantite = Cst.stringOk(newValue) ? Integer.parseInt(newValue) : 0;
                    plomberie.setQuantite(quantite);
                    plomberie.markToSave();
                    plomberie.saveToDbAndEndSave();
                    dbElement = plomberie;
                }

                // Only the edited row is redrawn. Row count and order do not change for these
                // fields.
                adapter.setDbElement(dbElement);
                adapter.notifyItemChanged(position);
            }
        }
        else if(requestCode == DialogConfigElement.REQUEST_CODE){
            if(resultCode == DialogConfigElement.RESULT_CODE){
                // Captured before the definition changes, because once setDbElement runs the
                // adapter reports the new layout. A null value means the row is not currently
                // shown.
                Integer oldFonctionnementPosition = adapter.getPositionOfDetailItem(DetailsCst.DataType.FONCTIONNEMENT);
                Integer oldPlomberiePosition = adapter.getPositionOfDetailItem(DetailsCst.DataType.PLOMBERIE);

                Definition def = dbElement.getDefinition();
                Description desc = dbElement.getDescription();

                Bundle extra = data.getExtras();
                boolean activerFonctionnement = extra.getBoolean("activer_fonctionnement");
                boolean activerMarque = extra.getBoolean("activer_marque");
                boolean activerPlomberie = extra.getBoolean("activer_plomberie");

                // Only fonctionnement and plomberie add or remove rows, so only their changes are
                // tracked. The marque flag is saved without any list notification.
                boolean fonctionnementUpdated = def.isActiverFonctionnement() != activerFonctionnement;
                boolean plomberieUpdated = def.isActiverPlomberie() != activerPlomberie;

                def.setActiverFonctionnement(activerFonctionnement);
                def.setActiverMarque(activerMarque);
                def.setActiverPlomberie(activerPlomberie);
                def.markToSave();
                def.saveToDbAndEndSave();

                // A disabled section loses its stored text, so re-enabling it later starts empty.
                if(!activerFonctionnement) desc.setFonctionnementText(null);
                if(!activerPlomberie) desc.setPlomberieText(null);
                desc.markToSave();
                desc.saveToDbAndEndSave();

                adapter.setDbElement(dbElement);
                // Positions after the new flags took effect. They are null for sections that are
                // now hidden.
                Integer newFonctionnementPosition = adapter.getPositionOfDetailItem(DetailsCst.DataType.FONCTIONNEMENT);
                Integer newPlomberiePosition = adapter.getPositionOfDetailItem(DetailsCst.DataType.PLOMBERIE);

                // When the flag toggled, exactly one of the two positions is non-null: the new one
                // when enabling (insert) and the old one when disabling (remove).
                if(fonctionnementUpdated){
                    if(newFonctionnementPosition != null)
                        adapter.notifyItemInserted(newFonctionnementPosition);
                    if(oldFonctionnementPosition != null)
                        adapter.notifyItemRemoved(oldFonctionnementPosition);
                }

                // Enabling inserts at the new position, which already accounts for any
                // fonctionnement change. Disabling must remove at an index adjusted for the
                // fonctionnement notification sent just above.
                if(plomberieUpdated){
                    if(activerPlomberie)
                        adapter.notifyItemInserted(newPlomberiePosition);
                    else if(fonctionnementUpdated){
                        // The offsets treat the fonctionnement row as lying above plomberie.
                        // Example: fonctionnement at 3 and plomberie at 4, both disabled; after
                        // row 3 is removed, plomberie sits at 3, so 4 - 1 is removed.
                        if(activerFonctionnement)
                            adapter.notifyItemRemoved(oldPlomberiePosition + 1);
                        else
                            adapter.notifyItemRemoved(oldPlomberiePosition - 1);
                    }
                    else
                        adapter.notifyItemRemoved(oldPlomberiePosition);
                }
            }
        }
    }

    /**
     * Maps each edit configuration to its setter: ETATGENERAL writes the usure text and DETAIL
     * writes the etat text. FOURNISSEUR writes on the element cast to Compteur rather than on the
     * Description. An unknown configuration throws before anything is saved.
     */
    public void saveDataFromDetails(DetailsCst.DetailsEditConf dataType, String newValue) {
        Description description = dbElement.getDescription();
        switch (dataType){
            case NATURE:
                description.setNatureText(newValue);
                break;
            case ETATGENERAL:
                description.setUsureText(newValue);
                break;
            case FONCTIONNEMENT:
                description.setFonctionnementText(newValue);
                break;
            case DETAIL:
                description.setEtatText(newValue);
                break;
            case PLOMBERIE:
                description.setPlomberieText(newValue);
                break;
            case FOURNISSEUR:
                ((Compteur) dbElement).setFournisseur(newValue);
                break;
            default:
                throw new IllegalArgumentException("dataType is not handle");
        }

        // The description is marked and reattached before the element itself is marked and saved.
        // The whole list is redrawn because the edited row's position is not known here.
        description.markToSave();
        dbElement.setDescription(description);
        dbElement.markToSave();
        dbElement.saveToDbAndEndSave();
        adapter.setDbElement(dbElement);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void callback(int position) {
        // The cast assumes every tappable row in the adapter's list is a DetailItem.
        DetailsFragmentAdapter.DetailItem item = (DetailsFragmentAdapter.DetailItem) adapter.getItems().get(position);
        callback(item , position);
    }

    /**
     * Dispatches on the row's data type. Value rows open a dialog whose result returns to
     * onActivityResult with this position. Text, degradation and meter-type rows are handled
     * without that round trip.
     */
    public void callback(DetailsFragmentAdapter.DetailItem item , int position) {

        if(item.getDataType() == DetailsCst.DataType.SURFACE){
            double surface = ((Equipement) dbElement).getSurface();
            // A surface of 0.0 opens the dialog with empty text; 12.5 opens it with "12.5". This
            // mirrors onActivityResult, which stores rejected text as 0.0.
            String result = surface != 0.0 ? String.valueOf(surface) : "";

            EditValueDialog editValueDialog = EditValueDialog.newInstance(item.getName(), null, result, position, EditValueDialog.INPUTTYPEDOUBLE);
            editValueDialog.setTargetFragment(this, EditValueDialog.REQUESTCODE);
            editValueDialog.show(getFragmentManager() , "EditValueDialog");
        }
        else if(item.getDataType() == DetailsCst.DataType.QUANTITE){
            EditValueDialog editValueDialog = EditValueDialog.newInstance(item.getName(), null, DataFromDBObject.getQuantite(dbElement), position, EditValueDialog.INPUTTYPEINTEGER);
            editValueDialog.setTargetFragment(this, EditValueDialog.REQUESTCODE);
            editValueDialog.show(getFragmentManager() , "EditValueDialog");
        }
        else if(item.getDataType() == DetailsCst.DataType.PHOTO){
            // The gallery is keyed on the description id. A RESULT_UPDATE result makes
            // onActivityResult reload the element.
            GalleryDialog galleryDialog = GalleryDialog.newInstance(GalleryDialog.GalleryTypeElement.DESCRIPTION, dbElement.getDescription().getId());
            galleryDialog.setTargetFragment(this , GalleryDialog.REQUESTCODE);
            galleryDialog.show(getFragmentManager() , "GalleryDialog");
        }
        else if(item.getDataType() == DetailsCst.DataType.RELEVE){
            Compteur compteur = (Compteur) dbElement;
            // The position is passed so that onActivityResult can tell a RELEVE edit from a
            // NUM_SERIE edit.
            EditValueDialog editValueDialog = EditValueDialog.newInstance(item.getName(), null, compteur.getReleve(), position, 100);
            editValueDialog.setTargetFragment(this, EditValueDialog.REQUESTCODE);
            editValueDialog.show(getFragmentManager() , "EditValueDialog");
        }
        else if(item.getDataType() == DetailsCst.DataType.NUM_SERIE){
            Compteur compteur = (Compteur) dbElement;
            EditValueDialog editValueDialog = EditValueDialog.newInstance(item.getName(), null, compteur.getNumeroSerie(), position, 100);
            editValueDialog.setTargetFragment(this, EditValueDialog.REQUESTCODE);
            editValueDialog.show(getFragmentManager() , "EditValueDialog");
        }
        else if(item.getDataType() == DetailsCst.DataType.TYPE_COMPTEUR){
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleNoTitle);
            Compteur compteur = (Compteur) dbElement;

            // Maps the stored type string to the pre-checked index in R.array.compteurs. The order
            // EAU, ELEC, GAZ, THERM must match that array and the inverse switch below. An unknown
            // type throws before any dialog is shown.
            int rs = -1;
            switch (compteur.getType()){
                case "EAU":
                    rs = 0;
                    break;
                case "ELEC":
                    rs = 1;
                    break;
                case "GAZ":
                    rs = 2;
                    break;
                case "THERM":
                    rs = 3;
                    break;
                default:
                    throw new IllegalArgumentException("Incorrect compteur type");
            }

            builder.setSingleChoiceItems(R.array.compteurs, rs, (dialog, which) -> {

                String type;
                // Inverse mapping from the chosen index back to the stored string. Any other index
                // sets the type to null.
                switch (which){
                    case 0:
                        type = "EAU";
                        break;
                    case 1:
                        type = "ELEC";
                        break;
                    case 2:
                        type = "GAZ";
                        break;
                    case 3:
                        type = "THERM";
                        break;
                    default:
                        type = null;
                        break;
                }

                // The choice is saved immediately and the dialog closes. There is no confirm step,
                // and only this row is redrawn.
                compteur.setType(type);
                compteur.markToSave();
                compteur.saveToDbAndEndSave();
                dbElement = compteur;
                adapter.setDbElement(dbElement);
                adapter.notifyItemChanged(position);
                dialog.dismiss();
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else if(item.getDataType() == DetailsCst.DataType.DEGRADATION){
            ((AppCompatActivity) requireContext()).getSupportActionBar().setSubtitle(item.getName());
            // Degradations are edited in a separate fragment keyed on the description id. It is
            // added to the back stack, so Back returns here and onResume clears the subtitle set
            // just before.
            DetailsDegradationFragment fragment = DetailsDegradationFragment.newInstance(dbElement.getDescription().getId());
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right
                            , R.anim.slide_out_left
                            ,android.R.anim.slide_in_left
                            ,android.R.anim.slide_out_right)
                    .replace(R.id.container , fragment , "DetailsDegradationFragment")
                    .addToBackStack(null)
                    .commit();
        }
        else{
            // The remaining rows are free-text fields edited in DetailsEditFragment. Their current
            // value is read from the Description. FOURNISSEUR leaves value empty because it is
            // read from the Compteur further down.
            String value = "";
            DetailsCst.DetailsEditConf conf;

            String text = item.getName();
            Description description = dbElement.getDescription();

            switch (item.getDataType()) {
                case NATURE:
                    value = description.getNatureText();
                    conf = DetailsCst.DetailsEditConf.NATURE;
                    break;
                // The ETAT row edits the usure text under ETATGENERAL, matching the setter
                // saveDataFromDetails uses for that configuration.
                case ETAT:
                    value = description.getUsureText();
                    conf = DetailsCst.DetailsEditConf.ETATGENERAL;
                    break;
                case FONCTIONNEMENT:
                    value = description.getFonctionnementText();
                    conf = DetailsCst.DetailsEditConf.FONCTIONNEMENT;
                    break;
                case DETAIL:
                    value = description.getEtatText();
                    conf = DetailsCst.DetailsEditConf.DETAIL;
                    break;
                case PLOMBERIE:
                    value = description.getPlomberieText();
                    conf = DetailsCst.DetailsEditConf.PLOMBERIE;
                    break;
                case FOURNISSEUR:
                    conf = DetailsCst.DetailsEditConf.FOURNISSEUR;
                    break;
                default:
                    // Any other data type reaching this branch throws, since no editor is defined
                    // for it.
                    throw new IllegalArgumentException("");
            }

            ((AppCompatActivity) requireContext()).getSupportActionBar().setSubtitle(text);

            Definition definition = dbElement.getDefinition();
            // The marque flag from the definition is forwarded to the edit fragment as actiF.
            boolean actiF = definition.isActiverMarque();

            DetailsEditFragment fragment;

            // FOURNISSEUR uses the overload that also takes the meter type. Every other
            // configuration passes only the designation.
            if(conf != DetailsCst.DetailsEditConf.FOURNISSEUR){
                fragment = DetailsEditFragment.newInstance(elementType, definition.getDesignation(), conf, value, actiF);
            }
            else{
                Compteur compteur = (Compteur) dbElement;
                String fournisseur = compteur.getFournisseur();
                fragment = DetailsEditFragment.newInstance(elementType, compteur.getType() , definition.getDesignation(), conf, fournisseur, actiF);
            }

            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right
                            , R.anim.slide_out_left
                            ,android.R.anim.slide_in_left
                            ,android.R.anim.slide_out_right)
                    .replace(R.id.container , fragment , "DetailsEditFragment")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Updates the DEGRADATION row's text with the count it receives: 2 gives "2 dégradation(s)"
     * and 0 gives "Aucune dégradation". If that row is not shown, the position is null and nothing
     * changes.
     */
    public void onDetailsDegradationFragmentStop(int count){
        Integer position = adapter.getPositionOfDetailItem(DetailsCst.DataType.DEGRADATION);
        if(position != null){
            String str = count > 0 ? String.format("%d dégradation(s)", count) : "Aucune dégradation";
            ((DetailsFragmentAdapter.DetailItem) adapter.getItems().get(position)).setValue(str);
            adapter.notifyItemChanged(position);
        }
    }
}
