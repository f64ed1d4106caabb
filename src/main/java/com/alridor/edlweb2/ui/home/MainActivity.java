/*
 * Hosts the toolbar and MainFragment, empties the app's document directory each time the activity
 * is created, routes options-menu items, and requires a second back press within two seconds to
 * leave. exitApp is the only state shared between onBackPressed and the delayed reset it
 * schedules.
 */
package com.alridor.edlweb2.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    private static final String MAIN_FRAGMENT_TAG = "main_fragment_tag";
    /**
     * Set by the first back press and cleared 2000 ms later; a press while it is set exits.
     */
    boolean exitApp = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runs on every onCreate, including recreation after a configuration change, so nothing in
        // the docs directory survives from one creation to the next.
        cleanDocsDir();
        MainFragment mainFragment = new MainFragment();
        // After recreation the fragment manager restores the existing MainFragment, so it is added
        // only on a fresh start; the instance built just above is otherwise discarded.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mainFragment, MAIN_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        final int id = item.getItemId();

        // Returning false lets the framework offer these items to the fragments' own
        // onOptionsItemSelected.
        if (id == R.id.action_config) {
            return false;
        }
        if (id == R.id.action_account) {
            return false;
        }
        if (id == R.id.action_sync) {
            return false;
        }

        if (id == R.id.action_changelog) {
            final ChangelogDialog mChangelogDialog = ChangelogDialog.newInstance();
            mChangelogDialog.show(getSupportFragmentManager(), "ChangelogDialog");
            return true;
        }

        if (id == R.id.action_about) {
            final AboutDialog dialog = AboutDialog.newInstace();
            dialog.show(getSupportFragmentManager(), "AboutDialog");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(exitApp) {
            super.onBackPressed();
            return;
        }
        exitApp = true;
        Toast.makeText(this, "Appuyez à nouveau pour quitter l'application", Toast.LENGTH_SHORT).show();

        // The Handler posts to the main thread's looper, so the reset runs on the UI thread after
        // 2000 ms.
        new Handler().postDelayed(() -> {
            exitApp = false;
        }, 2000);


    }

    private void cleanDocsDir() {
        File docsPath = Cst.getAppDocPath(this);
        // Cst.getAppDocPath may return null, and deletion is skipped then and when the directory
        // does not exist.
        if (docsPath!=null) {
            if (docsPath.exists()) {
                Cst.deleteRecursive(docsPath);
            }
        }
    }
}
