package com.alridor.edlweb2.ui.edl;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.SlidingTabLayout;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;
import com.alridor.edlweb2.ui.edl.fragments.FicheEdlFragment;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.EditionSignatureFragmentV2;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.SignatureDialog;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.TypeSignature;
import com.alridor.edlweb2.ui.edl.fragments.lieuxloues.LieuxLouesFragment;
import com.alridor.edlweb2.ui.edl.fragments.piecesparpieces.PiecesParPiecesFragment;
import com.alridor.edlweb2.ui.edl.fragments.remisecles.RemiseClesFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.Date;

import butterknife.ButterKnife;

/**
 * Editor of one unsigned EDL, opened from the home list with the long extra "id_edl". Its drawer
 * lists the sections of the EDL; the chosen one fills the container, and the top panel (tabs,
 * levels header) and its FAB are shown for the sections that use them. Once every signature is
 * there, the signatures screen locks the drawer, and leaving it locks the EDL and closes the editor.
 */
public class EdlActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FragmentLoadedInterface, SignatureDialog.SignatureDialogCallback {

    public static final String ARG_ID_EDL = "id_edl";
    /** Results of the details screen and of the photo editor, started through this activity. */
    private static final int REQUEST_DETAILS = 42;
    private static final int REQUEST_DRAW = 1338;

    NavigationView navigationView;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    SlidingTabLayout tabLayout;
    RelativeLayout layoutTop;
    RelativeLayout frameTopNP;
    FloatingActionButton fabNP;

    private EDL edl;
    private ActionBarDrawerToggle toggle;
    private TextView tvDrawerTypeEdl;
    private boolean isEdlSigned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edl);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Read only here: dialogs add their own extras to this activity's intent later on.
        long idEdl = getIntent().getLongExtra(ARG_ID_EDL, -1);
        if (idEdl <= 0) {
            finish();
            return;
        }
        edl = EDL.getEDLFromID(DBHandler.getInstance(this), idEdl);
        toolbar.setSubtitle(edl.getNumDossier());

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // While the drawer is locked the toolbar shows a back arrow instead.
        toggle.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        toggle.setToolbarNavigationClickListener(view -> onBackPressed());

        navigationView.inflateMenu(R.menu.drawer_edl);
        navigationView.setNavigationItemSelectedListener(this);
        tvDrawerTypeEdl = navigationView.inflateHeaderView(R.layout.nav_header_edl).findViewById(R.id.tvDrawerTypeEdl);
        setDrawerTypeEdl(edl.getType());
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_fiche));
        }
    }

    private Fragment currentSection() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Fragment section = null;
        String tag = null;
        if (id == R.id.nav_fiche) {
            section = FicheEdlFragment.newInstance(edl.getId());
            tag = FicheEdlFragment.TAG;
        } else if (id == R.id.nav_lieux_loues) {
            section = LieuxLouesFragment.newInstance(edl.getLieuxLoues().getId(), edl.getId());
            tag = LieuxLouesFragment.TAG;
        } else if (id == R.id.nav_pieces) {
            section = PiecesParPiecesFragment.newInstance(edl.getPiecesParPieces().getId(),
                    edl.getIdentites().getLogement().isMeuble());
            tag = PiecesParPiecesFragment.TAG;
        } else if (id == R.id.nav_remise_cles) {
            section = RemiseClesFragment.newInstance(edl.getRemiseCles().getId());
            tag = RemiseClesFragment.TAG;
        } else if (id == R.id.nav_edition_signature) {
            section = EditionSignatureFragmentV2.newInstance(edl.getId());
            tag = EditionSignatureFragmentV2.TAG;
        }

        // The new section shows again what it uses, once its view exists.
        layoutTop.setVisibility(View.GONE);
        frameTopNP.setVisibility(View.GONE);
        fabNP.setVisibility(View.GONE);
        tabLayout.setViewPager(null);
        // The activity's title is the one the action bar keeps after onCreate.
        setTitle(item.getTitle());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, section, tag).commit();
        item.setChecked(true);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /** The sections with tabs use the top panel; the rooms section also its levels header and FAB. */
    @Override
    public void onFragmentViewCreated(String classSimpleName) {
        boolean tabs = LieuxLouesFragment.TAG.equals(classSimpleName) || PiecesParPiecesFragment.TAG.equals(classSimpleName);
        layoutTop.setVisibility(tabs ? View.VISIBLE : View.GONE);
        if (!PiecesParPiecesFragment.TAG.equals(classSimpleName)) {
            frameTopNP.setVisibility(View.GONE);
            fabNP.setVisibility(View.GONE);
        }
    }

    /** Shows the type of the EDL in the drawer header, entering ones in red as on the home list. */
    public void setDrawerTypeEdl(String typeEdl) {
        tvDrawerTypeEdl.setTextColor(getResources().getColor("ENT".equals(typeEdl) ? R.color.redEdl : android.R.color.white));
        if ("ENT".equals(typeEdl)) {
            tvDrawerTypeEdl.setText(R.string.edl_entrant);
        } else if ("SOR".equals(typeEdl)) {
            tvDrawerTypeEdl.setText(R.string.edl_sortant);
        } else if ("EBS".equals(typeEdl)) {
            tvDrawerTypeEdl.setText(R.string.edl_sortant_bascule);
        }
    }

    /** A locked drawer keeps the user on the signatures screen. */
    public void lockDrawer(boolean lock) {
        drawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        toggle.setDrawerIndicatorEnabled(!lock);
    }

    /** Set by the signatures screen when every signature is there (or in e-signature mode). */
    public void setIsEdlSigned(boolean isEdlSigned) {
        this.isEdlSigned = isEdlSigned;
    }

    /** The signature dialog hands its drawing to the signatures screen. */
    @Override
    public void onSave(byte[] data, TypeSignature typeSignature, Integer position, long idIdentites) {
        if (currentSection() instanceof EditionSignatureFragmentV2) {
            ((EditionSignatureFragmentV2) currentSection()).saveSignature(data, typeSignature, position, idIdentites);
        }
    }

    /** Holds the sort action of the sections; each section shows or hides it. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lieux_loues, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two are started with this activity's startActivityForResult, so only the current
        // section gets them.
        if ((requestCode == REQUEST_DETAILS || requestCode == REQUEST_DRAW) && currentSection() != null) {
            currentSection().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The gallery asks for its permissions through this activity. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentSection() != null) {
            currentSection().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (isEdlSigned && currentSection() instanceof EditionSignatureFragmentV2) {
            // Leaving the signed EDL locks it, unless the screen shows errors to correct first.
            if (!((EditionSignatureFragmentV2) currentSection()).hasErrors()) {
                edl.setSigned(true);
                edl.updateLockStatus();
                EditionSignature editionSignature = edl.getEditionSignature();
                editionSignature.setHeureEdition(new Date());
                editionSignature.updateHeureEdition();
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }
}
