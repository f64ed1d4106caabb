/*
 * Shows the report for one EDL and offers unlock and print actions for it. onCreate reads the EDL
 * id from the intent and loads the EDL to decide which menu items to show. It then adds a
 * RapportActivityFragment, which builds and displays the report from the same id. Menu visibility
 * depends on the EDL's signed, exported and PDF e-sign flags. The unlock action clears every
 * signature after a confirmation dialog, while print is passed on to the fragment.
 */
package com.alridor.edlweb2.ui.rapport;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;

public class RapportActivity extends AppCompatActivity {
    public static final String ARG_ID_EDL = "id_edl";
    public static final String ARG_HIDE_UNLOCK = "hide_unlock";
    private EDL edl;
    private boolean hideUnlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so the unlock item stays eligible unless the caller asks to hide it.
        hideUnlock = getIntent().getBooleanExtra(ARG_HIDE_UNLOCK, false);

        // 0 means the intent carries no id, and the saved state is then tried. An id of 0 or less
        // leaves edl null, which hides both menu items, but it is still handed to the fragment,
        // which rejects only -1.
        long idEdl = getIntent().getLongExtra(ARG_ID_EDL, 0);
        if (idEdl == 0 && savedInstanceState != null) {
            idEdl = savedInstanceState.getLong(ARG_ID_EDL);
        }
        if (idEdl > 0) {
            edl = EDL.getEDLFromID(DBHandler.getInstance(this), idEdl);
        }

        setContentView(R.layout.activity_rapport);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment receives the id as is and loads the EDL on its own. After a rotation the
        // fragment manager restores the one already added.
        if (savedInstanceState == null) {
            // Added only on a first creation, since otherwise a second copy would stack in the
            // container.
            RapportActivityFragment fragment = RapportActivityFragment.newInstance(idEdl);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, RapportActivityFragment.TAG)
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rapport, menu);
        // Unlock needs a loaded EDL that is signed, not exported, not PDF e-signed and not hidden
        // by the caller; any failing test hides it. For example, a signed but exported EDL shows
        // print but not unlock.
        if (edl == null || !edl.isSigned() || hideUnlock || edl.isExported() || edl.isPdfESign()) {
            MenuItem item = menu.findItem(R.id.action_unlock);
            if (item != null) {
                item.setVisible(false);
            }
        }
        // Print needs only a loaded, signed EDL that is not PDF e-signed.
        if (edl == null || !edl.isSigned() || edl.isPdfESign()) {
            MenuItem item = menu.findItem(R.id.action_print);
            if (item != null) {
                item.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_unlock) {
            // The state is checked again here; when the test fails nothing happens, yet the event
            // is still consumed by returning true.
            if (edl != null && edl.isSigned() && !edl.isExported()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AppCompatDialogStyleDelete);
                alertDialog.setTitle("Débloquer l'EDL");
                alertDialog.setIcon(R.drawable.ic_warning_black_36dp);
                alertDialog.setMessage("Attention !\nSi vous débloquez cet EDL toutes les signatures seront " +
                        "effacées !");
                // On confirmation this marks the EDL unsigned, clears the edition time, deletes
                // the landlord, tenant and initials signature records and each co-tenant
                // signature, saves, then finishes the activity.
                alertDialog.setPositiveButton("Débloquer", (dialogInterface, i) -> {
                    edl.setSigned(false);
                    EditionSignature edlSig = edl.getEditionSignature();
                    edlSig.setHeureEdition(null);
                    if (edlSig.getSignatureBailleur() != null)
                        edlSig.getSignatureBailleur().deleteFromDB();
                    if (edlSig.getSignatureLocataire() != null)
                        edlSig.getSignatureLocataire().deleteFromDB();
                    if (edlSig.getSignatureParaphe() != null)
                        edlSig.getSignatureParaphe().deleteFromDB();
                    edlSig.markToSave();
                    // The co-tenant list may be null, and null entries or co-tenants without a
                    // signature are skipped.
                    if (edl.getIdentites().getLocataire().getColocataires() != null) {
                        for (Colocataire coloc : edl.getIdentites().getLocataire().getColocataires()) {
                            if (coloc != null && coloc.getSignature() != null)
                                coloc.getSignature().deleteFromDB();
                        }
                    }
                    // The EditionSignature was marked on its own before this, and both are then
                    // written by the single save call.
                    edl.markToSave();
                    edl.saveToDbAndEndSave();
                    finish();
                });
                alertDialog.setNegativeButton("Annuler", null);
                alertDialog.create().show();
            }
            return true;
        }

        if (id == R.id.action_print) {
            // Returning false lets the fragment manager pass the item on to the fragment's
            // onOptionsItemSelected, which starts printing.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
