/*
 * Drives DetailsActivity through Robolectric as the EDL editor opens it, with the element id, its
 * ElementType, a title and an item position in the intent. Each test starts from a fresh database
 * with dictionaries loaded and one saved EDL. After each action it rereads the piece or lieux
 * loues from the database, so the assertions check stored values. Rows of the details list are
 * read as "name=value" strings from DetailsFragmentAdapter. Dialogs, suggestion pages and the
 * photo editor are driven by clicking their views and calling idle() after each step so posted
 * work has run.
 */
package com.alridor.edlweb2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.common.gallery.editphoto.EditPhotoActivity;
import com.alridor.edlweb2.common.gallery.editphoto.PaintView;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Degradation;
import com.alridor.edlweb2.database.edl.common.Photo;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.lieuxloues.LieuxLoues;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Meuble;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsActivity;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsCst.ElementType;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsFragmentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The element details screen, started as the EDL editor starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest extends UiTest {

    /**
     * Replaced by each open call; the helpers always act on the screen opened last.
     */
    private EDL edl;
    private DetailsActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        freshDb();
        loadDictionaries();
        // This saved EDL supplies the piece and lieux loues elements that the tests open.
        edl = saveEdl("D1", "ENT", false, false, null);
    }

    /**
     * Reloads the whole EDL on every call, so each call returns new objects holding the values
     * last saved.
     */
    private Piece piece() {
        return EDL.getEDLFromID(db, edl.getId()).getPiecesParPieces().getNiveaux().get(0).getPieces().get(0);
    }

    private LieuxLoues lieuxLoues() {
        return EDL.getEDLFromID(db, edl.getId()).getLieuxLoues();
    }

    /**
     * Builds and resumes a new activity each time, so a second open in the same test starts a
     * separate screen.
     */
    private void open(DBElement element, ElementType type) {
        // The name extra becomes the action bar title and item_position 3 is handed back when
        // leaving, as the first and last tests check.
        Intent intent = new Intent(TestData.context(), DetailsActivity.class)
                .putExtra("id_object", element.getId())
                .putExtra("type_element", type)
                .putExtra("name", "Séjour > " + element.getDefinition().getDesignation())
                .putExtra("item_position", 3);
        // Only equipment gets show_btn_config; the meuble screen in the config test has an empty
        // toolbar menu.
        if (type == ElementType.EQUIPEMENT) intent.putExtra("show_btn_config", true);
        activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        idle();
        root = activity.getWindow().getDecorView();
    }

    private List<String> rows() {
        // Header rows such as Description and Compteur are not DetailItem and appear by toString.
        // Detail rows appear as name=value, with a missing value printed as "null".
        DetailsFragmentAdapter adapter = (DetailsFragmentAdapter) ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            if (item instanceof DetailsFragmentAdapter.DetailItem) {
                DetailsFragmentAdapter.DetailItem detail = (DetailsFragmentAdapter.DetailItem) item;
                rows.add(detail.getName() + "=" + detail.getValue());
            } else {
                rows.add(String.valueOf(item));
            }
        }
        return rows;
    }

    private int rowIndex(String name) {
        List<String> rows = rows();
        // Matches the name up to "=", so one name cannot match a longer one that starts with it;
        // the error lists every row.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(name + "=")) return i;
        throw new AssertionError(name + " not in " + rows);
    }

    private void tapRow(String name) {
        // Clicking the row's container opens that row's editor, as the tests using it show.
        row(root, rowIndex(name)).findViewById(R.id.container).performClick();
        idle();
    }

    /**
     * Sets the latest dialog's etValue text without confirming it.
     */
    private AlertDialog editValue(String value) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etValue)).setText(value);
        return dialog;
    }

    private void confirm(AlertDialog dialog) {
        // Idle after the positive button so the save and list refresh have run before the next
        // assertion.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void detailsListTheRowsOfEachKindOfElement() {
        open(piece().getEquipements().get(0), ElementType.EQUIPEMENT);
        // A Description header, one row per description field, then degradation and photo counts.
        // The fixture's first equipment has surface 7.5, one degradation and one photo.
        assertEquals(List.of("Description", "Surface=7.5 m²", "Nature=Parquet", "Etat général=null", "Détail=Bon etat",
                "Dégradation=1 dégradation(s)", "Photos et dessins=1 photo(s)"), rows());
        assertEquals("Séjour > Sol", activity.getSupportActionBar().getTitle().toString());
        open(piece().getMeubles().get(0), ElementType.MEUBLE);
        assertEquals(List.of("Description", "Quantité=1", "Nature=null", "Etat général=null", "Fonctionnement=null",
                "Détail=Neuf", "Dégradation=Aucune dégradation", "Photos et dessins=Aucune photo"), rows());
        open(piece().getElectricites().get(0), ElementType.ELECTRICITE);
        // Electricité and plomberie show their quantity in row 1, right after the header.
        assertEquals("Quantité=4", rows().get(1));
        open(piece().getPlomberies().get(0), ElementType.PLOMBERIE);
        assertEquals("Quantité=1", rows().get(1));
        open(lieuxLoues().getCompteurs().get(0), ElementType.COMPTEUR);
        // A compteur has no surface or quantity row, and adds a second header with its four meter
        // rows after the description rows.
        assertEquals(List.of("Description", "Etat général=null", "Fonctionnement=null", "Détail=Bon etat",
                "Dégradation=Aucune dégradation", "Photos et dessins=Aucune photo", "Compteur", "Relevé=00123",
                "Numéro de série=SN-42", "Fournisseur=Eau du Grand Lyon", "Type de compteur=Eau"), rows());
        open(lieuxLoues().getExterieurs().get(0), ElementType.EXTERIEUR);
        // Exterieur, chauffage and eau chaude rows are checked by position after the header.
        assertEquals("Détail=Entretenu", rows().get(3));
        open(lieuxLoues().getChauffages().get(0), ElementType.CHAUFFAGE);
        assertEquals("Fonctionnement=Fonctionne", rows().get(2));
        open(lieuxLoues().getEauChaudes().get(0), ElementType.EAUCHAUDE);
        assertEquals("Etat général=Usage normal", rows().get(1));
    }

    @Test
    public void surfaceQuantityAndMeterValuesAreStored() {
        open(piece().getEquipements().get(0), ElementType.EQUIPEMENT);
        tapRow("Surface");
        // A decimal field: the French keyboard gives a comma.
        EditText surface = latestDialog().findViewById(R.id.etValue);
        // A decimal number field; the comma value typed next is stored as 12.5 and shown with a
        // dot.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, surface.getInputType());
        confirm(editValue("12,5"));
        assertEquals(12.5, piece().getEquipements().get(0).getSurface(), 0);
        assertTrue(rows().contains("Surface=12.5 m²"));

        open(piece().getMeubles().get(0), ElementType.MEUBLE);
        tapRow("Quantité");
        AlertDialog quantity = latestDialog();
        // Two taps from the fixture's quantity of 1 give 3, checked after confirming.
        quantity.findViewById(R.id.btnIncrease).performClick();
        idle();
        quantity.findViewById(R.id.btnIncrease).performClick();
        idle();
        confirm(quantity);
        assertEquals(3, piece().getMeubles().get(0).getQuantite());
        assertTrue(rows().contains("Quantité=3"));

        open(lieuxLoues().getCompteurs().get(0), ElementType.COMPTEUR);
        tapRow("Relevé");
        // Relevé keeps its leading zeros, stored as text.
        confirm(editValue("00456"));
        tapRow("Numéro de série");
        confirm(editValue("SN-43"));
        tapRow("Type de compteur");
        // Position 2 of the type list stores the code GAZ, and the row shows the label Gaz.
        latestDialog().getListView().performItemClick(null, 2, 2);
        idle();
        Compteur compteur = lieuxLoues().getCompteurs().get(0);
        assertEquals("00456", compteur.getReleve());
        assertEquals("SN-43", compteur.getNumeroSerie());
        assertEquals("GAZ", compteur.getType());
        assertTrue(rows().contains("Type de compteur=Gaz"));
    }

    private ViewPager pager() {
        // The edit fragment is found by its tag. Its ViewPager pages hold the suggestion lists,
        // with a second page for colours when editing Nature.
        return activity.getSupportFragmentManager().findFragmentByTag("DetailsEditFragment").getView().findViewById(R.id.viewPager);
    }

    private RecyclerView suggestions() {
        // Takes the pager child at the current index as the visible page and returns its
        // suggestion list.
        return ((ViewGroup) pager().getChildAt(pager().getCurrentItem())).findViewById(R.id.recyclerView);
    }

    private void tapSuggestion(int position) {
        // Clicks the whole suggestion row at that adapter position on the visible page.
        row(suggestions(), position).performClick();
        idle();
    }

    private String editedText() {
        Fragment edit = activity.getSupportFragmentManager().findFragmentByTag("DetailsEditFragment");
        // Text of the edit field as the suggestions have left it, before anything is saved.
        return ((EditText) edit.getView().findViewById(R.id.etValue)).getText().toString();
    }

    private void leaveEdit() {
        // Back closes the edit fragment, and that is when the edited text is saved, as the
        // assertions after each call show.
        activity.onBackPressed();
        idle();
    }

    @Test
    public void descriptionTextsAreChosenFromTheDictionaryAndSavedWhenLeaving() {
        open(piece().getEquipements().get(0), ElementType.EQUIPEMENT);
        tapRow("Nature");
        assertEquals("Nature", activity.getSupportActionBar().getSubtitle().toString());
        // Four nature suggestions; the field starts at the fixture's "Parquet".
        assertEquals(4, suggestions().getAdapter().getItemCount());
        // Nature allows several values: row 1 is appended after a comma.
        tapSuggestion(1);
        assertEquals("Parquet, Carrelage", editedText());
        // Row 0 is the selected Parquet, so tapping it removes it.
        tapSuggestion(0);
        assertEquals("Carrelage", editedText());
        pager().setCurrentItem(1);
        idle();
        // The colour page has five rows; a tapped colour is added in brackets.
        assertEquals(5, suggestions().getAdapter().getItemCount());
        tapSuggestion(0);
        assertEquals("Carrelage (Beige)", editedText());
        tapSuggestion(1);
        // Row 1 adds Blanc and row 0 then removes the selected Beige, leaving only Blanc.
        tapSuggestion(0);
        assertEquals("Carrelage (Blanc)", editedText());
        leaveEdit();
        assertEquals("Carrelage (Blanc)", piece().getEquipements().get(0).getDescription().getNatureText());
        assertTrue(rows().contains("Nature=Carrelage (Blanc)"));

        tapRow("Etat général");
        // Etat général takes one value: row 2 then row 0 leaves only row 0's text.
        tapSuggestion(2);
        tapSuggestion(0);
        assertEquals("Neuf", editedText());
        leaveEdit();
        tapRow("Détail");
        // Détail takes several values: row 1 is appended to the fixture's "Bon etat".
        tapSuggestion(1);
        leaveEdit();
        assertEquals("Neuf", piece().getEquipements().get(0).getDescription().getUsureText());
        assertEquals("Bon etat, Bon état", piece().getEquipements().get(0).getDescription().getEtatText());

        open(lieuxLoues().getChauffages().get(0), ElementType.CHAUFFAGE);
        tapRow("Fonctionnement");
        tapSuggestion(2);
        leaveEdit();
        assertEquals("Ne fonctionne pas", lieuxLoues().getChauffages().get(0).getDescription().getFonctionnementText());

        open(piece().getPlomberies().get(0), ElementType.PLOMBERIE);
        tapRow("Détail");
        tapSuggestion(0);
        leaveEdit();
        assertEquals("Neuf", piece().getPlomberies().get(0).getDescription().getEtatText());

        open(lieuxLoues().getCompteurs().get(0), ElementType.COMPTEUR);
        tapRow("Fournisseur");
        // Three fournisseur suggestions; a tap replaces the text, and leaving stores it on the
        // compteur.
        assertEquals(3, suggestions().getAdapter().getItemCount());
        tapSuggestion(1);
        assertEquals("Suez", editedText());
        leaveEdit();
        assertEquals("Suez", lieuxLoues().getCompteurs().get(0).getFournisseur());
    }

    @Test
    public void configSwitchesAreStoredAndTheRowsFollow() {
        open(piece().getEquipements().get(0), ElementType.EQUIPEMENT);
        shadowOf(activity).clickMenuItem(R.id.action_config);
        idle();
        AlertDialog config = latestDialog();
        ((SwitchCompat) config.findViewById(R.id.switchActiverFonctionnement)).setChecked(true);
        ((SwitchCompat) config.findViewById(R.id.switchActiverPlomberie)).setChecked(true);
        // Both switches are stored on the definition, and Fonctionnement and Plomberie rows join
        // the list in their places.
        confirm(config);
        Equipement sol = piece().getEquipements().get(0);
        assertTrue(sol.getDefinition().isActiverFonctionnement());
        assertTrue(sol.getDefinition().isActiverPlomberie());
        assertEquals(List.of("Description", "Surface=7.5 m²", "Nature=Parquet", "Etat général=null", "Fonctionnement=null",
                "Détail=Bon etat", "Plomberie=null", "Dégradation=1 dégradation(s)", "Photos et dessins=1 photo(s)"), rows());

        tapRow("Plomberie");
        // Plomberie uses the same suggestion screen; row 0 gives "Neuf".
        tapSuggestion(0);
        leaveEdit();
        assertEquals("Neuf", piece().getEquipements().get(0).getDescription().getPlomberieText());
        shadowOf(activity).clickMenuItem(R.id.action_config);
        idle();
        config = latestDialog();
        ((SwitchCompat) config.findViewById(R.id.switchActiverPlomberie)).setChecked(false);
        // Switching Plomberie off also clears the stored plomberie text and removes its row.
        confirm(config);
        assertEquals(null, piece().getEquipements().get(0).getDescription().getPlomberieText());
        assertFalse(rows().toString().contains("Plomberie="));

        open(piece().getMeubles().get(0), ElementType.MEUBLE);
        // Opened without show_btn_config, the meuble screen has no menu items.
        assertEquals(0, ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
    }

    private List<Degradation> degradations() {
        return piece().getEquipements().get(0).getDescription().getDegradations();
    }

    @Test
    public void degradationsAreAddedEditedCountedAndDeleted() {
        open(piece().getEquipements().get(0), ElementType.EQUIPEMENT);
        tapRow("Dégradation");
        // The degradation list is a separate fragment, found by tag.
        View list = activity.getSupportFragmentManager().findFragmentByTag("DetailsDegradationFragment").getView();
        // Row 0 is the fixture's Rayure. Its + button saves the new quantity at once, giving 3
        // with no confirm step.
        View rayure = row(list, 0);
        assertEquals("Rayure", text(rayure, R.id.tv));
        rayure.findViewById(R.id.btnIncrease).performClick();
        idle();
        assertEquals(3, degradations().get(0).getQuantite());

        list.findViewById(R.id.fabAddDegradation).performClick();
        idle();
        AlertDialog add = latestDialog();
        ((EditText) add.findViewById(R.id.etQuantite)).setText("1");
        add.findViewById(R.id.btnDesignationList).performClick();
        idle();
        // Position 1 of the designation list fills Fissure into the add dialog.
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Fissure", ((EditText) add.findViewById(R.id.etDesignation)).getText().toString());
        confirm(add);
        assertEquals(2, degradations().size());

        // The added Fissure is row 1; clicking it opens the same dialog for editing.
        row(list, 1).performClick();
        idle();
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etQuantite)).setText("4");
        confirm(edit);
        assertEquals(4, degradations().get(1).getQuantite());
        assertEquals("Fissure", degradations().get(1).getDefinition().getDesignation());

        // Deleting asks for confirmation, given next, and removes Rayure.
        row(list, 0).findViewById(R.id.btnDeleteDegradation).performClick();
        idle();
        confirm(latestDialog());
        assertEquals(1, degradations().size());
        activity.onBackPressed();
        idle();
        // Back returns to the details list, whose count row now reads one.
        assertTrue(rows().contains("Dégradation=1 dégradation(s)"));
    }

    /**
     * Solid-coloured 60x40 JPEG, written where the app expects a captured or picked image.
     */
    private static void writeJpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private List<Photo> photos(long descriptionId) {
        // Read straight from the database by description id.
        return DBHandler.getInstance(activity).getAllPhoto(descriptionId, "description_id");
    }

    @Test
    public void photosComeFromTheCameraAndTheGalleryAndAreRenamedFixedAndDeleted() throws Exception {
        Application app = (Application) TestData.context();
        // Camera and image permissions are granted and a camera activity is registered, so the
        // camera button can start a capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Meuble canape = piece().getMeubles().get(0);
        long descriptionId = canape.getDescription().getId();
        open(canape, ElementType.MEUBLE);
        tapRow("Photos et dessins");
        AlertDialog gallery = latestDialog();
        gallery.findViewById(R.id.fabCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.alridor.edlweb2.fileprovider", output.getAuthority());
        // The app reads the capture from the external cache file named by the output URI, so the
        // JPEG is written there before RESULT_OK comes back.
        writeJpeg(new File(activity.getExternalCacheDir(), output.getLastPathSegment()), Color.BLUE);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        gallery.findViewById(R.id.fabGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked, Color.GREEN);
        // A gallery pick comes back as a file URI in the result's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // Two photos: the camera one first, then the gallery one.
        List<Photo> photos = photos(descriptionId);
        assertEquals(2, photos.size());
        assertTrue(photos.get(0).getNomFichier().startsWith("photo_"));
        assertNotNull(Cst.byteArrayToBitmap(photos.get(1).getData()));
        // The camera photo gets a photo_ name and is stored 400 pixels wide, though the JPEG
        // written was 60.
        assertEquals(400, Cst.byteArrayToBitmap(photos.get(0).getData()).getWidth());

        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        row(grid, 0).findViewById(R.id.container).performLongClick();
        idle();
        // Long-press menu items as used here: 0 renames, 1 locks the photo as fixed, 2 deletes.
        latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        confirm(editValue("Canapé vue de face"));
        row(grid, 1).findViewById(R.id.container).performLongClick();
        idle();
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        photos = photos(descriptionId);
        // Rename and lock are both stored: the new title on row 0, the fixed flag on row 1.
        assertEquals("Canapé vue de face", photos.get(0).getIntitule());
        assertTrue(photos.get(1).isFixe());

        row(grid, 0).findViewById(R.id.container).performLongClick();
        idle();
        latestDialog().getListView().performItemClick(null, 2, 2);
        idle();
        // Deleting row 0 removes it from the database, leaving one photo.
        assertEquals(1, photos(descriptionId).size());
        gallery.dismiss();
        idle();
        // The photo count row is refreshed once the gallery closes.
        assertTrue(rows().contains("Photos et dessins=1 photo(s)"));
    }

    @Test
    public void theGalleryClosedAtOnceDoesNotCrash() {
        open(piece().getMeubles().get(0), ElementType.MEUBLE);
        tapRow("Photos et dessins");
        AlertDialog gallery = latestDialog();
        ((Toolbar) gallery.findViewById(R.id.toolbar)).getTouchables().get(0).performClick();
        // Closing from the toolbar straight after opening; 300 ms of looper time lets delayed work
        // run before the dialog is checked closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(gallery.isShowing());
    }

    /**
     * Down, one move to the midpoint, then up, 10 ms apart, in the view's own coordinates.
     */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void photoEditorDrawsWithTheChosenColourAndSizeAndSavesThePhoto() throws Exception {
        Meuble canape = piece().getMeubles().get(0);
        Photo photo = new Photo(db);
        Bitmap white = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(white).drawColor(Color.WHITE);
        // A 300x200 white photo under the canapé's description, so red pixels after saving can
        // only come from the stroke.
        photo.setData(Cst.bitmapToByteArray(white));
        photo.setIdDescription(canape.getDescription().getId());
        photo.saveToDbAndEndSave();
        byte[] before = photo.getData();

        Intent intent = new Intent(TestData.context(), EditPhotoActivity.class)
                .putExtra("id_photo", photo.getId()).putExtra("pos_photo", 0).putExtra("nb_fixe", 0);
        // Opened directly with the photo id and the two other extras at 0.
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        waitFor(() -> false);
        View editorRoot = editor.getWindow().getDecorView();

        editorRoot.findViewById(R.id.btnColorPicker).performClick();
        idle();
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) colors.findViewById(R.id.seekR)).setProgress(255);
        ((SeekBar) colors.findViewById(R.id.seekG)).setProgress(0);
        ((SeekBar) colors.findViewById(R.id.seekB)).setProgress(0);
        assertNotNull((GridView) colors.findViewById(R.id.gridView));
        // Seek bars at 255, 0, 0 give Color.RED as the brush colour once confirmed.
        confirm(colors);
        editorRoot.findViewById(R.id.btnSettings).performClick();
        idle();
        AlertDialog settings = latestDialog();
        ((SeekBar) settings.findViewById(R.id.seekSize)).setProgress(29);
        // Progress 29 gives a brush size of 30, one more than the progress.
        confirm(settings);
        PaintView paintView = editorRoot.findViewById(R.id.paintView);
        assertEquals(Color.RED, paintView.getColor());
        assertEquals(30, paintView.getBrushSize());

        // A diagonal stroke over the whole canvas, passing its centre.
        swipe(paintView, 5, 5, paintView.getWidth() - 5, paintView.getHeight() - 5);
        assertTrue(paintView.isEdited());
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(editor.isFinishing());
        // Saving finishes the editor with result code 3.
        assertEquals(3, shadowOf(editor).getResultCode());
        byte[] after = Photo.getPhotoFromCOLAndID(db, "id", photo.getId()).getData();
        // A changed byte length shows the stored image was written again.
        assertNotEquals(before.length, after.length);
        Bitmap saved = Cst.byteArrayToBitmap(after);
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // Mostly red at the centre, with room for colour loss in encoding.
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 80 && Color.blue(middle) < 80);
    }

    @Test
    public void aDrawingLockedInTheEditorStaysLockedWhenNewPhotosAreLockedByDefault() {
        // New photos are locked by default; the drawing is also locked in the editor and must end
        // up stored fixed.
        Prefs.getInstance(TestData.context()).setBooleanValue(Prefs.IS_PHOTO_LOCK_BY_DEFAULT, true);
        Meuble canape = piece().getMeubles().get(0);
        open(canape, ElementType.MEUBLE);
        tapRow("Photos et dessins");
        latestDialog().findViewById(R.id.fabDraw).performClick();
        // The draw button starts the editor, and the test builds the editor from that very intent.
        Intent draw = shadowOf(activity).getNextStartedActivity();
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, draw).setup().get();
        idle();
        View editorRoot = editor.getWindow().getDecorView();
        editorRoot.findViewById(R.id.btnLock).performClick();
        PaintView paintView = editorRoot.findViewById(R.id.paintView);
        swipe(paintView, 5, 5, paintView.getWidth() - 5, paintView.getHeight() - 5);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        idle();
        // The editor's result is handed to the details activity as the platform would.
        shadowOf(activity).receiveResult(draw, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertTrue(photos(canape.getDescription().getId()).get(0).isFixe());
    }

    @Test
    public void leavingReturnsResult42WithTheItemPosition() {
        open(piece().getEquipements().get(0), ElementType.EQUIPEMENT);
        tapRow("Nature");
        // The first back only closes the edit fragment; the second finishes with code 42 and the
        // position from the intent.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(42, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("item_position", -1));
    }
}
