package pl.velvevel.tlsdamages.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.TLSDamages;
import pl.velvevel.tlsdamages.activity.AppCompatOptionMenuActivity;
import pl.velvevel.tlsdamages.activity.SzkKodActivity;
import pl.velvevel.tlsdamages.activity.TabsActivity;
import pl.velvevel.tlsdamages.awesome.FontManager;
import pl.velvevel.tlsdamages.db.SysDicDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;
import pl.velvevel.tlsdamages.entity.TLSDamagesSzkKod;

/*
 * Activity showing the first car view; clicking an area of the car opens a new damage code
 * prefilled with the matching element
 */
public class ImageCarActivity1 extends AppCompatOptionMenuActivity {
	
	private FloatingActionButton moreButton;
	private SysDicDao dicDao;
	List<TLSDamagesSysDic> elements = new ArrayList<TLSDamagesSysDic>();
	private TabsActivity context;
	private TLSDamagesSzkKod szkKod;
	
	/*
	 *  The class which we used to handle all the map areas/polys
	 * */
	ImageCar1 mImageCar1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);
		
		// Only the register form takes the new code itself. The history's code list, which also
		// starts this view for its result, gets the code back as the result.
		if (TabsActivity.class.getName().equals(getCallingActivity().getClassName()))
			context = ((TLSDamages)getApplication()).getSession().getTabContext();
		
		mImageCar1 = (ImageCar1) findViewById(R.id.map);
		// Set the map image to display
		mImageCar1.setImageResource(R.drawable.carimage1);
		
		// The launching intent must carry a szkKod extra; the click handler reads its id.
		szkKod = (TLSDamagesSzkKod) getIntent().getExtras().get(
				getResources().getString(R.string.szkKod));

		/*
		 * Add an event listner for when a "poly" is clicked
		 */
		mImageCar1.addOnImageMapClickedHandler(new ImageCar1.OnImageMapClickedHandler() {
			@Override
			public void onImageMapClicked(int id, ImageCar1 imageCar1) {
				// Call the getAreaValue method and get back the value
				// describing the clicked item
				String elementValue = mImageCar1.getAreaValue(id);
				// Only a non-empty value from the clicked area opens the damage code window.
				if(!elementValue.isEmpty()) {
					//zaznaczony kod i wywołuję nowe okno i owartości powiązane z ID szkody
					addSzkKod(elementValue, szkKod.getId());

				}
			}

			@Override
			public void onBubbleClicked(int id) {
			}
		});
		
		dicDao = new SysDicDao(this);
		// Loaded once here; addSzkKod matches the clicked value against these entries' values.
		elements = dicDao.getChildrenByParentName(FormConst.DIC_NAME_ELEMENT);
		
		// button switching to the other car view
		moreButton = (FloatingActionButton) findViewById(R.id.moreButton);
		TextDrawable faMore = new TextDrawable(this);
		faMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		faMore.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
		faMore.setTypeface(FontManager.getTypeface(this, "20190328170719465076.ttf"));
		faMore.setText(getResources().getText(R.string.window_restore));
		moreButton.setImageDrawable(faMore);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageCarActivity1.this, ImageCarActivity2.class);
				intent.putExtra(getResources().getString(R.string.szkKod), szkKod);
				// The other view answers this view's caller in its place.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				// This view finishes right after starting the other one, so switching views does
				// not stack car activities.
				startActivity(intent);
				finish();
			}
		});
		
	}

	/**
	 * Builds an unsaved damage code with the id handed in. The form's tab or the code list gives it
	 * below the id of every code there, so that adding never replaces one of them.
	 */
	private void addSzkKod(String elementValue, long id) {
		Intent intent = new Intent(this, SzkKodActivity.class);
		TLSDamagesSzkKod szkKod = new TLSDamagesSzkKod();
		szkKod.setId(id);
		if (context != null)
			szkKod.setSzkId(context.getSzkSzk().getId());
		
		// The first dictionary entry whose value equals elementValue fills the kod01 fields. With no
		// match, or no entries, those fields stay unset and the window still opens.
		if(elements != null && !elements.isEmpty()) {
			for (TLSDamagesSysDic elemDic : elements) {
				if(elemDic != null && elemDic.getValue() != null && elementValue != null && elemDic.getValue().equals(elementValue)) {
					szkKod.setKod01TlsId(elemDic.getTlsId());
					szkKod.setKod01Name(elemDic.getName());
					szkKod.setKod01Value(elemDic.getValue());
					break;
				}
			}
		}
		intent.putExtra(getResources().getString(R.string.szkKod), szkKod);
		startActivityForResult(intent, FormConst.ADD_SZK_KOD);	
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a confirmed result from the damage code window (request ADD_SZK_KOD) reaches the tab
		// context, or the code list that started this view, and then this view closes. On any
		// other result it stays open.
		if(requestCode == FormConst.ADD_SZK_KOD && resultCode == RESULT_OK) {
			TLSDamagesSzkKod tlsDamagesSzkKod = (TLSDamagesSzkKod)data.getExtras().get(getResources().getString(R.string.szkKod));
			if (context != null)
				context.addSzkKod(tlsDamagesSzkKod);
			else
				setResult(RESULT_OK, data);
			finish();
		}
	}

}
