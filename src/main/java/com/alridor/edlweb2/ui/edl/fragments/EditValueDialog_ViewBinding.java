/*
 * Connects EditValueDialog to its inflated layout. The constructor finds btnDecrease, btnIncrease
 * and btnEdit by id, stores each in the dialog's field of the same name, and routes their clicks
 * to decrease, increase and onEditClick. Each view is also kept here so unbind can detach its
 * listener, and unbind may run only once.
 */
package com.alridor.edlweb2.ui.edl.fragments;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

public class EditValueDialog_ViewBinding implements Unbinder {
  private EditValueDialog target;

  private View decreaseClickView;
  private View increaseClickView;
  private View editClickView;

  @UiThread
  public EditValueDialog_ViewBinding(final EditValueDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails instead of returning null when the id is missing, and the description
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btnDecrease, "field 'btnDecrease' and method 'decrease'");
    target.btnDecrease = Utils.castView(view, R.id.btnDecrease, "field 'btnDecrease'", ImageButton.class);
    decreaseClickView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that arrive before the previous one
    // has been handled, so rapid taps are not all delivered.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decrease();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncrease, "field 'btnIncrease' and method 'increase'");
    target.btnIncrease = Utils.castView(view, R.id.btnIncrease, "field 'btnIncrease'", ImageButton.class);
    increaseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increase();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEdit, "field 'btnEdit' and method 'onEditClick'");
    target.btnEdit = Utils.castView(view, R.id.btnEdit, "field 'btnEdit'", ImageButton.class);
    editClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditValueDialog target = this.target;
    // A second unbind finds target already null and throws, so the bindings are released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDecrease = null;
    target.btnIncrease = null;
    target.btnEdit = null;

    // The listeners are removed so the views no longer hold anonymous classes that reference the
    // dialog.
    decreaseClickView.setOnClickListener(null);
    decreaseClickView = null;
    increaseClickView.setOnClickListener(null);
    increaseClickView = null;
    editClickView.setOnClickListener(null);
    editClickView = null;
  }
}
