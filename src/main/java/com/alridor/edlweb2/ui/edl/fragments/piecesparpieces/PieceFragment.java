/*
 * Shows the elements of one kind (equipment, furniture, electrical or plumbing) that belong to one
 * room, read from the database by room id and sorted by their definition order, in a RecyclerView
 * wrapped for drag and drop. Row events from PieceAdapter arrive in itemCallback, which opens
 * either a context menu or DetailsActivity. The fragment is the target of its own dialogs, so
 * their answers come back through onActivityResult and lead to rename, delete, insert or refresh.
 * Every change edits datasource, hands it back to the adapter and notifies the changed rows.
 * Deleting several rows chains deleteElement calls through counter and tempDataSourceList, and a
 * snackbar can restore the deleted elements from deletedObjects.
 */
package com.alridor.edlweb2.ui.edl.fragments.piecesparpieces;

import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.ContextMenuDialog;
import com.alridor.edlweb2.common.EventType;
import com.alridor.edlweb2.common.ItemType;
import com.alridor.edlweb2.common.Util;
import com.alridor.edlweb2.common.recyclerview.DividerItemDecoration;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.piecesparpieces.Electricite;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Meuble;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;
import com.alridor.edlweb2.database.edl.piecesparpieces.Plomberie;
import com.alridor.edlweb2.ui.edl.fragments.AddAndRenameDialog;
import com.alridor.edlweb2.ui.edl.fragments.SearchAddAdapter;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsActivity;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsCst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements PieceAdapter.PieceAdapterCallback so that row clicks, long clicks and "more" taps
 * reach itemCallback with the row position.
 */
public class PieceFragment extends Fragment implements PieceAdapter.PieceAdapterCallback {
    public static final String TAG = "PiecesParPiecesPageFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_ID_PIECE = "id_piece";
    public static final String ARG_TYPE_ELEMENT = "type_element";
    /**
     * Index into tempDataSourceList of the selected element that the current deleteElement call is
     * handling; it is set back to 0 when a batch ends.
     */
    private int counter = 0;

    /**
     * Room id taken from the arguments; onCreate rejects -1, which is also the default when the
     * key is missing.
     */
    private long idPiece;
    private PiecesParPiecesCst.TypeElement typeElement;
    /**
     * Built in loadData during onCreate and set to null in onDestroyView; onCreateView builds it
     * again if it is null.
     */
    private PieceAdapter adapter;
    /**
     * Holds DBElement values of the single kind chosen by typeElement, so the per-type casts
     * elsewhere in the class succeed.
     */
    private ArrayList<DBElement> datasource;
    /**
     * Snapshot of the selected elements for a batch delete, in list order; it is null outside a
     * batch, which makes deleteElement finish after one element.
     */
    private List<DBElement> tempDataSourceList;
    private Piece piece;


    // Objects needed for the RecyclerView and drag and drop functionality
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager recyclerViewDragDropManager;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Maps each deleted element to its index before removal, e.g. {1: b, 3: d}; the snackbar undo
     * reinserts the elements at these indices.
     */
    private HashMap<Integer,DBElement> deletedObjects;

    // Views needed
    private TextView tvNoElement;


