/*
 * Shows and edits the keys of one key-handover record, whose id arrives through newInstance.
 * onCreate loads the keys from DBHandler, sorts them by their definition's order and hands the
 * list to RemiseClesAdapter. Adds, renames and deletes write to the database first, then update
 * this list, then notify the adapter. The add, rename, context-menu and edit dialogs are opened
 * with this fragment as target, and their answers come back through onActivityResult, keyed by
 * request code. onPause writes the summed quantities of all keys back onto the parent record.
 */
package com.alridor.edlweb2.ui.edl.fragments.remisecles;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.ContextMenuDialog;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.EventType;
import com.alridor.edlweb2.common.ItemType;
import com.alridor.edlweb2.common.gallery.GalleryDialog;
import com.alridor.edlweb2.common.recyclerview.DividerItemDecoration;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.cle.Cle;
import com.alridor.edlweb2.database.edl.cle.RemiseCles;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.ui.edl.FragmentLoadedInterface;
import com.alridor.edlweb2.ui.edl.fragments.AddAdapter;
import com.alridor.edlweb2.ui.edl.fragments.AddAndRenameDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter reports taps through itemCallback: action 1 for a click and action 2 for a long
 * press.
 */
public class RemiseClesFragment extends Fragment implements RemiseClesAdapter.RemiseCleAdapterCallback
{
    public static final String TAG = "RemiseClesFragment";

    private static final String ARG_IDREMISECLES = "id_remisecles";
    /**
     * Read in onCreate only when arguments exist. It is used to load keys, to attach new keys to
     * their parent and to find the parent record in onPause.
     */
    private long idRemiseCles;

    private RecyclerView recyclerView;
    private RemiseClesAdapter adapter;
    /**
     * The adapter gets this list in onCreate, and again through setDatasource after each change.
     * insertCleWithName replaces it with a freshly loaded list. It stays null if the fragment had
     * no arguments.
     */
    private List<Cle> datasource;

    private TextView tvNoElement;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton addFab;
    /**
     * Loaded once in onCreate and swapped onto the sort menu item as sort mode is turned on and
     * off.
     */
    private Drawable block, sort;
    /**
     * Holds the undo snackbar from the last delete. Its action reinserts at the row index captured
     * at delete time, so it is dismissed when a drag moves rows, when sort mode starts and when a
     * key is inserted.
     */
    private Snackbar snackbar;

    /**
     * Taken from the host context in onAttach; if the cast fails, only a log line is written.
     */
    private FragmentLoadedInterface fragmentLoadedInterface;

    /**
     * Row of the key whose edit dialog was opened by a click. It stays -1 until the first click,
     * and onActivityResult uses it to refresh that row after an edit.
     */
    private int currentPosition = -1;

    public static RemiseClesFragment newInstance(long idRemiseCles)
    {
        // The id goes into the arguments bundle so that it survives when the system recreates the
        // fragment.
        RemiseClesFragment edl = new RemiseClesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_IDREMISECLES, idRemiseCles);
        edl.setArguments(args);
        return edl;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try {
            fragmentLoadedInterface = (FragmentLoadedInterface) context;
        }
        catch (ClassCastException cce)
        {
            Log.e(TAG, cce.getLocalizedMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(getArguments() != null)
        {
            idRemiseCles = getArguments().getLong(ARG_IDREMISECLES);
            List<Cle> cles = DBHandler.getInstance(getActivity()).getAllCle(idRemiseCles);

            // Sorts by definition order, ascending; for example, orders 3, 1, 2 give the rows in
            // the order 1, 2, 3.
            Collections.sort(cles, (cle, cle2) -> Double.compare(cle.getDefinition().getOrdre(), cle2.getDefinition().getOrdre()));
            datasource = cles;
            // The adapter is built here, before any view exists, so that onCreateView can wrap it
            // for drag and drop.
            adapter = new RemiseClesAdapter(this, datasource);
        }

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        block = ContextCompat.getDrawable(getActivity(), R.drawable.ic_block_white_36dp);
        sort = ContextCompat.getDrawable(getActivity(), R.drawable.ic_sort_white_36dp);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_remise_cles, container, false);

        // Looked up in the host activity rather than in root, so it can be null; deleteCle checks
        // for that before making a snackbar.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);

        tvNoElement = (TextView) root.findViewById(R.id.tvNoElement);

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);

