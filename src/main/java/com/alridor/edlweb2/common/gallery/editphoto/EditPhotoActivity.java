/*
 * Runs a full-screen photo editor where the user draws over a photo, crops it, edits its intitule
 * and fixed flag, then saves it, deletes it or leaves. The activity reads the photo id, position
 * and fixed-photo count from its intent and passes them to the nested fragment as arguments. On
 * back press it asks that fragment whether anything changed. The fragment loads the Photo, shows
 * its bitmap in an ImageView under a PaintView overlay, and on save merges both layers into bytes
 * stored in the Photo. Results go back to the caller in the launching intent, with one of the
 * RESULT_ codes below.
 */
package com.alridor.edlweb2.common.gallery.editphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.common.Photo;
import com.alridor.edlweb2.ui.edl.fragments.EditValueDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditPhotoActivity extends AppCompatActivity {
    /**
     * These keys serve both the activity extras and the fragment arguments bundle, and
     * ARG_ID_PHOTO also carries a new photo's id back in the result intent.
     */
    public static final String ARG_ID_PHOTO = "id_photo";
    public static final String ARG_POS_PHOTO = "pos_photo";
    public static final String ARG_NB_FIXE = "nb_fixe";
    /**
     * -2 keeps delete apart from the platform's RESULT_OK (-1) and RESULT_CANCELED (0), and the
     * caller tells an edit (3) from an add (2).
     */
    public static final int RESULT_DELETE = -2;
    public static final int RESULT_EDIT = 3;
    public static final int RESULT_ADD = 2;
    /**
     * This is reassigned in onCreate after recreation, so it points at the fragment actually
     * attached to the container, which onBackPressed queries.
     */
    private EditPhotoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_36dp);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent().getExtras() != null) {
            // A missing id or position defaults to -1, which the fragment treats as a new photo;
            // when extras exist, only the fixed count is mandatory.
            long idPhoto = getIntent().getExtras().getLong(ARG_ID_PHOTO, -1);
            int posPhoto = getIntent().getExtras().getInt(ARG_POS_PHOTO, -1);
            int nbFixe = getIntent().getExtras().getInt(ARG_NB_FIXE, -1);
            if (nbFixe == -1) throw new IllegalArgumentException("nbFixe not specified");
            fragment = EditPhotoFragment.newInstance(idPhoto, posPhoto, nbFixe);
        } else {
            // Without extras the fragment gets -1 for all three values, so it edits a new, empty
            // Photo.
            fragment = EditPhotoFragment.newInstance(-1, -1, -1);
        }
        // On a fresh start the fragment is added. After recreation the manager restores the old
        // fragment, so the instance built above is dropped in favour of the one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            fragment = (EditPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_photo, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The activity closes without asking only when neither the crop flag nor the PaintView
        // reports changes.
        if (!fragment.isEdited()) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatDialogMinWidthStyle);
            builder.setTitle("Attention");
            builder.setMessage("Quitter cette fenêtre et perdre les modifications ?");
            // A null listener just dismisses the dialog and keeps the user in the editor, while
            // Quitter finishes without setting any result.
            builder.setPositiveButton("Continuer à modifier", null);
            builder.setNegativeButton("Quitter", (dialog, which) -> finish());
            builder.create().show();
        }
    }


    /**
     * Holds the editing state: the Photo record, the background bitmap backBmp, the PaintView
     * strokes drawn over it, and the screen orientation it requested.
     */
    public static class EditPhotoFragment extends Fragment {
        private PaintView pView;
        private ImageButton btnColorPicker;
        private ImageButton btnPencil;
        private ImageButton btnGummy;
        private ImageButton btnSettings;
        private ImageButton btnCrop;
        private ImageButton btnClear;
        private ImageButton btnInfo;
        private ImageButton btnLock;
        private ImageView imgView;
        private Bitmap backBmp;
        /**
         * Temporary file written before a crop and on each full initDrawView run; it is deleted
         * once the crop activity answers.
         */
        private File imgTemp;
        /**
         * Set only after a successful crop, because a crop replaces backBmp and leaves the
         * PaintView's own edit state untouched.
         */
        private boolean edited;
        private Photo photo;
        /**
         * Count of photos already fixed for the element, given by the caller; a value of 2 or more
         * blocks the lock toggle.
         */
        private int nbFixe;
        /**
         * Last orientation requested by initDrawView, or -1 before the first request.
         */
        private int currentOrientation = -1;
        /**
         * True while an orientation switch requested by initDrawView is pending;
         * onConfigurationChanged then finishes the setup.
         */
        private boolean configWillChange = false;

        public static EditPhotoFragment newInstance(long idPhoto, int posPhoto, int nbFixe) {
            EditPhotoFragment fragment = new EditPhotoFragment();
            Bundle args = new Bundle();
            args.putLong(ARG_ID_PHOTO, idPhoto);
            args.putInt(ARG_POS_PHOTO, posPhoto);
            args.putInt(ARG_NB_FIXE, nbFixe);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() == null) throw new IllegalArgumentException("no arguments specified");
            long idPhoto = getArguments().getLong(ARG_ID_PHOTO);
            // A positive id loads the stored Photo through its id column; -1 or 0 creates a new,
            // unsaved Photo.
            if (idPhoto > 0) {
                photo = Photo.getPhotoFromCOLAndID(DBHandler.getInstance(getActivity()), "id", idPhoto);
            } else {
                photo = new Photo(DBHandler.getInstance(getActivity()));
            }
            nbFixe = getArguments().getInt(ARG_NB_FIXE);
            // Needed for the fragment to receive the save and delete menu selections.
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            // Close finishes without a result; control then falls through to the super call, since
            // the id matches neither action below.
            if (id == android.R.id.home) {
                getActivity().finish();
            }

            if (id == R.id.action_save) {
                if (photo != null) {
                    // Checked before setData, because save() fills the data and would make every
                    // photo look existing.
                    boolean isNew = photo.getData() == null || photo.getData().length <= 0;
                    photo.setData(save());
                    photo.markToSave();
                    photo.saveToDbAndEndSave();
                    if (!isNew)
                        getActivity().setResult(EditPhotoActivity.RESULT_EDIT, getActivity().getIntent());
                    else {
                        // A new photo's id is read after saveToDbAndEndSave and put into the
                        // launching intent, which also serves as the result intent.
                        getActivity().getIntent().putExtra(ARG_ID_PHOTO, photo.getId());
                        getActivity().setResult(EditPhotoActivity.RESULT_ADD, getActivity().getIntent());
                    }
                }
                getActivity().finish();
                return true;
            }
            if (id == R.id.action_delete) {
                if (photo == null)
                    getActivity().finish();
                else {
                    // Nothing is removed here; the caller gets RESULT_DELETE together with its
                    // original extras, including the position.
                    getActivity().setResult(EditPhotoActivity.RESULT_DELETE, getActivity().getIntent());
                    getActivity().finish();
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Returns true after a crop or when the PaintView reports changes, and false before the
         * view exists.
         */
        private boolean isEdited() {
            if (edited) return true;
            if (pView == null) return false;
            return pView.isEdited();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

            View root = inflater.inflate(R.layout.fragment_edit_photo, container, false);
            pView = root.findViewById(R.id.paintView);
            btnColorPicker = root.findViewById(R.id.btnColorPicker);
            btnPencil = root.findViewById(R.id.btnPencil);
            btnGummy = root.findViewById(R.id.btnGummy);
            btnSettings = root.findViewById(R.id.btnSettings);
            btnCrop = root.findViewById(R.id.btnCrop);
            btnClear = root.findViewById(R.id.btnClear);
            btnInfo = root.findViewById(R.id.btnInfo);
            btnLock = root.findViewById(R.id.btnLock);
            imgView = root.findViewById(R.id.imageView);
            RelativeLayout rlBtnPencil = root.findViewById(R.id.rlBtnPencil);
            RelativeLayout rlBtnGummy = root.findViewById(R.id.rlBtnGummy);

            // The brush and eraser icons are wrapped once and shared with the click listeners,
            // which retint them to show the active tool.
            final Drawable brushIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_brush_black_36dp));

            DrawableCompat.setTint(brushIcon, Color.WHITE);
            btnPencil.setImageDrawable(brushIcon);

            final Drawable eraserIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_eraser));

            DrawableCompat.setTint(eraserIcon, Color.WHITE);
            btnGummy.setImageDrawable(eraserIcon);

            Drawable infoIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_info_outline_white_36dp));
            DrawableCompat.setTint(infoIcon, Color.WHITE);
            btnInfo.setImageDrawable(infoIcon);

            // Both lock icons are prepared here and swapped to match photo.isFixe().
            Drawable lockIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_white_36dp));
            DrawableCompat.setTint(lockIcon, Color.WHITE);

            Drawable lockOpenIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_open_white_36dp));
            DrawableCompat.setTint(lockOpenIcon, Color.WHITE);


            btnColorPicker.setBackgroundColor(pView.getColor());
            btnColorPicker.setOnClickListener((View v) -> {

                ColorPickerDialog d = ColorPickerDialog.newInstance(pView.getColor());

                d.setTargetFragment(EditPhotoFragment.this, ColorPickerDialog.REQUESTCODE);
                d.show(getFragmentManager(), "ColorPickerDialog");
            });

            btnPencil.setOnClickListener((View v) -> {
                rlBtnPencil.setSelected(true);
                rlBtnGummy.setSelected(false);
                // The red accent marks the active tool and white the inactive one.
                DrawableCompat.setTint(brushIcon, ContextCompat.getColor(requireContext(), R.color.redAccent));
                btnPencil.setImageDrawable(brushIcon);
                DrawableCompat.setTint(eraserIcon, Color.WHITE);
                btnGummy.setImageDrawable(eraserIcon);
                pView.setErase(false);
            });
            // Fired right after its listener is set, so editing starts in brush mode with the
            // pencil highlighted.
            btnPencil.performClick();
            btnGummy.setOnClickListener((View v) -> {
                rlBtnGummy.setSelected(true);
                rlBtnPencil.setSelected(false);
                DrawableCompat.setTint(eraserIcon, ContextCompat.getColor(requireContext(), R.color.redAccent));
                btnGummy.setImageDrawable(eraserIcon);
                DrawableCompat.setTint(brushIcon, Color.WHITE);
                btnPencil.setImageDrawable(brushIcon);
                pView.setErase(true);
            });

            Drawable clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_block_white_36dp));
            DrawableCompat.setTint(clearIcon, Color.WHITE);
            btnClear.setImageDrawable(clearIcon);
            btnClear.setOnClickListener((View v) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogMinWidthStyle);
                builder.setTitle("Effacer");
                builder.setMessage("Effacer tous les dessins ?");
                // This clears only the drawn strokes; the background photo stays.
                builder.setPositiveButton("Effacer", (DialogInterface dialog, int which) -> pView.clear());
                builder.setNegativeButton("Annuler", null);
                builder.create().show();
            });
            // Writes the current merged image, photo plus strokes, to a temporary file and hands
            // that file to a system crop activity.
            btnCrop.setOnClickListener((View v) -> {
                imgTemp = null;
                try {
                    imgTemp = Cst.createImageFile(getActivity());
                    imgTemp.deleteOnExit();
                    try (FileOutputStream fos = new FileOutputStream(imgTemp)) {
                        fos.write(save());
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Impossible de créer l'image temporaire", Toast.LENGTH_SHORT).show();
                }
                // imgTemp is null when file creation failed, and then no crop starts.
                if (imgTemp != null) {
                    try {
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        cropIntent.setDataAndType(Uri.fromFile(imgTemp), "image/*");
                        cropIntent.putExtra("crop", "true");
                        // Asks the crop activity to return the cropped bitmap in the result extras
                        // under "data", which onActivityResult reads.
                        cropIntent.putExtra("return-data", true);
                        startActivityForResult(cropIntent, REQUEST_CODE_CROP);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getActivity(), "Votre appareil ne supporte pas cette fonctionnalité", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btnSettings.setOnClickListener((View v) -> {
                ParamEditPhotoDialog d = ParamEditPhotoDialog.newInstance(pView.getBrushSize(), pView.isBlur(), pView.isEmboss());
                d.setTargetFragment(EditPhotoFragment.this, ParamEditPhotoDialog.REQUESTCODE);
                d.show(getFragmentManager(), "ParamEditPhotoDialog");
            });
            // Only a photo with stored bytes gets a background bitmap, a lock icon and an initial
            // layout. A new photo keeps backBmp null and is drawn on the bare PaintView.
            if (photo != null && photo.getData() != null && photo.getData().length > 0) {
                backBmp = Cst.byteArrayToBitmap(photo.getData());
                btnLock.setImageDrawable(photo.isFixe() ? lockIcon : lockOpenIcon);
                initDrawView();
            }
            btnLock.setOnClickListener((v) -> {
                // With nbFixe 2 the toast shows, and with nbFixe 1 the flag flips. The change is
                // kept in memory until save.
                if (nbFixe < 2) {
                    photo.setFixe(!photo.isFixe());
                    btnLock.setImageDrawable(photo.isFixe() ? lockIcon : lockOpenIcon);
                } else
                    Toast.makeText(getActivity(), "Vous avez déjà 2 photos fixes pour cet élément", Toast.LENGTH_LONG).show();
            });
            btnInfo.setOnClickListener((v) -> {
                // The answer arrives in onActivityResult under EditValueDialog.REQUESTCODE.
                EditValueDialog d = EditValueDialog.newInstance("Photo", "Intitulé", photo.getIntitule(), 0, 50);
                d.setTargetFragment(EditPhotoFragment.this, EditValueDialog.REQUESTCODE);
                d.show(getFragmentManager(), "EditValueDialog");
            });
            return root;
        }

        /**
         * Locks the orientation to the photo's shape and lays the PaintView over the displayed
         * image. Height >= width picks portrait, so an 800 wide by 600 high photo goes landscape
         * and a square one goes portrait.
         */
        private void initDrawView() {
            pView.clear();// on nettoie le dessin si la backBmp change
            if (backBmp.getHeight() >= backBmp.getWidth()) {
                // Only a switch between the two orientations sets the flag; the first call, with
                // currentOrientation at -1, never defers.
                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    configWillChange = true;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            } else {
                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                    configWillChange = true;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            // Setup stops here and runs again from onConfigurationChanged once the rotation has
            // happened.
            if (configWillChange) return;
            imgTemp = null;
            try {
                imgTemp = Cst.createImageFile(getActivity());
                imgTemp.deleteOnExit();
                try (FileOutputStream fos = new FileOutputStream(imgTemp)) {
                    fos.write(Cst.bitmapToByteArray(backBmp));
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Impossible de créer l'image temporaire", Toast.LENGTH_SHORT).show();
            }
            // Glide decodes the bitmap bytes with fitCenter. Once they are shown, the PaintView is
            // resized to the drawable's bounds and centred, so the strokes cover the same area as
            // the photo.
            Glide.with(getActivity())
                    .applyDefaultRequestOptions(new RequestOptions()
                            .fitCenter()).asBitmap().load(Cst.bitmapToByteArray(backBmp)).into(new BitmapImageViewTarget(imgView) {
                @Override
                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                    super.onResourceReady(resource, transition);
                    Rect bounds = imgView.getDrawable().getBounds();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = bounds.width();
                    layoutParams.height = bounds.height();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    pView.setLayoutParams(layoutParams);
                }
            });

            // Transparent, so the ImageView underneath shows through between strokes.
            pView.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Flattens the editor into bytes. The PaintView's drawing cache is copied, and when a
         * background exists it is scaled to the drawing's size and drawn first, with the strokes
         * on top. For example, a 1080x720 overlay and a 4000x3000 photo give a 1080x720 result.
         * Without a background only the strokes are returned.
         */
        private byte[] save() {
            pView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            pView.buildDrawingCache();
            // The copy is needed because disabling the cache on the next line releases the cache
            // bitmap.
            Bitmap bmpDrawing = Bitmap.createBitmap(pView.getDrawingCache());
            pView.setDrawingCacheEnabled(false);
            Bitmap bmp = null;
            if (backBmp != null) {
                bmp = Bitmap.createBitmap(bmpDrawing.getWidth(), bmpDrawing.getHeight(), bmpDrawing.getConfig());
                Canvas canvasSave = new Canvas(bmp);
                // backBmp itself is replaced by the scaled copy, so later saves and crops start
                // from this size.
                backBmp = Bitmap.createScaledBitmap(backBmp, bmpDrawing.getScaledWidth(canvasSave), bmpDrawing.getScaledHeight(canvasSave), true);
                canvasSave.drawBitmap(backBmp, new Matrix(), null);
                canvasSave.drawBitmap(bmpDrawing, 0, 0, null);
            }

            if (bmp != null)
                return Cst.bitmapToByteArray(bmp);
            else if (bmpDrawing != null)
                return Cst.bitmapToByteArray(bmpDrawing);
            else
                return null;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == ColorPickerDialog.REQUESTCODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra falls back to 0 here, and below to size 1 with blur and
                    // emboss off.
                    int color = data.getIntExtra("color", 0);
                    pView.setBrushColor(color);
                    btnColorPicker.setBackgroundColor(color);
                }
            } else if (requestCode == ParamEditPhotoDialog.REQUESTCODE) {
                if (resultCode == Activity.RESULT_OK) {
                    int size = data.getIntExtra("size", 1);
                    boolean blur = data.getBooleanExtra("blur", false);
                    boolean emboss = data.getBooleanExtra("emboss", false);
                    pView.setBrushSize(size);
                    pView.setBlur(blur);
                    pView.setEmboss(emboss);
                }
            } else if (requestCode == REQUEST_CODE_CROP) {
                if (resultCode == Activity.RESULT_OK) {
                    // A crop replaces backBmp without touching the strokes. initDrawView then
                    // clears the strokes and lays out again for the new size.
                    edited = true;
                    Bundle extras = data.getExtras();
                    backBmp = extras.getParcelable("data");
                    if (imgTemp != null) imgTemp.delete();
                    initDrawView();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (imgTemp != null) imgTemp.delete();
                }
            } else if (requestCode == EditValueDialog.REQUESTCODE) {
                if (resultCode == EditValueDialog.EVENT_EDIT_VALUE) {
                    String data2 = data.getStringExtra("value");
                    // The text stays in memory until a save stores the Photo.
                    photo.setIntitule(data2);
                }
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // The flag is reset first, so initDrawView finds the matching orientation and runs to
            // the end instead of deferring again.
            if (configWillChange) {
                configWillChange = false;
                initDrawView();
            }
        }
    }
    /**
     * Request code that identifies the crop activity's answer in onActivityResult.
     */
    private static final int REQUEST_CODE_CROP = 1338;

}
