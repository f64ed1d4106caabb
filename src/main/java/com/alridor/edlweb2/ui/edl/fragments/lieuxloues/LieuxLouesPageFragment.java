/*
 * Shows one page of a rented-premises record: page 0 is an editable General record, and pages 1 to
 * 5 each show a drag-sortable list of one kind of row for idLieuxLoues. Data comes from DBHandler
 * into generalAdapter, or into the shared datasource list and adapter, which is sorted by
 * definition ordre. User actions open dialogs or DetailsActivity with a request code. Their
 * answers return through onActivityResult, which writes to the database and then patches
 * datasource and the adapter at the same position. pageIndex picks the branch in almost every
 * method. onCreate loads data before onCreateView builds the RecyclerView, and onDestroyView drops
 * the adapters so the next onCreateView reloads them.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.ContextMenuDialog;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.EventType;
import com.alridor.edlweb2.common.ItemType;
import com.alridor.edlweb2.common.Util;
import com.alridor.edlweb2.common.gallery.GalleryDialog;
import com.alridor.edlweb2.common.recyclerview.DividerItemDecoration;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.lieuxloues.Chauffage;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.lieuxloues.EauChaude;
import com.alridor.edlweb2.database.edl.lieuxloues.Exterieur;
import com.alridor.edlweb2.database.edl.lieuxloues.General;
import com.alridor.edlweb2.database.edl.lieuxloues.Verification;
import com.alridor.edlweb2.ui.edl.fragments.AddAndRenameDialog;
import com.alridor.edlweb2.ui.edl.fragments.AddCompteurAdapter;
import com.alridor.edlweb2.ui.edl.fragments.EditValueDialog;
import com.alridor.edlweb2.ui.edl.fragments.SearchAddAdapter;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsActivity;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsCst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page type : 0  General
 */
public class LieuxLouesPageFragment extends Fragment implements LieuxLouesGeneralAdapter.GeneralAdapterCallback, LieuxLouesListAdapter.LieuxLouesListAdapterCallback {

    /**
     * Bundle keys written by newInstance and read back in onCreate. The page index selects page 0
     * (General) or one of the list pages 1 to 5, as laid out in loadData.
     */
    public static final String ARG_PAGE_INDEX = "page_type";
    public static final String ARG_ID_EDL = "id_edl";
    public static final String ARG_ID_LIEUXLOUES = "id_lieux_loues";

    // Data related variables
    private int pageIndex;
    /**
     * Parent id used to read the General record and every list row, and stamped onto rows created
     * by insertElementWithName.
     */
    private long idLieuxLoues;
    /**
     * Only used on page 0, to load the EDL that is handed to the general adapter.
     */
    private long idEdl;
    
    /**
     * Rows of the current list page, sorted by definition ordre, and null on page 0. Dialogs and
     * the adapter exchange positions in this list, so every change here is followed by
     * adapter.setDatasource and a notify call to keep both in step.
     */
    private ArrayList<DBObject> datasource;

    /**
     * Exactly one of these two is set after loadData: generalAdapter on page 0, adapter on pages 1
     * to 5. onCreateView reloads when both are null.
     */
    private LieuxLouesGeneralAdapter generalAdapter;
    private LieuxLouesListAdapter adapter;

    /**
     * The drag manager's wrapper around adapter. On list pages the RecyclerView holds this
     * wrapper, not adapter itself.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager recyclerViewDragDropManager;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Looked up in the host activity, not in this fragment's view. When it is null, a deletion
     * shows no undo Snackbar.
     */
    private CoordinatorLayout coordinatorLayout;

    private TextView tvNoElement;

    /**
     * The fragment framework needs a no-argument constructor to re-create the fragment; its state
     * travels in the arguments set by newInstance.
     */
    public LieuxLouesPageFragment() {

    }

