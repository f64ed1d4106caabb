/*
 * Shows a dialog in which a tenant draws a signature or initials on a PaintView, or views and
 * deletes one already stored, and passes the result to the host activity through
 * SignatureDialogCallback. newInstance packs the arguments. onCreateDialog reads them back,
 * reloads the co-tenants from the database by id, keeps only those other than the current identity
 * that have no signature data, and wires up the toolbar and the switch. On save, the drawn bitmap
 * is passed once for the current identity. When the switch is on, a second capture taken after a
 * sentence is stamped is passed either for each checked co-tenant or again for the current
 * identity. The host must implement the callback, which onAttach enforces and onDetach clears.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.SignatureColocAdapter;
import com.alridor.edlweb2.common.gallery.editphoto.PaintView;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.identites.Colocataire;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SignatureDialog extends DialogFragment {

    public static final String ARG_DATA = "data";
    public static final String ARG_TYPE = "type";
    public static final String ARG_POSITION = "position";
    public static final String ARG_ID_IDENTITE = "idIdentite";
    public static final String ARG_COLOCATAIRES = "colocataires";

    public static final String TAG = "SignatureDialog";

    /**
     * Called once for each saved image. data is null when nothing was drawn, and position is null
     * for images saved on behalf of other co-tenants.
     */
    public interface SignatureDialogCallback {
        void onSave(byte[] data, TypeSignature typeSignature, Integer position, long idIdentites);
    }
    /**
     * Set in onAttach and cleared in onDetach, so the save handler can reach the host only while
     * the fragment is attached.
     */
    private SignatureDialogCallback callback;

    private byte[] data;
    /**
     * The co-tenant whose id equals idIdentites, found while filtering; it stays null if none
     * matches.
     */
    private Colocataire colocataireCourant;
    private TypeSignature typeSignature;
    private int position;
    private long idIdentites;
    /**
     * After onCreateDialog this holds only the filtered co-tenants, and its indexes line up with
     * colocListChecked and with the adapter rows.
     */
    private List<Colocataire> colocataires;
    /**
     * One flag per row of the co-tenant list, toggled by item clicks and reset whenever the switch
     * is turned on.
     */
    private boolean [] colocListChecked;

    /**
     * The co-tenants are put in the arguments as their ids, which a saved state can hold, and are
     * read back from the database when the dialog is built.
     */
    public static SignatureDialog newInstance(byte[] data, TypeSignature type, int position, long idIdentites, List<Colocataire> colocataires) {
        SignatureDialog fragment = new SignatureDialog();
        Bundle bundle = new Bundle();
        bundle.putByteArray(ARG_DATA, data);
        bundle.putSerializable(ARG_TYPE, type);
        bundle.putInt(ARG_POSITION, position);
        bundle.putLong(ARG_ID_IDENTITE, idIdentites);
        long[] idColocataires = new long[colocataires.size()];
        for (int i = 0; i < idColocataires.length; i++) {
            idColocataires[i] = colocataires.get(i).getId();
        }
        bundle.putLongArray(ARG_COLOCATAIRES, idColocataires);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogStyleNoTitle);

        // Arguments are present only when the dialog is built through newInstance.
        if (getArguments() == null) {
            throw new IllegalArgumentException("No args provided");
        }

        data = getArguments().getByteArray(ARG_DATA);
        typeSignature = (TypeSignature) getArguments().getSerializable(ARG_TYPE);
        position = getArguments().getInt(ARG_POSITION);
        // Defaults to -1 when the key is absent.
        idIdentites = getArguments().getLong(ARG_ID_IDENTITE, -1L);
        DBHandler dbHandler = DBHandler.getInstance(requireContext());
        colocataires = new ArrayList<>();
        // Each id is looked up by the "id" column, and the list keeps the order of the ids passed
        // to newInstance.
        for (long idColocataire : getArguments().getLongArray(ARG_COLOCATAIRES)) {
            colocataires.add(Colocataire.getColocataireFromCOLAndID(dbHandler, "id", idColocataire));
        }

        // The co-tenant matching idIdentites becomes colocataireCourant, and the others are kept
        // only if they have no signature or a signature without data. Example: ids 3, 5 and 7 with
        // idIdentites 5, where only 7 has signed, give colocataireCourant 5 and the list [3].
        List<Colocataire> colocList = new ArrayList<>();
        for (Colocataire c : colocataires) {
            if (c.getId() == idIdentites) {
                colocataireCourant = c;
            } else {
                if (c.getSignature() == null || (c.getSignature() != null && c.getSignature().getData() == null)) {
                    colocList.add(c);
                }
            }
        }
        // From here on, colocataires refers to the filtered list, which both the adapter and the
        // save loop index into.
        colocataires = colocList;

        colocListChecked = new boolean[colocList.size()];

        @SuppressLint("InflateParams") View view = View.inflate(requireContext(),R.layout.dialog_signature,null);

        LinearLayout layoutTitulaires = (LinearLayout)view.findViewById(R.id.layoutTitulaires);
        final PaintView paintView = (PaintView)view.findViewById(R.id.paintView);
        paintView.setBrushSize(10);
        paintView.setBrushColor(Color.BLACK);

        final ImageView imageSignature = (ImageView)view.findViewById(R.id.imgSignature);
        final LinearLayout signatureColocLayout = (LinearLayout)view.findViewById(R.id.signatureColocLayout);
        final SwitchCompat switchTitulaires = (SwitchCompat)view.findViewById(R.id.switchTitulaires);
        // Only co-tenant and virtual-tenant signatures offer the switch for signing on behalf of
        // others, and tapping anywhere on its row toggles the switch.
        if (typeSignature == TypeSignature.LOCATAIRE_VIRTUEL || typeSignature == TypeSignature.COLOCATAIRE){
            colocListChecked = new boolean[colocataires.size()];
            layoutTitulaires.setOnClickListener(view1 -> switchTitulaires.performClick());
        }else{
            layoutTitulaires.setVisibility(View.GONE);
        }

        final ListView signatureColocList = (ListView)view.findViewById(R.id.signatureColocList);
        // A click flips both the flag and the row checkbox so the two stay in step; flag i refers
        // to colocataires.get(i).
        signatureColocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CheckBox mItemCheckbox = (CheckBox)view.findViewById(R.id.signatureColocItemCheckbox);
                if(colocListChecked[i]) {
                    colocListChecked[i] = false;
                    mItemCheckbox.setChecked(false);
                }else {
                    colocListChecked[i] = true;
                    mItemCheckbox.setChecked(true);
                }
            }
        });

        // For a virtual tenant the list stays hidden even with the switch on, because its save
        // path uses no selection. Turning the switch on rebuilds the adapter and clears every
        // tick. Turning it off only hides the list, and save ignores the ticks while the switch is
        // off.
        switchTitulaires.setOnCheckedChangeListener((compoundButton, b) -> {
            if(!b || typeSignature == TypeSignature.LOCATAIRE_VIRTUEL){
                signatureColocLayout.setVisibility(View.GONE);
            } else {
                colocListChecked = new boolean[colocataires.size()];
                signatureColocList.setAdapter(new SignatureColocAdapter(getActivity(), colocataires));
                Log.d("COLOC",""+signatureColocList.getAdapter().getCount());
                signatureColocLayout.setVisibility(View.VISIBLE);
            }
        });

        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        if (typeSignature == TypeSignature.PARAPHE) {
            toolbar.setTitle("Paraphes");
        }else{
            toolbar.setTitle("Signature");
        }
        toolbar.setNavigationIcon(R.drawable.ic_close_white_36dp);
        // Closing through the navigation icon dismisses the dialog without calling the callback.
        toolbar.setNavigationOnClickListener(view13 -> getDialog().dismiss());
        toolbar.inflateMenu(R.menu.menu_dialog_signature);
        final MenuItem saveItem = toolbar.getMenu().findItem(R.id.action_save);
        final MenuItem deleteItem = toolbar.getMenu().findItem(R.id.action_delete);
        final MenuItem eraseItem = toolbar.getMenu().findItem(R.id.action_erase);

        // Save returns true. Delete and erase fall through and return false.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_save) {
                Bitmap bitmap = null;
                // If nothing was drawn, bitmap stays null and the callback receives null data for
                // this identity.
                if (paintView.isEdited()) {
                    // Measuring with UNSPECIFIED specs and then building the drawing cache
                    // captures the current view as a bitmap copy. Disabling the cache afterwards
                    // makes the next capture rebuild it.
                    paintView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    paintView.buildDrawingCache();
                    bitmap = Bitmap.createBitmap(paintView.getDrawingCache());
                    paintView.setDrawingCacheEnabled(false);
                }

                callback.onSave(bitmap != null ? Cst.bitmapToByteArray(bitmap) : null, typeSignature, position, idIdentites);

                // The second capture is taken after drawText is called with the sentence, on the
                // same PaintView that already holds the strokes.
                if(switchTitulaires.isChecked()) {
                    if(typeSignature != TypeSignature.LOCATAIRE_VIRTUEL){
                        paintView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        paintView.drawText(colocataireCourant.fullName() +" se porte fort pour moi");
                        paintView.buildDrawingCache();
                        bitmap = Bitmap.createBitmap(paintView.getDrawingCache());
                        paintView.setDrawingCacheEnabled(false);
                        // Each checked co-tenant receives the same bytes, with position null and
                        // that co-tenant's id. Example: flags [true, false, true] save for
                        // colocataires 0 and 2.
                        for (int i=0; i < colocListChecked.length; i++){
                            if(colocListChecked[i]){
                                callback.onSave(bitmap != null ? Cst.bitmapToByteArray(bitmap) : null, typeSignature, null, colocataires.get(i).getId());
                            }
                        }
                    } else {
                        // A virtual tenant is saved a second time with the same position and
                        // identity, so the callback receives two saves and the later one carries
                        // the sentence.
                        paintView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        paintView.drawText("Je me porte fort pour les autres colocataires");
                        paintView.buildDrawingCache();
                        bitmap = Bitmap.createBitmap(paintView.getDrawingCache());
                        paintView.setDrawingCacheEnabled(false);
                        callback.onSave(bitmap != null ? Cst.bitmapToByteArray(bitmap) : null, typeSignature, position, idIdentites);
                    }
                }
                // The dialog is dismissed only after every callback has run.
                getDialog().dismiss();

                return true;
            } else if (menuItem.getItemId() == R.id.action_delete) {
                // Delete only switches the view back to drawing mode. No callback runs here, so
                // stored data is replaced only by a later save.
                imageSignature.setImageBitmap(null);
                paintView.setVisibility(View.VISIBLE);
                if (typeSignature == TypeSignature.LOCATAIRE_VIRTUEL || typeSignature == TypeSignature.COLOCATAIRE){
                    // The switch row fades in from transparent over 200 ms.
                    layoutTitulaires.setAlpha(0f);
                    layoutTitulaires.setVisibility(View.VISIBLE);
                    layoutTitulaires.animate().alpha(1f).setDuration(200);
                }
                if (saveItem != null) saveItem.setVisible(true);
                if (deleteItem != null) deleteItem.setVisible(false);
                if (eraseItem != null) eraseItem.setVisible(true);
            }

            // The item ids are distinct, so at most one of these branches runs for a click.
            if (menuItem.getItemId() == R.id.action_erase) {
                paintView.clear();
            }

            return false;
        });

        // With existing data the dialog opens in view mode: the image is shown, the paint area and
        // switch row are hidden, and only delete appears in the menu. The null checks cover items
        // missing from the inflated menu.
        if (data != null){
            imageSignature.setImageBitmap(Cst.byteArrayToBitmap(data));
            paintView.setVisibility(View.GONE);
            layoutTitulaires.setVisibility(View.GONE);
            if (saveItem != null) saveItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(true);
            if (eraseItem != null) eraseItem.setVisible(false);
        }

        builder.setView(view);

        Dialog dialog = builder.create();
        // A touch outside the dialog does not close it, so drawing near the edge cannot dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The context is the host activity, which must implement the callback; otherwise
            // attaching fails with ClassCastException.
            callback = (SignatureDialogCallback)context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement SignatureDialogCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference after detach stops the fragment from holding on to the activity.
        callback = null;
    }

}
