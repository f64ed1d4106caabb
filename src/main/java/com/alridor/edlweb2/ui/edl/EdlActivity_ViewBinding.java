/*
 * Binds the view fields of EdlActivity to the views with matching ids in its layout, and clears
 * them again on unbind. The one-argument constructor searches from the window's decor view, so it
 * must run after the activity has set its content view. Each lookup is required: a missing id, or
 * a view of the wrong class, makes the lookup throw, and the message names the field. unbind may
 * run only once; a second call throws IllegalStateException because the target reference is
 * already null.
 */
package com.alridor.edlweb2.ui.edl;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.SlidingTabLayout;

public class EdlActivity_ViewBinding implements Unbinder {
    private EdlActivity target;

    public EdlActivity_ViewBinding(EdlActivity target) {
        // Uses the decor view as the search root so that every id in the activity's whole window,
        // toolbar included, can be found.
        this(target, target.getWindow().getDecorView());
    }

    public EdlActivity_ViewBinding(EdlActivity target, View source) {
        this.target = target;

        target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'navigationView'", NavigationView.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", SlidingTabLayout.class);
        target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layoutTop, "field 'layoutTop'", RelativeLayout.class);
        target.frameTopNP = Utils.findRequiredViewAsType(source, R.id.frameTopNP, "field 'frameTopNP'", RelativeLayout.class);
        target.fabNP = Utils.findRequiredViewAsType(source, R.id.fabNP, "field 'fabNP'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        // Copies the target to a local before clearing the field, so the later nulling still
        // reaches the activity.
        EdlActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navigationView = null;
        target.drawerLayout = null;
        target.toolbar = null;
        target.tabLayout = null;
        target.layoutTop = null;
        target.frameTopNP = null;
        target.fabNP = null;
    }
}
