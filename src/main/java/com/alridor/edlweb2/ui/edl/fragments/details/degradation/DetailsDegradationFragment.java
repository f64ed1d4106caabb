/*
 * Lists the degradations stored for one description and lets the user add, edit and delete them
 * and step their quantities. The list is loaded from the database in onCreate and handed to the
 * Adapter after each change; each change persists through the Degradation object and tells the
 * adapter which row changed. Adding and editing open DegradationDialogFragment, and addDegradation
 * and editDegradation apply its results. onStop reports the current count to the host callback.
 */
package com.alridor.edlweb2.ui.edl.fragments.details.degradation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.recyclerview.DividerItemDecoration;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.common.Degradation;
import com.alridor.edlweb2.ui.edl.fragments.details.DetailsActivity;

import java.util.List;

public class DetailsDegradationFragment extends Fragment implements Adapter.Callback {

  public static final String ARG_DESCRIPTION_ID = "descriptionId";
  public static final String TAG = "DetailsDegradationFragment";

  ////// BUTTERKNIFE ///////
  @BindView(R.id.recyclerView) RecyclerView recyclerView;
  @BindView(R.id.btnAddDegradation) Button btnAddDegradation;
  @BindView(R.id.fabAddDegradation) FloatingActionButton fabAddDegradation;
  //////////////////////////
  private DegradationFragmentCallback callback;
  /**
   * Row order here is adapter position order, so every position coming from the adapter indexes
   * this list directly.
   */
  private List<Degradation> degradations;
  private long descriptionId;
  private Adapter adapter;
  private Unbinder unbinder;

  public interface DegradationFragmentCallback {
    void onFragmentStop(int degradationsCount);
  }

  public DetailsDegradationFragment() {}

  public static DetailsDegradationFragment newInstance(long descriptionId) {
    DetailsDegradationFragment fragment = new DetailsDegradationFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_DESCRIPTION_ID, descriptionId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    adapter = new Adapter(this);
    if (getArguments() != null) {
      descriptionId = getArguments().getLong(ARG_DESCRIPTION_ID);
      degradations = DBHandler.getInstance(requireContext()).getAllDegradations(descriptionId);
      adapter.setDegradations(degradations);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Removes every item already in the menu, so none show while this fragment is active.
    menu.clear();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Other host types are accepted without a check and leave callback null.
    if (context instanceof DetailsActivity) {
      try {
        callback = (DegradationFragmentCallback) context;
      } catch (ClassCastException e) {
        throw new ClassCastException("DetailsActivity must implement DegradationFragmentCallback");
      }
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_degradation, container, false);
    unbinder = ButterKnife.bind(this, view);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView
        .addItemDecoration(new DividerItemDecoration(requireContext(), 1));
    recyclerView.setAdapter(adapter);

    // Needs the bound views and the loaded list, so it runs after bind.
    updateButtons();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      // Releases the view references when the view goes away, while the fragment and its list live
      // on.
      unbinder.unbind();
      unbinder = null;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Reports the current count; for example, 3 after adding one row to two loaded rows.
    callback.onFragmentStop(degradations.size());
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callback = null;
  }

  private void updateButtons() {
    // Exactly one add control shows: the inline button for an empty list and the floating button
    // otherwise. For example, deleting the last row switches back to the inline button.
    btnAddDegradation.setVisibility(degradations.size() == 0 ? View.VISIBLE : View.GONE);
    fabAddDegradation.setVisibility(degradations.size() > 0 ? View.VISIBLE : View.GONE);
  }

  @OnClick({ R.id.btnAddDegradation, R.id.fabAddDegradation }) void newDegradation() {
    // Add mode: only the description id is passed, and the dialog stores it on the new row.
    DegradationDialogFragment dialog = DegradationDialogFragment.newInstance(this.descriptionId);
    dialog.show(getFragmentManager(), DegradationDialogFragment.TAG);
  }

  public void addDegradation(Degradation degradation) {
    // Read before the add so it equals the new row's index; with 2 rows it is 2.
    int position = degradations.size();
    degradations.add(degradation);
    updateButtons();
    adapter.setDegradations(degradations);
    adapter.notifyItemInserted(position);
  }

  public void editDegradation(int position, Degradation degradation) {
    // Replaces the row at the position the dialog was opened with.
    degradations.set(position, degradation);
    adapter.setDegradations(degradations);
    adapter.notifyItemChanged(position);
  }

  @Override public void onDeleteDegradationClicked(int position) {
    new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleDelete)
        .setMessage("Souhaitez-vous supprimer cette dégradation ?")
        .setPositiveButton("Supprimer", (dialog, which) -> {
          // The row is deleted from the database first, then from the list, and the same position
          // is used to notify the adapter.
          degradations.get(position).deleteFromDB();
          degradations.remove(position);
          adapter.setDegradations(degradations);
          adapter.notifyItemRemoved(position);
          updateButtons();
        })
        .setNegativeButton("Annuler", null)
        .create().show();
  }

  @Override public void onStepperAction(int position, int action) {
    Degradation d = degradations.get(position);
    // Example: quantity 3 becomes 2 with action 1 and 4 with action 2. Any other action keeps 3
    // but still calls updateQuantite.
    int quantite = d.getQuantite();

    // 1 decrements, 2 increments
    switch (action) {
      case 1:
        quantite--;
        d.setQuantite(quantite);
        break;

      case 2:
        quantite++;
        d.setQuantite(quantite);
        break;
    }

    d.updateQuantite();
    degradations.set(position, d);
    // Passing the new quantity as a payload lets the adapter rebind only that part of the row.
    adapter.notifyItemChanged(position, quantite);
  }

  @Override public void onDegradationSelected(int position) {
    // Passes the row id so the dialog reloads the record itself, and the position so its edit
    // result replaces this row.
    DegradationDialogFragment
        .newInstance(position, degradations.get(position).getId())
        .show(getFragmentManager(), DegradationDialogFragment.TAG);
  }

}
