/*
 * Shows, in a dialog, the photos attached to one inspection element (manager, check, description,
 * key or room), loaded from the database by that element's id and foreign-key column, and lets the
 * user add, draw, rename, delete and pin them. New images come from the camera, from a
 * multi-select image picker or from EditPhotoActivity, and all of them come back through
 * onActivityResult. Camera and picker bitmaps are rotated, scaled to the quality preference,
 * JPEG-compressed and optionally date-stamped before being stored as a Photo row. The datasource
 * list is shared with GalleryAdapter; every change updates it first and then notifies the adapter.
 * The adapter and the child dialogs report back through callback and onActivityResult.
 */
package com.alridor.edlweb2.common.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.ContextMenuDialog;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.EventType;
import com.alridor.edlweb2.common.ItemType;
import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.common.gallery.editphoto.EditPhotoActivity;
import com.alridor.edlweb2.common.recyclerview.GridSpacingLightItemDecoration;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.common.Photo;
import com.alridor.edlweb2.ui.edl.fragments.EditValueDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Dialog fragment that also receives the adapter's click, long-click, info and lock events through
 * GalleryAdapterCallback.
 */
public class GalleryDialog extends DialogFragment implements GalleryAdapter.GalleryAdapterCallback {

    public static final String TAG = "GalleryDialog";
    /**
     * Request codes and result codes used to route results in onActivityResult; RESULT_UPDATE is
     * also sent to the target fragment on dismiss and used as the permission request code.
     */
    public static final int REQUESTCODE = 91;

    public static final int RESULT_UPDATE = 42;
    public static final int REQUEST_CODE_PHOTO = 1337;
    public static final int REQUEST_CODE_DRAW = 1338;
    public static final String ARG_ID_ELEMENT = "id_element";
    public static final String ARG_TYPE_ELEMENT = "type_element";
    public static final int REQUEST_CODE_GALLERY = 24;


    /**
     * Id of the owning element; it must be zero or more, or onCreate throws.
     */
    private long idElement;
    private GalleryTypeElement typeElement;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    /**
     * The photos shown in the grid, in display order; the adapter gets this same list back after
     * each change, so positions here match adapter positions.
     */
    private List<Photo> datasource;
    private TextView tvNoElement;
    private FloatingActionMenu fam;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Temporary file the camera writes into; it survives recreation through onSaveInstanceState
     * and is deleted once savePhoto has read its EXIF orientation.
     */
    private File imgTemp;
    private Prefs prefs;
    /**
     * Minimum vertical scroll delta, in pixels, before the floating menu is hidden or shown again.
     */
    private final int mScrollOffset = 4;

    /**
     * Timestamp text for the image being processed, in dd/MM/yyyy HH:mm:ss form; it is set in
     * onActivityResult and read by savePhoto and drawText, and an empty value means no stamp is
     * drawn.
     */
    private String dateImg = "";


    /**
     * Starts true on every new instance and is set false only by startCamera, so a crash report
     * with it still true means the camera result reached a recreated dialog.
     */
    private boolean isDialogRecreated = true;

    /**
     * Builds the dialog with its element type and id stored in the arguments bundle, so both are
     * restored by the framework when the fragment is recreated.
     */
    public static GalleryDialog newInstance(GalleryTypeElement typeElement, long idElement) {
        GalleryDialog f = new GalleryDialog();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE_ELEMENT, typeElement);
        args.putLong(ARG_ID_ELEMENT, idElement);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the camera's temporary file path so a capture that finished while the fragment
        // was recreated can still be decoded.
        if (savedInstanceState != null && savedInstanceState.getString("img_temp_path") != null) {
            imgTemp = new File(savedInstanceState.getString("img_temp_path"));
        }

