/*
 * Looks up the required RecyclerView by id in the given view and stores it on the fragment, then
 * clears that field on unbind.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

/**
 * Binds the fragment's list by id. unbind() clears it and may be called only once.
 */
public class EditionSignatureFragmentV2_ViewBinding implements Unbinder {
  private EditionSignatureFragmentV2 target;

  public EditionSignatureFragmentV2_ViewBinding(EditionSignatureFragmentV2 target, View source) {
    this.target = target;

    // Fails with an exception naming the field when the layout lacks this id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditionSignatureFragmentV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the field is cleared, so the check above rejects any later call.
    this.target = null;

    target.recyclerView = null;
  }
}
