/*
 * Reuses the EDL screen layout to host ListRapportFragment under the layout's toolbar. Its up
 * arrow closes the activity and goes back to the screen that opened it.
 */
package com.alridor.edlweb2.ui.home;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.SlidingTabLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import butterknife.ButterKnife;

/**
 * Hosts the list of reports, opened from the home screen's menu.
 */
public class ListRapportActivity extends AppCompatActivity {

    private static final String LIST_RAPPORT_FRAGMENT_TAG = "list_rapport_fragment_tag";

    /**
     * Of these fields, only toolbar and drawerLayout are read in this class.
     */
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    SlidingTabLayout tabLayout;
    RelativeLayout layoutTop;
    RelativeLayout frameTopNP;
    FloatingActionButton fabNP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edl);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Follows setSupportActionBar, since the action bar exists only once the toolbar is set.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.action_rapport);
        // The report list has no sections to open from a drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Only on first creation. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new ListRapportFragment(), LIST_RAPPORT_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes instead of navigating to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
