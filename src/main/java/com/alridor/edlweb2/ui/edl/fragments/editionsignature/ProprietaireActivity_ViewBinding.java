/*
 * Fills ProprietaireActivity's annotated view fields from views found by id under a root view. It
 * fails when a view is missing or has the wrong type, and it routes focus changes of the three
 * edit fields to onEtFocusChange. The three views are kept so unbind can remove their listeners.
 * unbind nulls all bound fields and can succeed only once.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

public class ProprietaireActivity_ViewBinding implements Unbinder {
  private ProprietaireActivity target;

  private View etRepresenteParView;
  private View etRepresenteParQualiteView;
  private View tvSirenView;

  public ProprietaireActivity_ViewBinding(ProprietaireActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run before this.
    this(target, target.getWindow().getDecorView());
  }

  public ProprietaireActivity_ViewBinding(final ProprietaireActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cardSave = Utils.findRequiredViewAsType(source, R.id.cardSave, "field 'cardSave'", CardView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    // Looked up as a View before the cast, so the same instance is stored and gets the focus
    // listener.
    view = Utils.findRequiredView(source, R.id.etRepresentePar, "field 'etRepresentePar' and method 'onEtFocusChange'");
    target.etRepresentePar = Utils.castView(view, R.id.etRepresentePar, "field 'etRepresentePar'", EditText.class);
    etRepresenteParView = view;
    // Each of the three fields gets its own listener, all calling the one activity method with the
    // view and focus flag.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.etRepresenteParQualite, "field 'etRepresenteParQualite' and method 'onEtFocusChange'");
    target.etRepresenteParQualite = Utils.castView(view, R.id.etRepresenteParQualite, "field 'etRepresenteParQualite'", EditText.class);
    etRepresenteParQualiteView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSiren, "field 'tvSiren' and method 'onEtFocusChange'");
    target.tvSiren = Utils.castView(view, R.id.tvSiren, "field 'tvSiren'", EditText.class);
    tvSirenView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEtFocusChange(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    ProprietaireActivity target = this.target;
    // Throws on a repeated call, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a failure midway still leaves the binding marked as
    // released.
    this.target = null;

    target.toolbar = null;
    target.cardSave = null;
    target.scrollView = null;
    target.tvName = null;
    target.etRepresentePar = null;
    target.etRepresenteParQualite = null;
    target.tvSiren = null;

    // Removing the listeners keeps later focus changes from calling back into the activity.
    etRepresenteParView.setOnFocusChangeListener(null);
    etRepresenteParView = null;
    etRepresenteParQualiteView.setOnFocusChangeListener(null);
    etRepresenteParQualiteView = null;
    tvSirenView.setOnFocusChangeListener(null);
    tvSirenView = null;
  }
}
