package com.alridor.edlweb2.ui.edl;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.SlidingTabLayout;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.EDL;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import butterknife.ButterKnife;

/**
 * Editor of one unsigned EDL, opened from the home list with the long extra "id_edl". Its drawer
 * lists the sections of the EDL.
 */
public class EdlActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String ARG_ID_EDL = "id_edl";

    NavigationView navigationView;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    SlidingTabLayout tabLayout;
    RelativeLayout layoutTop;
    RelativeLayout frameTopNP;
    FloatingActionButton fabNP;

    private EDL edl;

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

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.inflateMenu(R.menu.drawer_edl);
        navigationView.setNavigationItemSelectedListener(this);
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_fiche));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        item.setChecked(true);
        toolbar.setTitle(item.getTitle());
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
