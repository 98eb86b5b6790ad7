/*
 * Main menu screen that shows four icon tiles in a grid and starts a different activity for each
 * tile. onCreate builds each icon as a TextView in the icon font with a fixed HTML label, in the
 * order register, existing forms, primary data sync and form sync. The click listener maps grid
 * positions 0 to 3 to the same order, so the list and the switch must be changed together.
 * showRegisterForm also prepares a new form from the current session before opening TabsActivity,
 * and Back always goes to MagActivity.
 */
package pl.velvevel.tlsdamages.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.awesome.FontManager;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkSzk;

public class GridMenuActivity extends OptionMenuActivity{
	CustomGridViewAdapter customGridAdapter;
	GridView gridView;
	/**
	 * The order of items in this list is the grid position order that onItemClick switches on.
	 */
	ArrayList<Item> gridArray = new ArrayList<Item>();

	private TextView registerView;
	private TextView showExistingSzksView;
    private TextView synchronizePrimaryDataView;
	private TextView synchronizeFormsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_menu);
		((TextView)this.findViewById(R.id.layoutTitle)).setText(R.string.title_menu);

		registerView = new TextView(this);
		registerView.setText(this.getResources().getText(R.string.fa_plus_square));
		registerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
		// The same typeface object is shared by all four icon views.
		Typeface iconFont =FontManager.getTypeface(this, "20190328170719465076.ttf");
		FontManager.markAsIconContainer(registerView, iconFont);

		showExistingSzksView = new TextView(this);
		showExistingSzksView.setText(this.getResources().getText(R.string.fa_edit));
		showExistingSzksView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
		FontManager.markAsIconContainer(showExistingSzksView, iconFont);

        synchronizePrimaryDataView = new TextView(this);
        synchronizePrimaryDataView.setText(this.getResources().getText(R.string.fa_cogs));
        synchronizePrimaryDataView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
        FontManager.markAsIconContainer(synchronizePrimaryDataView, iconFont);

        synchronizeFormsView = new TextView(this);
		synchronizeFormsView.setText(this.getResources().getText(R.string.fa_sync_alt));
		synchronizeFormsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
		FontManager.markAsIconContainer(synchronizeFormsView, iconFont);

		gridArray.add(new Item(registerView,Html.fromHtml("<p style='text-align: center;'><span style='color: #ffffff;'>Rejestruj</strong></span></p>")));
		gridArray.add(new Item(showExistingSzksView,Html.fromHtml("<p style='text-align: center;'><span style='color: #ffffff;'>Istniejące</strong></span></p>")));
		gridArray.add(new Item(synchronizePrimaryDataView,Html.fromHtml("<p style='text-align: center;'><span style='color: #ffffff;'>Synchronizuj dane podstawowe </strong></span></p>")));
		gridArray.add(new Item(synchronizeFormsView,Html.fromHtml("<p style='text-align: center;'><span style='color: #ffffff;'>Synchronizacja z TLS </strong></span></p>")));

		gridView = (GridView) findViewById(R.id.gridView1);
		customGridAdapter = new CustomGridViewAdapter(this, R.layout.row_grid, gridArray);
		gridView.setAdapter(customGridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// Positions outside 0 to 3 do nothing; the grid holds exactly four items.
				switch (position) {
				case 0:
					showRegisterForm(v);
					break;
				case 1 :
					showExistingSzks(v);
					break;
                case 2 :
                    synchronizePrimaryData(v);
                    break;
                case 3 :
					synchronizeForms(v);
					break;
				default:
					break;
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Back opens MagActivity and finishes this screen instead of returning to whatever started
		// it.
		Intent intent = new Intent(getApplicationContext(), MagActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Expects an existing session, since the applicant login is read from it without a null check;
	 * the location id is set only when the session has a magPos.
	 */
	public void showRegisterForm(View view) {
		Intent intent = new Intent(this, TabsActivity.class);
		TLSDamagesSzkSzk szk = new TLSDamagesSzkSzk();
		szk.setEventPlace(FormConst.SZK_EVENT_PLACE_TRANSPORT);
		Date today = new Date();
		// Event and register dates come from the same Date, so they match, and seconds are
		// dropped: a time of 14:05:37 is stored as 14:05.
		szk.setEventDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(today));
		szk.setRegisterDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(today));

		szk.setApplicant(((TLSDamages) this.getApplication()).getSession().getLogin());
        if (((TLSDamages) this.getApplication()).getSession().getMagPos()!=null) {
            szk.setLocTLSId(((TLSDamages) this.getApplication()).getSession().getMagPos().getTlsId());

        }
		intent.putExtra(getResources().getString(R.string.szkSzk), szk);
		startActivity(intent);
	}
	public void showExistingSzks(View view) {
		Intent intent = new Intent(this, SzkSzkListActivity.class);
		startActivity(intent);
	}
    public void synchronizePrimaryData(View view) {
        Intent intent = new Intent(this, TLSynchronizeDataActivity.class);
        startActivity(intent);
    }
	public void synchronizeForms(View view) {
		Intent intent = new Intent(this, TLSynchronizeFormActivity.class);
		// The synchronization screen receives an empty form object under the same key as a
		// registered form.
		intent.putExtra(getResources().getString(R.string.szkSzk), new TLSDamagesSzkSzk());
		startActivity(intent);
	}
}
