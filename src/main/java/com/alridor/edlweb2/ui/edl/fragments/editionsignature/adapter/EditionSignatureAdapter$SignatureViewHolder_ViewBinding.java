/*
 * Binds a SignatureViewHolder. The type, signer and date TextViews, the SignatureImageView and the
 * tap-to-sign prompt are looked up as required views of their declared types. A debouncing
 * listener on the signatureViewHolder root forwards clicks to onClick. unbind nulls the five
 * fields, removes the listener, and throws IllegalStateException if the binding was already
 * cleared.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.view.SignatureImageView;

public class EditionSignatureAdapter$SignatureViewHolder_ViewBinding implements Unbinder {
  private EditionSignatureAdapter.SignatureViewHolder target;

  private View signatureHolderView;

  public EditionSignatureAdapter$SignatureViewHolder_ViewBinding(
      final EditionSignatureAdapter.SignatureViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvTypeSign = Utils.findRequiredViewAsType(source, R.id.tvTypeSign, "field 'tvTypeSign'", TextView.class);
    target.tvSign = Utils.findRequiredViewAsType(source, R.id.tvSign, "field 'tvSign'", TextView.class);
    target.tvSignDate = Utils.findRequiredViewAsType(source, R.id.tvSignDate, "field 'tvSignDate'", TextView.class);
    target.imgSign = Utils.findRequiredViewAsType(source, R.id.imgSign, "field 'imgSign'", SignatureImageView.class);
    target.tvTapToSign = Utils.findRequiredViewAsType(source, R.id.tvTapToSign, "field 'tvTapToSign'", TextView.class);
    // The click target is the row root, so a tap anywhere on the row reaches onClick whether the
    // entry is signed or not.
    view = Utils.findRequiredView(source, R.id.signatureViewHolder, "method 'onClick'");
    signatureHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditionSignatureAdapter.SignatureViewHolder target = this.target;
    // target is cleared right after this check, so any repeated unbind call stops here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTypeSign = null;
    target.tvSign = null;
    target.tvSignDate = null;
    target.imgSign = null;
    target.tvTapToSign = null;

    signatureHolderView.setOnClickListener(null);
    signatureHolderView = null;
  }
}
