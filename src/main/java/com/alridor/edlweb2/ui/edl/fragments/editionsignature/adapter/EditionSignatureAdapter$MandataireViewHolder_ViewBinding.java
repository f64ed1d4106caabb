/*
 * Binds a MandataireViewHolder. tvNom, the two representative lines, tvSiren and the nested
 * eSignRecyclerView are looked up as required views of their declared types. A debouncing listener
 * on mandataireHolder sends clicks to the holder's onClick. unbind clears those five fields and
 * the listener, and a second call throws IllegalStateException.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

public class EditionSignatureAdapter$MandataireViewHolder_ViewBinding implements Unbinder {
  private EditionSignatureAdapter.MandataireViewHolder target;

  private View mandataireHolderView;

  public EditionSignatureAdapter$MandataireViewHolder_ViewBinding(final EditionSignatureAdapter.MandataireViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvNom = Utils.findRequiredViewAsType(source, R.id.tvNom, "field 'tvNom'", TextView.class);
    target.tvRepresentePar = Utils.findRequiredViewAsType(source, R.id.tvRepresentePar, "field 'tvRepresentePar'", TextView.class);
    target.tvRepresenteParQualite = Utils.findRequiredViewAsType(source, R.id.tvRepresenteParQualite, "field 'tvRepresenteParQualite'", TextView.class);
    target.tvSiren = Utils.findRequiredViewAsType(source, R.id.tvSiren, "field 'tvSiren'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.eSignRecyclerView, "field 'recyclerView'", RecyclerView.class);
    // The click target is the row container, so a tap anywhere on the row reaches onClick, which
    // reports the row's adapter position to the fragment callback.
    view = Utils.findRequiredView(source, R.id.mandataireHolder, "method 'onClick'");
    mandataireHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditionSignatureAdapter.MandataireViewHolder target = this.target;
    // target is nulled just after this check, so calling unbind again lands here and throws
    // instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNom = null;
    target.tvRepresentePar = null;
    target.tvRepresenteParQualite = null;
    target.tvSiren = null;
    target.recyclerView = null;

    // The listener is removed from the stored view before that reference is dropped. Otherwise no
    // handle would remain to detach it with.
    mandataireHolderView.setOnClickListener(null);
    mandataireHolderView = null;
  }
}
