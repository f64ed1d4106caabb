/*
 * Binds a HeaderViewHolder's tvTitle and tvSubtitle as required TextViews and copies the grid-mode
 * boolean resource into gridMode. unbind nulls the two views, leaves gridMode as it is, and throws
 * if called a second time.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

public class EditionSignatureAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private EditionSignatureAdapter.HeaderViewHolder target;

  public EditionSignatureAdapter$HeaderViewHolder_ViewBinding(EditionSignatureAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
    // The holder's constructor tests gridMode right after binding returns, so the resource value
    // must be stored here, before control goes back to it.
    target.gridMode = source.getContext().getResources().getBoolean(R.bool.edition_signature_grid_mode);
  }

  @Override
  public void unbind() {
    EditionSignatureAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubtitle = null;
  }
}
