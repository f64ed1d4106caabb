/*
 * Binds a DegradationViewHolder to its item layout: two text views and two stepper buttons are
 * stored into the holder's fields, and click listeners on four views forward to its increase,
 * decrease, item-click and delete methods. Each listener is a ButterKnife
 * DebouncingOnClickListener, which ignores extra clicks that arrive before the previous one has
 * been handled. unbind clears the holder fields and removes every listener, and a second call
 * throws.
 */
package com.alridor.edlweb2.ui.edl.fragments.details.degradation;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

public class Adapter$DegradationViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private Adapter.DegradationViewHolder target;

  /**
   * Each clickable view is kept so unbind can detach its listener, including itemView and the
   * delete button, which have no holder field.
   */
  private View view2131296366;

  private View view2131296358;

  private View view2131296540;

  private View view2131296359;

  @UiThread
  public Adapter$DegradationViewHolder_ViewBinding(final Adapter.DegradationViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is of the wrong type, using the quoted text in the
    // message.
    target.tvQuantite = Utils.findRequiredViewAsType(source, R.id.tvQuantite, "field 'tvQuantite'", TextView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.tv, "field 'textView'", TextView.class);
    // One lookup serves both the field and the click method for this button.
    view = Utils.findRequiredView(source, R.id.btnIncrease, "field 'btnIncrease' and method 'increaseQuantite'");
    target.btnIncrease = Utils.castView(view, R.id.btnIncrease, "field 'btnIncrease'", ImageButton.class);
    view2131296366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increaseQuantite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDecrease, "field 'btnDecrease' and method 'decreaseQuantite'");
    target.btnDecrease = Utils.castView(view, R.id.btnDecrease, "field 'btnDecrease'", ImageButton.class);
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decreaseQuantite();
      }
    });
    // The whole row gets only a click handler and is not stored on the holder.
    view = Utils.findRequiredView(source, R.id.itemView, "method 'onItemViewClicked'");
    view2131296540 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDeleteDegradation, "method 'deleteDegradation'");
    view2131296359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteDegradation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Adapter.DegradationViewHolder target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvQuantite = null;
    target.textView = null;
    target.btnIncrease = null;
    target.btnDecrease = null;

    // Listeners are removed so the views no longer refer to the holder.
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
    view2131296358.setOnClickListener(null);
    view2131296358 = null;
    view2131296540.setOnClickListener(null);
    view2131296540 = null;
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
  }
}
