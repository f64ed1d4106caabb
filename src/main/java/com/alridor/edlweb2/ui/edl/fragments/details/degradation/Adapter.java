/*
 * Lists Degradation records in a RecyclerView, one row each with a designation, a quantity stepper
 * and a delete button. Rows do not change the data themselves: each holder reports its adapter
 * position and the requested action to the fragment through Callback, which the fragment must
 * implement. Item ids come from the Degradation ids, and a partial bind carrying an Integer
 * payload redraws only the quantity views. setDegradations copies the given list into the
 * adapter's own.
 */
package com.alridor.edlweb2.ui.edl.fragments.details.degradation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.ImageButtonUtils;
import com.alridor.edlweb2.database.edl.common.Degradation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stepper codes sent to onStepperAction, limited by the StepperAction annotation.
     */
    public static final int DECREASE = 1;
    public static final int INCREASE = 2;

    /**
     * Owned by the adapter; setDegradations replaces its contents instead of keeping the caller's
     * list.
     */
    private List<Degradation> degradations = new ArrayList<>();
    private Callback callback;

    public Adapter(Fragment fragment) {
        // Stable ids must be set before any observer is registered, which is why this happens in
        // the constructor; getItemId supplies the degradation id.
        setHasStableIds(true);
        try {
            // The cast checks that the fragment can receive row events.
            callback = (Callback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement Adapter.Callback");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_degradation, parent, false);
        // Every holder shares the fragment callback.
        return new DegradationViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DegradationViewHolder) {
            DegradationViewHolder viewHolder = (DegradationViewHolder) holder;

            // A quantity of 0 shows "N/A" and disables decrease; 3 shows "3" with decrease
            // enabled.
            int quantite = degradations.get(position).getQuantite();

            viewHolder.btnDecrease.setEnabled(quantite > 0);
            viewHolder.tvQuantite.setText(quantite == 0 ? "N/A" : String.valueOf(quantite));

            // Without a definition the designation text is left as it was.
            if (degradations.get(position).getDefinition() != null) {
                viewHolder.textView.setText(degradations.get(position).getDefinition().getDesignation());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is inspected; an Integer is taken as the new quantity and redrawn
        // with the same rules as a full bind, while anything else falls back to a full bind.
        if (!payloads.isEmpty() && payloads.get(0) instanceof Integer) {
            DegradationViewHolder viewHolder = (DegradationViewHolder) holder;
            Integer value = (Integer) payloads.get(0);

            viewHolder.btnDecrease.setEnabled(value > 0);
            viewHolder.tvQuantite.setText(value == 0 ? "N/A" : String.valueOf(value));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return degradations.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids must be unique per row for stable ids to keep each row's view state apart.
        return degradations.get(position).getId();
    }

    /**
     * No notify call happens here, so the caller needs to notify the adapter afterwards.
     */
    public void setDegradations(List<Degradation> degradations) {
        this.degradations.clear();
        this.degradations.addAll(degradations);
    }

    class DegradationViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvQuantite) TextView tvQuantite;
        @BindView(R.id.tv) TextView textView;
        @BindView(R.id.btnIncrease) ImageButton btnIncrease;
        @BindView(R.id.btnDecrease) ImageButton btnDecrease;
        private Callback callback;

        public DegradationViewHolder(@NonNull View itemView, Callback callback) {
            super(itemView);
            // Fills the annotated fields and wires the click methods below through the matching
            // binding class.
            ButterKnife.bind(this, itemView);
            this.callback = callback;

            // Tint lists are applied once per holder, not on each bind.
            ImageButtonUtils.setTintList(btnDecrease, R.color.tint_color_state);
            ImageButtonUtils.setTintList(btnIncrease, R.color.tint_color_state);
        }

        @OnClick(R.id.itemView)
        void onItemViewClicked() {
            // Sends the adapter position, which can be RecyclerView.NO_POSITION while the layout
            // is changing.
            callback.onDegradationSelected(getAdapterPosition());
        }

        @OnClick(R.id.btnDecrease)
        void decreaseQuantite() {
            callback.onStepperAction(getAdapterPosition(), DECREASE);
        }

        @OnClick(R.id.btnIncrease)
        void increaseQuantite() {
            callback.onStepperAction(getAdapterPosition(), INCREASE);
        }

        @OnClick(R.id.btnDeleteDegradation)
        void deleteDegradation() {
            callback.onDeleteDegradationClicked(getAdapterPosition());
        }
    }

    interface Callback {
        void onDegradationSelected(int position);
        /**
         * action is DECREASE or INCREASE; the callback does the change and can send back the new
         * quantity as a payload.
         */
        void onStepperAction(int position, @StepperAction int action);
        void onDeleteDegradationClicked(int position);
    }

    /**
     * Source retention only, so the restriction is checked by lint and costs nothing at run time.
     */
    @IntDef({DECREASE, INCREASE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StepperAction {}
}
