/*
 * Connects an EditGeneralDialog to its inflated layout: the constructor looks up each bound view
 * by id, stores it in the dialog's field and attaches the stepper click handlers, and unbind
 * undoes all of this. Each lookup throws an exception naming the field if the view is missing or
 * has the wrong type.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;

public class EditGeneralDialog_ViewBinding implements Unbinder {
  private EditGeneralDialog target;

  /**
   * The button views are kept here so unbind can still remove their click listeners after the
   * dialog's own fields have been cleared.
   */
  private View btnDecreaseView;
  private View btnIncreaseView;

  @UiThread
  public EditGeneralDialog_ViewBinding(final EditGeneralDialog target, View source) {
    this.target = target;

    View view;
    target.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", FrameLayout.class);
    target.layoutObs = Utils.findRequiredViewAsType(source, R.id.layoutObs, "field 'layoutObs'", LinearLayout.class);
    target.switchObs = Utils.findRequiredViewAsType(source, R.id.switchObs, "field 'switchObs'", SwitchCompat.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.listView, "field 'lv'", ListView.class);
    target.etValue = Utils.findRequiredViewAsType(source, R.id.etValue, "field 'etValue'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnDecrease, "field 'btnDecrease' and method 'decrease'");
    target.btnDecrease = Utils.castView(view, R.id.btnDecrease, "field 'btnDecrease'", ImageButton.class);
    btnDecreaseView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // rapid double tap changes the count only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.decrease();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnIncrease, "field 'btnIncrease' and method 'increase'");
    target.btnIncrease = Utils.castView(view, R.id.btnIncrease, "field 'btnIncrease'", ImageButton.class);
    btnIncreaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.increase();
      }
    });
    target.tvQuantite = Utils.findRequiredViewAsType(source, R.id.tvQuantite, "field 'tvQuantite'", TextView.class);
  }

  /**
   * Can run only once: a second call throws because target is already null. Clearing the fields
   * and listeners stops the views and the dialog from keeping each other reachable.
   */
  @Override
  @CallSuper
  public void unbind() {
    EditGeneralDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divider = null;
    target.layoutObs = null;
    target.switchObs = null;
    target.tvTitle = null;
    target.lv = null;
    target.etValue = null;
    target.btnDecrease = null;
    target.btnIncrease = null;
    target.tvQuantite = null;

    btnDecreaseView.setOnClickListener(null);
    btnDecreaseView = null;
    btnIncreaseView.setOnClickListener(null);
    btnIncreaseView = null;
  }
}
