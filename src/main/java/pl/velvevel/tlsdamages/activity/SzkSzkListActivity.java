/*
 * Shows the stored damage records (SzkSzk) in a searchable, checkable list and lets the user add,
 * edit, delete or pick one, or clear the XML archive. The adapter is filled from SzkSzkDao,
 * through filter for search text or getAll after a change. Register and edit both open
 * TabsActivity with request code REGISTER_FORM, and onActivityResult reloads the list when it
 * returns OK. The shared dialog field holds whichever confirmation or warning is open, so its
 * button handlers can close it.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.awesome.FontManager;
import pl.velvevel.tlsdamages.db.ImageDao;
import pl.velvevel.tlsdamages.db.SzkKodDao;
import pl.velvevel.tlsdamages.db.SzkSzkDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;
import pl.velvevel.tlsdamages.webservice.CrashHandler;
import pl.velvevel.tlsdamages.webservice.XMLManager;
import pl.velvevel.tlsdamages.widget.MyButton;
import pl.velvevel.tlsdamages.widget.TextDrawable;

public class SzkSzkListActivity extends ListOptionMenuActivity implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Loads the images attached to a record when it is opened for editing.
	 */
	private ImageDao imageDao;
	/**
	 * Loads the codes attached to a record when it is opened for editing.
	 */
	private SzkKodDao kodDao;

	/**
	 * Source of list rows (filter, getAll, getById) and target of deletes.
	 */
	private SzkSzkDao szkSzkDao;
	
	/**
	 * Holds the rows on screen; each item carries its own checked flag, which getSelected and
	 * select-all read and write.
	 */
	private SzkSzkAdapter szkAdapter;
	
	private SearchView searchView;
	private CheckBox selectAllSzkCheckBox;
	
	/**
	 * The dialog currently shown, or null; every close handler nulls it after closing, and each
	 * new dialog overwrites it.
	 */
	private ViewDialog dialog = null;
	
	// ==================================================================
	// PRZYCISKI
	// ==================================================================

	private MyButton backwardButton;
	private MyButton clearButton;
	private FloatingActionButton editButton;
	private FloatingActionButton registerButton;
	private FloatingActionButton removeButton;
	private FloatingActionButton moreButton;

	// ==================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The default handler is process-wide, so from here on uncaught exceptions on any thread
		// without its own handler go to CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		setContentView(R.layout.szk_list_layout);

		// Assigns the listView field, which this class does not declare, so it comes from the
		// superclass.
		listView = (ListView)findViewById(android.R.id.list);
		
		TextView layoutTitleTextView = (TextView)findViewById(R.id.layoutTitle);
		layoutTitleTextView.setText(R.string.szk_szk_list);
		
		szkSzkDao = new SzkSzkDao(this);
		imageDao = new ImageDao(this);
		kodDao = new SzkKodDao(this);
		
		// The first load uses the same filter path as the search box, with an empty query.
		szkAdapter = new SzkSzkAdapter(this, R.layout.szk_list_row_layout2, (ArrayList) szkSzkDao.filter(""));
		
		selectAllSzkCheckBox = (CheckBox)findViewById(R.id.szkSelectAll);
		// Select-all works only on rows now in the adapter, so with a search active it checks or
		// unchecks just the filtered rows.
		selectAllSzkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (int i = 0; i < szkAdapter.getCount(); i++) {
					TLSDamagesSzkSzk szkSzk = szkAdapter.getItem(i);
					szkSzk.setChecked(isChecked);
				}
				
				// Items are changed in place, so the adapter must be told explicitly to redraw the
				// checkboxes.
				szkAdapter.notifyDataSetChanged();
			}
		});

		// Bind to our new adapter.
		setListAdapter(szkAdapter);

		// Szukanie za pomocą paska
		searchView = (SearchView) findViewById(R.id.searchSzk);

		// Typing and submitting both route to displayResults(String); onClose is implemented here
		// but no close listener is registered in this method.
		searchView.setOnQueryTextListener(this);

		// LIST OF BUTTONS
		clearButton = (MyButton) findViewById(R.id.cleanButton);
		// MyButton takes its label and its icon glyph as separate string resources.
		clearButton.setButtonText(R.string.action_clean_archive);
		clearButton.setImageText(R.string.fa_eraser);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cleanArchive(view);
			}
		});

		// The back button returns RESULT_OK without a chosen record.
		backwardButton = (MyButton) findViewById(R.id.backwardButton);
		backwardButton.setButtonText(R.string.action_back);
		backwardButton.setImageText(R.string.fa_backwardd);
		backwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeForm(view);
			}
		});

		// Each of the four floating buttons gets the same setup: a TextDrawable at 30 dip, drawn
		// from the font loaded by FontManager, with a glyph string resource as its text.
		registerButton = (FloatingActionButton) findViewById(R.id.registerButton);
		TextDrawable faRegister = new TextDrawable(this);
		faRegister.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		faRegister.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
		faRegister.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
		faRegister.setText(getResources().getText(R.string.fa_plus_square));
		registerButton.setImageDrawable(faRegister);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRegisterForm(view);
			}
		});

		editButton = (FloatingActionButton) findViewById(R.id.editButton);
		TextDrawable faEdit = new TextDrawable(this);
		faEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		faEdit.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
		faEdit.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
		faEdit.setText(getResources().getText(R.string.fa_pencil_alt));
		editButton.setImageDrawable(faEdit);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSzkEditForm(view);
			}
		});

		removeButton = (FloatingActionButton) findViewById(R.id.removeButton);
		TextDrawable faRemove = new TextDrawable(this);
		faRemove.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		faRemove.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
		faRemove.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
		faRemove.setText(getResources().getText(R.string.fa_trash_alt));
		removeButton.setImageDrawable(faRemove);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeSelectedSzkSzks(view);
			}
		});
		
		moreButton = (FloatingActionButton) findViewById(R.id.moreButton);
		TextDrawable faMore = new TextDrawable(this);
		faMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		faMore.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
		faMore.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
		faMore.setText(getResources().getText(R.string.fa_arrows_alt));
		moreButton.setImageDrawable(faMore);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the register button's state is checked: if it is GONE all three are shown,
				// otherwise (VISIBLE or INVISIBLE) all three are hidden, which puts them back in
				// step.
				if(registerButton.getVisibility() == View.GONE) {
					registerButton.setVisibility(View.VISIBLE);
					editButton.setVisibility(View.VISIBLE);
					removeButton.setVisibility(View.VISIBLE);
				} else {
					registerButton.setVisibility(View.GONE);
					editButton.setVisibility(View.GONE);
					removeButton.setVisibility(View.GONE);
				}
			}
		});
		
	}

	/**
	 * Hands back the launching intent unchanged, so the caller gets OK with whatever extras it
	 * sent in.
	 */
	public void closeForm(View view) {
		Intent intent = getIntent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returning false lets SearchView go on with its own handling of text changes.
	 */
	@Override
	public boolean onQueryTextChange(String query) {

		displayResults(query);
		return false;
	}

	/**
	 * Returning true marks the submit as handled here, so SearchView skips its default submit
	 * action.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {

		displayResults(query);
		return true;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * clear then addAll replaces the rows with the filtered result; any checked flags on the old
	 * rows are lost.
	 */
	public void displayResults(String query) {
		szkAdapter.clear();
		szkAdapter.addAll(szkSzkDao.filter(query));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Finds the row that holds the toggled checkbox; INVALID_POSITION means the view is not in
		// the list, and then nothing happens.
		int position = getListView().getPositionForView(buttonView);

		if (position != ListView.INVALID_POSITION) {

			Intent intent = getIntent();
			// The chosen record goes back under the key from R.string.szkSzk, the same key the
			// form launches use.
			intent.putExtra(getResources().getString(R.string.szkSzk), szkAdapter.getItem(position));
			setResult(RESULT_OK, intent);
			
			((TLSDamages) this.getApplication()).getSession().setSzkSzkFilterValue(this.searchView.getQuery().toString());
			finish();
		}
	}
	
	public void showRegisterForm(View view) {
		// Builds a fresh record for the form rather than passing a list row.
		Intent intent = new Intent(this, TabsActivity.class);
		TLSDamagesSzkSzk szk = new TLSDamagesSzkSzk();
		
		// One Date feeds both fields, so event and register time are always equal, to the minute,
		// in "yyyy-MM-dd HH:mm" form.
		Date today = new Date();
		
		szk.setEventDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(today));
		szk.setRegisterDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(today));
		
		szk.setApplicant(((TLSDamages) this.getApplication()).getSession().getLogin());
		
		// Location is filled only when the session has a magPos; otherwise setLocTLSId is never
		// called.
		if(((TLSDamages) this.getApplication()).getSession().getMagPos() != null) {
			szk.setLocTLSId(((TLSDamages) this.getApplication()).getSession().getMagPos().getTlsId());
		}
		
		intent.putExtra(getResources().getString(R.string.szkSzk), szk);
		startActivityForResult(intent, FormConst.REGISTER_FORM);
	}
	
	/**
	 * Editing needs exactly one selected row: one opens the form, zero or several only show a
	 * warning with different text.
	 */
	public void showSzkEditForm(final View view)
	{
		List<TLSDamagesSzkSzk> sel = szkAdapter.getSelected();

		if (sel.size() == 1)
		{
			Intent intent = new Intent(this, TabsActivity.class);
			TLSDamagesSzkSzk szk = sel.get(0);
			// Reloads the record by id from the DAO instead of sending the list row, and then
			// attaches its images and codes loaded by the same id.
			szk = szkSzkDao.getById(szk.getId());
			ArrayList<ImageField> imageList = imageDao.getBySzkId(szk.getId());
			szk.setImages(imageList);

			ArrayList<TLSDamagesSzkKod> kodList = kodDao.getBySzkId(szk.getId());
			szk.setKods(kodList);

			intent.putExtra(getResources().getString(R.string.szkSzk), szk);
			// Same request code as register, so onActivityResult treats both alike.
			startActivityForResult(intent, FormConst.REGISTER_FORM);
		}
		else if (sel.size() == 0)
		{
			dialog = new ViewDialog();
			dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_no_selected_objects_to_edit));
			MyButton btn_positive = (MyButton)dialog.findViewById(R.id.dialog_positive_btn);
			btn_positive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.close();
					dialog = null;
				}
			});
		}
		else 
		{
			dialog = new ViewDialog();
			dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_select_one_objects_to_edit));
			MyButton btn_positive = (MyButton)dialog.findViewById(R.id.dialog_positive_btn);
			btn_positive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.close();
					dialog = null;
				}
			});
		}
	}
	
	/**
	 * Empty or null selection gives a warning; otherwise a yes/no question, and nothing is deleted
	 * until the positive button is pressed.
	 */
	public void removeSelectedSzkSzks(final View view)
	{
		// Captured as final when the dialog opens, so the confirm handler works on this list, not
		// on a new selection.
		final ArrayList<TLSDamagesSzkSzk> sel = szkAdapter.getSelected();

		if (sel == null || sel.isEmpty())
		{
			dialog = new ViewDialog();
			dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_no_selected_objects_to_remove));
			MyButton btn_positive = (MyButton)dialog.findViewById(R.id.dialog_positive_btn);
			btn_positive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.close();
					dialog = null;
				}
			});
		}
		else
		{
			dialog = new ViewDialog();
			dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.QUESTION, getString(R.string.layout_remove), getString(R.string.layout_remove_question));
			MyButton btn_negative = (MyButton)dialog.findViewById(R.id.dialog_negative_btn);
			btn_negative.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.close();
					dialog = null;
				}
			});
			MyButton btn_positive = (MyButton)dialog.findViewById(R.id.dialog_positive_btn);
			btn_positive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					for (TLSDamagesSzkSzk szk : sel)
					{
						// Each item's checked flag is tested again before removing, so an item in
						// sel that is no longer checked is kept.
						if (szk.isChecked() == true)
						{
							szkSzkDao.remove(szk);
						}
					}
					// Reloads every row through getAll, so after a delete the list is no longer
					// filtered by the search text.
					displayResults();
					dialog.close();
					dialog = null;
				}
			});
		}
	}

	/**
	 * Asks first; only the positive button calls XMLManager.clearArchive, and the list is not
	 * reloaded afterwards.
	 */
	public void cleanArchive(final View view)
	{
		dialog = new ViewDialog();
		dialog.showInfoWarningErrorDialog(this, ViewDialog.DialogType.QUESTION, getString(R.string.layout_clean_archive), getString(R.string.layout_archive_clear_question));
		MyButton btn_negative = (MyButton)dialog.findViewById(R.id.dialog_negative_btn);
		btn_negative.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.close();
				dialog = null;
			}
		});
		MyButton btn_positive = (MyButton)dialog.findViewById(R.id.dialog_positive_btn);
		btn_positive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				XMLManager.clearArchive(SzkSzkListActivity.this);
				
				// The toast appears once clearArchive returns, whatever that call did.
				Toast.makeText(SzkSzkListActivity.this, R.string.info_action_completed, Toast.LENGTH_LONG).show();
				dialog.close();
				dialog = null;
			}
		});
	}
	
	/**
	 * Unlike the String overload, this reloads all rows via getAll and ignores the search box.
	 */
	public void displayResults()
	{
		szkAdapter.clear();
		szkAdapter.addAll(szkSzkDao.getAll());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REGISTER_FORM is shared by the register and edit forms. Any successful result reloads
		// every row through getAll, so the search text stays in the box but no longer filters the
		// list.
		if (requestCode == FormConst.REGISTER_FORM && resultCode == RESULT_OK)
		{
			displayResults();
		}
	}
}
