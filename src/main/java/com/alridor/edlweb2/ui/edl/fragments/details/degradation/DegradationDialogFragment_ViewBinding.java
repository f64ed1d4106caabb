/*
 * Connects DegradationDialogFragment to its inflated layout: it looks up each annotated view by
 * id, stores it in the fragment's fields, and attaches listeners that forward to
 * etDesignationTextChanged and onBtnDesignationClicked. The constructor does all the wiring at
 * once, and unbind reverses it and may run only once.
 */
package com.alridor.edlweb2.ui.edl.fragments.details.degradation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alridor.edlweb2.R;

public class DegradationDialogFragment_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; a null value marks the binding as already undone.
     */
    private DegradationDialogFragment target;

    private View etDesignationView;
    /**
     * Kept together with etDesignationView so unbind can remove exactly this watcher.
     */
    private TextWatcher etDesignationTextWatcher;

    private View btnDesignationsView;

    public DegradationDialogFragment_ViewBinding(final DegradationDialogFragment target,
                                                 View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from the layout or has another type,
        // so a mismatched layout fails here at bind time rather than later.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.etQuantite = Utils.findRequiredViewAsType(source, R.id.etQuantite, "field 'etQuantite'", TextInputEditText.class);
        target.tilDesignation = Utils.findRequiredViewAsType(source, R.id.tilDesignation, "field 'tilDesignation'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.etDesignation, "field 'etDesignation' and method 'etDesignationTextChanged'");
        target.etDesignation = Utils.castView(view, R.id.etDesignation, "field 'etDesignation'", TextInputEditText.class);
        etDesignationView = view;
        // Only afterTextChanged forwards, passing the Editable that the fragment's check reads;
        // the other two callbacks do nothing.
        etDesignationTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
                target.etDesignationTextChanged(p0);
            }
        };
        ((TextView) view).addTextChangedListener(etDesignationTextWatcher);

        view = Utils.findRequiredView(source, R.id.btnDesignationList, "field 'btnDesignations' and method 'onBtnDesignationClicked'");
        target.btnDesignations = Utils.castView(view, R.id.btnDesignationList, "field 'btnDesignations'", ImageButton.class);
        btnDesignationsView = view;
        // DebouncingOnClickListener drops clicks that arrive before its previous click's re-enable
        // runs on the main thread, so a quick double tap opens one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnDesignationClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DegradationDialogFragment target = this.target;
        // A second unbind throws instead of silently working on null views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.etQuantite = null;
        target.tilDesignation = null;
        target.etDesignation = null;
        target.btnDesignations = null;

        ((TextView) etDesignationView).removeTextChangedListener(etDesignationTextWatcher);
        etDesignationTextWatcher = null;
        etDesignationView = null;

        btnDesignationsView.setOnClickListener(null);
        btnDesignationsView = null;

    }
}
