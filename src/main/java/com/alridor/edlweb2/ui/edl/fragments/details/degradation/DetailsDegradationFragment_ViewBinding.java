/*
 * Binds DetailsDegradationFragment's recycler view and its two add controls from the inflated
 * layout, and routes clicks on both the inline button and the floating button to the same
 * newDegradation method. unbind clears the fields and listeners and throws if run twice.
 */
package com.alridor.edlweb2.ui.edl.fragments.details.degradation;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alridor.edlweb2.R;

public class DetailsDegradationFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind. The fragment drops its Unbinder after calling unbind, so this runs once
     * per view.
     */
    private DetailsDegradationFragment target;

    private View btnAddDegradationView;

    private View fabAddDegradationView;

    public DetailsDegradationFragment_ViewBinding(final DetailsDegradationFragment target,
                                                  View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // A missing or wrongly typed view throws here, and the message names the field and method.
        view = Utils.findRequiredView(source, R.id.btnAddDegradation, "field 'btnAddDegradation' and method 'newDegradation'");
        target.btnAddDegradation = Utils.castView(view, R.id.btnAddDegradation, "field 'btnAddDegradation'", Button.class);
        btnAddDegradationView = view;
        // Both listeners call newDegradation, so either control opens the add dialog; the
        // debouncing drops a click that arrives before the previous one's re-enable runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.newDegradation();
            }
        });

        view = Utils.findRequiredView(source, R.id.fabAddDegradation, "field 'fabAddDegradation' and method 'newDegradation'");
        target.fabAddDegradation = Utils.castView(view, R.id.fabAddDegradation, "field 'fabAddDegradation'", FloatingActionButton.class);
        fabAddDegradationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.newDegradation();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DetailsDegradationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.btnAddDegradation = null;
        target.fabAddDegradation = null;

        // Removing the listeners drops the views' references to the fragment once its view is
        // destroyed.
        btnAddDegradationView.setOnClickListener(null);
        btnAddDegradationView = null;

        fabAddDegradationView.setOnClickListener(null);
        fabAddDegradationView = null;

    }
}
