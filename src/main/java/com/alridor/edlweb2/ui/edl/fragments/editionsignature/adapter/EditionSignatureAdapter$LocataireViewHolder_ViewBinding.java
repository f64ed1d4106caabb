/*
 * Binds a LocataireViewHolder to its row. Seventeen required views are looked up by id and checked
 * against their declared types before being stored in holder fields: six LinearLayout sections,
 * ten TextViews and the nested eSignRecyclerView. A debouncing click listener on locataireHolder
 * calls the holder's onClick. If any id is missing from the layout, the constructor throws, so the
 * layout and the holder fields must stay in step. unbind nulls the same set of fields, detaches
 * the click listener, and throws IllegalStateException on a second call.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

public class EditionSignatureAdapter$LocataireViewHolder_ViewBinding implements Unbinder {
  private EditionSignatureAdapter.LocataireViewHolder target;

  private View locataireHolderView;

  public EditionSignatureAdapter$LocataireViewHolder_ViewBinding(final EditionSignatureAdapter.LocataireViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.adresseView = Utils.findRequiredViewAsType(source, R.id.adresseView, "field 'adresseView'", LinearLayout.class);
    target.noContactView = Utils.findRequiredViewAsType(source, R.id.noContactView, "field 'noContactView'", LinearLayout.class);
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.phoneView, "field 'phoneView'", LinearLayout.class);
    target.mobileView = Utils.findRequiredViewAsType(source, R.id.mobileView, "field 'mobileView'", LinearLayout.class);
    target.faxView = Utils.findRequiredViewAsType(source, R.id.faxView, "field 'faxView'", LinearLayout.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.emailView, "field 'emailView'", LinearLayout.class);
    target.tvAdresse = Utils.findRequiredViewAsType(source, R.id.tvAdresse, "field 'tvAdresse'", TextView.class);
    target.tvNom = Utils.findRequiredViewAsType(source, R.id.tvNom, "field 'tvNom'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tvMobile, "field 'tvMobile'", TextView.class);
    target.tvFax = Utils.findRequiredViewAsType(source, R.id.tvFax, "field 'tvFax'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'tvEmail'", TextView.class);
    target.tvRepresentePar = Utils.findRequiredViewAsType(source, R.id.tvRepresentePar, "field 'tvRepresentePar'", TextView.class);
    target.tvRepresenteParQualite = Utils.findRequiredViewAsType(source, R.id.tvRepresenteParQualite, "field 'tvRepresenteParQualite'", TextView.class);
    target.tvSiren = Utils.findRequiredViewAsType(source, R.id.tvSiren, "field 'tvSiren'", TextView.class);
    target.tvMotifConge = Utils.findRequiredViewAsType(source, R.id.tvMotifConge, "field 'tvMotifConge'", TextView.class);
    // The holder's constructor installs its ErrorAdapter and layout manager on this view right
    // after binding, so recyclerView must already be set when bind returns.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.eSignRecyclerView, "field 'recyclerView'", RecyclerView.class);
    // locataireHolder is only a click target, not a holder field. Its reference is kept so unbind
    // can clear the listener on that same view.
    view = Utils.findRequiredView(source, R.id.locataireHolder, "method 'onClick'");
    locataireHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditionSignatureAdapter.LocataireViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field set in the constructor is nulled here. The holder's own adapter and
    // callback fields are not touched by unbind.
    target.adresseView = null;
    target.noContactView = null;
    target.phoneView = null;
    target.mobileView = null;
    target.faxView = null;
    target.emailView = null;
    target.tvAdresse = null;
    target.tvNom = null;
    target.tvPhone = null;
    target.tvMobile = null;
    target.tvFax = null;
    target.tvEmail = null;
    target.tvRepresentePar = null;
    target.tvRepresenteParQualite = null;
    target.tvSiren = null;
    target.tvMotifConge = null;
    target.recyclerView = null;

    locataireHolderView.setOnClickListener(null);
    locataireHolderView = null;
  }
}