    /**
     * Puts the id and type into the arguments bundle, so they survive when the framework recreates
     * the fragment, and onCreate reads them from there.
     */
    public static PieceFragment newInstance(long idPiece, PiecesParPiecesCst.TypeElement typeElement) {
        PieceFragment fragment = new PieceFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_ID_PIECE, idPiece);
        arguments.putSerializable(ARG_TYPE_ELEMENT, typeElement);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any missing input fails fast here, so code past onCreate can rely on idPiece being set
        // and piece being non-null.
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("No arguments provided");
        }

        idPiece = arguments.getLong(ARG_ID_PIECE,-1);
        if (idPiece == -1) {
            throw new IllegalArgumentException("idPiece is not valid");
        }

        piece = Piece.getPieceFromCOLAndID(DBHandler.getInstance(requireContext()),"id",idPiece);
        if (piece == null) {
            throw new NullPointerException("piece is null");
        }

        // If this argument is absent, typeElement is null and the switch in loadData throws
        // NullPointerException.
        typeElement = (PiecesParPiecesCst.TypeElement) arguments.getSerializable(ARG_TYPE_ELEMENT);

        // Runs before any view exists, so datasource and adapter are ready when onCreateView
        // attaches them.
        loadData();
    }

    /**
     * Every row is rebound so each one redraws in the new mode. Does nothing while the view is
     * destroyed and the adapter cleared.
     */
    public void setSortMode(boolean state){
        if (adapter == null) return;
        adapter.setSortMode(state);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {

        // Each branch loads this room's elements of the chosen kind and sorts them by definition
        // order in ascending order, e.g. orders 10, 1.5, 3 become 1.5, 3, 10. It then copies them
        // into an ArrayList<DBElement> so the rest of the class treats all four kinds the same
        // way. With no default branch, an unknown type leaves datasource unchanged.
        switch (typeElement) {
            case EQUIPEMENT:
                List<Equipement> equipements = DBHandler.getInstance(requireContext()).getAllEquipement(idPiece);
                Collections.sort(equipements, (o1, o2) -> Double.compare(o1.getDefinition().getOrdre(), o2.getDefinition().getOrdre()));
                datasource = new ArrayList<>(equipements);
                break;
            case MEUBLE:
                List<Meuble> meubles = DBHandler.getInstance(requireContext()).getAllMeuble(idPiece);
                Collections.sort(meubles, (o1, o2) -> Double.compare(o1.getDefinition().getOrdre(), o2.getDefinition().getOrdre()));
                datasource = new ArrayList<>(meubles);
                break;
            case ELEC:
                List<Electricite> electricites = DBHandler.getInstance(requireContext()).getAllElectricite(idPiece);
                Collections.sort(electricites, (o1, o2) -> Double.compare(o1.getDefinition().getOrdre(), o2.getDefinition().getOrdre()));
                datasource = new ArrayList<>(electricites);
                break;
            case PLOMBERIE:
                List<Plomberie> plomberies = DBHandler.getInstance(requireContext()).getAllPlomberie(idPiece);
                Collections.sort(plomberies, (o1, o2) -> Double.compare(o1.getDefinition().getOrdre(), o2.getDefinition().getOrdre()));
                datasource = new ArrayList<>(plomberies);
                break;
        }

        // Later edits to datasource are followed by setDatasource and a notify call, so the
        // adapter sees each change.
        adapter = new PieceAdapter(this, datasource,typeElement);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_element_fix_padding, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvNoElement = view.findViewById(R.id.tvNoElement);

        recyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast requires the shadow resource to be a nine-patch drawable; any other drawable
        // type throws ClassCastException.
        recyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));

        // Happens when the view is rebuilt after onDestroyView cleared the adapter; the new
        // adapter reuses the retained datasource, so the list stays as it was.
        if (adapter == null) {
            adapter = new PieceAdapter(this, datasource, typeElement);
        }
        // RecyclerView gets the drag-and-drop wrapper, not the raw adapter; the wrapper must later
        // be released with WrapperAdapterUtils.releaseAll, as in onDestroyView and
        // onConfigurationChanged.
        wrappedAdapter = recyclerViewDragDropManager.createWrappedAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);

        RefactoredDefaultItemAnimator itemAnimator = new RefactoredDefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));


        // Attached only after the adapter, layout manager, animator and divider are set on the
        // RecyclerView.
        recyclerViewDragDropManager.attachRecyclerView(recyclerView);

        toggleTvNoElement();
        return view;
    }

    /**
     * Tears down the drag manager, the adapter binding and the wrapper in the same order as
     * onDestroyView, then empties the current root view and inflates a fresh layout into it
     * through onCreateView. The new configuration's resources apply without recreating the
     * fragment. The new layout is nested inside the existing root view; it does not replace it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (recyclerViewDragDropManager != null) {
            recyclerViewDragDropManager.release();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
        }
        ViewGroup container = (ViewGroup) this.getView();
        container.removeAllViewsInLayout();

        View view = onCreateView(getActivity().getLayoutInflater(), container, null);
        container.addView(view);
    }

    /**
     * Dispatches on the request code. ContextMenuDialog results carry "itemPos" and an EventType
     * for rename or delete. AddAndRenameDialog results use resultCode to tell add from rename and
     * carry "element_name" and "item_row". Code 42 matches the request code that itemCallback uses
     * to open DetailsActivity, and it triggers a reload of that row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ContextMenuDialog.REQUESTCODE) {
            int pos = data.getIntExtra("itemPos", -1);
            if (pos == -1) throw new IllegalArgumentException("position not valid");

            EventType eventType = (EventType) data.getSerializableExtra("eventType");
            if (eventType == EventType.RENAME) {
                showDialogRenameElement(pos);
            } else if (eventType == EventType.DELETE) {
                // A new map replaces any earlier batch so that undo restores only this element. It
                // has to be filled before deleteElement removes the element from datasource. For
                // row 2 it holds {2: element}.
                deletedObjects = new HashMap<>();
                deletedObjects.put(pos, datasource.get(pos));
                deleteElement(pos);
            }
        } else if (requestCode == AddAndRenameDialog.REQUESTCODE) {
            String elementName = data.getStringExtra("element_name");
            int position = data.getIntExtra("item_row", -1);
            if (resultCode == AddAndRenameDialog.EVENT_ID_ADD) {
                // The new element is appended at the end of the list; position is not used for an
                // add.
                insertElementWithName(elementName);
            } else if (resultCode == AddAndRenameDialog.EVENT_ID_RENAME) {
                if (position == -1)
                    throw new IllegalArgumentException("position not valid");
                renameElement(elementName, position);
            }
        } else if (requestCode == 42) {
            // Only the details screen's own RESULT_CODE leads to a refresh; a missing
            // "item_position" (-1) is ignored.
            if (resultCode == DetailsActivity.RESULT_CODE) {
                int position = data.getIntExtra("item_position", -1);
                if (position > -1) {
                    updateElement(position);
                }
            }
        }

    }

    /**
     * Releases the drag manager first, then detaches the animator and the adapter, then releases
     * the wrapper. It sets every view-related field to null, so setSortMode and prepareForDeletion
     * do nothing until the view is rebuilt. datasource, piece and idPiece are kept for the next
     * onCreateView.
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
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        layoutManager = null;

        super.onDestroyView();
    }


    /**
     * Reads the element again from the database by its id, using the finder for its kind, and
     * replaces the entry at position. Only that row is notified. The list must not have been
     * reordered since DetailsActivity was opened with this position.
     */
    private void updateElement(int position) {
        DBElement el;
        DBHandler db = DBHandler.getInstance(requireContext());
        long elId = datasource.get(position).getId();

        switch (typeElement) {
            case EQUIPEMENT:
                el = Equipement.getEquipementFromCOLAndID(db, "id", elId);
                break;
            case MEUBLE:
                el = Meuble.getMeubleFromCOLAndID(db, "id", elId);
                break;
            case ELEC:
                el = Electricite.getElectriciteFromCOLAndID(db, "id", elId);
                break;
            case PLOMBERIE:
                el = Plomberie.getPlomberieFromCOLAndID(db, "id", elId);
                break;
            default:
                throw new IllegalArgumentException("wrong type");
        }

        datasource.set(position, el);
        adapter.setDatasource(datasource);
        adapter.notifyItemChanged(position);
    }

    /**
     * Prefills the dialog with the current designation and passes every existing name. The dialog
     * gets itemPosition, and onActivityResult reads the rename position back from the "item_row"
     * extra.
     */
    private void showDialogRenameElement(int itemPosition) {
        AddAndRenameDialog.ItemType itemType;
        String name;

        switch (typeElement) {
            case EQUIPEMENT:
                itemType = AddAndRenameDialog.ItemType.EQUIPEMENT;
                name = datasource.get(itemPosition).getDefinition().getDesignation();
                break;
            case MEUBLE:
                itemType = AddAndRenameDialog.ItemType.MEUBLE;
                name = datasource.get(itemPosition).getDefinition().getDesignation();
                break;
            case ELEC:
                itemType = AddAndRenameDialog.ItemType.ELECTRICITE;
                name = datasource.get(itemPosition).getDefinition().getDesignation();
                break;
            case PLOMBERIE:
                itemType = AddAndRenameDialog.ItemType.PLOMBERIE;
                name = datasource.get(itemPosition).getDefinition().getDesignation();
                break;
            default:
                throw new IllegalArgumentException("itemType wrong type");
            }

        AddAndRenameDialog dialogFragment = AddAndRenameDialog.newInstance(name, itemPosition, itemType, getExistingItems());
        // Because this fragment is the target, the dialog's result reaches onActivityResult under
        // AddAndRenameDialog.REQUESTCODE.
        dialogFragment.setTargetFragment(this, AddAndRenameDialog.REQUESTCODE);
        dialogFragment.show(getFragmentManager(), "AddAndRenameDialog");
    }

    /**
     * Collects the designation of every element in list order, duplicates included; the dialogs
     * use this list to know which names are already taken.
     */
    private ArrayList<String> getExistingItems() {
        ArrayList<String> existingItems = new ArrayList<>();

        for (DBObject obj : datasource) {
            switch (typeElement) {
                case EQUIPEMENT:
                    Equipement equipement = (Equipement) obj;
                    existingItems.add(equipement.getDefinition().getDesignation());
                    break;
                case MEUBLE:
                    Meuble meuble = (Meuble) obj;
                    existingItems.add(meuble.getDefinition().getDesignation());
                    break;
                case ELEC:
                    Electricite electricite = (Electricite) obj;
                    existingItems.add(electricite.getDefinition().getDesignation());
                    break;
                case PLOMBERIE:
                    Plomberie plomberie = (Plomberie) obj;
                    existingItems.add(plomberie.getDefinition().getDesignation());
                    break;
            }
        }

        return existingItems;
    }

    /**
     * Changes only the element's Definition object, in place, and saves that definition, not the
     * element itself. Since datasource holds the same object, the notified row shows the new name.
     */
    private void renameElement(String newName, int pos) {
        DBElement obj = datasource.get(pos);
        Definition def = obj.getDefinition();
        def.setDesignation(newName);
        def.markToSave();
        def.saveToDbAndEndSave();

        adapter.setDatasource(datasource);
        adapter.notifyItemChanged(pos);
    }

    /**
     * Removes the element at position from the database and the list, offers an undo snackbar, and
     * then either moves on to the next selected element of a batch or ends the batch. The
     * element's loadChilds is called before deleteFromDB.
     */
    private void deleteElement(int position) {
        DBElement obj = datasource.get(position);

        switch (typeElement) {
            case EQUIPEMENT:
                final Equipement tmpEquipement = (Equipement) obj;
                tmpEquipement.loadChilds();
                String objDesignation = tmpEquipement.getDefinition().getDesignation();
                break;
            case MEUBLE:
                final Meuble tmpMeuble = (Meuble) obj;
                tmpMeuble.loadChilds();
                objDesignation = tmpMeuble.getDefinition().getDesignation();
                break;
            case ELEC:
                final Electricite tmpElectricite = (Electricite) obj;
                tmpElectricite.loadChilds();
                objDesignation = tmpElectricite.getDefinition().getDesignation();
                break;
            case PLOMBERIE:
                final Plomberie tmpPlomberie = (Plomberie) obj;
                tmpPlomberie.loadChilds();
                objDesignation = tmpPlomberie.getDefinition().getDesignation();
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown page");
        }

        // If deleteFromDB reports failure, the element stays in the list and a toast is shown, but
        // the batch still goes on to the next element below.
        boolean deleted = obj.deleteFromDB();
        if (deleted) {
            datasource.remove(position);
            adapter.setDatasource(datasource);
            adapter.notifyItemRemoved(position);
            tvNoElement.setVisibility(datasource.size() > 0 ? View.GONE : View.VISIBLE);
            // The snackbar is anchored on the coordinator layout of the fragment found by the tag
            // "PiecesParPiecesFragment"; if that fragment or layout is missing, no undo is
            // offered. It stays for 5000 ms.
            Fragment fragmentPiecesParPieces = getActivity().getSupportFragmentManager().findFragmentByTag("PiecesParPiecesFragment");
            if (fragmentPiecesParPieces != null) {
                CoordinatorLayout coordinatorLayout = fragmentPiecesParPieces.getView().findViewById(R.id.coordinatorLayout);
                if (coordinatorLayout != null) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "El\u00e9ment supprim\u00e9", 5000);
                // Undo saves each recorded element again after marking it and resetting its id,
                // clears its selection, and reinserts it at its recorded index. Inserting lower
                // indices first rebuilds the original order: [a, c] with {1: b, 3: d} gives [a, b,
                // c] and then [a, b, c, d]. Every snackbar of a batch uses the same shared map.
                snackbar.setAction("Annuler", view -> {
                    Set<Integer> keys = new HashSet<>();
                    List<Integer> keyArray = new ArrayList<>();
                    keys.addAll(deletedObjects.keySet());
                    keyArray.addAll(keys);
                    for (int i=0; i<keyArray.size(); i++) {
                        deletedObjects.get(keyArray.get(i)).markToSave();
                        deletedObjects.get(keyArray.get(i)).resetId();
                        deletedObjects.get(keyArray.get(i)).saveToDbAndEndSave();
                        deletedObjects.get(keyArray.get(i)).setSelected(false);
                        // If the view has been destroyed by the time undo is tapped, the elements
                        // are still saved again but are not put back into the list.
                        if (datasource != null && adapter != null) {
                            datasource.add(keyArray.get(i), deletedObjects.get(keyArray.get(i)));
                            adapter.setDatasource(datasource);
                            adapter.notifyItemInserted(keyArray.get(i));
                            toggleTvNoElement();
                        }
                    }

                    // Leaves delete mode once the elements are restored.
                    prepareForDeletion(false);
                });
                snackbar.show();
                }
            }

        } else {
            Toast.makeText(getActivity(), "Erreur lors de la suppression...", Toast.LENGTH_SHORT).show();
        }

        // counter moves to the next selected element. indexOf is needed because earlier removals
        // shift the indices: with rows 1 and 3 selected, after row 1 is removed the second element
        // sits at index 2. A single delete from the context menu has tempDataSourceList null, so
        // it goes straight to the else branch.
        toggleTvNoElement();
        counter++;
        if (tempDataSourceList != null && tempDataSourceList.size() > counter) {
            deleteElement(datasource.indexOf(tempDataSourceList.get(counter)));
        } else {
            counter = 0;
            tempDataSourceList = null;
            // Ends the batch: resets the chain state and tells the parent fragment that the
            // deletion is done.
            PiecesParPiecesFragment fragmentPiecesParPieces = (PiecesParPiecesFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PiecesParPiecesFragment");
            if (fragmentPiecesParPieces != null) {
                fragmentPiecesParPieces.itemsDeletedSuccessfully();
            }

        }
    }

    /**
     * Offers names from the dictionary that the room does not have yet. Equipment and furniture
     * are looked up by the room's designation; electrical and plumbing use the fixed group numbers
     * below. If the dictionary returns nothing, or every entry already exists, it falls back to
     * the free-text dialog.
     */
    public void showDialogAddElementList() {
        Dico dico = Dico.getInstance(DBHandler.getInstance(getActivity()));
        List<DicoDefinition> list = null;
        String title = null;

        switch (typeElement) {
            case EQUIPEMENT:
                list = Dico.getInstance(DBHandler.getInstance(requireContext())).getEquipementsFromPiece(piece.getDefinition().getDesignation());
                title = "Ajouter un nouvel \u00e9quipement";
                break;
            case MEUBLE:
                list = Dico.getInstance(DBHandler.getInstance(requireContext())).getMeublesFromPiece(piece.getDefinition().getDesignation());
                title = "Ajouter un nouveau meuble";
                break;
            case ELEC:
                list = dico.getElements(7);
                title = "Ajouter un nouvel \u00e9l\u00e9ment \u00e9lectrique";
                break;
            case PLOMBERIE:
                list = dico.getElements(8);
                title = "Ajouter un nouvel \u00e9l\u00e9ment de plomberie";
                break;
            default:
                throw new IllegalArgumentException("pageIndex unknown page");
        }

        if (list == null || list.size() <= 0) {
            showDialogAddElementInput();
            return;
        }

        boolean found;
        List<String> tmpItemsToAdd = new ArrayList<>();
        ArrayList<String> existingItems = getExistingItems();


        // Keep only the dictionary entries not already present in the room
        for (DicoDefinition equipement : list) {
            found = false;
            for (String existingItem : existingItems) {
                // The comparison ignores case, so an existing "Lavabo" hides the dictionary entry
                // "lavabo".
                if (existingItem.equalsIgnoreCase(equipement.getDesignation()))
                    found = true;
            }
            if (!found)
                tmpItemsToAdd.add(equipement.getDesignation());
        }

        if (tmpItemsToAdd.size() != 0) {
            final CharSequence[] AlertDialogContents = tmpItemsToAdd.toArray(new CharSequence[tmpItemsToAdd.size()]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

            // This local adapter shadows the field of the same name. Inside this method "adapter"
            // means the SearchAddAdapter, while insertElementWithName still works on the
            // fragment's PieceAdapter.
            final SearchAddAdapter adapter = new SearchAddAdapter(AlertDialogContents);

            View header = getLayoutInflater().inflate(R.layout.list_item_add, null);
            ImageView imgAdd = header.findViewById(R.id.imgAdd);
            imgAdd.setColorFilter(ContextCompat.getColor(requireContext(), R.color.redEdl));
            TextView tv = header.findViewById(R.id.tv);
            EditText edt = header.findViewById(R.id.search_equipment);
            LinearLayout searchLL = header.findViewById(R.id.search_ll);
            // The header holds the dialog title, a search field that filters the list, and an add
            // icon; tapping the header switches to the free-text dialog.
            searchLL.setVisibility(View.VISIBLE);
            tv.setText(title);
            builder.setCustomTitle(header);
            edt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters again on every keystroke, using the full current text.
                    adapter.getFilter().filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The list's click listener does nothing; the elements are added only through the
            // "Ajouter" button.
            final DialogInterface.OnClickListener dialogInterfaceOnClickListener = (dialog, which) -> {

            };

            // "Ajouter" inserts one element for each entry of the SearchAddAdapter's arrayList, in
            // that order, and each one is appended to the room's list.
            builder.setAdapter(adapter, dialogInterfaceOnClickListener)

                    .setPositiveButton("Ajouter", (dialog, id) -> {
                        // User clicked OK button
                        for (int i = 0; i < adapter.arrayList.size(); i++) {
                            insertElementWithName(adapter.arrayList.get(i));
                        }

                    })
                    .setNegativeButton("Annuler", (dialog, id) -> {
                        // User cancelled the dialog
                    });

            final AlertDialog dialog = builder.create();

            header.setOnClickListener(view -> {
                dialog.dismiss();
                showDialogAddElementInput();
            });
            dialog.show();
            // Called after show() on the dialog's window, to make the dialog full width while its
            // height follows its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Util.showKeyboard(dialog);
        } else {
            showDialogAddElementInput();
        }


    }

    /**
     * Free-text add dialog: it passes no name and no position, only the existing names. Its
     * EVENT_ID_ADD result reaches insertElementWithName through onActivityResult.
     */
    private void showDialogAddElementInput() {
        AddAndRenameDialog.ItemType itemType;

        switch (typeElement) {
            case EQUIPEMENT:
                itemType = AddAndRenameDialog.ItemType.EQUIPEMENT;
                break;
            case MEUBLE:
                itemType = AddAndRenameDialog.ItemType.MEUBLE;
                break;
            case ELEC:
                itemType = AddAndRenameDialog.ItemType.ELECTRICITE;
                break;
            case PLOMBERIE:
                itemType = AddAndRenameDialog.ItemType.PLOMBERIE;
                break;
            default:
                throw new IllegalArgumentException("not supported typeElement");
        }

        AddAndRenameDialog dialogFragment = AddAndRenameDialog.newInstance(itemType, getExistingItems());
        dialogFragment.setTargetFragment(this, AddAndRenameDialog.REQUESTCODE);
        dialogFragment.show(getFragmentManager(), "AddAndRenameDialog");
    }

    private void insertElementWithName(String elementName) {
        DBElement obj;
        Definition def = new Definition(DBHandler.getInstance(requireContext()));
        // The order value is the list size plus 10; with 4 elements the new definition gets order
        // 14. loadData sorts by this value the next time the list is loaded.
        int pos = datasource.size() + 10;
        def.setDepuisMobile(true);
        def.setDesignation(elementName);
        def.setOrdre(pos);

        // Each branch builds an element of the fragment's kind, attaches the new definition and
        // the room id, and saves it. The element is then appended and notified at the last index,
        // and the list is not re-sorted now.
        switch (typeElement) {
            case EQUIPEMENT:
                obj = new Equipement(DBHandler.getInstance(requireContext()));
                ((Equipement) obj).setDefinition(def);
                ((Equipement) obj).setIdPiece(idPiece);
                ((Equipement) obj).saveToDbAndEndSave();
                break;
            case MEUBLE:
                obj = new Meuble(DBHandler.getInstance(requireContext()));
                ((Meuble) obj).setDefinition(def);
                ((Meuble) obj).setIdPiece(idPiece);
                ((Meuble) obj).saveToDbAndEndSave();
                break;
            case ELEC:
                obj = new Electricite(DBHandler.getInstance(requireContext()));
                ((Electricite) obj).setDefinition(def);
                ((Electricite) obj).setIdPiece(idPiece);
                ((Electricite) obj).saveToDbAndEndSave();
                break;
            case PLOMBERIE:
                obj = new Plomberie(DBHandler.getInstance(requireContext()));
                ((Plomberie) obj).setDefinition(def);
                ((Plomberie) obj).setIdPiece(idPiece);
                ((Plomberie) obj).saveToDbAndEndSave();
                break;
            default:
                throw new IllegalArgumentException("not supported typeElement");
        }

        datasource.add(obj);
        adapter.setDatasource(datasource);
        adapter.notifyItemInserted(datasource.size() - 1);

        toggleTvNoElement();

    }

    /**
     * Handles a null datasource as empty; it needs tvNoElement, so it may only run after
     * onCreateView.
     */
    private void toggleTvNoElement() {
        tvNoElement.setVisibility(datasource != null && datasource.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns the fragment's type into the matching details and menu types. MORE and LONGCLIK both
     * open the context menu. CLICK opens DetailsActivity with the element id, its type, a title
     * such as "Cuisine > Four" and the row position, which comes back for updateElement. The
     * configuration button flag is sent only for equipment.
     */
    @Override
    public void itemCallback(PiecesParPiecesCst.EventType eventType, int itemPosition) {
        String name = datasource.get(itemPosition).getDefinition().getDesignation();

        DetailsCst.ElementType detailsType;
        ItemType itemType;
        switch (typeElement) {
            case EQUIPEMENT:
                detailsType = DetailsCst.ElementType.EQUIPEMENT;
                itemType = ItemType.EQUIPEMENT;
                break;
            case MEUBLE:
                detailsType = DetailsCst.ElementType.MEUBLE;
                itemType = ItemType.MEUBLE;
                break;
            case ELEC:
                detailsType = DetailsCst.ElementType.ELECTRICITE;
                itemType = ItemType.ELECTRICITE;
                break;
            case PLOMBERIE:
                detailsType = DetailsCst.ElementType.PLOMBERIE;
                itemType = ItemType.PLOMBERIE;
                break;
            default:
                throw new IllegalArgumentException("typeElement not valid");
        }

        switch (eventType) {
            case MORE:
                showContextMenuDialog(name, itemPosition, itemType);
                break;
            case CLICK:
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("id_object", datasource.get(itemPosition).getId());
                intent.putExtra("type_element", detailsType);
                intent.putExtra("name", piece.getDefinition().getDesignation() + " > " + name);
                intent.putExtra("item_position", itemPosition);
                if (typeElement == PiecesParPiecesCst.TypeElement.EQUIPEMENT)
                    intent.putExtra("show_btn_config", true);

                // Started on the host activity with request code 42, the same code that
                // onActivityResult checks before refreshing the row.
                getActivity().startActivityForResult(intent, 42);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case LONGCLIK:
                showContextMenuDialog(name, itemPosition, itemType);
                break;
        }

    }

    /**
     * With this fragment as target, the menu's choice comes back to onActivityResult under
     * ContextMenuDialog.REQUESTCODE, together with the item position.
     */
    private void showContextMenuDialog(String name, int itemPos, ItemType itemType) {
        ContextMenuDialog contextMenuDialog = ContextMenuDialog.newInstance(itemType, itemPos, name);
        contextMenuDialog.setTargetFragment(this, ContextMenuDialog.REQUESTCODE);

        contextMenuDialog.show(getFragmentManager(), "ContextMenuDialog");
    }

    /**
     * Switches the adapter in or out of delete mode and rebinds every row; it does nothing while
     * the view is destroyed.
     */
    public void prepareForDeletion(boolean deleteMode){
        if(adapter != null){
            adapter.setDeleteMode(deleteMode);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes a snapshot of the selected elements and records each one's index before anything is
     * removed, then starts the deleteElement chain at counter, which is 0 between batches. With
     * rows 1 and 3 selected, the map is {1: b, 3: d}, b is deleted at 1, then d at index 2. With
     * no selection nothing is deleted and the parent is not notified.
     */
    public void deletedSelectedItems(){

        if(adapter != null){
            tempDataSourceList = new ArrayList<>();
            for (int pos = 0; pos < datasource.size(); pos++) {
                if(datasource.get(pos).isSelected()) {
                    tempDataSourceList.add(datasource.get(pos));
                }
            }

            deletedObjects = new HashMap<>();

            if (tempDataSourceList.size() > 0) {
                for (int j=0; j<tempDataSourceList.size(); j++) {
                    deletedObjects.put(datasource.indexOf(tempDataSourceList.get(j)), tempDataSourceList.get(j));
                }
                deleteElement(datasource.indexOf(tempDataSourceList.get(counter)));
            }

        }
    }

}