    /**
     * Puts the three values in the arguments Bundle so they survive re-creation. The arguments are
     * read in onCreate, not here.
     */
    public static LieuxLouesPageFragment newInstance(int pageIndex, long idLieuxLoues, long idEdl) {
        LieuxLouesPageFragment f = new LieuxLouesPageFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_PAGE_INDEX, pageIndex);
        b.putLong(ARG_ID_LIEUXLOUES, idLieuxLoues);
        b.putLong(ARG_ID_EDL, idEdl);
        f.setArguments(b);
        return f;
    }

    

    /**
     * With no arguments, pageIndex, idLieuxLoues and idEdl keep their default 0, so page 0 is
     * loaded with id 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getInt(ARG_PAGE_INDEX);
            idLieuxLoues = getArguments().getLong(ARG_ID_LIEUXLOUES);
            idEdl = getArguments().getLong(ARG_ID_EDL);
        }

        loadData();
    }

    /**
     * Builds the data for the current page. Page 0 reads the General row whose lieuxloues_id
     * column equals idLieuxLoues, plus the EDL. Pages 1 to 5 copy all rows of one kind into a new
     * ArrayList and sort them. Any other index throws IllegalArgumentException.
     */
    private void loadData() {
        switch (pageIndex) {
            case 0:
                General general = General.getGeneralFromCOLAndID(DBHandler.getInstance(getActivity()), "lieuxloues_id", idLieuxLoues);
                EDL edl = EDL.getEDLFromID(DBHandler.getInstance(getActivity()), idEdl);
                generalAdapter = new LieuxLouesGeneralAdapter(LieuxLouesPageFragment.this, general, edl);
                break;
            case 1:
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllVerification(idLieuxLoues));
                // Sorts ascending by ordre, compared as doubles. For example, ordres 3.0, 1.0, 2.0
                // become 1.0, 2.0, 3.0. The casts require every row to be of the page's type.
                Collections.sort(datasource, (o1, o2) -> Double.compare(((Verification)o1).getDefinition().getOrdre(), ((Verification)o2).getDefinition().getOrdre()));
                break;
            case 2:
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllExterieur(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((Exterieur)o1).getDefinition().getOrdre(), ((Exterieur)o2).getDefinition().getOrdre()));
                break;
            case 3:
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllCompteur(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((Compteur)o1).getDefinition().getOrdre(), ((Compteur)o2).getDefinition().getOrdre()));
                break;
            case 4:
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllChauffage(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((Chauffage)o1).getDefinition().getOrdre(), ((Chauffage)o2).getDefinition().getOrdre()));
                break;
            case 5:
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllEauChaude(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((EauChaude)o1).getDefinition().getOrdre(), ((EauChaude)o2).getDefinition().getOrdre()));
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown page");
        }

        // The list adapter receives the same datasource instance the fragment keeps editing.
        if (pageIndex != 0)
            adapter = new LieuxLouesListAdapter(this, datasource);
        else 
            adapter = null;

        
    }

    /**
     * Must only be called on a list page, because adapter is null on page 0. The whole list is
     * rebound so every row redraws in the new mode.
     */
    public void setSortMode(boolean sortMode) {
        adapter.setSortMode(sortMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the adapter's sort mode and returns the mode now in force: if it was false, it becomes
     * true and true is returned. Like setSortMode, it needs a list page.
     */
    public boolean toggleSortMode() {
        boolean newSortMode = !adapter.isSortMode();
        adapter.setSortMode(newSortMode);
        adapter.notifyDataSetChanged();
        return newSortMode;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both adapters are null after onDestroyView, so a view rebuilt from the back stack reads
        // the database again instead of reusing stale rows.
        if (generalAdapter == null && adapter == null) {
            loadData();
        }
        View v = inflater.inflate(R.layout.list_element, container, false);

        // Needs the host activity to be attached; the Snackbar in deleteElementAtPosition uses
        // this view.
        coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout);

        recyclerView = v.findViewById(R.id.recyclerView);
        tvNoElement = v.findViewById(R.id.tvNoElement);
        // Fixed size lets the RecyclerView skip re-measuring itself when only item contents
        // change. Nested scrolling is off so an enclosing scroll container does the scrolling.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // List pages get drag-and-drop reordering; page 0 does not.
        if (pageIndex != 0) {

            // Drag & Drop
            recyclerViewDragDropManager = new RecyclerViewDragDropManager();
            // The shadow drawn under a dragged row. The cast requires the drawable resource to be
            // a nine-patch.
            NinePatchDrawable del = (NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3);
            recyclerViewDragDropManager.setDraggingItemShadowDrawable(del);
            // The wrapper returned here, not adapter, must be set on the RecyclerView, or drag
            // events never reach the list.
            wrappedAdapter = recyclerViewDragDropManager.createWrappedAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity());

            // view
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(wrappedAdapter);
            final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
            // Attached last, after the adapter, layout manager and animator are in place on the
            // view.
            recyclerViewDragDropManager.attachRecyclerView(recyclerView);
        } else {
            // Page 0 uses the general adapter directly, with no drag wrapper and the standard item
            // animator.
            recyclerView.setAdapter(generalAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        }

        // Sets the empty label right away, so an empty list shows it from the first frame.
        toggleTvNoElement();


        return v;
    }

    /**
     * Page 0 never shows the empty label. A list page shows it when datasource is null or has no
     * rows; for example, after its last row is deleted.
     */
    private void toggleTvNoElement() {
        if (pageIndex == 0) {
            tvNoElement.setVisibility(View.GONE);
        } else {
            tvNoElement.setVisibility(datasource == null || datasource.size() <= 0 ? View.VISIBLE: View.GONE);
        }
    }

    /**
     * On list pages, any drag in progress is cancelled before pausing, so a half-finished move is
     * not left on screen.
     */
    @Override
    public void onPause() {
        if (pageIndex == 0) {
            super.onPause();
            return;
        }
        recyclerViewDragDropManager.cancelDrag();
        super.onPause();
    }



    /**
     * Tear-down order: release the drag manager first, then detach the animator and adapter from
     * the view, then release the wrapper chain. The adapters are dropped here, and loadData builds
     * them again when the view is recreated.
     */
    @Override
    public void onDestroyView() {
        if (recyclerViewDragDropManager != null) {
            recyclerViewDragDropManager.release();
            recyclerViewDragDropManager = null;
        }
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (wrappedAdapter != null) {
            // Releases the whole wrapper chain. This happens only after the RecyclerView has let
            // go of the wrapper.
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        generalAdapter = null;
        adapter = null;
        layoutManager = null;

        super.onDestroyView();
    }

    /**
     * Each request code belongs to one dialog or screen opened from this fragment. Each branch
     * writes the result to the database or to datasource, then redraws only the rows that changed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 42:
                // Reload the element edited in the details screen, which answers 42
                if (resultCode != DetailsActivity.RESULT_CODE) break;
                // item_position is the extra put on the intent in itemCallback. A missing value
                // gives -1 and the branch does nothing.
                int itemPosition = data.getExtras().getInt("item_position", -1);
                if (itemPosition >= 0) {
                    // The row is read again from the database by its id, with the lookup for the
                    // current page. It replaces the old object at the same index, and only that
                    // row is redrawn.
                    DBObject element = datasource.get(itemPosition);
                    DBObject refreshed;
                    switch (pageIndex) {
                        case 1:
                            refreshed = Verification.getVerificationFromCOLAndID(DBHandler.getInstance(getActivity()), "id", element.getId());
                            break;
                        case 2:
                            refreshed = Exterieur.getExterieurFromCOLAndID(DBHandler.getInstance(getActivity()), "id", element.getId());
                            break;
                        case 3:
                            refreshed = Compteur.getCompteursFromId(DBHandler.getInstance(getActivity()), element.getId());
                            break;
                        case 4:
                            refreshed = Chauffage.getChauffageFromId(DBHandler.getInstance(getActivity()), element.getId());
                            break;
                        case 5:
                            refreshed = EauChaude.getEauChaudeFromId(DBHandler.getInstance(getActivity()), element.getId());
                            break;
                        default:
                            throw new IllegalArgumentException("pageIndex is not valid");
                    }
                    datasource.set(itemPosition, refreshed);
                    adapter.setDatasource(datasource);
                    adapter.notifyItemChanged(itemPosition);
                }
                break;
            // A rename result carries item_row, the position given to showRenameDialog. An add
            // result carries the name, the item type and, for a meter, a second value that becomes
            // the meter type in insertElementWithName.
            case AddAndRenameDialog.REQUESTCODE:
                if (resultCode == AddAndRenameDialog.EVENT_ID_RENAME) {
                    int position = data.getExtras().getInt("item_row", -1);
                    if (position != -1) {
                        String newName = data.getExtras().getString("element_name");
                        renameElementWithNameAtPosition(newName, position);
                    }
                } else if (resultCode == AddAndRenameDialog.EVENT_ID_ADD) {
                    String name = data.getStringExtra("element_name");
                    AddAndRenameDialog.ItemType type = (AddAndRenameDialog.ItemType)data.getSerializableExtra("item_type");
                    if (type == AddAndRenameDialog.ItemType.COMPTEUR) {
                        String value = data.getStringExtra("second_value");
                        // Names rejected by Cst.stringOk are dropped without inserting anything.
                        if (Cst.stringOk(name))
                            insertCompteurWithName(name, value);
                    } else {
                        if (Cst.stringOk(name))
                            insertElementWithName(name);
                    }
                }
                break;
            // Answer from the EditGeneralDialog opened by generalItemCallback with code 94. Any
            // exception while saving is printed and the edit is dropped, so a bad number for the
            // floor count changes nothing.
            case 94:
                if (resultCode == LieuxLouesCst.EVENT_ID_GENERAL_SAVE) {
                    try {
                        saveGeneralWithData(data.getExtras());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Answer from the context menu opened by showDialogEdit. itemPos -1 ends the method at
            // once. RENAME opens the rename dialog for that row, and DELETE removes the row at
            // once.
            case ContextMenuDialog.REQUESTCODE:
                int intPos = data.getIntExtra("itemPos", -1);

                if (intPos == -1) return;

                EventType eventType = (EventType)data.getSerializableExtra("eventType");
                if (eventType == EventType.RENAME) {
                    showRenameDialog(intPos);
                }
                if (eventType == EventType.DELETE) {
                    deleteElementAtPosition(intPos);
                }
                break;
            // On page 1 only, every verification whose id matches id_element has its photos set to
            // null, and its row is redrawn. The index comes from indexOf on the same list.
            case GalleryDialog.REQUESTCODE:
                if (resultCode == GalleryDialog.RESULT_UPDATE) {
                    if (pageIndex == 1) {
                        for (DBObject element : datasource) {
                            if (element.getId() == data.getLongExtra("id_element", -1L)) {
                                ((Verification)datasource.get(datasource.indexOf(element))).setPhotos(null);
                                adapter.notifyItemChanged(datasource.indexOf(element));
                            }
                        }
                    }
                }
                break;
            // Photo and drawing results are passed on to the GalleryDialog, found by the tag
            // "GalleryDialog" used when it was shown in itemCallback. If that dialog is gone, the
            // result is ignored.
            case GalleryDialog.REQUEST_CODE_PHOTO:
                DialogFragment dialogFragment = (DialogFragment)getFragmentManager().findFragmentByTag("GalleryDialog");
                if (dialogFragment != null) {
                    dialogFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case GalleryDialog.REQUEST_CODE_DRAW:
                DialogFragment dialogFragment1 = (DialogFragment)getFragmentManager().findFragmentByTag("GalleryDialog");
                if (dialogFragment1 != null) {
                    dialogFragment1.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // Answer from the comment dialog that itemCallback opens on page 1. The new
            // commentaire is saved to the database first, then the same object is put back at its
            // position and that row is redrawn.
            case EditValueDialog.REQUESTCODE:
                if (resultCode == EditValueDialog.EVENT_EDIT_VALUE) {
                    if (pageIndex == 1) {
                        int position = data.getIntExtra("position", -1);
                        if (position >= 0) {
                            Verification tempObj = (Verification)datasource.get(position);
                            tempObj.setCommentaire(data.getStringExtra("value"));
                            tempObj.markToSave();
                            tempObj.saveToDbAndEndSave();
                            datasource.set(position, tempObj);
                            adapter.setDatasource(datasource);
                            adapter.notifyItemChanged(position);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Permission results for code 42 go to the open GalleryDialog, found by tag. Other codes are
     * only handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 42:
                DialogFragment f = (DialogFragment)getFragmentManager().findFragmentByTag("GalleryDialog");
                if (f != null) {
                    f.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tears down the drag manager and wrapper, then inflates a fresh view through onCreateView
     * inside the current root view. The adapters are not cleared here, so onCreateView reuses them
     * without reloading from the database.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (recyclerViewDragDropManager != null) {
            recyclerViewDragDropManager.release();
            recyclerViewDragDropManager = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        // removeAllViewsInLayout removes the old children without asking for a layout pass;
        // addView below then requests one for the new child.
        ViewGroup vg = (ViewGroup) getView();
        vg.removeAllViewsInLayout();
        View newChild = onCreateView(getActivity().getLayoutInflater(), vg, null);
        vg.addView(newChild);
    }

    /**
     * Only valid on page 0: the RecyclerView's adapter must be the general adapter, otherwise it
     * throws. item_row picks which General field to set, and that row is then saved and redrawn.
     */
    public void saveGeneralWithData(Bundle extras) {
        General general;
        if (recyclerView.getAdapter() instanceof LieuxLouesGeneralAdapter) {
            general = ((LieuxLouesGeneralAdapter)recyclerView.getAdapter()).getGeneral();
        } else {
            throw new IllegalArgumentException("WRONG PAGE");
        }

        // A missing item_row reads as 0, which edits the niveaux row. A missing value reads as "".
        int row = extras.getInt("item_row");
        String value = extras.getString("value", "");
        String secondValue = extras.getString("second_value");

        String clickedValue;
        switch (row) {
            case 0:
                clickedValue = value;
                general.setNiveaux(clickedValue);
                // Integer.valueOf throws on a non-numeric second value. In that case the save
                // below never runs and the 94 branch drops the error. An empty second value stores
                // 0 floors.
                if (Cst.stringOk(secondValue)) {
                    general.setNbEtages(Integer.valueOf(secondValue));
                } else {
                    general.setNbEtages(0);
                }
                break;
            case 1:
                general.setSituationPorteEntree(value);
                // The "other" text is only replaced when a second value is sent, so a result
                // without one keeps the old text.
                if (secondValue != null) {
                    general.setSituationPorteEntreeAutre(secondValue);
                }
                break;
            case 2:
                // A value that is not an integer stores 0; for example, "abc" or "" gives 0 rooms.
                try {
                    general.setNbPieces(Integer.parseInt(value));
                } catch (NumberFormatException nfe) {
                    general.setNbPieces(0);
                    nfe.printStackTrace();
                }
                break;
            case 3:
                try {
                    // The French decimal comma is taken as a dot: "12,5" stores 12.5.
                    general.setSurface(Double.parseDouble(value.replace(',', '.')));
                } catch (NumberFormatException nfe) {
                    general.setSurface(0.0);
                    nfe.printStackTrace();
                }
                break;
            case 4:
                clickedValue = value;
                general.setEtage(clickedValue);
                break;
            case 5:
                general.setNumAppart(value);
                break;
            case 6:
                general.setNumParking(value);
                break;
            case 7:
                general.setNumGarage(value);
                break;
            case 8:
                general.setNumBox(value);
                break;
            case 9:
                general.setNumCave(value);
                break;
            case 10:
                general.setCodeAcces(value);
                break;
            case 11:
                general.setObservation(value);
                // Only "true", in any letter case, gives true; null or any other text gives false.
                general.setObsSurDoc(Boolean.parseBoolean(secondValue));
                break;
            case 12:
                // Same comma-to-dot rule as the surface row: "80,5" stores 80.5, and text that
                // cannot be parsed stores 0.0.
                try {
                    general.setSurfaceDeVente(Double.parseDouble(value.replace(',', '.')));
                } catch (NumberFormatException nfe) {
                    general.setSurfaceDeVente(0.0);
                    nfe.printStackTrace();
                }
                break;
            case 13:
                try {
                    general.setSurfaceTerrasse(Double.parseDouble(value.replace(',', '.')));
                } catch (NumberFormatException nfe) {
                    general.setSurfaceTerrasse(0.0);
                    nfe.printStackTrace();
                }
                break;
        }
        // Reached for any row number, including ones outside 0 to 13. For those no field changes,
        // but the record is still saved and the row redrawn.
        general.markToSave();
        general.saveToDbAndEndSave();
        recyclerView.getAdapter().notifyItemChanged(row);
    }

    /**
     * Opens the edit dialog with this fragment as target and code 94. Its answer comes back to
     * saveGeneralWithData through onActivityResult.
     */
    @Override
    public void generalItemCallback(String title, int position, int id, String value, String secondValue) {
        EditGeneralDialog dialog = EditGeneralDialog.newInstance(title, position, id, value, secondValue);
        dialog.setTargetFragment(LieuxLouesPageFragment.this, 94);
        dialog.show(getFragmentManager(), "EditGeneralDialog");
    }

    /**
     * First works out the row's designation and its types for the current page. elementType stays
     * null on page 1; that page's click opens the comment dialog instead of DetailsActivity.
     */
    @Override
    public void itemCallback(LieuxLouesCst.EventType eventType, int position) {
        String name = null;
        DetailsCst.ElementType elementType = null;
        ItemType itemType = null;

        switch (pageIndex) {
            case 1 :
                name = ((Verification)datasource.get(position)).getDefinition().getDesignation();
                itemType = ItemType.VERIF;
                break;
            case 2:
                name = ((Exterieur)datasource.get(position)).getDefinition().getDesignation();
                itemType = ItemType.EXTERIEUR;
                elementType = DetailsCst.ElementType.EXTERIEUR;
                break;
            case 3:
                name = ((Compteur)datasource.get(position)).getDefinition().getDesignation();
                itemType = ItemType.COMPTEUR;
                elementType = DetailsCst.ElementType.COMPTEUR;
                break;
            case 4:
                name = ((Chauffage)datasource.get(position)).getDefinition().getDesignation();
                itemType = ItemType.CHAUFFAGE;
                elementType = DetailsCst.ElementType.CHAUFFAGE;
                break;
            case 5:
                name = ((EauChaude)datasource.get(position)).getDefinition().getDesignation();
                itemType = ItemType.EAU_CHAUDE;
                elementType = DetailsCst.ElementType.EAUCHAUDE;
                break;
            default:
                break;
        }

        switch (eventType) {
            case CLICK:
                // Page 1 edits the verification's commentaire in a dialog. Its answer is handled
                // in the EditValueDialog branch of onActivityResult.
                if (pageIndex == 1) {
                    Verification verification = (Verification)datasource.get(position);
                    EditValueDialog editValueDialog = EditValueDialog.newInstance(verification.getDefinition().getDesignation(), "Commentaire", verification.getCommentaire(), position, -1, true);
                    editValueDialog.setTargetFragment(LieuxLouesPageFragment.this, EditValueDialog.REQUESTCODE);
                    editValueDialog.show(getFragmentManager(), "EditValueDialog");
                } else {
                    // Started from the host activity, not the fragment, so the result goes to the
                    // activity's onActivityResult. The 42 branch here only runs if that result is
                    // passed on to this fragment.
                    Intent intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putExtra("id_object", datasource.get(position).getId());
                    intent.putExtra("type_element", elementType);
                    intent.putExtra("name", name);
                    intent.putExtra("item_position", position);
                    getActivity().startActivityForResult(intent, 42);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
            // Long click and the more button open the same context menu. name stays null only for
            // an unknown page, and then nothing opens.
            case LONGCLIK:
                if (name != null)
                    showDialogEdit(name, position, itemType);
                break;
            case MORE:
                if (name != null)
                    showDialogEdit(name, position, itemType);
                break;
            case GALLERY:
                // Shown with the tag "GalleryDialog"; the photo, drawing and permission forwarding
                // code looks the dialog up by that tag.
                GalleryDialog dialog = GalleryDialog.newInstance(GalleryDialog.GalleryTypeElement.VERIF, datasource.get(position).getId());
                dialog.setTargetFragment(LieuxLouesPageFragment.this, GalleryDialog.REQUESTCODE);
                dialog.show(getFragmentManager(), "GalleryDialog");
                break;
            default:
                break;
        }
    }

    /**
     * The context menu gets this fragment as target, so its choice comes back through the
     * ContextMenuDialog.REQUESTCODE branch with the same position.
     */
    private void showDialogEdit(String name, int itemPosition, ItemType itemType) {
        ContextMenuDialog dialog = ContextMenuDialog.newInstance(itemType, itemPosition, name);
        dialog.setTargetFragment(LieuxLouesPageFragment.this, ContextMenuDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "ContextMenuDialog");
    }

    /**
     * Collects the current name and every designation on the page, including the row being
     * renamed, for the rename dialog. Its answer returns with the position to
     * renameElementWithNameAtPosition.
     */
    private void showRenameDialog(int pos) {
        ArrayList<String> elements = new ArrayList<>();
        
        String name = null;
        AddAndRenameDialog.ItemType type = null;

        Object itemAtPosition = datasource.get(pos);
        switch (pageIndex) {
            case 1:
                name = ((Verification)itemAtPosition).getDefinition().getDesignation();
                type = AddAndRenameDialog.ItemType.VERIFICATION;
                // The double cast only changes the compile-time type. Each element is still cast
                // to the page's type as the loop reads it.
                for (Verification verif : (ArrayList<Verification>)(Object)datasource) {
                    elements.add(verif.getDefinition().getDesignation());
                }
                break;
            case 2:
                name = ((Exterieur)itemAtPosition).getDefinition().getDesignation();
                type = AddAndRenameDialog.ItemType.EXTERIEUR;
                for (Exterieur ext : (ArrayList<Exterieur>)(Object)datasource) {
                    elements.add(ext.getDefinition().getDesignation());
                }
                break;
            case 3:
                name = ((Compteur)itemAtPosition).getDefinition().getDesignation();
                type = AddAndRenameDialog.ItemType.COMPTEUR;
                for (Compteur compteur : (ArrayList<Compteur>)(Object)datasource) {
                    elements.add(compteur.getDefinition().getDesignation());
                }
                break;
            case 4:
                name = ((Chauffage)itemAtPosition).getDefinition().getDesignation();
                type = AddAndRenameDialog.ItemType.CHAUFFAGE;
                for (Chauffage chauffage : (ArrayList<Chauffage>)(Object)datasource) {
                    elements.add(chauffage.getDefinition().getDesignation());
                }
                break;
            case 5:
                name = ((EauChaude)itemAtPosition).getDefinition().getDesignation();
                type = AddAndRenameDialog.ItemType.EAUCHAUDE;
                for (EauChaude chaude : (ArrayList<EauChaude>)(Object)datasource) {
                    elements.add(chaude.getDefinition().getDesignation());
                }
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown index");
        }

        AddAndRenameDialog dialog = AddAndRenameDialog.newInstance(name, pos, type, elements);
        dialog.setTargetFragment(LieuxLouesPageFragment.this, AddAndRenameDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "AddAndRenameDialog");
    }

    /**
     * Offers the dictionary entries for this page that are not already used. When the dictionary
     * has no entries, or every entry is taken, it goes straight to the free-text input dialog.
     * Each page passes its own dictionary category number to getElements.
     */
    public void showDialogAddElementList() {
        List<String> existingElements = new ArrayList<>();
        List<DicoDefinition> defs = null;
        String prompt = null;

        Dico dico = Dico.getInstance(DBHandler.getInstance(getActivity()));

        switch (pageIndex) {
            case 1:
                for (DBObject verif : datasource) {
                    existingElements.add(((Verification)verif).getDefinition().getDesignation());
                }
                defs = dico.getElements(1);
                prompt = "Ajouter une nouvelle vérification";
                break;
            case 2:
                for (DBObject ext : datasource) {
                    existingElements.add(((Exterieur) ext).getDefinition().getDesignation());
                }
                defs = dico.getElements(3);
                prompt = "Ajouter un nouvel élément extérieur";
                break;
            case 3:
                for (DBObject compteur : datasource) {
                    existingElements.add(((Compteur)compteur).getDefinition().getDesignation());
                }
                defs = dico.getElements(4);
                prompt = "Ajouter un nouveau compteur";
                break;
            case 4:
                for (DBObject chauffage : datasource) {
                    existingElements.add(((Chauffage)chauffage).getDefinition().getDesignation());
                }
                defs = dico.getElements(5);
                prompt = "Ajouter un nouveau chauffage";
                break;
            case 5:
                for (DBObject eau : datasource) {
                    existingElements.add(((EauChaude)eau).getDefinition().getDesignation());
                }
                defs = dico.getElements(6);
                prompt = "Ajouter un nouvel élément d'eau chaude";
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown page");
        }

        boolean found;
        if (defs == null || defs.size() <= 0) {
            showDialogAddElementInput();
        } else {
            // Non-meter pages match names ignoring case, while page 3 below uses exact contains.
            // For example, an existing "Cuisine" hides the dictionary entry "cuisine" here, but
            // would not hide it on page 3.
            if (pageIndex != 3) {
                final List<String> dicoStrings = new ArrayList<>();
                for (DicoDefinition def : defs) {
                    found = false;
                    for (String aName : existingElements) {
                        if (aName.equalsIgnoreCase(def.getDesignation())) {
                            found = true;
                        }
                    }
                    if (!found) {
                        dicoStrings.add(def.getDesignation());
                    }
                }

                if (dicoStrings.size() == 0) {
                    showDialogAddElementInput();
                    return;
                }

                // The remaining names go to the searchable adapter as an array.
                CharSequence[] elements = dicoStrings.toArray(new CharSequence[dicoStrings.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

                SearchAddAdapter searchAddAdapter = new SearchAddAdapter(elements);
                View topVu = this.getLayoutInflater().inflate(R.layout.list_item_add, null);
                ImageView imgAdd = topVu.findViewById(R.id.imgAdd);
                imgAdd.setColorFilter(ContextCompat.getColor(requireContext(), R.color.redEdl));
                TextView firstElement = topVu.findViewById(R.id.tv);
                EditText search = topVu.findViewById(R.id.search_equipment);
                LinearLayout searchLL = topVu.findViewById(R.id.search_ll);
                searchLL.setVisibility(View.VISIBLE);
                firstElement.setText(prompt);
                builder.setCustomTitle(topVu);
                // Each change to the search text re-filters the list; the other two callbacks do
                // nothing.
                search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchAddAdapter.getFilter().filter(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Tapping a row does nothing itself. "Ajouter" calls insertElementWithName once
                // for each name in searchAddAdapter.arrayList, so each new row gets the next
                // ordre, and the list is reloaded after each one.
                builder.setAdapter(searchAddAdapter, (dialog, which) -> {

                }).setPositiveButton("Ajouter", (dialog, which) -> {
                    for (int i = 0; i < searchAddAdapter.arrayList.size(); i++){
                        insertElementWithName(searchAddAdapter.arrayList.get(i));
                    }
                }).setNegativeButton("Annuler", (dialog, which) -> {

                });

                AlertDialog dialog = builder.create();
                // Tapping the custom title closes this list and opens the free-text dialog
                // instead.
                topVu.setOnClickListener(v -> {
                    dialog.dismiss();
                    showDialogAddElementInput();
                });
                dialog.show();
                // The size is set after show, because the dialog's window only takes the layout
                // once it is shown.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Util.showKeyboard(dialog);

            } else {
                final List<DicoDefinition> simpleElements = new ArrayList<>();
                for (DicoDefinition def : defs) {
                    
                    found = existingElements.contains(def.getDesignation());

                    if (!found) {
                        simpleElements.add(def);
                    }
                }

                if (simpleElements.size() == 0) {
                    showDialogAddElementInput();
                    return;
                }

                // For meters, row 0 of AddCompteurAdapter is the prompt and dictionary entry i is
                // row i + 1. For example, which = 2 inserts simpleElements.get(1) with its meter
                // type.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                AddCompteurAdapter addCompteurAdapter = new AddCompteurAdapter(simpleElements, prompt);
                builder.setAdapter(addCompteurAdapter, (dialog, which) -> {
                    if (which == 0) {
                        showDialogAddElementInput();
                    } else {
                        insertCompteurFromDicoWithName(simpleElements.get(which - 1).getDesignation(), simpleElements.get(which - 1).getTypeCompteur());
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Opens the free-text dialog with all designations already on the page. Its answer returns as
     * EVENT_ID_ADD under AddAndRenameDialog.REQUESTCODE.
     */
    private void showDialogAddElementInput() {
        ArrayList<String> elements = new ArrayList<>();
        AddAndRenameDialog.ItemType type;

        switch (pageIndex) {
            case 1:
                for (DBObject verif : datasource)
                    elements.add(((Verification)verif).getDefinition().getDesignation());
                type = AddAndRenameDialog.ItemType.VERIFICATION;
                break;
            case 2:
                for (DBObject ext : datasource)
                    elements.add(((Exterieur)ext).getDefinition().getDesignation());
                type = AddAndRenameDialog.ItemType.EXTERIEUR;
                break;
            case 3:
                for (DBObject comp : datasource)
                    elements.add(((Compteur)comp).getDefinition().getDesignation());
                type = AddAndRenameDialog.ItemType.COMPTEUR;
                break;
            case 4:
                for (DBObject chaud : datasource)
                    elements.add(((Chauffage)chaud).getDefinition().getDesignation());
                type = AddAndRenameDialog.ItemType.CHAUFFAGE;
                break;
            case 5:
                for (DBObject eau : datasource)
                    elements.add(((EauChaude)eau).getDefinition().getDesignation());
                type = AddAndRenameDialog.ItemType.EAUCHAUDE;
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown page");
        }

        AddAndRenameDialog dialog = AddAndRenameDialog.newInstance(type, elements);
        dialog.setTargetFragment(LieuxLouesPageFragment.this, AddAndRenameDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "AddAndRenameDialog");
    }

    /**
     * Non-meter rows are created without a second value.
     */
    private void insertElementWithName(String name) {
        insertElementWithName(name, null);
    }

    private void insertCompteurWithName(String name, String value) {
        insertElementWithName(name, value);
    }

    /**
     * Converts the dictionary's meter type into the stored code; for example, "Gaz" becomes "GAZ".
     * Matching is case-sensitive, and any other value, such as "gaz", throws
     * IllegalArgumentException.
     */
    private void insertCompteurFromDicoWithName(String name, String dicoType) {
        String type;
        switch (dicoType) {
            case "Eau":
                type = "EAU";
                break;
            case "Gaz":
                type = "GAZ";
                break;
            case "Electrique":
                type = "ELEC";
                break;
            case "Thermique":
                type = "THERM";
                break;
            default:
                throw new IllegalArgumentException("dicoTypeCompteur not valid");
        }
        insertElementWithName(name, type);
    }

    /**
     * The new row gets ordre = current item count + 1, so it sorts last. For example, with 4 items
     * the new ordre is 5. The list is then reloaded from the database and sorted again, and the
     * whole list is notified. value is used only on page 3, as the compteur type.
     */
    private void insertElementWithName(String name, String value) {
        // The new definition is built before the page switch, and the page's row object takes it
        // in each case below.
        Definition definition = new Definition(DBHandler.getInstance(getActivity()));
        definition.setDesignation(name);
        definition.setOrdre(adapter.getItemCount() + 1);

        switch (pageIndex) {
            case 1:
                Verification verification = new Verification(DBHandler.getInstance(getActivity()));
                verification.setIdLieuxLoues(idLieuxLoues);
                verification.setDefinition(definition);
                verification.saveToDbAndEndSave();
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllVerification(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((Verification)o1).getDefinition().getOrdre(), ((Verification)o2).getDefinition().getOrdre()));
                break;
            case 2:
                Exterieur exterieur = new Exterieur(DBHandler.getInstance(getActivity()));
                exterieur.setIdLieuxLoues(idLieuxLoues);
                exterieur.setDefinition(definition);
                exterieur.saveToDbAndEndSave();
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllExterieur(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((Exterieur)o1).getDefinition().getOrdre(), ((Exterieur)o2).getDefinition().getOrdre()));
                break;
            case 3:
                Compteur compteur = new Compteur(DBHandler.getInstance(getActivity()));
                compteur.setIdLieuxLoues(idLieuxLoues);
                compteur.setType(value);
                compteur.setDefinition(definition);
                compteur.saveToDbAndEndSave();
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllCompteur(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((Compteur)o1).getDefinition().getOrdre(), ((Compteur)o2).getDefinition().getOrdre()));
                break;
            case 4:
                Chauffage chauffage = new Chauffage(DBHandler.getInstance(getActivity()));
                chauffage.setIdLieuxLoues(idLieuxLoues);
                chauffage.setDefinition(definition);
                chauffage.saveToDbAndEndSave();
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllChauffage(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((Chauffage)o1).getDefinition().getOrdre(), ((Chauffage)o2).getDefinition().getOrdre()));
                break;
            case 5:
                EauChaude eauChaude = new EauChaude(DBHandler.getInstance(getActivity()));
                eauChaude.setIdLieuxLoues(idLieuxLoues);
                eauChaude.setDefinition(definition);
                eauChaude.saveToDbAndEndSave();
                datasource = new ArrayList<>(DBHandler.getInstance(getActivity()).getAllEauChaude(idLieuxLoues));
                Collections.sort(datasource, (o1, o2) -> Double.compare(((EauChaude)o1).getDefinition().getOrdre(), ((EauChaude)o2).getDefinition().getOrdre()));
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown page");
        }

        // After the reload, the empty label is updated, the whole list is rebound, and it scrolls
        // to the last position, where the new row sorts.
        toggleTvNoElement();
        adapter.setDatasource(datasource);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }
    
    /**
     * Only the definition's designation changes and only the definition is saved. The row object
     * holds that definition, so putting the same object back and redrawing its position shows the
     * new name.
     */
    private void renameElementWithNameAtPosition(String name, int pos) {
        DBObject obj = null;
        Definition def = null;
        switch (pageIndex) {
            case 1:
                obj = (Verification)datasource.get(pos);
                def = ((Verification)obj).getDefinition();
                break;
            case 2:
                obj = (Exterieur)datasource.get(pos);
                def = ((Exterieur)obj).getDefinition();
                break;
            case 3:
                obj = (Compteur)datasource.get(pos);
                def = ((Compteur)obj).getDefinition();
                break;
            case 4:
                obj = (Chauffage)datasource.get(pos);
                def = ((Chauffage)obj).getDefinition();
                break;
            case 5:
                obj = (EauChaude)datasource.get(pos);
                def = ((EauChaude)obj).getDefinition();
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown page");
        }

        def.setDesignation(name);
        def.markToSave();
        def.saveToDbAndEndSave();
        datasource.set(pos, obj);
        adapter.setDatasource(datasource);
        adapter.notifyItemChanged(pos);
    }
    
    /**
     * Loads the row's children into the object before the delete. That same object is what the
     * undo action saves again.
     */
    private void deleteElementAtPosition(int pos) {
        DBObject deletedObj = datasource.get(pos);
        switch (pageIndex) {
            case 1:
                deletedObj = (Verification)deletedObj;
                ((Verification)deletedObj).loadChilds();
                break;
            case 2:
                deletedObj = (Exterieur) deletedObj;
                ((Exterieur) deletedObj).loadChilds();
                break;
            case 3:
                deletedObj = (Compteur) deletedObj;
                ((Compteur) deletedObj).loadChilds();
                break;
            case 4:
                deletedObj = (Chauffage) deletedObj;
                ((Chauffage) deletedObj).loadChilds();
                break;
            case 5:
                deletedObj = (EauChaude) deletedObj;
                ((EauChaude) deletedObj).loadChilds();
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown page");
        }

        
        // The row is removed from the list and adapter only when deleteFromDB reports success;
        // otherwise a Toast is shown and the list stays as it was.
        if (deletedObj.deleteFromDB()) {
            datasource.remove(pos);
            adapter.setDatasource(datasource);
            adapter.notifyItemRemoved(pos);
            tvNoElement.setVisibility(datasource.size() > 0 ? View.GONE: View.VISIBLE);

            if (coordinatorLayout != null) {
                DBObject finalDeletedObj = deletedObj;
                // The undo Snackbar stays for 5000 ms. Its action can run after the view has been
                // destroyed, so it checks that datasource and adapter still exist before touching
                // the list.
                Snackbar.make(coordinatorLayout, "Elément supprimé", 5000)
                        .setAction("Annuler", v -> {
                            // Undo marks the object for saving, calls resetId, saves it, then puts
                            // it back at its old position.
                            finalDeletedObj.markToSave();
                            finalDeletedObj.resetId();
                            finalDeletedObj.saveToDbAndEndSave();
                            if (datasource != null && adapter != null) {
                                datasource.add(pos, finalDeletedObj);
                                adapter.setDatasource(datasource);
                                adapter.notifyItemInserted(pos);
                                toggleTvNoElement();
                            }
                        })
                        .show();
            }
        } else {
            Toast.makeText(getActivity(), "Erreur lors de la suppression...", Toast.LENGTH_SHORT).show();
        }
        // Runs after both success and failure, so the empty label always matches the list.
        toggleTvNoElement();
    }
}
