/*
 * Shows a list of damage codes handed in through the intent, lets the user add, edit, remove and
 * check them, and gives the list back as the activity result. Codes come in under the kods_list
 * extra, get their ids arranged below zero where needed, and are shown through SzkKodAdapter.
 * Adding and editing both start a form under ADD_SZK_KOD, and onActivityResult puts the returned
 * code into the adapter by id. closeForm, reached from the back button or the system back key,
 * puts kodList into the original intent and finishes; checking a row instead finishes with that
 * single item under the szkSzk key.
 */
package pl.velvevel.tlsdamages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.db.SzkKodDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.widget.ImageCarActivity1;
import pl.velvevel.tlsdamages.widget.MyButton;

public class SzkKodListActivity extends ListOptionMenuActivity implements
		SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private SzkKodDao szkKodDao;

	private SzkKodAdapter szkKodAdapter;

	private CheckBox selectAllKodsCheckBox;

	private MyButton backwardButton;

	private ArrayList<TLSDamagesSzkKod> kodList = null;

	// Alert Dialog Manager
	private ViewDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		setContentView(R.layout.kod_list_layout);

		listView = (ListView) findViewById(android.R.id.list);

		szkKodDao = new SzkKodDao(this);

		// The list must come under the kods_list key; closeForm returns it under the same key.
		kodList = (ArrayList<TLSDamagesSzkKod>) getIntent().getExtras().get(
				getResources().getString(R.string.kods_list));

		if (kodList == null) {
			kodList = new ArrayList<>();
		}
		// Codes that are not stored here (a damage history's) get their own ids below 0, so an
		// edit replaces only the edited code and SzkKodActivity writes none of them to the table.
		for (int i = 0; i < kodList.size(); i++) {
			// Worked example: ids 0, 5, 0 become -1, 5, -3, because the new id comes from the
			// index, so the ids given here differ from one another.
			if (kodList.get(i).getId() <= 0)
				kodList.get(i).setId(-1 - i);
		}

		szkKodAdapter = new SzkKodAdapter(this, R.layout.kod_list_row_layout, kodList, true);

		selectAllKodsCheckBox = (CheckBox) findViewById(R.id.kodsSelectAll);
		selectAllKodsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Every item is checked or unchecked to match the box, then
						// notifyDataSetChanged redraws the rows so their checkboxes show the new
						// state.
						for (int i = 0; i < szkKodAdapter.getCount(); i++) {
							szkKodAdapter.getItem(i).setChecked(isChecked);
						}
						szkKodAdapter.notifyDataSetChanged();
					}
				});

		setListAdapter(szkKodAdapter);

		backwardButton = ((MyButton) findViewById(R.id.backwardButton));

		backwardButton.setButtonText(R.string.action_back);
		backwardButton.setImageText(R.string.fa_backwardd);
		backwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeForm(v);
			}
		});
	}

	public void closeForm(View v) {
		// The incoming intent is reused, so any other extras go back to the caller as they came,
		// and kods_list is replaced by the current list.
		Intent returnIntent = getIntent();

		returnIntent.putExtra(getResources().getString(R.string.kods_list), kodList);

		setResult(RESULT_OK, returnIntent);

		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		displayResults();

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		displayResults();

		return false;
	}

	public boolean onClose() {
		return false;
	}

	public void displayResults() {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// getPositionForView finds the row holding the checkbox; for a view that is not in the
		// list it gives INVALID_POSITION and nothing happens.
		int position = getListView().getPositionForView(buttonView);
		if (position != ListView.INVALID_POSITION) {
			Intent returnIntent = getIntent();

			// The checked item alone becomes the result, under the szkSzk key, and the activity
			// closes.
			returnIntent.putExtra(getResources().getString(R.string.szkSzk), szkKodAdapter.getItem(position));

			setResult(RESULT_OK, returnIntent);

			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// ADD_SZK_KOD serves both adding and editing. An item with the same id is removed
		// first, at most one because of the break, then the returned one is appended, so an edited
		// entry moves to the end.
		if (requestCode == FormConst.ADD_SZK_KOD && resultCode == RESULT_OK) {
			TLSDamagesSzkKod szkKod = (TLSDamagesSzkKod) data.getExtras().get(
					getResources().getString(R.string.szkKod));

			for (int i = 0; i < szkKodAdapter.getCount(); i++) {
				// Matching is by id only, which is why the ids set in onCreate and addSzkKod must
				// differ from one another.
				if (szkKodAdapter.getItem(i).getId() == szkKod.getId()) {
					szkKodAdapter.remove(szkKodAdapter.getItem(i));
					break;
				}
			}

			szkKodAdapter.add(szkKod);

			displayResults();
		}
	}

	/**
	 * Starts ImageCarActivity1 with a new, empty entry under ADD_SZK_KOD. The car pictures hand
	 * the new code back here, not to the form behind the history.
	 */
	public void addSzkKod(View view) {
		Intent intent = new Intent(this, ImageCarActivity1.class);

		TLSDamagesSzkKod szkKod = new TLSDamagesSzkKod();
		// its id lies below the id of every code of the list, so adding never replaces one
		szkKod.setId(-1);
		// Worked example: ids -1, 7, -3 give min(-1, -2) = -2, then min(-2, 6) = -2, then min(-2,
		// -4) = -4, so the new id is -4; with an empty list it stays -1.
		for (TLSDamagesSzkKod kod : kodList)
			szkKod.setId(Math.min(szkKod.getId(), kod.getId() - 1));

		intent.putExtra(getResources().getString(R.string.szkKod), szkKod);

		startActivityForResult(intent, FormConst.ADD_SZK_KOD);
	}

	public void showKodEditForm(View view) {
		List<TLSDamagesSzkKod> sel = szkKodAdapter.getSelected();

		// Only a single selected code is opened for editing; it goes out under the same request
		// code as adding, so its returned copy replaces it by id.
		if (sel.size() == 1) {
			Intent intent = new Intent(this, SzkKodActivity.class);

			intent.putExtra(getResources().getString(R.string.szkKod), sel.get(0));

			startActivityForResult(intent, FormConst.ADD_SZK_KOD);
		} else if (sel.size() == 0) {
			dialog = new ViewDialog();

			dialog.showInfoWarningErrorDialog(SzkKodListActivity.this, ViewDialog.DialogType.WARNING,
					getString(R.string.info),
					getString(R.string.layout_no_selected_objects_to_edit));

			// The button handler closes the dialog and clears the field, so the next back press
			// closes the form instead of looking for a dialog.
			MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);

			btn_positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.close();

					dialog = null;
				}
			});
		} else {
			dialog = new ViewDialog();

			dialog.showInfoWarningErrorDialog(SzkKodListActivity.this, ViewDialog.DialogType.WARNING,
					getString(R.string.info),
					getString(R.string.layout_no_selected_objects_to_edit));

			MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);

			btn_positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.close();

					dialog = null;
				}
			});
		}
	}

	public void removeSelectedSzkKods(View view) {
		final ArrayList<TLSDamagesSzkKod> sel = szkKodAdapter.getSelected();

		if (sel != null && !sel.isEmpty()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.layout_remove)
					.setMessage(R.string.layout_remove_question)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							// Only codes still checked when Yes is pressed are removed, both from
							// the store through szkKodDao and from the adapter.
							for (TLSDamagesSzkKod szkKod : sel) {
								if (szkKod.isChecked()) {
									szkKodDao.remove(szkKod);

									szkKodAdapter.remove(szkKod);
								}
							}

							displayResults();
						}
					}).setNegativeButton(R.string.no, null).show();
		} else {
			// With nothing selected, a warning is shown and kept in the dialog field, so
			// onBackPressed closes it first.
			dialog = new ViewDialog();

			dialog.showInfoWarningErrorDialog(SzkKodListActivity.this, ViewDialog.DialogType.WARNING,
					getString(R.string.info),
					getString(R.string.layout_no_selected_objects_to_remove));

			MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);

			btn_positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.close();

					dialog = null;
				}
			});
		}
	}

	/**
	 * An open dialog is closed, or else the current list is set as the result.
	 */
	@Override
	public void onBackPressed() {
		if (dialog != null) {
			dialog.close();
			dialog = null;
		} else {
			closeForm(null);
		}
	}
}
