/*
 * Binds an ErrorViewHolder. tvError and ivErrorIcon are looked up as required views of their
 * declared types. Clicks on the itemView id reach onItemClick through ButterKnife's debouncing
 * listener, which ignores a click that arrives right after another. unbind clears both fields and
 * the click listener, and may run only once.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

public class EditionSignatureAdapter$ErrorViewHolder_ViewBinding implements Unbinder {
  private EditionSignatureAdapter.ErrorViewHolder target;

  private View itemClickView;

  public EditionSignatureAdapter$ErrorViewHolder_ViewBinding(final EditionSignatureAdapter.ErrorViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
    target.ivErrorIcon = Utils.findRequiredViewAsType(source, R.id.ivErrorIcon, "field 'ivErrorIcon'", ImageView.class);
    // The row root is needed only to carry the click listener, so it is kept in itemClickView
    // rather than on the holder; unbind uses it to remove the listener.
    view = Utils.findRequiredView(source, R.id.itemView, "method 'onItemClick'");
    itemClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditionSignatureAdapter.ErrorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvError = null;
    target.ivErrorIcon = null;

    itemClickView.setOnClickListener(null);
    itemClickView = null;
  }
}
