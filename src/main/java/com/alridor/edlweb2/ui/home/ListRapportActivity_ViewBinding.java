/*
 * Binds ListRapportActivity's view fields to views in its layout through Butterknife's Utils, and
 * clears them again on unbind. The single-argument constructor looks views up from the activity
 * window's decor view. Each lookup is required, so a missing id or a view of the wrong type fails
 * with an exception naming the field. unbind nulls every bound field and works only once; a second
 * call throws IllegalStateException.
 */
package com.alridor.edlweb2.ui.home;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.SlidingTabLayout;

public class ListRapportActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which checks it to reject a repeated unbind.
   */
  private ListRapportActivity target;

  @UiThread
  public ListRapportActivity_ViewBinding(ListRapportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListRapportActivity_ViewBinding(ListRapportActivity target, View source) {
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
    ListRapportActivity target = this.target;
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
