/*
 * Lets the user edit one key record, loaded by id in onCreate and shown in an AlertDialog whose
 * toolbar carries the title, a close button and a gallery action showing the photo count. The
 * fields are filled from the Cle, and the two date pickers write straight into that same instance.
 * A shared TextWatcher re-runs checkCle on each quantity edit. On every dismissal onDismiss reads
 * the fields back, saves the Cle and reports EVENT_UPDATE to the target fragment. The gallery
 * opens as a child dialog targeting this fragment; onActivityResult passes photo and drawing
 * results on to it and refreshes the count when the gallery reports a change.
 */
package com.alridor.edlweb2.ui.edl.fragments.remisecles;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.gallery.GalleryDialog;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.cle.Cle;

import java.util.Calendar;
import java.util.Date;

public class EditCleDialog extends DialogFragment {

	/**
	 * Result code passed to the target fragment's onActivityResult after onDismiss has saved the
	 * record.
	 */
	public static final int EVENT_UPDATE = 42;

	public static final String ARG_ID_CLE = "id_cle";
	public static final int REQUESTCODE = 93;
	public static final String TAG = "EditCleDialog";

	private Cle cle;
	/**
	 * Shared by both date pickers: each click resets it to the stored date, or to now, and the
	 * picker callback reads its hour and minute so a new day keeps the previous time of day.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private TextView tvCleInco;
	private EditText etCommentaire;
	private EditText etTotalCle;
	private EditText etCleRemise;
	private EditText etCleARemettre;
	private EditText etDateCleRemise;
	private EditText etDateCleARemettre;
	private long idCle;
	private MenuItem miGallery;

	/**
	 * The id travels in the arguments Bundle, so onCreate can read it back after the fragment is
	 * recreated.
	 */
	public static EditCleDialog newInstance(long idCle) {
		EditCleDialog f = new EditCleDialog();
		Bundle args = new Bundle();
		args.putLong(ARG_ID_CLE, idCle);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.idCle = getArguments().getLong(ARG_ID_CLE);
		}

		// Without arguments idCle stays 0 and passes this check; only negative ids are rejected.
		if (idCle < 0) {
			throw new IllegalArgumentException("idCle not valid");
		}

