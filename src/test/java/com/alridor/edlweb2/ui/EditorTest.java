/*
 * Robolectric tests that drive each section of EdlActivity the way a user would, then reload the
 * EDL from the database and check what was stored. setUp saves one EDL, and open(section) starts
 * the activity with that EDL's id and picks a section from the navigation drawer. The helpers then
 * find the section fragment, the pager page it shows, and that page's RecyclerView rows. Clicks,
 * dialog choices and list moves are driven through the helpers, and each one is followed by
 * idle(). The edl and editor fields carry state between the helpers, so every test must call open
 * before any helper that reads editor.
 */
package com.alridor.edlweb2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.common.MapAdapter;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.cle.Cle;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.lieuxloues.Exterieur;
import com.alridor.edlweb2.database.edl.lieuxloues.General;
import com.alridor.edlweb2.database.edl.piecesparpieces.Niveau;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;
import com.alridor.edlweb2.ui.edl.EdlActivity;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsActivity;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The EDL editor's sections, opened from EdlActivity as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest extends UiTest {

    /**
     * Saved anew before each test. Its id goes to the activity intent and to each EDL.getEDLFromID
     * reload, so assertions read stored data rather than this in-memory object.
     */
    private EDL edl;
    /**
     * Null until open runs. section(), page() and the drawer and menu calls all go through it.
     */
    private EdlActivity editor;

    /**
     * Runs before every test, so each test starts from its own newly saved EDL.
     */
    @Before
    public void setUp() throws Exception {
        freshDb();
        loadDictionaries();
        edl = saveEdl("D1", "ENT", false, false, null);
    }

    private void open(int section) {
        // The EDL is handed over by id under the "id_edl" extra, as the home screen does, and is
        // not passed as an object.
        Intent intent = new Intent(TestData.context(), EdlActivity.class).putExtra("id_edl", edl.getId());
        // setup() moves the activity through create, start and resume to a visible state, so its
        // views and first fragment exist before the drawer is used.
        editor = Robolectric.buildActivity(EdlActivity.class, intent).setup().get();
        // The pending main-looper work from startup runs first, so the section switch below is not
        // overtaken by it.
        idle();
        ((NavigationView) editor.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(section, 0);
        // Lets the fragment transaction started by the drawer action finish, so section() finds
        // the new fragment in R.id.container.
        idle();
    }

    private Fragment section() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The page that a section's pager shows. */
    private Fragment page() {
        // A ViewPager's fragment adapters mark only the current page as menu-visible, while
        // neighbouring pages can also have views. Checking both conditions therefore picks the
        // page on screen.
        for (Fragment f : section().getChildFragmentManager().getFragments()) {
            if (f.isMenuVisible() && f.getView() != null) return f;
        }
        // Fails with a readable message instead of a NullPointerException further down.
        throw new AssertionError("no page shown");
    }

    private void showPage(int index) {
        androidx.viewpager.widget.ViewPager pager = section().getView().findViewById(R.id.viewPager);
        // Index 0 is the first page. The tests use pages 1 to 3 of the lieux loués section.
        pager.setCurrentItem(index);
        // The pager creates and attaches the new page's fragment during this idle, before page()
        // looks for it.
        idle();
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    private static View item(RecyclerView list, int position) {
        return row(list, position);
    }

    private static String name(RecyclerView list, int position) {
        return text(item(list, position), R.id.tvElement);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Walks positions 0 up to the adapter's item count, not the child count. The result keeps
        // adapter order, and the tests compare it with ordered lists.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(name(list, i));
        return names;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Any dialog or activity started by the click is ready afterwards for latestDialog() or
        // getNextStartedActivity().
        idle();
    }

    private static void menuAction(int position) {
        // Clicks a position in the latest dialog's list, with a null view and the position as the
        // id. What a position means depends on the menu shown. For example, a key row's menu
        // renames at 0 and deletes at 1.
        latestDialog().getListView().performItemClick(null, position, position);
        idle();
    }

    private static void confirm(AlertDialog dialog) {
        // Presses the positive button, which the dialogs here use to apply their change.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Ticks the named entries of a search-and-add list, then adds them. */
    private static void tickAndAdd(String... names) {
        // Each wanted name is matched with equals against adapter.getItem(i), so the items must be
        // the plain names. Every matching entry is ticked, and names with no match are skipped
        // without a failure.
        AlertDialog dialog = latestDialog();
        ListView listView = dialog.getListView();
        ListAdapter adapter = listView.getAdapter();
        for (String wanted : names) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (wanted.equals(adapter.getItem(i))) {
                    ((CheckBox) adapter.getView(i, null, listView)).setChecked(true);
                }
            }
        }
        confirm(dialog);
    }

    private static void typeAndConfirm(String text) {
        // The text is set directly in etValue, with no key events, before the dialog is confirmed.
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etValue)).setText(text);
        confirm(dialog);
    }

    private static void undoSnackbar(View root) {
        // Looks for Material's snackbar action button under the given root. The assertion fails
        // when no undo snackbar is showing.
        View action = root.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull("no snackbar", action);
        action.performClick();
        idle();
    }

    private static void move(RecyclerView list, int from, int to) {
        // Unwraps the adapter to its draggable layer and calls onMoveItem directly, which is the
        // step a finished drag would trigger. No touch events are involved.
        DraggableItemAdapter<?> adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), DraggableItemAdapter.class);
        adapter.onMoveItem(from, to);
        idle();
    }

    private General general() {
        // Reloads the whole EDL by id each time, so the checks see what the editor wrote to the
        // database.
        return EDL.getEDLFromID(db, edl.getId()).getLieuxLoues().getGeneral();
    }

    @Test
    public void generalFieldsAreEditedAndStored() {
        // The tertiaire flag is stored before the editor opens. The 14 rows counted below include
        // positions 12 and 13, which are read back as getSurfaceDeVente and getSurfaceTerrasse.
        edl.setTertiaire(true);
        edl.markToSave();
        edl.saveToDbAndEndSave();
        open(R.id.nav_lieux_loues);
        // In this section the top layout is visible. The keys test expects it to be GONE in its
        // own section.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layoutTop).getVisibility());
        RecyclerView rows = list(page());
        assertEquals(14, rows.getAdapter().getItemCount());

        click(item(rows, 0), R.id.container);
        AlertDialog niveaux = latestDialog();
        ListView choices = niveaux.findViewById(R.id.listView);
        // Finds the list position of key "MUL". setItemChecked marks it and performItemClick runs
        // the click listener, as a tap would do both.
        int mul = ((MapAdapter) choices.getAdapter()).getItemPosition("MUL");
        choices.setItemChecked(mul, true);
        choices.performItemClick(null, mul, mul);
        niveaux.findViewById(R.id.btnIncrease).performClick();
        idle();
        // One press of btnIncrease is confirmed along with MUL. The assertions expect 4 levels
        // afterwards.
        confirm(niveaux);
        click(item(rows, 1), R.id.container);
        AlertDialog porte = latestDialog();
        ListView situations = porte.findViewById(R.id.listView);
        int autre = ((MapAdapter) situations.getAdapter()).getItemPosition("AUTRE");
        situations.setItemChecked(autre, true);
        // Choosing "AUTRE" goes with the free-text field below, which is stored separately as
        // getSituationPorteEntreeAutre.
        situations.performItemClick(null, autre, autre);
        ((EditText) porte.findViewById(R.id.etValue)).setText("Au fond de la cour");
        confirm(porte);
        click(item(rows, 2), R.id.container);
        latestDialog().findViewById(R.id.btnIncrease).performClick();
        idle();
        confirm(latestDialog());
        click(item(rows, 3), R.id.container);
        // Typed with a decimal comma. It is stored as 64.25 and shown back as "64.25 m²".
        typeAndConfirm("64,25");
        click(item(rows, 4), R.id.container);
        typeAndConfirm("3");
        click(item(rows, 5), R.id.container);
        typeAndConfirm("A12");
        // Rows 6 to 9 are not edited in this test.
        click(item(rows, 10), R.id.container);
        typeAndConfirm("B7890");
        click(item(rows, 11), R.id.container);
        AlertDialog obs = latestDialog();
        ((EditText) obs.findViewById(R.id.etValue)).setText("Traces au plafond");
        ((SwitchCompat) obs.findViewById(R.id.switchObs)).setChecked(false);
        confirm(obs);
        click(item(rows, 12), R.id.container);
        typeAndConfirm("30,5");
        click(item(rows, 13), R.id.container);
        typeAndConfirm("12,5");

        General g = general();
        assertEquals("MUL", g.getNiveaux());
        assertEquals(4, g.getNbEtages());
        assertEquals("AUTRE", g.getSituationPorteEntree());
        assertEquals("Au fond de la cour", g.getSituationPorteEntreeAutre());
        assertEquals(3, g.getNbPieces());
        // A delta of 0 needs exact equality. 64.25, 30.5 and 12.5 are exactly representable as
        // doubles, so the comparison is exact.
        assertEquals(64.25, g.getSurface(), 0);
        assertEquals("3", g.getEtage());
        assertEquals("A12", g.getNumAppart());
        assertEquals("B7890", g.getCodeAcces());
        assertEquals("Traces au plafond", g.getObservation());
        assertFalse(g.isObsSurDoc());
        assertEquals(30.5, g.getSurfaceDeVente(), 0);
        assertEquals(12.5, g.getSurfaceTerrasse(), 0);
        // The row shows the parsed value with a dot and the m² unit, not the comma text that was
        // typed.
        assertEquals("64.25 m²", text(item(rows, 3), R.id.tvValue));
    }

    @Test
    public void verificationCommentAndPhotos() {
        open(R.id.nav_lieux_loues);
        // Page 1 of the lieux loués pager holds the verifications list.
        showPage(1);
        RecyclerView rows = list(page());
        assertEquals("Detecteur de fumee", name(rows, 0));
        click(item(rows, 0), R.id.container);
        typeAndConfirm("Testé, fonctionne");
        // The comment is stored on the first verification, which is the one shown at row 0.
        assertEquals("Testé, fonctionne", EDL.getEDLFromID(db, edl.getId()).getLieuxLoues().getVerifications().get(0).getCommentaire());
        assertEquals("Testé, fonctionne", text(item(rows, 0), R.id.tvValue));

        // The gallery button's label shows the photo count, here one, and the gallery's list
        // matches it.
        assertEquals("(1)", ((android.widget.Button) item(rows, 0).findViewById(R.id.btnGallery)).getText().toString());
        click(item(rows, 0), R.id.btnGallery);
        AlertDialog gallery = latestDialog();
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Moves the main looper's clock on by one second, so delayed tasks posted by the gallery
        // run before it is dismissed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        gallery.dismiss();
        idle();
    }

    private List<String> exterieurs() {
        List<String> names = new ArrayList<>();
        // Keeps the database's list order and does not sort by ordre. sortedExterieurs is the
        // sorted version.
        for (Exterieur e : EDL.getEDLFromID(db, edl.getId()).getLieuxLoues().getExterieurs()) names.add(e.getDefinition().getDesignation());
        return names;
    }

    @Test
    public void lieuxLouesElementsAreAddedRenamedDeletedReorderedAndOpened() {
        open(R.id.nav_lieux_loues);
        showPage(2);
        RecyclerView rows = list(page());
        // The add button belongs to the section's view, not to the page, so it is found through
        // section().
        section().getView().findViewById(R.id.fabAdd).performClick();
        idle();
        // "Jardin" was already present, and the ticked entries are added after it in the order
        // shown.
        tickAndAdd("Cave", "Garage");
        assertEquals(List.of("Jardin", "Cave", "Garage"), names(rows));
        assertEquals(List.of("Jardin", "Cave", "Garage"), exterieurs());

        // A long press on the row opens the same kind of action menu as btnMore. Position 0
        // renames.
        item(rows, 1).findViewById(R.id.container).performLongClick();
        idle();
        menuAction(0);
        typeAndConfirm("Cave n°12");
        assertEquals("Cave n°12", name(rows, 1));

        click(item(rows, 2), R.id.btnMore);
        // Position 1 deletes "Garage". The database holds two entries until the undo below
        // restores it.
        menuAction(1);
        assertEquals(List.of("Jardin", "Cave n°12"), exterieurs());
        undoSnackbar(editor.findViewById(R.id.coordinatorLayout));
        assertEquals(List.of("Jardin", "Cave n°12", "Garage"), names(rows));
        // After the undo, only the count is checked in the database. The screen order is checked
        // on the line above.
        assertEquals(3, exterieurs().size());

        // Sort mode shows the drag handles. Moves are made in that mode here.
        shadowOf(editor).clickMenuItem(R.id.action_sort);
        idle();
        assertEquals(View.VISIBLE, item(rows, 0).findViewById(R.id.dragHandle).getVisibility());
        move(rows, 2, 0);
        // Moving row 2 to row 0 rewrites the ordre values, which is why the check sorts by ordre.
        assertEquals(List.of("Garage", "Jardin", "Cave n°12"), sortedExterieurs());

        showPage(3);
        RecyclerView compteurs = list(page());
        section().getView().findViewById(R.id.fabAdd).performClick();
        idle();
        // Picks the second entry of the add dialog. The new meter lands at index 1 with type
        // "EAU".
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        Compteur gaz = EDL.getEDLFromID(db, edl.getId()).getLieuxLoues().getCompteurs().get(1);
        assertEquals("Compteur eau chaude", gaz.getDefinition().getDesignation());
        assertEquals("EAU", gaz.getType());
        click(item(compteurs, 0), R.id.container);
        // getNextStartedActivity takes the DetailsActivity intent off the shadow's queue. The
        // intent carries the tapped row's position.
        Intent details = shadowOf(editor).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(0, details.getIntExtra("item_position", -1));
        // The meter's relevé is changed in the database while the details screen stands open. The
        // row is expected to pick it up once the result arrives.
        Compteur first = EDL.getEDLFromID(db, edl.getId()).getLieuxLoues().getCompteurs().get(0);
        first.setReleve("77777");
        first.markToSave();
        first.saveToDbAndEndSave();
        // The result names position 0 under "item_position". The row at that position then shows
        // the stored relevé.
        shadowOf(editor).receiveResult(details, 42, new Intent().putExtra("item_position", 0));
        idle();
        assertTrue(text(item(compteurs, 0), R.id.tvValue).contains("- Relevé : 77777"));
        // A cancelled result with null data is delivered as well. Only the lack of a crash is
        // checked.
        shadowOf(editor).receiveResult(details, Activity.RESULT_CANCELED, null);
        idle();
    }

    private List<String> sortedExterieurs() {
        // Sorts a copy by ordre in ascending order, so the list that EDL returns is left as it is.
        List<Exterieur> all = new ArrayList<>(EDL.getEDLFromID(db, edl.getId()).getLieuxLoues().getExterieurs());
        all.sort((a, b) -> Integer.compare(a.getDefinition().getOrdre(), b.getDefinition().getOrdre()));
        List<String> names = new ArrayList<>();
        for (Exterieur e : all) names.add(e.getDefinition().getDesignation());
        return names;
    }

    private List<Niveau> niveaux() {
        // Levels are read from the database by the pièces-par-pièces id and sorted by ordre. Index
        // 0 is the first level in the editor's order.
        List<Niveau> niveaux = new ArrayList<>(db.getAllNiveau(EDL.getEDLFromID(db, edl.getId()).getPiecesParPieces().getId()));
        niveaux.sort((a, b) -> Integer.compare(a.getDefinition().getOrdre(), b.getDefinition().getOrdre()));
        return niveaux;
    }

    @Test
    public void levelsAndRoomsAreAddedRenamedMovedDeletedAndShowPhotos() {
        open(R.id.nav_pieces);
        // The section fragment itself holds the expandable tree of levels and rooms. No pager page
        // is involved, so list() is given section().
        assertEquals(View.VISIBLE, editor.findViewById(R.id.frameTopNP).getVisibility());
        RecyclerView tree = list(section());
        editor.findViewById(R.id.btnAddNiveau).performClick();
        idle();
        tickAndAdd("Étage");
        assertEquals(2, niveaux().size());
        // The new level follows the existing one in ordre.
        assertEquals("Étage", niveaux().get(1).getDefinition().getDesignation());

        // The new level (after Rez-de-chaussee and its room) gets a room from the dictionary.
        int etageRow = 2;
        assertEquals("Étage", text(item(tree, etageRow), R.id.tvElement));
        click(item(tree, etageRow), R.id.btnMore);
        menuAction(0);
        // Ticking a room opens a second dialog that lists its 5 equipments. Confirming it adds all
        // five to the new room.
        tickAndAdd("Chambre");
        AlertDialog equipements = latestDialog();
        assertEquals(5, equipements.getListView().getCount());
        confirm(equipements);
        Piece chambre = niveaux().get(1).getPieces().get(0);
        assertEquals("Chambre", chambre.getDefinition().getDesignation());
        assertEquals(5, chambre.getEquipements().size());

        click(item(tree, etageRow), R.id.btnMore);
        menuAction(1);
        // Position 1 of a level's menu renames it. For a room, 0 opens photos and 2 deletes.
        typeAndConfirm("1er étage");
        assertEquals("1er étage", niveaux().get(1).getDefinition().getDesignation());

        // Photos of the first room, then its deletion.
        click(item(tree, 1), R.id.btnMore);
        menuAction(0);
        assertNotNull(latestDialog().findViewById(R.id.fabCamera));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        latestDialog().dismiss();
        idle();
        click(item(tree, 1), R.id.btnMore);
        menuAction(2);
        confirm(latestDialog());
        // After the room is deleted, row 1 of the tree is the second level, so the checks below
        // use it.
        assertEquals(0, niveaux().get(0).getPieces().size());
        // A tap on a lower level's "more" button does not fold it; in sort mode a touch on its
        // drag handle starts a drag. The touch is given in the row's coordinates, as the list does.
        View level = item(tree, 1);
        ExpandableDraggableItemAdapter levels = WrapperAdapterUtils.findWrappedAdapter(tree.getAdapter(), ExpandableDraggableItemAdapter.class);
        RecyclerView.ViewHolder holder = tree.getChildViewHolder(level);
        int[] more = centre(level, R.id.btnMore);
        // Group 1 at the centre of btnMore cannot fold or unfold. At x = 5 on the same y, near the
        // row's left edge, it can.
        assertFalse(((ExpandableItemAdapter) levels).onCheckCanExpandOrCollapseGroup(holder, 1, more[0], more[1], false));
        assertTrue(((ExpandableItemAdapter) levels).onCheckCanExpandOrCollapseGroup(holder, 1, 5, more[1], false));
        shadowOf(editor).clickMenuItem(R.id.action_sort);
        idle();
        // The row is fetched again because switching to sort mode rebinds the list.
        level = item(tree, 1);
        int[] handle = centre(level, R.id.dragHandle);
        assertTrue(levels.onCheckGroupCanStartDrag(tree.getChildViewHolder(level), 1, handle[0], handle[1]));
        // Leaves sort mode again, so the later steps run with the normal row layout.
        shadowOf(editor).clickMenuItem(R.id.action_sort);
        idle();

        editor.findViewById(R.id.fabNP).performClick();
        idle();
        // The first tap on fabNP hides frameNP, and the second tap shows it again.
        assertEquals(View.GONE, section().getView().findViewById(R.id.frameNP).getVisibility());
        editor.findViewById(R.id.fabNP).performClick();
        idle();
        assertEquals(View.VISIBLE, section().getView().findViewById(R.id.frameNP).getVisibility());

        // A room moves across levels, as a drag in sort mode does.
        com.alridor.edlweb2.ui.edl.fragments.piecesparpieces.PiecesParPiecesFragment ppp =
                (com.alridor.edlweb2.ui.edl.fragments.piecesparpieces.PiecesParPiecesFragment) section();
        // Called on the fragment directly. As the checks show, it moves room 0 of level 1 to
        // position 0 of level 0.
        ppp.movePiece(1, 0, 0, 0);
        assertEquals(1, niveaux().get(0).getPieces().size());
        assertEquals(0, niveaux().get(1).getPieces().size());
        assertEquals("Chambre", niveaux().get(0).getPieces().get(0).getDefinition().getDesignation());
    }

    /** The centre of a view of a row, in the row's coordinates. */
    private static int[] centre(View row, int id) {
        // The view must be a descendant of row. The loop climbs parents until it reaches row, and
        // would fail otherwise.
        View view = row.findViewById(id);
        int[] centre = {view.getWidth() / 2, view.getHeight() / 2};
        // Each step adds a view's offset inside its parent, stopping before the row's own offset.
        // For example, a 40×20 button at left 100 inside a child at left 8 gives x = 20 + 100 + 8
        // = 128.
        for (; view != row; view = (View) view.getParent()) {
            centre[0] += view.getLeft();
            centre[1] += view.getTop();
        }
        return centre;
    }

    private Piece sejour() {
        // The first room of the first level. This test deletes no rooms, so it stays the "Séjour"
        // checked at the end.
        return niveaux().get(0).getPieces().get(0);
    }

    @Test
    public void roomTabsAddRenameDeleteWithUndoReorderAndOpenDetails() {
        open(R.id.nav_pieces);
        NavigationView drawer = editor.findViewById(R.id.navigationView);
        // The test leaves the pièces section and comes back through the drawer before it reads the
        // page.
        drawer.getMenu().performIdentifierAction(R.id.nav_lieux_loues, 0);
        idle();
        drawer.getMenu().performIdentifierAction(R.id.nav_pieces, 0);
        idle();
        RecyclerView equipements = list(page());
        // The room starts with a single equipment, shown with its surface.
        assertEquals(List.of("Sol (7.5 m²)"), names(equipements));
        section().getView().findViewById(R.id.fabAdd).performClick();
        idle();
        tickAndAdd("Murs", "Plafond");
        assertEquals(List.of("Sol (7.5 m²)", "Murs", "Plafond"), names(equipements));
        assertEquals(3, sejour().getEquipements().size());

        item(equipements, 1).findViewById(R.id.container).performLongClick();
        idle();
        menuAction(0);
        typeAndConfirm("Murs peints");
        assertEquals("Murs peints", name(equipements, 1));

        // fabDlt turns on selection checkboxes. confirmBtn then deletes every ticked row in one
        // step.
        section().getView().findViewById(R.id.fabDlt).performClick();
        idle();
        ((CheckBox) item(equipements, 1).findViewById(R.id.selectionCheckBox)).setChecked(true);
        ((CheckBox) item(equipements, 2).findViewById(R.id.selectionCheckBox)).setChecked(true);
        section().getView().findViewById(R.id.confirmBtn).performClick();
        idle();
        assertEquals(List.of("Sol (7.5 m²)"), names(equipements));
        assertEquals(1, sejour().getEquipements().size());
        // This undo snackbar sits in the section's view, not in the activity's coordinatorLayout.
        undoSnackbar(section().getView());
        assertEquals(List.of("Sol (7.5 m²)", "Murs peints", "Plafond"), names(equipements));
        assertEquals(3, sejour().getEquipements().size());

        // Moved without turning on sort mode first. The check sorts by ordre, because the stored
        // list order is not relied on.
        move(equipements, 2, 0);
        List<DBElement> ordered = new ArrayList<>(sejour().getEquipements());
        ordered.sort((a, b) -> Integer.compare(a.getDefinition().getOrdre(), b.getDefinition().getOrdre()));
        assertEquals("Plafond", ordered.get(0).getDefinition().getDesignation());

        click(item(equipements, 0), R.id.container);
        Intent details = shadowOf(editor).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent for an equipment asks for the config button and is named after the
        // room, followed by " > ".
        assertTrue(details.getBooleanExtra("show_btn_config", false));
        assertTrue(details.getStringExtra("name").startsWith("Séjour > "));
    }

    private List<Cle> cles() {
        List<Cle> cles = new ArrayList<>(EDL.getEDLFromID(db, edl.getId()).getRemiseCles().getCles());
        // Sorted by ordre, so index 0 is the key shown first.
        cles.sort((a, b) -> Integer.compare(a.getDefinition().getOrdre(), b.getDefinition().getOrdre()));
        return cles;
    }

    @Test
    public void keysAreAddedEditedRenamedDeletedReorderedAndTotalled() {
        open(R.id.nav_remise_cles);
        // The top layout is hidden in the keys section, while the lieux loués section shows it.
        assertEquals(View.GONE, editor.findViewById(R.id.layoutTop).getVisibility());
        RecyclerView rows = list(section());
        section().getView().findViewById(R.id.fabAdd).performClick();
        idle();
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        // Picking the dialog's second entry adds a key after the existing one, which makes two
        // rows.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Badge immeuble", name(rows, 1));

        click(item(rows, 1), R.id.container);
        // This edit dialog is taken through ShadowDialog and cast to AppCompatDialog, not through
        // the AlertDialog helpers.
        androidx.appcompat.app.AppCompatDialog edit = (androidx.appcompat.app.AppCompatDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etTotalCle)).setText("3");
        ((EditText) edit.findViewById(R.id.etCleRemise)).setText("2");
        // With a total of 3 and 2 handed over, the warning shows. It hides once 1 more is entered
        // as still to hand over.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tvCleInco).getVisibility());
        ((EditText) edit.findViewById(R.id.etCleARemettre)).setText("1");
        assertEquals(View.GONE, edit.findViewById(R.id.tvCleInco).getVisibility());
        ((EditText) edit.findViewById(R.id.etCommentaire)).setText("Badge bleu");
        // Closed without any button, yet the values below are checked in the database. Dismissing
        // this dialog is therefore enough to store them, and a remise date is stored with them.
        edit.dismiss();
        idle();
        Cle badge = cles().get(1);
        assertEquals(3, badge.getQuantite());
        assertEquals(2, badge.getRemiseQuantite());
        assertEquals(1, badge.getaRemettreQuantite());
        assertEquals("Badge bleu", badge.getDescription());
        assertNotNull(badge.getRemiseDate());

        click(item(rows, 1), R.id.btnMore);
        menuAction(0);
        typeAndConfirm("Badge résidence");
        assertEquals("Badge résidence", cles().get(1).getDefinition().getDesignation());
        click(item(rows, 0), R.id.btnMore);
        // Deletes the first key. The undo restores it together with its one photo.
        menuAction(1);
        assertEquals(1, cles().size());
        undoSnackbar(editor.findViewById(R.id.coordinatorLayout));
        assertEquals(2, cles().size());
        assertEquals(1, cles().get(0).getPhotos().size());

        shadowOf(editor).clickMenuItem(R.id.action_sort);
        idle();
        // Done in sort mode. The renamed badge moves to first place in ordre.
        move(rows, 1, 0);
        assertEquals("Badge résidence", cles().get(0).getDefinition().getDesignation());

        ((NavigationView) editor.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_lieux_loues, 0);
        idle();
        com.alridor.edlweb2.database.edl.cle.RemiseCles totals = EDL.getEDLFromID(db, edl.getId()).getRemiseCles();
        assertEquals(4, totals.getRemiseQuantite());
        assertEquals(2, totals.getaRemettreQuantite());
    }
}