        // Without arguments the datasource stays null and the dialog shows only the empty-state
        // text.
        if (getArguments() != null) {
            this.typeElement = (GalleryTypeElement) getArguments().getSerializable(ARG_TYPE_ELEMENT);
            this.idElement = getArguments().getLong(ARG_ID_ELEMENT);

            if (idElement < 0)
                throw new IllegalArgumentException("idElement is null");

            String colId;

            // Maps the element type to the photo table's foreign-key column; for example PIECE
            // queries photos whose piece_id equals idElement.
            switch (typeElement) {
                case GERANT:
                    colId = "gerant_id";
                    break;
                case VERIF:
                    colId = "verification_id";
                    break;
                case DESCRIPTION:
                    colId = "description_id";
                    break;
                case CLE:
                    colId = "cle_id";
                    break;
                case PIECE:
                    colId = "piece_id";
                    break;
                default:
                    throw new IllegalArgumentException("typeElement is not a valide type");
            }

            datasource = DBHandler.getInstance(getActivity()).getAllPhoto(idElement, colId);

            // Replaces the process-wide VM policy with one that has no detections enabled.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogStyleNoTitle);

        View root = View.inflate(requireContext(), R.layout.dialog_gallery, null);

        // Stored in the field because savePhoto(Photo) and savePhoto(Bitmap) read the lock and
        // timestamp preferences from it.
        prefs = Prefs.getInstance(getActivity());


        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle("Photos & dessins");
        toolbar.setNavigationIcon(R.drawable.ic_close_white_36dp);
        // The close icon dismisses the dialog, which triggers onDismiss and its result to the
        // target fragment.
        toolbar.setNavigationOnClickListener(view -> getDialog().dismiss());

        // recyclerView
        tvNoElement = root.findViewById(R.id.tvNoElement);
        recyclerView = root.findViewById(R.id.recyclerView);
        adapter = new GalleryAdapter(this, datasource);
        recyclerView.setAdapter(adapter);
        // Three-column grid with 2-pixel spacing between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new GridSpacingLightItemDecoration(2));

        coordinatorLayout = root.findViewById(R.id.coordinatorLayout);

        fam = root.findViewById(R.id.fam);
        fam.setClosedOnTouchOutside(true);

        // The hide and show animations of the floating menu are attached 300 ms after the dialog
        // is built.
        fam.postDelayed(() -> {
            fam.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(fam.getContext(), R.anim.hide_to_bottom));
            fam.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(fam.getContext(), R.anim.show_from_bottom));
        }, 300);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener((view, i, i1, i2, i3) -> {
            });
        } else {
            // Below Android M, scrolling down by more than mScrollOffset pixels hides the menu and
            // scrolling up by more than that shows it.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    if (Math.abs(dy) > mScrollOffset) {
                        if (dy > 0) {
                            fam.hideMenu(true);
                        } else {
                            fam.showMenu(true);
                        }
                    }
                }
            });
        }

        FloatingActionButton fabCamera = root.findViewById(R.id.fabCamera);
        FloatingActionButton fabGallery = root.findViewById(R.id.fabGallery);
        FloatingActionButton fabDraw = root.findViewById(R.id.fabDraw);

        // Each action button starts its flow and then closes the menu without animation.
        fabCamera.setOnClickListener(view -> {
            startCamera();
            fam.close(false);
        });
        fabGallery.setOnClickListener(view -> {
            startGallery();
            fam.close(false);
        });

        fabDraw.setOnClickListener(view -> {
            startDraw();
            fam.close(false);
        });

        // Sets the empty-state text before the first display, based on the loaded datasource.
        toggleTvNoElement();

        builder.setView(root);

        return builder.create();
    }

    private void toggleTvNoElement() {
        // Shows the "no element" text when the datasource is null or empty and hides it otherwise.
        tvNoElement.setVisibility(datasource != null && datasource.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera capture: the stamp is the current time, because the temporary file is decoded
        // directly; a null bitmap or file surfaces as a NullPointerException that is logged to
        // Crashlytics.
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK) {
            try {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                dateImg = sdf.format(date);
                addPhoto(BitmapFactory.decodeFile(imgTemp.getPath()));

            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                logCrash();
            }
        } else if (requestCode == REQUEST_CODE_DRAW && resultCode != Activity.RESULT_CANCELED) {
            int posPhoto = data.getIntExtra("pos_photo", -1);
            if (resultCode == EditPhotoActivity.RESULT_DELETE) {
                // A delete with no position has nothing to remove, so it is ignored.
                if (posPhoto == -1) return;
                deletePhoto(posPhoto);
            } else {
                long idPhoto = data.getExtras().getLong("id_photo");
                if (resultCode == EditPhotoActivity.RESULT_ADD) addPhoto(idPhoto);
                if (resultCode == EditPhotoActivity.RESULT_EDIT) editPhoto(idPhoto, posPhoto);
            }
        } else if (requestCode == EditValueDialog.REQUESTCODE) {
            if (resultCode == EditValueDialog.EVENT_EDIT_VALUE) {
                String intitule = data.getStringExtra("value");
                int pos = data.getIntExtra("position", -1);

                if (pos >= 0) {
                    Photo photo = datasource.get(pos);
                    photo.setIntitule(intitule);
                    photo.markToSave();
                    photo.saveToDbAndEndSave();
                    datasource.set(pos, photo);
                    adapter.setDatasource(datasource);
                    adapter.notifyItemChanged(pos);
                }
            }
        } else if (requestCode == ContextMenuDialog.REQUESTCODE) {
            int pos = data.getIntExtra("itemPos", -1);
            EventType type = (EventType) data.getSerializableExtra("eventType");

            if (pos == -1) return;

            switch (type) {
                case EDIT_INTITULE:
                    callback(GalleryAdapter.EventType.INFO, pos);
                    break;

                case SET_FIXE:
                case UNSET_FIXE:
                    callback(GalleryAdapter.EventType.LOCK, pos);
                    break;

                case DELETE:
                    deletePhoto(pos);
                    break;

            }
        } else if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
            InputStream inputStream = null;
            if (data.getClipData() != null) {

                ClipData clip = data.getClipData();

                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri selectedImage = clip.getItemAt(i).getUri();

                    // Cleared before each image so a date from the previous image is never stamped
                    // on one without EXIF data.
                    dateImg = "";

                    // First pass: the stream is opened only to read EXIF; the EXIF reader consumes
                    // it, so the bitmap is decoded from a second, freshly opened stream below.
                    try {
                        inputStream = requireContext().getContentResolver().openInputStream(selectedImage);

                        // ouvre un flux pour EXIF et regarde s'il y a la balise date
                        ExifInterface exif = new ExifInterface(inputStream);
                        // EXIF DateTime uses yyyy:MM:dd HH:mm:ss and is reformatted to dd/MM/yyyy
                        // HH:mm:ss; a parse failure leaves dateImg empty, so no stamp is drawn.
                        if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {

                            String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                            java.util.Date d = sdf1.parse(date);
                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            dateImg = sdf2.format(d);
                        } else {
                            dateImg = "";
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Second pass: decodes the full image from the start of a new stream and
                    // passes it to addPhoto for scaling, compression and storage.
                    try {
                        inputStream = requireContext().getContentResolver().openInputStream(selectedImage);

                        addPhoto(BitmapFactory.decodeStream(inputStream));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException npe) {
                        logCrash();
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Single selection: same two passes as the loop above, on the one returned Uri.
                Uri selectedImage = data.getData();

                dateImg = "";

                try {
                    inputStream = requireContext().getContentResolver().openInputStream(selectedImage);

                    // ouvre un flux pour EXIF et regarde s'il y a la balise date
                    ExifInterface exif = new ExifInterface(inputStream);
                    if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {

                        String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                        java.util.Date d = sdf1.parse(date);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        dateImg = sdf2.format(d);
                    } else {
                        dateImg = "";
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    inputStream = requireContext().getContentResolver().openInputStream(selectedImage);

                    addPhoto(BitmapFactory.decodeStream(inputStream));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException npe) {
                    logCrash();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imgTemp != null) {
            outState.putString("img_temp_path", imgTemp.getPath());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Brings the floating menu back after a rotation in case scrolling had hidden it.
        if (fam.isMenuHidden()) fam.showMenu(true);
    }

    /**
     * Deletes the row first and changes the list only if the database delete succeeded; a failure
     * shows a toast and leaves the list as it was.
     */
    private void deletePhoto(int posPhoto) {
        Photo photo = datasource.get(posPhoto);

        if (fam.isMenuHidden()) fam.showMenu(true);

        if (photo.deleteFromDB() == true) {
            datasource.remove(posPhoto);

            adapter.setDatasource(datasource);
            adapter.notifyItemRemoved(posPhoto);

            toggleTvNoElement();

            if (coordinatorLayout != null) {
                // The undo action, available for 5000 ms, saves the photo again as a new row
                // (resetId clears the old id) and reinserts it at its former position.
                Snackbar.make(coordinatorLayout, "Photo supprimée", 5000)
                        .setAction("Annuler", view2 -> {
                            photo.markToSave();
                            photo.resetId();
                            photo.saveToDbAndEndSave();
                            // The undo may run after the dialog's views are gone, so the list and
                            // adapter are checked before the row is reinserted.
                            if (datasource != null && adapter != null) {
                                datasource.add(posPhoto, photo);
                                adapter.setDatasource(datasource);
                                adapter.notifyItemInserted(posPhoto);

                                toggleTvNoElement();
                            }
                        }).show();
            }
        } else {
            Toast.makeText(getActivity(), "Erreur lors de la suppression...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        getActivity().getIntent().putExtra("id_element", idElement);
        getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_UPDATE, getActivity().getIntent());
    }


    /**
     * Longest side allowed for a stored photo, from the quality preference: Normale gives 400,
     * Haute 800, Très Haute 900; an empty preference is first set to Normale.
     */
    private int getMaxSize() {
        Prefs prefs = Prefs.getInstance(requireContext());
        if (prefs.getQualityPhoto().equalsIgnoreCase("")) {
            prefs.setQualityPhoto("Normale");
        }

        int maxSize = 0;
        switch (prefs.getQualityPhoto()) {
            case "Haute":
                maxSize = 800;
                break;

            case "Très Haute":
                maxSize = 900;
                break;

            case "Normale":
                maxSize = 400;
                break;
        }

        return maxSize;
    }

    /**
     * JPEG quality for the same preference: Normale gives 70, Haute 50, Très Haute 60.
     */
    private int getCompressionSettings() {
        Prefs prefs = Prefs.getInstance(requireContext());
        if (prefs.getQualityPhoto().equalsIgnoreCase("")) {
            prefs.setQualityPhoto("Normale");
        }

        int compressionSettings = 0;

        switch (prefs.getQualityPhoto()) {
            case "Normale":
                compressionSettings = 70;
                break;

            case "Haute":
                compressionSettings = 50;
                break;

            case "Très Haute":
                compressionSettings = 60;
                break;
        }

        return compressionSettings;
    }

    /**
     * Turns a decoded camera or picker bitmap into the stored image: it rotates it from the EXIF
     * orientation, scales it uniformly to getMaxSize, round-trips it through JPEG at
     * getCompressionSettings, and stamps the date when enabled.
     */
    private Bitmap savePhoto(Bitmap bmp) throws IOException {
        int maxSize = getMaxSize();
        int compressionSettings = getCompressionSettings();

        // on récupère l'orientation prise à la prise de photo
        int rotate = 0;

        // Orientation is read from the camera's temporary file only; for a picker image it stays 0
        // unless imgTemp still points to a readable file.
        if (imgTemp != null) {
            try {
                ExifInterface exif = new ExifInterface(imgTemp.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;

                    default:
                        rotate = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                logCrash();
            }
        }

        // on delete le fichier temporaire

        boolean d = false;
        // The temporary file is removed once its orientation has been read, so it is not kept
        // after the photo is processed.
        if (imgTemp != null) {
            d = imgTemp.delete();
        }
        if (d) Log.d("Hodor ?", "HODOR !");

        float width = bmp.getWidth();
        float height = bmp.getHeight();
        float size = bmp.getByteCount();

        // on live la transformation
        Matrix matrix = new Matrix();
        Bitmap out = null;
        // A landscape image is rotated only for 90 or 270 degrees, and its width is then fixed to
        // maxSize.
        if (width > height) {
            // paysage
            if (rotate == 90 || rotate == 270) {
                // on tourne l'image en conséquetance
                matrix.postRotate(rotate, width / 2.0f, height / 2.0f);
                bmp = Bitmap.createBitmap(bmp, 0, 0, (int) width, (int) height, matrix, true);
                width = (float) bmp.getWidth();
                height = (float) bmp.getHeight();
                matrix = new Matrix();
            }

            // Width becomes maxSize and height keeps the ratio; for example 4000x3000 at maxSize
            // 400 gives a 400x300 output, with both scale factors 400/4000 = 0.1.
            float ratio = width / height;
            float finalHeight = ((float) maxSize) / ratio;
            out = Bitmap.createBitmap(maxSize, (int) finalHeight, Bitmap.Config.ARGB_8888);
            matrix.postScale(((float) maxSize) / width, finalHeight / height, 0.0f, 0.0f);
        } else {
            // portrait
            if (rotate == 180) {
                matrix.postRotate(rotate, width, height);
                bmp = Bitmap.createBitmap(bmp, 0, 0, (int) width, (int) height, matrix, true);
                width = (float) bmp.getWidth();
                height = (float) bmp.getHeight();
                matrix = new Matrix();
            }
            // Height becomes maxSize and width keeps the ratio; for example 3000x4000 at maxSize
            // 400 gives finalWidth 400 / (4000/3000) = 300, and both scale factors equal 400/4000
            // = 0.1.
            float finalWidth = ((float) maxSize) / (height / width);
            out = Bitmap.createBitmap((int) finalWidth, maxSize, Bitmap.Config.ARGB_8888);
            matrix.postScale(((float) maxSize) / height, finalWidth / width, 0.0f, 0.0f);
        }

        // Draws the source through the scale matrix onto the output bitmap, with bitmap filtering
        // for smoother downscaling.
        Canvas canvas = new Canvas(out);
        canvas.save();
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.restore();

        // The JPEG encode and decode makes the returned bitmap carry the chosen compression loss.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, compressionSettings, stream);
        byte[] byteArray = stream.toByteArray();
        Bitmap finalBmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        if (prefs.getBooleanValue("IS_PHOTO_TIMESTAMP_BY_DEFAULT") && dateImg != "") {
            finalBmp = drawText(finalBmp);
        }

        return finalBmp;
    }

    // dans le cas d'une nouvelel image
    private void savePhoto(Photo photo) {
        // on la sauve en BDD
        photo.setHeure(new Date());
        photo.setNomFichier("photo_" + System.currentTimeMillis() + ".jpg");

        switch (typeElement) {
            case GERANT:
                photo.setIdGerant(idElement);
                break;
            case CLE:
                photo.setIdCle(idElement);
                break;
            case VERIF:
                photo.setIdVerification(idElement);
                break;
            case DESCRIPTION:
                photo.setIdDescription(idElement);
                break;
            case PIECE:
                photo.setIdPiece(idElement);
                break;
        }

        // on regarde avant l'insertion de si on peut le dessiner par défaut
        boolean canDraw = true;
        if (datasource.size() != 0) {
            for (Photo p : datasource) {
                if (p.isFixe()) {
                    canDraw = false;
                }
            }
        }

        // Checked before the insert: with three or more photos already present, or with default
        // pinning off, the new photo is saved unpinned, even when the editor returned it pinned.
        if (datasource.size() > 2 || !prefs.getBooleanValue("IS_PHOTO_LOCK_BY_DEFAULT")) {
            photo.setFixe(false);
        }

        // Saved before it joins the list so the stored row exists when the adapter binds it.
        photo.saveToDbAndEndSave();

        datasource.add(photo);

        adapter.setDatasource(datasource);
        adapter.notifyItemInserted(datasource.size() - 1);

        // on la fixe par défaut s'il y a au plus 2 photos
        if (datasource.size() <= 2 && prefs.getBooleanValue("IS_PHOTO_LOCK_BY_DEFAULT") && !photo.isFixe()) {
            callback(GalleryAdapter.EventType.LOCK, datasource.size() - 1);
            photo.setFixe(true);
        }

        // Scrolls to the new last row so the added photo is visible.
        recyclerView.smoothScrollToPosition(datasource.size() - 1);

        toggleTvNoElement();
    }

    /**
     * Reloads the photo the drawing editor already stored and runs it through savePhoto(Photo) to
     * link it to this element and add it to the grid.
     */
    private void addPhoto(long idPhoto) {
        DBHandler handler = DBHandler.getInstance(requireContext());
        Photo photo = Photo.getPhotoFromCOLAndID(handler, "id", idPhoto);
        photo.markToSave();
        savePhoto(photo);
    }

    /**
     * Processes the bitmap and stores its bytes in a new Photo; a null bitmap fails inside
     * savePhoto, where the callers catch the NullPointerException.
     */
    private void addPhoto(Bitmap bmp) throws IOException {

        bmp = savePhoto(bmp);
        Photo photo = new Photo(DBHandler.getInstance(requireContext()));
        photo.setData(Cst.bitmapToByteArray(bmp));
        savePhoto(photo);
    }

    /**
     * Replaces the list entry with the edited photo as reloaded from the database, so the grid
     * shows the editor's changes.
     */
    private void editPhoto(long idPhoto, int posPhoto) {
        Photo photo = Photo.getPhotoFromCOLAndID(DBHandler.getInstance(
                requireActivity()), "id", idPhoto);
        datasource.set(posPhoto, photo);
        adapter.setDatasource(datasource);
        adapter.notifyItemChanged(posPhoto);
    }

    /**
     * Checks READ_MEDIA_IMAGES from Android 13 and READ_EXTERNAL_STORAGE below; when it is missing
     * it asks again, or shows a snackbar whose action asks, and returns false so the caller stops.
     */
    private boolean checkStoragePerm() {
        if (ContextCompat.checkSelfPermission(requireActivity(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(coordinatorLayout, "Vous avez refusé l'accès aux photos", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Modifier", view -> ActivityCompat.requestPermissions(requireActivity(), Cst.PERM_STORAGE, RESULT_UPDATE))
                        .show();
            } else {
                ActivityCompat.requestPermissions(requireActivity(), Cst.PERM_STORAGE, RESULT_UPDATE);
            }
            return false;
        }
        return true;
    }

    /**
     * Same pattern for the camera permission.
     */
    private boolean checkCameraPerm() {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
                Snackbar.make(coordinatorLayout, "Vous avez refusé l'accès aux photos", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Modifier", view -> ActivityCompat.requestPermissions(requireActivity(), Cst.PERM_CAMERA, RESULT_UPDATE))
                        .show();
            } else {
                ActivityCompat.requestPermissions(requireActivity(), Cst.PERM_CAMERA, RESULT_UPDATE);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startCamera();
    }

    /**
     * Opens the camera with a FileProvider Uri to a new temporary file, so the full-size capture
     * lands in imgTemp rather than in the result intent.
     */
    private void startCamera() {
        if (!checkCameraPerm()) return;

        isDialogRecreated = false;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            try {
                imgTemp = Cst.createImageFile(requireActivity());
                // deleteOnExit is a fallback; savePhoto deletes the file once its orientation is
                // read.
                imgTemp.deleteOnExit();
            } catch (IOException e) {
                Toast.makeText(getActivity(), "Impossible de créer l'image temporaire", Toast.LENGTH_LONG).show();
            }
            // If the file could not be created the camera is not launched, since there would be
            // nowhere to write.
            if (imgTemp != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(), "com.alridor.edlweb2.fileprovider", imgTemp));
                startActivityForResult(takePictureIntent, REQUEST_CODE_PHOTO);
            }
        } else {
            Toast.makeText(getActivity(), "Impossible d'accéder à l'appareil photo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks one or more JPEG images through the content picker; results arrive under
     * REQUEST_CODE_GALLERY.
     */
    private void startGallery() {
        if (!checkStoragePerm()) return;
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/jpeg");
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg"});
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Opens the drawing editor for a new picture and passes how many photos are already pinned, so
     * the editor knows whether another may be pinned.
     */
    private void startDraw() {
        Intent drawIntent = new Intent(getActivity(), EditPhotoActivity.class);
        Bundle bundle = new Bundle();
        // envoie le nombre d'élements à true
        int nbFixe = 0;
        for (Photo p : datasource) {
            if (p.isFixe()) nbFixe++;
        }

        bundle.putInt("nb_fixe", nbFixe);
        drawIntent.putExtras(bundle);
        // Started from the activity, so the result reaches this dialog only if the activity
        // forwards REQUEST_CODE_DRAW to it.
        getActivity().startActivityForResult(drawIntent, REQUEST_CODE_DRAW);
    }

    @Override
    public void callback(GalleryAdapter.EventType eventType, int position) {
        switch (eventType) {
            case CLICK: {
                Intent drawIntent = new Intent(getActivity(), EditPhotoActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("pos_photo", position);

                long idPhoto = datasource.get(position).getId();
                bundle.putLong("id_photo", idPhoto);

                // envoie le nombre d'élements à true
                int nbFixe = 0;
                for (Photo p : datasource) {
                    if (p.isFixe()) nbFixe++;
                }

                // The clicked photo is excluded from the pinned count, so the editor gets the
                // number of other pinned photos; with two pinned and the clicked one among them,
                // it receives 1.
                if (datasource.get(position).isFixe()) nbFixe--;

                bundle.putInt("nb_fixe", nbFixe);


                drawIntent.putExtras(bundle);
                getActivity().startActivityForResult(drawIntent, REQUEST_CODE_DRAW);
            }
            break;

            case LONGCLICK: {
                DialogFragment dial = ContextMenuDialog.newInstance(ItemType.PHOTO, position, datasource.get(position).isFixe());
                // The menu reports back through onActivityResult with
                // ContextMenuDialog.REQUESTCODE and the item position.
                dial.setTargetFragment(this, ContextMenuDialog.REQUESTCODE);
                dial.show(getFragmentManager(), "ContextMenuDialog");
            }
            break;
            case INFO: {
                // Title editor with a 50-character limit; it returns the new value and position
                // under EditValueDialog.REQUESTCODE.
                DialogFragment dialog = EditValueDialog.newInstance("Photo", "Intitulé", datasource.get(position).getIntitule(), position, 50);
                dialog.setTargetFragment(this, EditValueDialog.REQUESTCODE);
                dialog.show(getFragmentManager(), "EditValueDialog");
            }
            break;
            // At most two photos per element can be pinned: unpinning is always allowed, while
            // pinning is refused with a toast when two are already pinned; each change is saved
            // immediately.
            case LOCK: {
                // on regarde combien d'élements sont fixes
                int nbFixe = 0;
                for (Photo p : datasource) {
                    if (p.isFixe()) nbFixe++;
                }

                Photo photo = datasource.get(position);
                if (photo.isFixe()) {
                    photo.setFixe(false);
                    photo.markToSave();
                    photo.saveToDbAndEndSave();
                    adapter.notifyItemChanged(position);
                } else {
                    if (nbFixe < 2) {
                        photo.setFixe(true);
                        photo.markToSave();
                        photo.saveToDbAndEndSave();
                        adapter.notifyItemChanged(position);
                    } else {
                        Toast.makeText(getActivity(), "Vous avez déjà 2 photos fixes pour cet élément", Toast.LENGTH_LONG).show();
                    }
                }

            }
            break;
        }
    }

    /**
     * Adds custom keys to the next Crashlytics report: the temporary file path, or a marker when
     * it is null, and whether this instance was recreated since the camera started.
     */
    private void logCrash() {
        FirebaseCrashlytics.getInstance().setCustomKey("ERROR", "Null pointer exception");
        if (imgTemp == null) {
            FirebaseCrashlytics.getInstance().setCustomKey("ImageFile", "Image file null");
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("ImageFile", imgTemp.getPath());
        }

        if (isDialogRecreated) {
            FirebaseCrashlytics.getInstance().setCustomKey("DialogInstance", "Dialog got recreated");
        }
    }

    /**
     * Writes dateImg in white 12-pixel text at the top-right corner of a mutable copy of the
     * bitmap and returns that copy.
     */
    public Bitmap drawText(Bitmap bmp) {
        float scale = getResources().getDisplayMetrics().density;

        Bitmap.Config bitmapConfig = bmp.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bmp = bmp.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bmp);
        int textColor = Color.rgb(255, 255, 255);

        TextPaint textPaint = new TextPaint(Paint.LINEAR_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(false);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(false);
        // text size in pixels
        textPaint.setTextSize(12);

        Rect rect = new Rect();
        // Measures the stamp so it can be right-aligned: it starts 2 pixels plus the text width
        // from the right edge, on the top row.
        textPaint.getTextBounds(dateImg, 0, dateImg.length(), rect);
        // unutile
        int xPos = 0;
        int yPos = 0;

        xPos = (bmp.getWidth() - rect.width() - 2);

        // draw text at the top right of the Canvas
        StaticLayout sl = new StaticLayout(dateImg, textPaint, bmp.getWidth() - rect.width(),
                Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false);
        canvas.save();

        canvas.translate(xPos, yPos);

        sl.draw(canvas);
        canvas.restore();

        return bmp;
    }

    /**
     * Kinds of element a photo can belong to; each maps to one foreign-key column in onCreate and
     * one setter in savePhoto(Photo).
     */
    public enum GalleryTypeElement {
        GERANT,
        VERIF,
        DESCRIPTION,
        CLE,
        PIECE
    }
}