		// Loaded once; every edit goes into this instance, and the database is written only in
		// onDismiss.
		this.cle = Cle.getCleFromId(DBHandler.getInstance(getActivity()), this.idCle);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogStyleNoTitle);

		View view = View.inflate(requireContext(), R.layout.dialog_edit_cle, null);

		// set toolbar as title
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(cle.getDefinition().getDesignation());
		toolbar.setNavigationIcon(R.drawable.ic_close_white_36dp);
		toolbar.inflateMenu(R.menu.menu_dialog_edit_cle);

		// set gallery count to menu
		miGallery = toolbar.getMenu().findItem(R.id.action_gallery);
		if (miGallery != null) {
			// Shows the photo count, e.g. three photos give "(3)".
			miGallery.setTitle(String.format("(%d)", cle.getPhotos().size()));
		}

		// set onClickMenus
		toolbar.setOnMenuItemClickListener(menuItem -> {
			if (menuItem.getItemId() == R.id.action_gallery) {
				// hide keyboard if available
				if (getDialog().getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
				}

				GalleryDialog dialog = GalleryDialog.newInstance(GalleryDialog.GalleryTypeElement.CLE, idCle);
				// The gallery reports back through onActivityResult with
				// GalleryDialog.REQUESTCODE, and the "GalleryDialog" tag is what onActivityResult
				// looks it up by.
				dialog.setTargetFragment(this, GalleryDialog.REQUESTCODE);
				dialog.show(getFragmentManager(), "GalleryDialog");
			}
			return false;
		});

		// back onclick
		toolbar.setNavigationOnClickListener(v -> getDialog().dismiss());

		tvCleInco = view.findViewById(R.id.tvCleInco);
		etCommentaire = view.findViewById(R.id.etCommentaire);
		etCommentaire.setHorizontallyScrolling(false);
		etCommentaire.setMaxLines(5);
		etTotalCle = view.findViewById(R.id.etTotalCle);
		etCleRemise = view.findViewById(R.id.etCleRemise);
		etDateCleRemise = view.findViewById(R.id.etDateCleRemise);
		etCleARemettre = view.findViewById(R.id.etCleARemettre);
		etDateCleARemettre = view.findViewById(R.id.etDateCleARemettre);

		etTotalCle.setHorizontallyScrolling(false);
		etTotalCle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etCleRemise.setHorizontallyScrolling(false);
		etCleRemise.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etCleARemettre.setHorizontallyScrolling(false);
		etCleARemettre.setImeOptions(EditorInfo.IME_ACTION_DONE);

		etCommentaire.setText(cle.getDescription());
		// A zero quantity leaves the field empty; onDismiss turns an empty field back into 0, so
		// the two mean the same.
		if (cle.getQuantite() != 0) {
			etTotalCle.setText(String.valueOf(cle.getQuantite()));
		}
		if (cle.getRemiseQuantite() != 0) {
			etCleRemise.setText(String.valueOf(cle.getRemiseQuantite()));
		}
		// Shows today when no date is stored, but the Cle date stays null until a date is picked
		// or onDismiss fills it.
		etDateCleRemise.setText(Cst.humanReadableDate(cle.getRemiseDate() != null ? cle.getRemiseDate() : new Date()));
		if (cle.getaRemettreQuantite() != 0) {
			etCleARemettre.setText(String.valueOf(cle.getaRemettreQuantite()));
		}
		etDateCleARemettre.setText(Cst.humanReadableDate(cle.getaRemettreDate() != null ? cle.getaRemettreDate() : new Date()));

		etDateCleRemise.setOnClickListener(view1 -> {
			calendar.setTime(cle.getRemiseDate() != null ? cle.getRemiseDate() : new Date());
			// Month is 0-based in both DatePickerDialog and Calendar, so it is passed through
			// unchanged.
			DatePickerDialog dpd = new DatePickerDialog(EditCleDialog.this.getActivity(), (view11, year, month, dayOfMonth) -> {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				// Example: stored 14:30:12, picked 2 May, result 2 May 14:30:00; with no stored
				// date the current hour and minute are used.
				cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, 0);

				// Kept only if the quantity is non-zero at dismissal; onDismiss clears the date
				// when the quantity is 0.
				cle.setRemiseDate(cal.getTime());
				etDateCleRemise.setText(Cst.humanReadableDate(cal.getTime()));
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			dpd.show();
		});

		etDateCleARemettre.setOnClickListener(view1 -> {
			calendar.setTime(cle.getaRemettreDate() != null ? cle.getaRemettreDate() : new Date());
			DatePickerDialog dpd = new DatePickerDialog(EditCleDialog.this.getActivity(), (view11, year, month, dayOfMonth) -> {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, 0);

				cle.setaRemettreDate(cal.getTime());
				etDateCleARemettre.setText(Cst.humanReadableDate(cal.getTime()));
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			dpd.show();
		});

		// check if cle total and cleremise + cleArrettre
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Runs on each character change in any of the three quantity fields.
				checkCle();
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		etTotalCle.addTextChangedListener(watcher);
		etCleARemettre.addTextChangedListener(watcher);
		etCleRemise.addTextChangedListener(watcher);
		// The setText calls above ran before the watcher was attached, so this call makes a
		// mismatch in the stored values show at once.
		checkCle();

		builder.setView(view);

		AlertDialog dialog = builder.create();
		// Outside taps don't close the dialog, so an accidental tap can't trigger the save in
		// onDismiss.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Photo and drawing results come to this fragment and are handed to the open gallery,
		// found by the tag used when it was shown.
		if (requestCode == GalleryDialog.REQUEST_CODE_DRAW || requestCode == GalleryDialog.REQUEST_CODE_PHOTO) {
			DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag("GalleryDialog");
			if (dialog != null) {
				dialog.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			if (requestCode == GalleryDialog.REQUESTCODE) {
				if (resultCode == GalleryDialog.RESULT_UPDATE) {
					// Drops the held photo list; the count below is read back through getPhotos().
					cle.setPhotos(null);

					// update gallery count menu
					if (miGallery != null) {
						miGallery.setTitle(String.format("(%d)", cle.getPhotos().size()));
					}
				}
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Runs on every dismissal, including the toolbar close button, so each close saves.
		cle.setDescription(etCommentaire.getText().toString().trim());
		// total cle
		if (etTotalCle.getText().length() > 0) {
			cle.setQuantite(Integer.valueOf(etTotalCle.getText().toString()));
		} else {
			cle.setQuantite(0);
		}

		// cle remise
		int tmp = 0;
		if (etCleRemise.getText().length() > 0) {
			tmp = Integer.valueOf(etCleRemise.getText().toString().trim());
		}

		cle.setRemiseQuantite(tmp);
		// A zero quantity clears its date; a non-zero quantity with no date gets now. Example: 2
		// keys handed over, no date picked and none stored, so the date becomes the dismissal
		// time.
		if (tmp == 0) {
			cle.setRemiseDate(null);
		} else if (cle.getRemiseDate() == null) {
			cle.setRemiseDate(new Date());
		}

		// cle à remettre
		tmp = 0;
		if (etCleARemettre.getText().length() > 0) {
			tmp = Integer.valueOf(etCleARemettre.getText().toString().trim());
		}
		cle.setaRemettreQuantite(tmp);
		if (tmp == 0) {
			cle.setaRemettreDate(null);
		} else if (cle.getaRemettreDate() == null) {
			cle.setaRemettreDate(new Date());
		}

		// markToSave comes before saveToDbAndEndSave, which does the write.
		cle.markToSave();
		cle.saveToDbAndEndSave();

		// notify event
		getTargetFragment().onActivityResult(getTargetRequestCode(), EVENT_UPDATE, null);
	}

	/**
	 * Empty fields count as 0. Example: total 5, handed over 3, to hand over 1 gives 4 ≠ 5, so the
	 * warning shows and both fields turn red; all three empty match and hide it.
	 */
	private void checkCle() {
		int cleTotal = 0;
		int cleTmp = 0;

		if (etTotalCle.getText().length() > 0) {
			cleTotal = Integer.valueOf(etTotalCle.getText().toString());
		}
		if (etCleRemise.getText().length() > 0) {
			cleTmp = Integer.valueOf(etCleRemise.getText().toString().trim());
		}
		if (etCleARemettre.getText().length() > 0) {
			cleTmp += Integer.valueOf(etCleARemettre.getText().toString().trim());
		}

		if (cleTotal != cleTmp) {
			tvCleInco.setVisibility(View.VISIBLE);
			int color = ContextCompat.getColor(requireContext(), android.R.color.holo_red_light);
			etCleRemise.setTextColor(color);
			etCleARemettre.setTextColor(color);
		} else {
			tvCleInco.setVisibility(View.GONE);
			int color = ContextCompat.getColor(requireContext(), android.R.color.black);
			etCleRemise.setTextColor(color);
			etCleARemettre.setTextColor(color);
		}
	}

}