        final RecyclerViewDragDropManager recyclerViewDragDropManager = new RecyclerViewDragDropManager();
        recyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));

        // The RecyclerView receives this wrapper rather than the adapter itself, so that the drag
        // manager can intercept moves.
        RecyclerView.Adapter wrappedAdapter = recyclerViewDragDropManager.createWrappedAdapter(adapter);

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);

        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // Drag handling is attached only after the layout manager, adapter, animator and divider
        // are set on the recycler.
        recyclerViewDragDropManager.attachRecyclerView(recyclerView);
        recyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position)
            {
                // nothing
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition)
            {
                // Any row move changes positions, so a pending undo is dismissed.
                if(snackbar != null && snackbar.isShown())
                {
                    snackbar.dismiss();
                }
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result)
            {
                // nothing
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY)
            {
                // nothing
            }
        });

        addFab = (FloatingActionButton) root.findViewById(R.id.fabAdd);
        addFab.setOnClickListener(v -> showDialogAddCleList());

        // Shows the empty label when the list is null or has no keys.
        toggleTvNoElement();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        fragmentLoadedInterface.onFragmentViewCreated(TAG);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items that other menus placed before inflating this fragment's own menu.
        menu.clear();

        inflater.inflate(R.menu.menu_remise_cle, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_sort)
        {
            // setSortMode changes the adapter's mode, and notifyDataSetChanged rebinds every row
            // so each one redraws for that mode. The icon, the title and the add button then
            // follow isSortMode: in sort mode the add button is hidden and the item offers to
            // leave sort mode.
            adapter.setSortMode();
            adapter.notifyDataSetChanged();

            if(adapter.isSortMode())
            {
                item.setIcon(block);
                item.setTitle("Désactiver le mode tri");
                addFab.hide();
            }
            else
            {
                item.setIcon(sort);
                item.setTitle("Activer le mode tri");
                addFab.show();
            }

            if(adapter.isSortMode())
            {
                // Entering sort mode drops any pending undo, because rows may be reordered.
                if(snackbar != null && snackbar.isShown())
                {
                    snackbar.dismiss();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Padding is read again from resources because the dimension values can differ for the new
        // configuration.
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_padding);
        recyclerView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Sauvegarde de facto remise et à remettre
        RemiseCles remiseCles = RemiseCles.getRemiseClesWithCOLAndID(DBHandler.getInstance(getActivity()), "id", idRemiseCles);
        // Each pause overwrites the record's totals with sums over the current list. For example,
        // keys handed over 2 and 1, with 0 and 3 still to hand over, store 3 and 3. Nothing is
        // saved if no record matches the id.
        if(remiseCles != null)
        {
            int totalRemis = 0;
            int totalAremettre = 0;

            for (Cle c : datasource)
            {
                totalRemis += c.getRemiseQuantite();
                totalAremettre += c.getaRemettreQuantite();
            }

            remiseCles.setRemiseQuantite(totalRemis);
            remiseCles.setaRemettreQuantite(totalAremettre);
            remiseCles.markToSave();

            remiseCles.saveToDbAndEndSave();
        }
    }

    private void toggleTvNoElement()
    {
        // The label is visible for a null or empty list and hidden otherwise.
        tvNoElement.setVisibility(datasource != null && datasource.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /*
        Ajout de clé
     */
    private void showDialogAddCleList()
    {
        // Offers dictionary keys of kind 9 that are not yet in the list. If the dictionary has
        // none, or all of them are already present, it goes straight to free-text input.
        final AlertDialog.Builder inputDialog = new AlertDialog.Builder(getActivity());

        // Je construis une liste des noms des clés courantes
        List<String> itemList = new ArrayList<>();
        DBHandler db = DBHandler.getInstance(getActivity());
        Dico dico = Dico.getInstance(db);
        for(Cle c : datasource)
        {
            itemList.add(c.getDefinition().getDesignation());
        }

        // Je crée la liste des items clé restant à ajouter
        List<DicoDefinition> dicoList = dico.getElements(9);
        List<String> itemDicoLeftList = new ArrayList<>();
        if(dicoList != null && dicoList.size() > 0)
        {
            boolean foundTron;
            for(DicoDefinition d : dicoList)
            {
                foundTron = false;
                for(String s : itemList)
                {
                    // Matching ignores case, so "Garage" in the dictionary counts as present when
                    // a key is named "garage".
                    if(s.equalsIgnoreCase(d.getDesignation()))
                    {
                        foundTron = true;
                    }
                }

                if(!foundTron)
                {
                    itemDicoLeftList.add(d.getDesignation());
                }
            }

            if(itemDicoLeftList.size() == 0)
            {
                showDialogAddCleInput();
                return;
            }
        }
        else
        {
            showDialogAddCleInput();
            return;
        }

        final CharSequence[] items = itemDicoLeftList.toArray(new CharSequence[itemDicoLeftList.size()]);
        // AddAdapter puts the "new key" entry in row 0, ahead of the remaining names.
        AddAdapter adapter = new AddAdapter(items, "Ajouter une nouvelle clé");

        inputDialog.setAdapter(adapter, (dialog, which) -> {
            // Row 0 opens free-text input; any other row is offset by one into items, so which = 2
            // inserts items[1].
            if (which == 0)
            {
                showDialogAddCleInput();
            }
            else
            {
                insertCleWithName((String)items[which - 1]);
            }
        });

        AlertDialog dialog = inputDialog.create();
        dialog.show();
    }

    private void showDialogAddCleInput()
    {
        // Crée une liste existant des éléments de remise en cles

        ArrayList<String> myList = new ArrayList<>();

        // The current designations are passed to the dialog. Its answer comes back in
        // onActivityResult under AddAndRenameDialog.REQUESTCODE with result EVENT_ID_ADD.
        for(Cle c : datasource)
        {
            myList.add(c.getDefinition().getDesignation());
        }

        AddAndRenameDialog dialog = AddAndRenameDialog.newInstance(AddAndRenameDialog.ItemType.CLE, myList);
        dialog.setTargetFragment(this, AddAndRenameDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "AddAndRenameDialog");
    }

    private void insertCleWithName(String designationCle)
    {
        // Each new key gets a new definition, flagged as created from mobile and saved together
        // with the key.
        Cle cle = new Cle(DBHandler.getInstance(getActivity()));
        cle.setIdRemiseCles(idRemiseCles);
        Definition definition = new Definition(DBHandler.getInstance(getActivity()));
        definition.setDesignation(designationCle);
        definition.setDepuisMobile(true);
        // The order is the adapter's item count plus two; for example, 4 rows give order 6.
        definition.setOrdre(adapter.getItemCount() + 2);
        cle.setDefinition(definition);
        cle.saveToDbAndEndSave();

        // The whole list is reloaded and re-sorted after the save, so the new key carries its
        // database id and takes its sorted place.
        List<Cle> cles = DBHandler.getInstance(getActivity()).getAllCle(idRemiseCles);

        Collections.sort(cles, (cle1, cle2) -> Double.compare(cle1.getDefinition().getOrdre(), cle2.getDefinition().getOrdre()));
        datasource = cles;
        adapter.setDatasource(datasource);

        // Finds the new row by id, since the new order value does not by itself guarantee the last
        // place. If the id is not found, the last index is used.
        long newId = cle.getId();
        int insertedPos = datasource.size() - 1;
        for(int i = 0; i < datasource.size(); i++)
        {
            if(datasource.get(i).getId() == newId)
            {
                insertedPos = i;
                break;
            }
        }
        adapter.notifyItemInserted(insertedPos);

        recyclerView.smoothScrollToPosition(insertedPos);

        toggleTvNoElement();

        if(snackbar != null && snackbar.isShown())
        {
            snackbar.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == ContextMenuDialog.REQUESTCODE) // menu contextuel
        {
            // The context menu returns the row under "itemPos"; -1 means no row, and nothing
            // happens.
            int itemRow = data.getIntExtra("itemPos", -1);
            if(itemRow == -1)
            {
                return;
            }

            EventType eventType = (EventType) data.getSerializableExtra("eventType");

            if(eventType == EventType.RENAME)
            {
                showRenameDialog(itemRow);
            }
            else if(eventType == EventType.DELETE)
            {
                deleteCle(itemRow);
            }
        }
        else if(requestCode == AddAndRenameDialog.REQUESTCODE) // ajout / renommage
        {
            if(resultCode == AddAndRenameDialog.EVENT_ID_RENAME) // renommage
            {
                // The rename dialog returns the row under "item_row" and the new name under
                // "element_name". The definition is saved in place, so the row keeps the same Cle
                // object.
                int itemRow = data.getExtras().getInt("item_row", -1);
                if (itemRow != -1)
                {
                    Cle cle = datasource.get(itemRow);
                    String elementNmae = data.getExtras().getString("element_name");

                    Definition def = cle.getDefinition();
                    def.setDesignation(elementNmae);
                    def.markToSave();
                    def.saveToDbAndEndSave();
                    datasource.set(itemRow, cle);

                    adapter.setDatasource(datasource);
                    adapter.notifyItemChanged(itemRow);
                }
            }
            else if(resultCode == AddAndRenameDialog.EVENT_ID_ADD) // ajout
            {
                String elementName = data.getStringExtra("element_name");
                // A key is inserted only when Cst.stringOk accepts the returned name.
                if(Cst.stringOk(elementName))
                {
                    insertCleWithName(elementName);
                }
            }
        }
        else if(requestCode == EditCleDialog.REQUESTCODE) // édition d'une clé
        {
            // The activity title is restored for every result of the edit dialog, but the row is
            // refreshed only on EVENT_UPDATE.
            getActivity().setTitle(getString(R.string.title_activity_remise_cle));
            if(resultCode == EditCleDialog.EVENT_UPDATE)
            {
                // Rafraichir la position courante
                if(currentPosition >= 0)
                {
                    // The key is reloaded by id from the database and replaces the old object at
                    // the remembered row.
                    Cle cle = datasource.get(currentPosition);
                    long idCle = cle.getId();

                    Cle reCle = Cle.getCleFromId(DBHandler.getInstance(getActivity()), idCle);
                    datasource.set(currentPosition, reCle);

                    adapter.setDatasource(datasource);
                    adapter.notifyItemChanged(currentPosition);
                }
            }
        }
        else if(requestCode == GalleryDialog.REQUEST_CODE_DRAW || requestCode == GalleryDialog.REQUEST_CODE_PHOTO)
        {
            // Transmis au dialogue d'édition de clé ouvert
            DialogFragment editCleDialog = (DialogFragment) getFragmentManager().findFragmentByTag("EditCleDialog");

            if(editCleDialog != null)
            {
                editCleDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void deleteCle(final int itemRow)
    {
        final Cle cle = datasource.get(itemRow);
        // Its children are loaded before the delete cascades, so the undo saves them again.
        cle.getDefinition();
        cle.getPhotos();

        // If the delete fails, only a toast is shown; the list, the adapter and the snackbar stay
        // untouched.
        if(cle.deleteFromDB())
        {
            datasource.remove(itemRow);

            adapter.setDatasource(datasource);
            adapter.notifyItemRemoved(itemRow);

            toggleTvNoElement();
        }
        else
        {
            Toast.makeText(getActivity(), "Erreur lors de la suppression...", Toast.LENGTH_SHORT).show();
            return;
        }

        if(coordinatorLayout != null)
        {
            // 5000 is used as a custom duration in milliseconds.
            snackbar = Snackbar.make(coordinatorLayout, "Clé supprimée", 5000);

            snackbar.setAction("Annuler", v -> {
                // resetId makes the save create a new row, so the restored key gets a new id. It
                // goes back at its old row index.
                cle.markToSave();
                cle.resetId();
                cle.saveToDbAndEndSave();

                if(datasource != null && adapter != null)
                {
                    datasource.add(itemRow, cle);

                    adapter.setDatasource(datasource);
                    adapter.notifyItemInserted(itemRow);

                    toggleTvNoElement();
                }
            });

            snackbar.show();
        }
    }

    @Override
    public void itemCallback(int action, int itemPos)
    {
        // Action 2 opens the rename/delete context menu. Action 1 remembers the row and opens the
        // edit dialog for that key's id. Other values do nothing.
        Cle cle = datasource.get(itemPos);

        if(action == 2) // appui long
        {
            String name = cle.getDefinition().getDesignation();
            showDialogEdit(name, itemPos);
        }
        else if(action == 1) // clic
        {
            currentPosition = itemPos;
            EditCleDialog editCleDialog = EditCleDialog.newInstance(cle.getId());
            editCleDialog.setTargetFragment(this, EditCleDialog.REQUESTCODE);
            editCleDialog.show(getFragmentManager(), "EditCleDialog");
        }
    }

    /*
        Renommage de clé
     */
    private void showRenameDialog(int itemPos)
    {
        // The current name, the row and all designations are passed to the dialog. The answer
        // returns under AddAndRenameDialog.REQUESTCODE with the row in "item_row".
        Cle cle = datasource.get(itemPos);

        ArrayList<String> myList = new ArrayList<>();

        for(Cle c : datasource)
        {
            myList.add(c.getDefinition().getDesignation());
        }

        AddAndRenameDialog dialog = AddAndRenameDialog.newInstance(cle.getDefinition().getDesignation(), itemPos, AddAndRenameDialog.ItemType.CLE, myList);
        dialog.setTargetFragment(this, AddAndRenameDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "AddAndRenameDialog");
    }

    /*
        Edition d'une clé (delete/rename)
     */
    private void showDialogEdit(String name, int itemPos)
    {
        // The answer comes back under ContextMenuDialog.REQUESTCODE, carrying "itemPos" and an
        // EventType for rename or delete.
        ContextMenuDialog dialog = ContextMenuDialog.newInstance(ItemType.CLE, itemPos, name);
        dialog.setTargetFragment(this, ContextMenuDialog.REQUESTCODE);
        dialog.show(getFragmentManager(), "ContextMenuDialog");
    }
}
